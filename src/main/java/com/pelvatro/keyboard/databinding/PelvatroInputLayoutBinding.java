/*
 * Holds typed references to the views of the pelvatro_input_layout layout, whose root is a
 * PelvatroInputView. The inflate methods build the view tree from R.layout.pelvatro_input_layout
 * and hand it to bind. bind looks up seven required children in a fixed order and throws on the
 * first one it cannot find. The bottom line child is wrapped in its own nested
 * PelvatroInputLayoutBottomLineBinding rather than exposed as a plain view. Fields are set once,
 * in the private constructor, so any binding that exists has every reference filled.
 */
package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.pelvatro.keyboard.R;
import com.pelvatro.keyboard.view.PelvatroInputView;
import com.pelvatro.keyboard.view.PelvatroViewFlipper;

/**
 * Binding for pelvatro_input_layout. The root is a PelvatroInputView and is exposed both by getRoot()
 * and as pelvatroInput, so both refer to the same object.
 */
public final class PelvatroInputLayoutBinding implements ViewBinding {
  @NonNull
  private final PelvatroInputView rootView;

  @NonNull
  public final ImageButton pelvatroHeartButton;

  @NonNull
  public final PelvatroInputView pelvatroInput;

  /**
   * This field is a nested binding, not a view. Its getRoot gives the bottom line's LinearLayout,
   * and its public fields give the buttons inside that line.
   */
  @NonNull
  public final PelvatroInputLayoutBottomLineBinding pelvatroInputLayoutBottomLine;

  @NonNull
  public final TabLayout pelvatroInputTabs;

  @NonNull
  public final PelvatroViewFlipper pelvatroInputViewFlipper;

  @NonNull
  public final LinearLayout pelvatroInputViewLayout;

  @NonNull
  public final LinearLayout pelvatroMainLayout;

  @NonNull
  public final ImageButton pelvatroMarketplaceButton;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private PelvatroInputLayoutBinding(@NonNull PelvatroInputView rootView,
      @NonNull ImageButton pelvatroHeartButton, @NonNull PelvatroInputView pelvatroInput,
      @NonNull PelvatroInputLayoutBottomLineBinding pelvatroInputLayoutBottomLine,
      @NonNull TabLayout pelvatroInputTabs, @NonNull PelvatroViewFlipper pelvatroInputViewFlipper,
      @NonNull LinearLayout pelvatroInputViewLayout, @NonNull LinearLayout pelvatroMainLayout,
      @NonNull ImageButton pelvatroMarketplaceButton) {
    this.rootView = rootView;
    this.pelvatroHeartButton = pelvatroHeartButton;
    this.pelvatroInput = pelvatroInput;
    this.pelvatroInputLayoutBottomLine = pelvatroInputLayoutBottomLine;
    this.pelvatroInputTabs = pelvatroInputTabs;
    this.pelvatroInputViewFlipper = pelvatroInputViewFlipper;
    this.pelvatroInputViewLayout = pelvatroInputViewLayout;
    this.pelvatroMainLayout = pelvatroMainLayout;
    this.pelvatroMarketplaceButton = pelvatroMarketplaceButton;
  }

  /**
   * Returns the narrower PelvatroInputView type instead of View, so callers need no cast to use
   * the root.
   */
  @Override
  @NonNull
  public PelvatroInputView getRoot() {
    return rootView;
  }

  @NonNull
  public static PelvatroInputLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no LayoutParams from a container and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PelvatroInputLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout's own root and not
    // parent. Here parent only supplies LayoutParams. When attachToParent is true, the root is
    // added by hand, so parent must then be non-null.
    View root = inflater.inflate(R.layout.pelvatro_input_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach, so if a child is missing the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static PelvatroInputLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup assigns id before searching, so after a break the variable names the view that
    // was not found. For example, if the tabs are absent, id holds R.id.pelvatro_input_tabs and
    // the message reports that name. The code after the block is reached only through a break,
    // because the block otherwise returns.
    missingId: {
      id = R.id.pelvatro_heart_button;
      ImageButton pelvatroHeartButton = ViewBindings.findChildViewById(rootView, id);
      if (pelvatroHeartButton == null) {
        break missingId;
      }

      // pelvatroInput is the root itself, not a child lookup. A root of another type fails here with
      // ClassCastException instead of the missing-view error below.
      PelvatroInputView pelvatroInput = (PelvatroInputView) rootView;

      id = R.id.pelvatro_input_layout_bottom_line;
      View pelvatroInputLayoutBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (pelvatroInputLayoutBottomLine == null) {
        break missingId;
      }
      // The bottom line is bound recursively. A child missing inside it throws from the nested
      // bind with that child's id, instead of breaking out of this block.
      PelvatroInputLayoutBottomLineBinding binding_pelvatroInputLayoutBottomLine = PelvatroInputLayoutBottomLineBinding.bind(pelvatroInputLayoutBottomLine);

      id = R.id.pelvatro_input_tabs;
      TabLayout pelvatroInputTabs = ViewBindings.findChildViewById(rootView, id);
      if (pelvatroInputTabs == null) {
        break missingId;
      }

      id = R.id.pelvatro_input_view_flipper;
      PelvatroViewFlipper pelvatroInputViewFlipper = ViewBindings.findChildViewById(rootView, id);
      if (pelvatroInputViewFlipper == null) {
        break missingId;
      }

      id = R.id.pelvatro_input_view_layout;
      LinearLayout pelvatroInputViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (pelvatroInputViewLayout == null) {
        break missingId;
      }

      id = R.id.pelvatro_main_layout;
      LinearLayout pelvatroMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (pelvatroMainLayout == null) {
        break missingId;
      }

      id = R.id.pelvatro_marketplace_button;
      ImageButton pelvatroMarketplaceButton = ViewBindings.findChildViewById(rootView, id);
      if (pelvatroMarketplaceButton == null) {
        break missingId;
      }

      // rootView is cast again here although pelvatroInput already holds the same cast value, so
      // the rootView and pelvatroInput slots get one object.
      return new PelvatroInputLayoutBinding((PelvatroInputView) rootView, pelvatroHeartButton, pelvatroInput,
          binding_pelvatroInputLayoutBottomLine, pelvatroInputTabs, pelvatroInputViewFlipper,
          pelvatroInputViewLayout, pelvatroMainLayout, pelvatroMarketplaceButton);
    }
    // getResourceName gives the full package:type/entry name of the missing id, and that name goes
    // into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
