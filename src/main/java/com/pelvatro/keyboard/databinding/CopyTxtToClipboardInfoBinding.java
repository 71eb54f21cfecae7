/*
 * Binds the copy_txt_to_clipboard_info layout, whose one required view is textView2: inflate
 * builds the tree, and bind wraps its root and that view, throwing if the view is absent.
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

public final class CopyTxtToClipboardInfoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView textView2;

    private CopyTxtToClipboardInfoBinding(@NonNull LinearLayout rootView,
            @NonNull TextView textView2) {
        this.rootView = rootView;
        this.textView2 = textView2;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CopyTxtToClipboardInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CopyTxtToClipboardInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only informs how the root is inflated. The root is added to parent below when
        // attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.copy_txt_to_clipboard_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CopyTxtToClipboardInfoBinding bind(@NonNull View rootView) {
        // With a single lookup no labelled block is needed; the failure path is handled inline and
        // names the id by its full resource name.
        int id = R.id.textView2;
        TextView textView2 = ViewBindings.findChildViewById(rootView, id);
        if (textView2 == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root must be a LinearLayout or the cast throws ClassCastException, even though
        // textView2 was found.
        return new CopyTxtToClipboardInfoBinding((LinearLayout) rootView, textView2);
    }
}
