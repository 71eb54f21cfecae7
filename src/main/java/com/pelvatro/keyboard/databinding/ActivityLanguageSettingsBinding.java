package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;

/**
 * View binding for R.layout.activity_language_settings. It holds all fourteen child views:
 * dividers typed as plain View, two RecyclerViews, a Switch, a Button and six TextViews. All of
 * them must be present in the inflated tree.
 */
public final class ActivityLanguageSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonDone;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final View dividerHorizontal;

  @NonNull
  public final RecyclerView recyclerViewFrom;

  @NonNull
  public final RecyclerView recyclerViewTo;

  @NonNull
  public final Switch switchFromTo;

  @NonNull
  public final TextView textViewChooseLanguage;

  @NonNull
  public final TextView textViewExplanation;

  @NonNull
  public final TextView textViewFrom;

  @NonNull
  public final TextView textViewLangCodes;

  @NonNull
  public final TextView textViewLanguageTitle;

  @NonNull
  public final TextView textViewTo;

  private ActivityLanguageSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonDone, @NonNull View divider, @NonNull View divider2,
      @NonNull View dividerHorizontal, @NonNull RecyclerView recyclerViewFrom,
      @NonNull RecyclerView recyclerViewTo, @NonNull Switch switchFromTo,
      @NonNull TextView textViewChooseLanguage, @NonNull TextView textViewExplanation,
      @NonNull TextView textViewFrom, @NonNull TextView textViewLangCodes,
      @NonNull TextView textViewLanguageTitle, @NonNull TextView textViewTo) {
    this.rootView = rootView;
    this.buttonDone = buttonDone;
    this.divider = divider;
    this.divider2 = divider2;
    this.dividerHorizontal = dividerHorizontal;
    this.recyclerViewFrom = recyclerViewFrom;
    this.recyclerViewTo = recyclerViewTo;
    this.switchFromTo = switchFromTo;
    this.textViewChooseLanguage = textViewChooseLanguage;
    this.textViewExplanation = textViewExplanation;
    this.textViewFrom = textViewFrom;
    this.textViewLangCodes = textViewLangCodes;
    this.textViewLanguageTitle = textViewLanguageTitle;
    this.textViewTo = textViewTo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanguageSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: there is no parent, nothing is attached, and root layout_* attributes
    // are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanguageSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly. If attachToParent is true, parent must be non-null, or
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_language_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanguageSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each view is searched for in declaration order, with id updated just before the search. The
    // first null lookup breaks out with id still naming that view, and later views are not
    // checked. Adding a view means adding its lookup here and its constructor argument in the same
    // order.
    missingId: {
      id = R.id.buttonDone;
      Button buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.dividerHorizontal;
      View dividerHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (dividerHorizontal == null) {
        break missingId;
      }

      id = R.id.recyclerViewFrom;
      RecyclerView recyclerViewFrom = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFrom == null) {
        break missingId;
      }

      id = R.id.recyclerViewTo;
      RecyclerView recyclerViewTo = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewTo == null) {
        break missingId;
      }

      id = R.id.switchFromTo;
      Switch switchFromTo = ViewBindings.findChildViewById(rootView, id);
      if (switchFromTo == null) {
        break missingId;
      }

      id = R.id.textViewChooseLanguage;
      TextView textViewChooseLanguage = ViewBindings.findChildViewById(rootView, id);
      if (textViewChooseLanguage == null) {
        break missingId;
      }

      id = R.id.textViewExplanation;
      TextView textViewExplanation = ViewBindings.findChildViewById(rootView, id);
      if (textViewExplanation == null) {
        break missingId;
      }

      id = R.id.textViewFrom;
      TextView textViewFrom = ViewBindings.findChildViewById(rootView, id);
      if (textViewFrom == null) {
        break missingId;
      }

      id = R.id.textViewLangCodes;
      TextView textViewLangCodes = ViewBindings.findChildViewById(rootView, id);
      if (textViewLangCodes == null) {
        break missingId;
      }

      id = R.id.textViewLanguageTitle;
      TextView textViewLanguageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewLanguageTitle == null) {
        break missingId;
      }

      id = R.id.textViewTo;
      TextView textViewTo = ViewBindings.findChildViewById(rootView, id);
      if (textViewTo == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout, so changing the layout's root element type throws a
      // ClassCastException here.
      return new ActivityLanguageSettingsBinding((LinearLayout) rootView, buttonDone, divider,
          divider2, dividerHorizontal, recyclerViewFrom, recyclerViewTo, switchFromTo,
          textViewChooseLanguage, textViewExplanation, textViewFrom, textViewLangCodes,
          textViewLanguageTitle, textViewTo);
    }
    // The resource name of the first absent view is resolved for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
