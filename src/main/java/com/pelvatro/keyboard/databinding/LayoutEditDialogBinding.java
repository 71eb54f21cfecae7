/*
 * Binds the layout_edit_dialog resource to typed fields for its four children, a Button, an
 * EditText and two TextViews, under a LinearLayout root. inflate builds the tree and hands its
 * root to bind. bind looks the children up in the order buttonSave, editText, textViewNumber,
 * textViewText and throws, naming the first one that is absent. All fields are final and are set
 * once by the private constructor.
 */
package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;

public final class LayoutEditDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView textViewNumber;

  @NonNull
  public final TextView textViewText;

  private LayoutEditDialogBinding(@NonNull LinearLayout rootView, @NonNull Button buttonSave,
      @NonNull EditText editText, @NonNull TextView textViewNumber,
      @NonNull TextView textViewText) {
    this.rootView = rootView;
    this.buttonSave = buttonSave;
    this.editText = editText;
    this.textViewNumber = textViewNumber;
    this.textViewText = textViewText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEditDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEditDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root; parent then only supplies layout
    // parameters, and attachToParent decides whether addView runs.
    View root = inflater.inflate(R.layout.layout_edit_dialog, parent, false);
    // A true attachToParent with a null parent makes the addView call throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEditDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.buttonSave;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.textViewNumber;
      TextView textViewNumber = ViewBindings.findChildViewById(rootView, id);
      if (textViewNumber == null) {
        break missingId;
      }

      id = R.id.textViewText;
      TextView textViewText = ViewBindings.findChildViewById(rootView, id);
      if (textViewText == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException here, even
      // though all four children were found.
      return new LayoutEditDialogBinding((LinearLayout) rootView, buttonSave, editText,
          textViewNumber, textViewText);
    }
    // For example, a tree that holds buttonSave but lacks editText reaches this line with id set
    // to R.id.editText, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
