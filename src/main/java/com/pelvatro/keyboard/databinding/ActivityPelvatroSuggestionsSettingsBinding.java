/*
 * Gives typed access to the views of the activity_pelvatro_suggestions_settings layout. Both
 * inflate overloads create the view tree and then call bind, which can also be called directly on
 * a tree inflated elsewhere. bind fetches each child by id in field order and builds the binding
 * only once all of them are found. The binding holds nothing but final view references, so it has
 * no state of its own to keep in step with the views.
 */
package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;

/**
 * Typed references to the eight views of activity_pelvatro_suggestions_settings. All of them must
 * exist below the root, or bind throws instead of returning.
 */
public final class ActivityPelvatroSuggestionsSettingsBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the view it is given to LinearLayout, so a layout whose top
     * element is another type fails at that cast with ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button buttonContinue;

    @NonNull
    public final Button buttonHowItWorks;

    @NonNull
    public final Button radioButtonAccesibility;

    @NonNull
    public final Button radioButtonClipboard;

    @NonNull
    public final TextView textView;

    @NonNull
    public final TextView textViewAccesibilitySuggestionDes;

    @NonNull
    public final TextView textViewClipboardSuggestionDes;

    /**
     * Looked up last in bind, so its id is reported only when the seven other views were all
     * found.
     */
    @NonNull
    public final WebView webview;

    /**
     * Private: instances come only from bind, which has null-checked every argument before calling
     * it.
     */
    private ActivityPelvatroSuggestionsSettingsBinding(@NonNull LinearLayout rootView,
            @NonNull Button buttonContinue, @NonNull Button buttonHowItWorks,
            @NonNull Button radioButtonAccesibility, @NonNull Button radioButtonClipboard,
            @NonNull TextView textView, @NonNull TextView textViewAccesibilitySuggestionDes,
            @NonNull TextView textViewClipboardSuggestionDes, @NonNull WebView webview) {
        this.rootView = rootView;
        this.buttonContinue = buttonContinue;
        this.buttonHowItWorks = buttonHowItWorks;
        this.radioButtonAccesibility = radioButtonAccesibility;
        this.radioButtonClipboard = radioButtonClipboard;
        this.textView = textView;
        this.textViewAccesibilitySuggestionDes = textViewAccesibilitySuggestionDes;
        this.textViewClipboardSuggestionDes = textViewClipboardSuggestionDes;
        this.webview = webview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater has no container to build layout parameters for the root, and
     * the root is left unattached.
     */
    @NonNull
    public static ActivityPelvatroSuggestionsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, because addView is then called on it.
     */
    @NonNull
    public static ActivityPelvatroSuggestionsSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build layout parameters suited to parent
        // without adding the view. Attaching is done separately below, so bind always receives the
        // layout's own root rather than parent.
        View root = inflater.inflate(R.layout.activity_pelvatro_suggestions_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup first stores its id in id, so when a lookup returns null and breaks out of the
     * labelled block, id still names the view that was missing.
     */
    @NonNull
    public static ActivityPelvatroSuggestionsSettingsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.buttonContinue;
            Button buttonContinue = ViewBindings.findChildViewById(rootView, id);
            if (buttonContinue == null) {
                break missingId;
            }

            id = R.id.buttonHowItWorks;
            Button buttonHowItWorks = ViewBindings.findChildViewById(rootView, id);
            if (buttonHowItWorks == null) {
                break missingId;
            }

            id = R.id.radioButtonAccesibility;
            Button radioButtonAccesibility = ViewBindings.findChildViewById(rootView, id);
            if (radioButtonAccesibility == null) {
                break missingId;
            }

            id = R.id.radioButtonClipboard;
            Button radioButtonClipboard = ViewBindings.findChildViewById(rootView, id);
            if (radioButtonClipboard == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.textViewAccesibilitySuggestionDes;
            TextView textViewAccesibilitySuggestionDes = ViewBindings.findChildViewById(rootView, id);
            if (textViewAccesibilitySuggestionDes == null) {
                break missingId;
            }

            id = R.id.textViewClipboardSuggestionDes;
            TextView textViewClipboardSuggestionDes = ViewBindings.findChildViewById(rootView, id);
            if (textViewClipboardSuggestionDes == null) {
                break missingId;
            }

            id = R.id.webview;
            WebView webview = ViewBindings.findChildViewById(rootView, id);
            if (webview == null) {
                break missingId;
            }

            return new ActivityPelvatroSuggestionsSettingsBinding((LinearLayout) rootView, buttonContinue,
                    buttonHowItWorks, radioButtonAccesibility, radioButtonClipboard, textView,
                    textViewAccesibilitySuggestionDes, textViewClipboardSuggestionDes, webview);
        }
        // getResourceName gives the package-qualified name of id, which at this point is always
        // the first id whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
