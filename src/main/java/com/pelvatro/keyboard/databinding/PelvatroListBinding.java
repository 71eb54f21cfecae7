/*
 * Gives typed access to the pelvatro_list layout: two buttons, two info LinearLayouts, two
 * TextViews and a RecyclerView, plus the LinearLayout root. The inflate methods build the tree and
 * pass it to bind. bind checks each child by id in order, casts the root partway through that
 * sequence, and throws on the first child not found. The private constructor is reached only
 * through bind, so every field of a returned binding is set.
 */
package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;

/**
 * Binding for pelvatro_list. The root LinearLayout is exposed both by getRoot() and as typeeList, so
 * both refer to the same object.
 */
public final class PelvatroListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonExampleSentences;

  @NonNull
  public final Button buttonHide;

  @NonNull
  public final LinearLayout layoutInfo;

  @NonNull
  public final LinearLayout layoutNoDataInfo;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final LinearLayout typeeList;

  @NonNull
  public final RecyclerView pelvatroList;

  /**
   * Private, so callers obtain a binding only through bind or inflate, after every lookup has
   * succeeded.
   */
  private PelvatroListBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonExampleSentences, @NonNull Button buttonHide,
      @NonNull LinearLayout layoutInfo, @NonNull LinearLayout layoutNoDataInfo,
      @NonNull TextView textView3, @NonNull TextView textView4, @NonNull LinearLayout typeeList,
      @NonNull RecyclerView pelvatroList) {
    this.rootView = rootView;
    this.buttonExampleSentences = buttonExampleSentences;
    this.buttonHide = buttonHide;
    this.layoutInfo = layoutInfo;
    this.layoutNoDataInfo = layoutNoDataInfo;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.typeeList = typeeList;
    this.pelvatroList = pelvatroList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PelvatroListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no container LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PelvatroListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root is returned. When attachToParent is true the
    // root is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pelvatro_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PelvatroListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // When two views are missing, the earlier lookup wins. With textView4 and pelvatroList both
    // absent, id ends as R.id.textView4 and the message names it.
    missingId: {
      id = R.id.buttonExampleSentences;
      Button buttonExampleSentences = ViewBindings.findChildViewById(rootView, id);
      if (buttonExampleSentences == null) {
        break missingId;
      }

      id = R.id.buttonHide;
      Button buttonHide = ViewBindings.findChildViewById(rootView, id);
      if (buttonHide == null) {
        break missingId;
      }

      id = R.id.layoutInfo;
      LinearLayout layoutInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutInfo == null) {
        break missingId;
      }

      id = R.id.layoutNoDataInfo;
      LinearLayout layoutNoDataInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoDataInfo == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      // typeeList is the root itself rather than a child lookup. A non-LinearLayout root fails
      // here with ClassCastException, before pelvatroList is checked.
      LinearLayout typeeList = (LinearLayout) rootView;

      id = R.id.pelvatroList;
      RecyclerView pelvatroList = ViewBindings.findChildViewById(rootView, id);
      if (pelvatroList == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView slot, so rootView and typeeList hold the
      // same object.
      return new PelvatroListBinding((LinearLayout) rootView, buttonExampleSentences, buttonHide,
          layoutInfo, layoutNoDataInfo, textView3, textView4, typeeList, pelvatroList);
    }
    // Reached only through a break. id then names the first missing child, in the order the
    // lookups ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
