/*
 * Gives typed access to the six required children of the pelvatro_input_layout_bottom_line layout,
 * whose root is a LinearLayout. The inflate methods create that tree and pass it to bind. bind
 * looks up each child by id in a fixed order and throws on the first one absent; otherwise it
 * builds the binding through the private constructor. PelvatroInputLayoutBinding.bind also calls
 * bind here on its included bottom-line view, so this class serves both standalone inflation and
 * nesting.
 */
package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;

/**
 * Binding for pelvatro_input_layout_bottom_line. Every listed child must exist, or bind() throws.
 */
public final class PelvatroInputLayoutBottomLineBinding implements ViewBinding {
  /**
   * Unlike the other fields, the root is reachable only through getRoot and not as a public field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pelvatroBundleTagInfo;

  @NonNull
  public final ImageButton pelvatroInputBackspaceButton;

  @NonNull
  public final ImageButton pelvatroInputEnterButton;

  @NonNull
  public final Button pelvatroInputSwitchToTextInputButton;

  @NonNull
  public final Button pelvatroLanguageButton;

  @NonNull
  public final ImageButton pelvatroTrashButton;

  /**
   * Private, so every instance comes from bind after all six children were found.
   */
  private PelvatroInputLayoutBottomLineBinding(@NonNull LinearLayout rootView,
      @NonNull TextView pelvatroBundleTagInfo, @NonNull ImageButton pelvatroInputBackspaceButton,
      @NonNull ImageButton pelvatroInputEnterButton,
      @NonNull Button pelvatroInputSwitchToTextInputButton, @NonNull Button pelvatroLanguageButton,
      @NonNull ImageButton pelvatroTrashButton) {
    this.rootView = rootView;
    this.pelvatroBundleTagInfo = pelvatroBundleTagInfo;
    this.pelvatroInputBackspaceButton = pelvatroInputBackspaceButton;
    this.pelvatroInputEnterButton = pelvatroInputEnterButton;
    this.pelvatroInputSwitchToTextInputButton = pelvatroInputSwitchToTextInputButton;
    this.pelvatroLanguageButton = pelvatroLanguageButton;
    this.pelvatroTrashButton = pelvatroTrashButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PelvatroInputLayoutBottomLineBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given container LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PelvatroInputLayoutBottomLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is this layout's root. Attaching is
    // done separately and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.pelvatro_input_layout_bottom_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PelvatroInputLayoutBottomLineBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The order of lookups decides which id is reported when several children are missing. With
    // both the enter and trash buttons gone, the error names pelvatro_input_enter_button.
    missingId: {
      id = R.id.pelvatro_bundle_tag_info;
      // findChildViewById returns its result through a generic cast. If the view's type does not
      // match the declared type (TextView, ImageButton or Button), the assignment fails with
      // ClassCastException rather than the missing-view error.
      TextView pelvatroBundleTagInfo = ViewBindings.findChildViewById(rootView, id);
      if (pelvatroBundleTagInfo == null) {
        break missingId;
      }

      id = R.id.pelvatro_input_backspace_button;
      ImageButton pelvatroInputBackspaceButton = ViewBindings.findChildViewById(rootView, id);
      if (pelvatroInputBackspaceButton == null) {
        break missingId;
      }

      id = R.id.pelvatro_input_enter_button;
      ImageButton pelvatroInputEnterButton = ViewBindings.findChildViewById(rootView, id);
      if (pelvatroInputEnterButton == null) {
        break missingId;
      }

      id = R.id.pelvatro_input_switch_to_text_input_button;
      Button pelvatroInputSwitchToTextInputButton = ViewBindings.findChildViewById(rootView, id);
      if (pelvatroInputSwitchToTextInputButton == null) {
        break missingId;
      }

      id = R.id.pelvatro_language_button;
      Button pelvatroLanguageButton = ViewBindings.findChildViewById(rootView, id);
      if (pelvatroLanguageButton == null) {
        break missingId;
      }

      id = R.id.pelvatro_trash_button;
      ImageButton pelvatroTrashButton = ViewBindings.findChildViewById(rootView, id);
      if (pelvatroTrashButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all six children are found. If the root has
      // the wrong type and a child is also missing, the missing child is reported first.
      return new PelvatroInputLayoutBottomLineBinding((LinearLayout) rootView, pelvatroBundleTagInfo,
          pelvatroInputBackspaceButton, pelvatroInputEnterButton, pelvatroInputSwitchToTextInputButton,
          pelvatroLanguageButton, pelvatroTrashButton);
    }
    // id still holds the last value assigned before the break, which is the first child not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
