/*
 * Binds an item_language view tree to its check box and text view. inflate creates the tree, and
 * bind finds both views under the root, throwing NullPointerException with the id's name if either
 * is absent.
 */
package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;

public final class ItemLanguageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final LinearLayout itemLayout;

    @NonNull
    public final TextView textView;

    private ItemLanguageBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox,
            @NonNull LinearLayout itemLayout, @NonNull TextView textView) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.itemLayout = itemLayout;
        this.textView = textView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemLanguageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemLanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching, so bind receives this layout's root even when parent is
        // given.
        View root = inflater.inflate(R.layout.item_language, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemLanguageBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // checkBox is looked up before textView, so if both are absent the message names
            // checkBox.
            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            // itemLayout is the root itself, cast rather than looked up, so it and getRoot return
            // the same LinearLayout, and it cannot be the missing view.
            LinearLayout itemLayout = (LinearLayout) rootView;

            // The same R.id.textView is bound in activity_pelvatro_suggestions_settings; each bind
            // searches only below its own root, so the two do not interfere.
            id = R.id.textView;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            return new ItemLanguageBinding((LinearLayout) rootView, checkBox, itemLayout, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
