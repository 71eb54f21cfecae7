/*
 * Binds the layout_bundle_type layout, a FrameLayout root holding a single CheckedTextView with id
 * typee_row_value. inflate creates the tree, and bind checks that the view exists before wrapping
 * it.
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

public final class LayoutBundleTypeBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CheckedTextView typeeRowValue;

    private LayoutBundleTypeBinding(@NonNull FrameLayout rootView,
            @NonNull CheckedTextView typeeRowValue) {
        this.rootView = rootView;
        this.typeeRowValue = typeeRowValue;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutBundleTypeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutBundleTypeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_bundle_type, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutBundleTypeBinding bind(@NonNull View rootView) {
        // A single lookup, so failure is handled in place instead of through a labelled block; the
        // message carries the full resource name of typee_row_value.
        int id = R.id.typee_row_value;
        CheckedTextView typeeRowValue = ViewBindings.findChildViewById(rootView, id);
        if (typeeRowValue == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The lookup runs before the cast, so a missing child is reported even when the root is
        // not a FrameLayout; otherwise a root that is not a FrameLayout throws ClassCastException
        // here.
        return new LayoutBundleTypeBinding((FrameLayout) rootView, typeeRowValue);
    }
}
