/*
 * Binds the market_place_fragment layout: a FrameLayout root that holds two RecyclerViews, a
 * LinearLayout and a FrameLayout. Each child is found by its underscore resource id and stored in
 * a camelCase field. inflate builds the tree and passes the root to bind. bind tries
 * bundle_type_recycler_view, bundles_recycler_view, market_place and status_bar in that order and
 * throws NullPointerException naming the first id it cannot find. Only a tree holding all four
 * yields a binding, and its fields never change afterwards.
 */
package com.pelvatro.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvatro.keyboard.R;

public final class MarketPlaceFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This view is located under R.id.bundle_type_recycler_view. The binding only stores it and sets
   * nothing on it, no adapter and no layout manager.
   */
  @NonNull
  public final RecyclerView bundleTypeRecyclerView;

  @NonNull
  public final RecyclerView bundlesRecyclerView;

  @NonNull
  public final LinearLayout marketPlace;

  /**
   * This is a FrameLayout child found under R.id.status_bar, distinct from the FrameLayout root
   * returned by getRoot.
   */
  @NonNull
  public final FrameLayout statusBar;

  private MarketPlaceFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView bundleTypeRecyclerView, @NonNull RecyclerView bundlesRecyclerView,
      @NonNull LinearLayout marketPlace, @NonNull FrameLayout statusBar) {
    this.rootView = rootView;
    this.bundleTypeRecyclerView = bundleTypeRecyclerView;
    this.bundlesRecyclerView = bundlesRecyclerView;
    this.marketPlace = marketPlace;
    this.statusBar = statusBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarketPlaceFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarketPlaceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false defers attachment to the addView below, so parent, if given, only supplies layout
    // parameters for the root.
    View root = inflater.inflate(R.layout.market_place_fragment, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarketPlaceFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.bundle_type_recycler_view;
      RecyclerView bundleTypeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (bundleTypeRecyclerView == null) {
        break missingId;
      }

      id = R.id.bundles_recycler_view;
      RecyclerView bundlesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (bundlesRecyclerView == null) {
        break missingId;
      }

      id = R.id.market_place;
      LinearLayout marketPlace = ViewBindings.findChildViewById(rootView, id);
      if (marketPlace == null) {
        break missingId;
      }

      id = R.id.status_bar;
      FrameLayout statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      // All four lookups succeeded; the root must be a FrameLayout, or this cast throws
      // ClassCastException.
      return new MarketPlaceFragmentBinding((FrameLayout) rootView, bundleTypeRecyclerView,
          bundlesRecyclerView, marketPlace, statusBar);
    }
    // For example, a root that holds both recycler views but no market_place arrives here with id
    // equal to R.id.market_place, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
