/*
 * Binds layout_dating_bundle, a LinearLayout root containing a frame, a title area, a spacer and a
 * custom checked text view. inflate produces the tree, and bind resolves five children by id,
 * reusing the root itself for linearMainLayout, before handing all of them to the private
 * constructor. Any child that cannot be found aborts bind with an exception naming its id.
 */
package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;
import com.pelvatro.keyboard.view.WrapWidthCheckedTextView;

public final class LayoutDatingBundleBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout frameLayout;

    /**
     * Refers to the same LinearLayout as rootView, since bind fills both from one cast of the
     * root.
     */
    @NonNull
    public final LinearLayout linearMainLayout;

    @NonNull
    public final TextView textViewTitle;

    @NonNull
    public final LinearLayout titleLayout;

    /**
     * Typed as plain View, so a view of any class with id topSpace satisfies the lookup.
     */
    @NonNull
    public final View topSpace;

    /**
     * Uses the same id name, typee_row_value, as LayoutBundleTypeBinding but expects the app's
     * WrapWidthCheckedTextView here, so each layout must give that id the class its binding
     * declares.
     */
    @NonNull
    public final WrapWidthCheckedTextView typeeRowValue;

    private LayoutDatingBundleBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout frameLayout, @NonNull LinearLayout linearMainLayout,
            @NonNull TextView textViewTitle, @NonNull LinearLayout titleLayout,
            @NonNull View topSpace, @NonNull WrapWidthCheckedTextView typeeRowValue) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.linearMainLayout = linearMainLayout;
        this.textViewTitle = textViewTitle;
        this.titleLayout = titleLayout;
        this.topSpace = topSpace;
        this.typeeRowValue = typeeRowValue;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutDatingBundleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutDatingBundleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that bind gets this layout's root; with attachToParent
        // true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.layout_dating_bundle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutDatingBundleBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            // No lookup and no change to id, so if the next lookup fails the message names
            // textViewTitle, not this field.
            LinearLayout linearMainLayout = (LinearLayout) rootView;

            id = R.id.textViewTitle;
            TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            id = R.id.titleLayout;
            LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleLayout == null) {
                break missingId;
            }

            id = R.id.topSpace;
            View topSpace = ViewBindings.findChildViewById(rootView, id);
            if (topSpace == null) {
                break missingId;
            }

            id = R.id.typee_row_value;
            WrapWidthCheckedTextView typeeRowValue = ViewBindings.findChildViewById(rootView, id);
            if (typeeRowValue == null) {
                break missingId;
            }

            // rootView appears twice, as the root and as linearMainLayout.
            return new LayoutDatingBundleBinding((LinearLayout) rootView, frameLayout,
                    linearMainLayout, textViewTitle, titleLayout, topSpace, typeeRowValue);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
