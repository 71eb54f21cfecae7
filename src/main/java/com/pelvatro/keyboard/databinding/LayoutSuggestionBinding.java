/*
 * Binds the layout_suggestion resource to typed fields for seventeen child views under a
 * LinearLayout root. They are the same children the dating mode suggestion binding uses, plus an
 * ImageView and textViewCopiedText. inflate builds the tree and passes its root to bind, or bind
 * can be called on a tree inflated elsewhere. bind looks each child up in a fixed order and
 * returns a binding only when all are present; otherwise it throws NullPointerException naming the
 * first id not found. The fields are final, so a binding always refers to the views it was created
 * with.
 */
package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;

/**
 * Only the static bind can build an instance, since the constructor is private; inflate reaches it
 * through bind as well.
 */
public final class LayoutSuggestionBinding implements ViewBinding {
  /**
   * This is the view handed to bind, cast to LinearLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is assigned from a successful lookup in bind, so code holding a binding
   * never needs null checks on them.
   */
  @NonNull
  public final TextView buttonShort1;

  @NonNull
  public final TextView buttonShort1Tr;

  @NonNull
  public final TextView buttonShort2;

  @NonNull
  public final TextView buttonShort2Tr;

  @NonNull
  public final TextView buttonShort3;

  @NonNull
  public final TextView buttonShort3Tr;

  /**
   * Found under R.id.imageView, one of two ids looked up here but not in
   * LayoutDatingmodeSuggestionBinding; a tree built from that layout would fail here if it lacks
   * this view.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout layoutShortcut;

  /**
   * The lookup uses R.id.layout_translated_1; as with the typee fields, the resource name does not
   * match the field name.
   */
  @NonNull
  public final LinearLayout layoutTranslated1;

  @NonNull
  public final LinearLayout layoutTranslated2;

  @NonNull
  public final LinearLayout layoutTranslated3;

  @NonNull
  public final TextView textViewCopiedText;

  @NonNull
  public final TextView translatedBottom;

  @NonNull
  public final LinearLayout translatedContext;

  @NonNull
  public final TextView translatedTop;

  @NonNull
  public final TextView typeeRowValue;

  @NonNull
  public final TextView typeeRowValueTranslated;

  /**
   * Assigns the arguments to fields without checks. Many parameters are TextView or LinearLayout,
   * so the order in bind's call is the only thing that keeps each view in its matching field.
   */
  private LayoutSuggestionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView buttonShort1, @NonNull TextView buttonShort1Tr,
      @NonNull TextView buttonShort2, @NonNull TextView buttonShort2Tr,
      @NonNull TextView buttonShort3, @NonNull TextView buttonShort3Tr,
      @NonNull ImageView imageView, @NonNull LinearLayout layoutShortcut,
      @NonNull LinearLayout layoutTranslated1, @NonNull LinearLayout layoutTranslated2,
      @NonNull LinearLayout layoutTranslated3, @NonNull TextView textViewCopiedText,
      @NonNull TextView translatedBottom, @NonNull LinearLayout translatedContext,
      @NonNull TextView translatedTop, @NonNull TextView typeeRowValue,
      @NonNull TextView typeeRowValueTranslated) {
    this.rootView = rootView;
    this.buttonShort1 = buttonShort1;
    this.buttonShort1Tr = buttonShort1Tr;
    this.buttonShort2 = buttonShort2;
    this.buttonShort2Tr = buttonShort2Tr;
    this.buttonShort3 = buttonShort3;
    this.buttonShort3Tr = buttonShort3Tr;
    this.imageView = imageView;
    this.layoutShortcut = layoutShortcut;
    this.layoutTranslated1 = layoutTranslated1;
    this.layoutTranslated2 = layoutTranslated2;
    this.layoutTranslated3 = layoutTranslated3;
    this.textViewCopiedText = textViewCopiedText;
    this.translatedBottom = translatedBottom;
    this.translatedContext = translatedContext;
    this.translatedTop = translatedTop;
    this.typeeRowValue = typeeRowValue;
    this.typeeRowValueTranslated = typeeRowValueTranslated;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the returned root is detached and has no
    // parent to take layout parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here means the inflater never attaches the root; attachment is done by the addView
    // below, under the caller's flag.
    View root = inflater.inflate(R.layout.layout_suggestion, parent, false);
    // With attachToParent true, parent must not be null, or the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Validation happens after any attachment, so a failed bind can leave the inflated root
    // already added to parent.
    return bind(root);
  }

  /**
   * Any view can be passed, but all seventeen ids must resolve under it, and it must itself be a
   * LinearLayout for the final cast.
   */
  @NonNull
  public static LayoutSuggestionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    // Because id is reassigned just before each lookup, the break carries out the id of the view
    // that was missing. For example, if the six buttonShort views resolve but imageView does not,
    // id is R.id.imageView when the block is left.
    missingId: {
      id = R.id.buttonShort1;
      TextView buttonShort1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonShort1 == null) {
        break missingId;
      }

      id = R.id.buttonShort1Tr;
      TextView buttonShort1Tr = ViewBindings.findChildViewById(rootView, id);
      if (buttonShort1Tr == null) {
        break missingId;
      }

      id = R.id.buttonShort2;
      TextView buttonShort2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonShort2 == null) {
        break missingId;
      }

      id = R.id.buttonShort2Tr;
      TextView buttonShort2Tr = ViewBindings.findChildViewById(rootView, id);
      if (buttonShort2Tr == null) {
        break missingId;
      }

      id = R.id.buttonShort3;
      TextView buttonShort3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonShort3 == null) {
        break missingId;
      }

      id = R.id.buttonShort3Tr;
      TextView buttonShort3Tr = ViewBindings.findChildViewById(rootView, id);
      if (buttonShort3Tr == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.layoutShortcut;
      LinearLayout layoutShortcut = ViewBindings.findChildViewById(rootView, id);
      if (layoutShortcut == null) {
        break missingId;
      }

      id = R.id.layout_translated_1;
      LinearLayout layoutTranslated1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutTranslated1 == null) {
        break missingId;
      }

      id = R.id.layout_translated_2;
      LinearLayout layoutTranslated2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutTranslated2 == null) {
        break missingId;
      }

      id = R.id.layout_translated_3;
      LinearLayout layoutTranslated3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutTranslated3 == null) {
        break missingId;
      }

      // textViewCopiedText is the second view this layout requires beyond the dating mode set, and
      // it is checked after the three translated layouts.
      id = R.id.textViewCopiedText;
      TextView textViewCopiedText = ViewBindings.findChildViewById(rootView, id);
      if (textViewCopiedText == null) {
        break missingId;
      }

      id = R.id.translatedBottom;
      TextView translatedBottom = ViewBindings.findChildViewById(rootView, id);
      if (translatedBottom == null) {
        break missingId;
      }

      id = R.id.translatedContext;
      LinearLayout translatedContext = ViewBindings.findChildViewById(rootView, id);
      if (translatedContext == null) {
        break missingId;
      }

      id = R.id.translatedTop;
      TextView translatedTop = ViewBindings.findChildViewById(rootView, id);
      if (translatedTop == null) {
        break missingId;
      }

      id = R.id.typee_row_value;
      TextView typeeRowValue = ViewBindings.findChildViewById(rootView, id);
      if (typeeRowValue == null) {
        break missingId;
      }

      id = R.id.typee_row_value_translated;
      TextView typeeRowValueTranslated = ViewBindings.findChildViewById(rootView, id);
      if (typeeRowValueTranslated == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed; the root cast throws ClassCastException
      // if it is not a LinearLayout.
      return new LayoutSuggestionBinding((LinearLayout) rootView, buttonShort1, buttonShort1Tr,
          buttonShort2, buttonShort2Tr, buttonShort3, buttonShort3Tr, imageView, layoutShortcut,
          layoutTranslated1, layoutTranslated2, layoutTranslated3, textViewCopiedText,
          translatedBottom, translatedContext, translatedTop, typeeRowValue,
          typeeRowValueTranslated);
    }
    // The resource name, in package:type/entry form, makes the exception message identify which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
