/*
 * Looks up each required view in the inflated layout by id, stores it in MainFragment's fields,
 * and attaches debounced click listeners that call the fragment's handler methods. The constructor
 * must run on the fragment's inflated view before any of those fields are read. unbind must then
 * run exactly once, nulling the fields and detaching the listeners. The eight clickable views are
 * kept in this object's own fields because unbind needs them even where the fragment has no field
 * for that view.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

/**
 * Binds the main screen's drawer, titles, lists and buttons and routes each click to its handler.
 * unbind clears them.
 */
public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a null here means unbinding has already
   * happened.
   */
  private MainFragment target;

  /**
   * Kept only so unbind can remove this view's listener; each of the clickable-view fields below
   * serves the same purpose.
   */
  private View buyMoreTagsView;

  private View addLocationView;

  private View shareMapView;

  private View hamburgerMenuView;

  private View tagsDotsMenuView;

  private View locationDotsMenuView;

  private View aboutButtonView;

  private View safeLocationButtonView;

  /**
   * Each lookup throws if source lacks the id, naming the field or method from its description
   * string, so a layout missing one of these ids fails here rather than at first use.
   */
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    // Reused for each clickable view, which needs the untyped view for its listener and the cast
    // view for its field.
    View view;
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.main_nav_drawer, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.main_title, "field 'mTitle'", TextView.class);
    target.mTagsTitle = Utils.findRequiredViewAsType(source, R.id.main_tags_title, "field 'mTagsTitle'", TextView.class);
    target.mLocationsTitle = Utils.findRequiredViewAsType(source, R.id.main_locations_title, "field 'mLocationsTitle'", TextView.class);
    target.mTagsRecycler = Utils.findRequiredViewAsType(source, R.id.main_tags, "field 'mTagsRecycler'", RecyclerView.class);
    target.mLocationRecycler = Utils.findRequiredViewAsType(source, R.id.main_locations, "field 'mLocationRecycler'", RecyclerView.class);
    target.mSbsLogo = Utils.findRequiredViewAsType(source, R.id.main_sirius_logo_sub, "field 'mSbsLogo'", TextView.class);
    // Found untyped first so that the same view feeds both the cast field and the click listener.
    view = Utils.findRequiredView(source, R.id.main_buy_more_tags, "field 'mBuyMoreTags' and method 'onBuyMoreTagsClicked'");
    target.mBuyMoreTags = Utils.castView(view, R.id.main_buy_more_tags, "field 'mBuyMoreTags'", TextView.class);
    buyMoreTagsView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the first one is handled,
    // so a double tap runs onBuyMoreTagsClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyMoreTagsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_add_location, "field 'mAddLocation' and method 'onAddLocationClicked'");
    target.mAddLocation = Utils.castView(view, R.id.main_add_location, "field 'mAddLocation'", TextView.class);
    addLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddLocationClicked();
      }
    });
    // Cast to Button, unlike the TextView targets above; if the layout uses another view type for
    // this id, castView throws.
    view = Utils.findRequiredView(source, R.id.main_share_map, "field 'mShareMapButton' and method 'onShareMapClicked'");
    target.mShareMapButton = Utils.castView(view, R.id.main_share_map, "field 'mShareMapButton'", Button.class);
    shareMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareMapClicked();
      }
    });
    // This view has no click handler, so no copy of it is stored for unbind.
    target.mHomeState = Utils.findRequiredViewAsType(source, R.id.main_home_state, "field 'mHomeState'", ImageView.class);
    // The menu, about and safe-location buttons have no field, only their click handlers.
    view = Utils.findRequiredView(source, R.id.main_hamburger_menu, "method 'onHamburgerClicked'");
    hamburgerMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHamburgerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_tags_dots_menu, "method 'onTagsDotsClicked'");
    tagsDotsMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTagsDotsClicked();
      }
    });
    // The two dots menus each get their own handler, so the tags list and the locations list open
    // separate menus.
    view = Utils.findRequiredView(source, R.id.main_location_dots_menu, "method 'onLocationDotsClicked'");
    locationDotsMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationDotsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_about_button, "method 'onAboutButtonClicked'");
    aboutButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAboutButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_safe_location_button, "method 'onSafeLocationButtonClicked'");
    safeLocationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSafeLocationButtonClicked();
      }
    });
  }

  /**
   * Must be called after the views are gone and before the fragment is bound again.
   */
  @Override
  public void unbind() {
    // Copied to a local so this.target can be cleared before the fields are, leaving any later
    // call to fail at the null check.
    MainFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the fragment outlive its views without keeping them alive; reading
    // one of these fields afterwards gives null.
    target.mDrawerLayout = null;
    target.mTitle = null;
    target.mTagsTitle = null;
    target.mLocationsTitle = null;
    target.mTagsRecycler = null;
    target.mLocationRecycler = null;
    target.mSbsLogo = null;
    target.mBuyMoreTags = null;
    target.mAddLocation = null;
    target.mShareMapButton = null;
    target.mHomeState = null;

    // Removing the listeners drops the views' references to the fragment.
    buyMoreTagsView.setOnClickListener(null);
    // Each stored view is dropped only after its listener is removed, since the listener can no
    // longer be reached once the reference is gone.
    buyMoreTagsView = null;
    addLocationView.setOnClickListener(null);
    addLocationView = null;
    shareMapView.setOnClickListener(null);
    shareMapView = null;
    hamburgerMenuView.setOnClickListener(null);
    hamburgerMenuView = null;
    tagsDotsMenuView.setOnClickListener(null);
    tagsDotsMenuView = null;
    locationDotsMenuView.setOnClickListener(null);
    locationDotsMenuView = null;
    aboutButtonView.setOnClickListener(null);
    aboutButtonView = null;
    safeLocationButtonView.setOnClickListener(null);
    safeLocationButtonView = null;
  }
}
