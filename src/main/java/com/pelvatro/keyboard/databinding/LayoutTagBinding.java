/*
 * Binds the layout_tag resource, whose FrameLayout root holds one CheckedTextView found under
 * R.id.typee_row_value. inflate builds the tree and calls bind. bind throws NullPointerException
 * naming that id if the view is absent; otherwise it wraps the root and the child.
 */
package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;

public final class LayoutTagBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The suggestion layouts bind the same R.id.typee_row_value as a TextView; here the lookup
   * result is assigned to CheckedTextView, so a view of another type under this id throws
   * ClassCastException in bind.
   */
  @NonNull
  public final CheckedTextView typeeRowValue;

  private LayoutTagBinding(@NonNull FrameLayout rootView, @NonNull CheckedTextView typeeRowValue) {
    this.rootView = rootView;
    this.typeeRowValue = typeeRowValue;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached; a true attachToParent adds it to parent afterwards and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTagBinding bind(@NonNull View rootView) {
    // The required child is looked up; if it is missing, the block is left with its id.
    int id;
    missingId: {
      id = R.id.typee_row_value;
      CheckedTextView typeeRowValue = ViewBindings.findChildViewById(rootView, id);
      if (typeeRowValue == null) {
        break missingId;
      }

      // Here the root must be a FrameLayout, unlike the LinearLayout roots of the suggestion and
      // dialog bindings.
      return new LayoutTagBinding((FrameLayout) rootView, typeeRowValue);
    }
    // With only one required view, this path always reports R.id.typee_row_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
