/*
 * Holds typed references to the views of the activity_tutorial layout. The inflate overloads
 * create that view tree and always finish in bind, which fetches each view by id in a fixed order
 * and then passes all of them to the private constructor. The resulting object keeps them in final
 * fields and adds no behaviour beyond getRoot. Because bind either returns a binding with every
 * field set or throws, code using a binding never has to null-check its fields.
 */
package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;
import com.pelvatro.keyboard.view.ToolDotProgress;

public final class ActivityTutorialBinding implements ViewBinding {
    /**
     * The layout's root; bind casts the given view to LinearLayout, and the same object is also
     * exposed as main.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button buttonStartTutorial;

    /**
     * Of the app's own ToolDotProgress type. The generic lookup casts to the declared type, so a
     * view with this id of another class makes bind fail with ClassCastException rather than the
     * missing-view exception.
     */
    @NonNull
    public final ToolDotProgress dotsProgress;

    @NonNull
    public final ImageView imageViewTutorial;

    @NonNull
    public final ImageView imageViewTutorialLogo;

    @NonNull
    public final ImageView imageViewTutorialLogo2;

    @NonNull
    public final LinearLayout layoutTutorialFirst;

    @NonNull
    public final LinearLayout layoutTutorialSecond;

    /**
     * Not a child but the root itself: bind fills it with the same cast as rootView, so it needs
     * no lookup and can never be the missing view.
     */
    @NonNull
    public final LinearLayout main;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final TextView textViewDescription;

    @NonNull
    public final TextView textViewDescriptionZero;

    @NonNull
    public final Button textViewNext;

    @NonNull
    public final Button textViewPrev;

    @NonNull
    public final Button textViewSkip;

    /**
     * Only bind calls this, after every argument has passed its null check.
     */
    private ActivityTutorialBinding(@NonNull LinearLayout rootView, @NonNull Button buttonStartTutorial,
            @NonNull ToolDotProgress dotsProgress, @NonNull ImageView imageViewTutorial,
            @NonNull ImageView imageViewTutorialLogo, @NonNull ImageView imageViewTutorialLogo2,
            @NonNull LinearLayout layoutTutorialFirst, @NonNull LinearLayout layoutTutorialSecond,
            @NonNull LinearLayout main, @NonNull TextView textView4, @NonNull TextView textViewDescription,
            @NonNull TextView textViewDescriptionZero, @NonNull Button textViewNext, @NonNull Button textViewPrev,
            @NonNull Button textViewSkip) {
        this.rootView = rootView;
        this.buttonStartTutorial = buttonStartTutorial;
        this.dotsProgress = dotsProgress;
        this.imageViewTutorial = imageViewTutorial;
        this.imageViewTutorialLogo = imageViewTutorialLogo;
        this.imageViewTutorialLogo2 = imageViewTutorialLogo2;
        this.layoutTutorialFirst = layoutTutorialFirst;
        this.layoutTutorialSecond = layoutTutorialSecond;
        this.main = main;
        this.textView4 = textView4;
        this.textViewDescription = textViewDescription;
        this.textViewDescriptionZero = textViewDescriptionZero;
        this.textViewNext = textViewNext;
        this.textViewPrev = textViewPrev;
        this.textViewSkip = textViewSkip;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and no attaching; the caller must place getRoot into
     * the view hierarchy itself.
     */
    @NonNull
    public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null since addView is called on it; when
     * false, parent is only handed to the inflater.
     */
    @NonNull
    public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The third argument stays false so the inflater returns the layout's root, not parent.
        // bind needs that root, and attaching happens on the next line instead.
        View root = inflater.inflate(R.layout.activity_tutorial, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order, each storing its id first so that a null result can break out of
     * the labelled block with id still naming the absent view.
     */
    @NonNull
    public static ActivityTutorialBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.buttonStartTutorial;
            Button buttonStartTutorial = ViewBindings.findChildViewById(rootView, id);
            if (buttonStartTutorial == null) {
                break missingId;
            }

            // Resource id dots_progress backs the field dotsProgress, and likewise for the other
            // underscored ids; it is the id names, not the field names, that must match the
            // layout.
            id = R.id.dots_progress;
            ToolDotProgress dotsProgress = ViewBindings.findChildViewById(rootView, id);
            if (dotsProgress == null) {
                break missingId;
            }

            id = R.id.imageViewTutorial;
            ImageView imageViewTutorial = ViewBindings.findChildViewById(rootView, id);
            if (imageViewTutorial == null) {
                break missingId;
            }

            id = R.id.imageViewTutorialLogo;
            ImageView imageViewTutorialLogo = ViewBindings.findChildViewById(rootView, id);
            if (imageViewTutorialLogo == null) {
                break missingId;
            }

            id = R.id.imageViewTutorialLogo2;
            ImageView imageViewTutorialLogo2 = ViewBindings.findChildViewById(rootView, id);
            if (imageViewTutorialLogo2 == null) {
                break missingId;
            }

            id = R.id.layout_tutorial_first;
            LinearLayout layoutTutorialFirst = ViewBindings.findChildViewById(rootView, id);
            if (layoutTutorialFirst == null) {
                break missingId;
            }

            id = R.id.layout_tutorial_second;
            LinearLayout layoutTutorialSecond = ViewBindings.findChildViewById(rootView, id);
            if (layoutTutorialSecond == null) {
                break missingId;
            }

            LinearLayout main = (LinearLayout) rootView;

            id = R.id.textView4;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }

            id = R.id.textViewDescription;
            TextView textViewDescription = ViewBindings.findChildViewById(rootView, id);
            if (textViewDescription == null) {
                break missingId;
            }

            id = R.id.textViewDescriptionZero;
            TextView textViewDescriptionZero = ViewBindings.findChildViewById(rootView, id);
            if (textViewDescriptionZero == null) {
                break missingId;
            }

            id = R.id.textViewNext;
            Button textViewNext = ViewBindings.findChildViewById(rootView, id);
            if (textViewNext == null) {
                break missingId;
            }

            id = R.id.textViewPrev;
            Button textViewPrev = ViewBindings.findChildViewById(rootView, id);
            if (textViewPrev == null) {
                break missingId;
            }

            id = R.id.textViewSkip;
            Button textViewSkip = ViewBindings.findChildViewById(rootView, id);
            if (textViewSkip == null) {
                break missingId;
            }

            // rootView is passed twice, once as the root and once as main, so both fields refer to
            // the same view.
            return new ActivityTutorialBinding((LinearLayout) rootView, buttonStartTutorial, dotsProgress,
                    imageViewTutorial, imageViewTutorialLogo, imageViewTutorialLogo2, layoutTutorialFirst,
                    layoutTutorialSecond, main, textView4, textViewDescription, textViewDescriptionZero,
                    textViewNext, textViewPrev, textViewSkip);
        }
        // Only the first absent view in lookup order is reported, by full resource name such as
        // "com.pelvatro.keyboard:id/textViewNext".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
