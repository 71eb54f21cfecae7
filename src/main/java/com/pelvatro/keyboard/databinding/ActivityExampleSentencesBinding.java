package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;

/**
 * View binding for R.layout.activity_example_sentences. bind() guarantees that all five child
 * views exist.
 */
public final class ActivityExampleSentencesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonDone;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textViewExample1;

  @NonNull
  public final TextView textViewExample2;

  @NonNull
  public final TextView textViewExample3;

  private ActivityExampleSentencesBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonDone, @NonNull TextView textView7,
      @NonNull TextView textViewExample1, @NonNull TextView textViewExample2,
      @NonNull TextView textViewExample3) {
    this.rootView = rootView;
    this.buttonDone = buttonDone;
    this.textView7 = textView7;
    this.textViewExample1 = textViewExample1;
    this.textViewExample2 = textViewExample2;
    this.textViewExample3 = textViewExample3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExampleSentencesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the caller must add getRoot() to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExampleSentencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled after inflation through addView, which requires a non-null parent
    // when it is true.
    View root = inflater.inflate(R.layout.activity_example_sentences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExampleSentencesBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and id always holds the ID currently being checked. A break
    // therefore reports exactly the view that was missing.
    missingId: {
      id = R.id.buttonDone;
      Button buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textViewExample1;
      TextView textViewExample1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewExample1 == null) {
        break missingId;
      }

      id = R.id.textViewExample2;
      TextView textViewExample2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewExample2 == null) {
        break missingId;
      }

      id = R.id.textViewExample3;
      TextView textViewExample3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewExample3 == null) {
        break missingId;
      }

      // Casting rootView requires the layout's root element to be a LinearLayout.
      return new ActivityExampleSentencesBinding((LinearLayout) rootView, buttonDone, textView7,
          textViewExample1, textViewExample2, textViewExample3);
    }
    // The message carries the full resource name of the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
