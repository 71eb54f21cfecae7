/*
 * Binds the views of the layout_datingmode_suggestion resource to typed fields, so callers reach
 * them without repeated id lookups. A caller gets an instance from inflate, which builds the view
 * tree from the layout and passes its root to bind, or calls bind directly on a tree inflated
 * elsewhere. bind resolves fifteen child views by id and returns a binding only when every one is
 * found; otherwise it throws, naming the first id it could not find. The root must be a
 * LinearLayout, and every field is final, fixed when the object is built.
 */
package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;

/**
 * The constructor is private, so instances come only from bind, and a returned binding holds the
 * root plus all fifteen children.
 */
public final class LayoutDatingmodeSuggestionBinding implements ViewBinding {
  /**
   * This is the same View object passed to bind, narrowed to LinearLayout, and it is what getRoot
   * returns.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public child field is filled from its own id lookup in bind, so on any binding that
   * exists, none of these fields is null.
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

  @NonNull
  public final LinearLayout layoutShortcut;

  /**
   * This field is found under R.id.layout_translated_1, not a camelCase id; the other two
   * translated layouts and both typee fields also differ from their resource names, so search by
   * the R.id name when tracing them in the layout.
   */
  @NonNull
  public final LinearLayout layoutTranslated1;

  @NonNull
  public final LinearLayout layoutTranslated2;

  @NonNull
  public final LinearLayout layoutTranslated3;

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
   * Stores the views exactly as bind found them and checks nothing itself. Several parameters
   * share a type, so swapping two in the call from bind would still compile but put views in the
   * wrong fields.
   */
  private LayoutDatingmodeSuggestionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView buttonShort1, @NonNull TextView buttonShort1Tr,
      @NonNull TextView buttonShort2, @NonNull TextView buttonShort2Tr,
      @NonNull TextView buttonShort3, @NonNull TextView buttonShort3Tr,
      @NonNull LinearLayout layoutShortcut, @NonNull LinearLayout layoutTranslated1,
      @NonNull LinearLayout layoutTranslated2, @NonNull LinearLayout layoutTranslated3,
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
    this.layoutShortcut = layoutShortcut;
    this.layoutTranslated1 = layoutTranslated1;
    this.layoutTranslated2 = layoutTranslated2;
    this.layoutTranslated3 = layoutTranslated3;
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
  public static LayoutDatingmodeSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached, and the caller must add it to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDatingmodeSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the root; parent, when given, only supplies
    // its layout parameters, and attachToParent alone decides whether addView runs.
    View root = inflater.inflate(R.layout.layout_datingmode_suggestion, parent, false);
    // A true attachToParent needs a non-null parent, or this addView call is made on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so a layout missing a child throws even though its root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds all fifteen ids. The root itself must be a LinearLayout,
   * or the final cast throws ClassCastException after every lookup has succeeded.
   */
  @NonNull
  public static LayoutDatingmodeSuggestionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    // id is set before each lookup, so after an early break it still holds the failing id. For
    // example, if buttonShort1 is found but buttonShort1Tr is not, the break leaves id at
    // R.id.buttonShort1Tr.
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

      // Reached only when all fifteen lookups returned views; returning here skips the error path
      // below the block.
      return new LayoutDatingmodeSuggestionBinding((LinearLayout) rootView, buttonShort1,
          buttonShort1Tr, buttonShort2, buttonShort2Tr, buttonShort3, buttonShort3Tr, layoutShortcut,
          layoutTranslated1, layoutTranslated2, layoutTranslated3, translatedBottom,
          translatedContext, translatedTop, typeeRowValue, typeeRowValueTranslated);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
