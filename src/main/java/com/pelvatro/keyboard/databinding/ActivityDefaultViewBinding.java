package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;

/**
 * View binding for R.layout.activity_default_view. Every field is non-null because bind() refuses
 * a tree that lacks any of these views.
 */
public final class ActivityDefaultViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton radioButton1;

  @NonNull
  public final RadioButton radioButton2;

  @NonNull
  public final RadioButton radioButton3;

  @NonNull
  public final TextView textViewDefaultViewInfo;

  @NonNull
  public final TextView textViewDefaultViewTitle;

  private ActivityDefaultViewBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton radioButton1, @NonNull RadioButton radioButton2,
      @NonNull RadioButton radioButton3, @NonNull TextView textViewDefaultViewInfo,
      @NonNull TextView textViewDefaultViewTitle) {
    this.rootView = rootView;
    this.radioButton1 = radioButton1;
    this.radioButton2 = radioButton2;
    this.radioButton3 = radioButton3;
    this.textViewDefaultViewInfo = textViewDefaultViewInfo;
    this.textViewDefaultViewTitle = textViewDefaultViewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDefaultViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes from XML have no parent to resolve against
    // and are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDefaultViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated detached and then added by hand, so attachToParent true with a
    // null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_default_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDefaultViewBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to that view's ID. Breaking out of the block leaves id naming
    // the first view that was not found.
    missingId: {
      id = R.id.radioButton1;
      RadioButton radioButton1 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton1 == null) {
        break missingId;
      }

      id = R.id.radioButton2;
      RadioButton radioButton2 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton2 == null) {
        break missingId;
      }

      id = R.id.radioButton3;
      RadioButton radioButton3 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton3 == null) {
        break missingId;
      }

      id = R.id.textViewDefaultViewInfo;
      TextView textViewDefaultViewInfo = ViewBindings.findChildViewById(rootView, id);
      if (textViewDefaultViewInfo == null) {
        break missingId;
      }

      id = R.id.textViewDefaultViewTitle;
      TextView textViewDefaultViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewDefaultViewTitle == null) {
        break missingId;
      }

      // This cast assumes the layout root is a LinearLayout. A different root type throws a
      // ClassCastException.
      return new ActivityDefaultViewBinding((LinearLayout) rootView, radioButton1, radioButton2,
          radioButton3, textViewDefaultViewInfo, textViewDefaultViewTitle);
    }
    // Only the first missing ID is reported, even if later views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
