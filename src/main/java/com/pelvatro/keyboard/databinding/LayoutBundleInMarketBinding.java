/*
 * Collects the views of the layout_bundle_in_market layout, whose root is a FrameLayout. inflate
 * builds the tree, optionally adds it to a parent, and defers to bind. bind looks up eight
 * children by id, one after another, and builds the binding only after all of them are found. The
 * first id that finds nothing ends the lookups and becomes the exception message.
 */
package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;

public final class LayoutBundleInMarketBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind requires the given view to be a FrameLayout, so passing the root
     * of a different layout fails at the cast, if no id was reported missing first.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView backgroundImageView;

    @NonNull
    public final TextView bundleAnnouncement;

    /**
     * Typed as the androidx CardView, so the view with id bundle_card_view must be that class or a
     * subclass, or the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final CardView bundleCardView;

    @NonNull
    public final TextView bundleDescription;

    @NonNull
    public final TextView bundleHeader;

    @NonNull
    public final TextView bundlePrice;

    /**
     * A FrameLayout child distinct from the root FrameLayout; it is found by its id frame_star.
     */
    @NonNull
    public final FrameLayout frameStar;

    @NonNull
    public final ImageView iconShopping;

    private LayoutBundleInMarketBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView backgroundImageView, @NonNull TextView bundleAnnouncement,
            @NonNull CardView bundleCardView, @NonNull TextView bundleDescription,
            @NonNull TextView bundleHeader, @NonNull TextView bundlePrice,
            @NonNull FrameLayout frameStar, @NonNull ImageView iconShopping) {
        this.rootView = rootView;
        this.backgroundImageView = backgroundImageView;
        this.bundleAnnouncement = bundleAnnouncement;
        this.bundleCardView = bundleCardView;
        this.bundleDescription = bundleDescription;
        this.bundleHeader = bundleHeader;
        this.bundlePrice = bundlePrice;
        this.frameStar = frameStar;
        this.iconShopping = iconShopping;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutBundleInMarketBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutBundleInMarketBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not passed to the inflater, so the returned root is always the
        // layout's own; parent, when used, must be non-null for addView below.
        View root = inflater.inflate(R.layout.layout_bundle_in_market, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutBundleInMarketBinding bind(@NonNull View rootView) {
        // id is declared outside the labelled block so it is still in scope for the error message
        // after a break.
        int id;
        missingId: {
            // Lookup order is alphabetical by field name: if, say, bundle_price and icon_shopping
            // were both absent, bind would stop at bundle_price and report it.
            id = R.id.background_image_view;
            ImageView backgroundImageView = ViewBindings.findChildViewById(rootView, id);
            if (backgroundImageView == null) {
                break missingId;
            }

            id = R.id.bundle_announcement;
            TextView bundleAnnouncement = ViewBindings.findChildViewById(rootView, id);
            if (bundleAnnouncement == null) {
                break missingId;
            }

            id = R.id.bundle_card_view;
            CardView bundleCardView = ViewBindings.findChildViewById(rootView, id);
            if (bundleCardView == null) {
                break missingId;
            }

            id = R.id.bundle_description;
            TextView bundleDescription = ViewBindings.findChildViewById(rootView, id);
            if (bundleDescription == null) {
                break missingId;
            }

            id = R.id.bundle_header;
            TextView bundleHeader = ViewBindings.findChildViewById(rootView, id);
            if (bundleHeader == null) {
                break missingId;
            }

            id = R.id.bundle_price;
            TextView bundlePrice = ViewBindings.findChildViewById(rootView, id);
            if (bundlePrice == null) {
                break missingId;
            }

            id = R.id.frame_star;
            FrameLayout frameStar = ViewBindings.findChildViewById(rootView, id);
            if (frameStar == null) {
                break missingId;
            }

            id = R.id.icon_shopping;
            ImageView iconShopping = ViewBindings.findChildViewById(rootView, id);
            if (iconShopping == null) {
                break missingId;
            }

            return new LayoutBundleInMarketBinding((FrameLayout) rootView, backgroundImageView,
                    bundleAnnouncement, bundleCardView, bundleDescription, bundleHeader, bundlePrice,
                    frameStar, iconShopping);
        }
        // Only reached through a break, when id holds the first unresolved id; getResourceName
        // turns it into a name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
