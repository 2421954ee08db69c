/*
 * Finds the toolbar title and location list by id, assigns them to an AllLocationsFragment, and
 * sends back and add-location clicks to backPressed and onAddLocationPressed. All binding happens
 * in the constructor. unbind() undoes it once, nulling the fields and clearing both listeners.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

/**
 * Connects an AllLocationsFragment to its toolbar, list and two buttons. The button views are kept
 * only so that unbind() can detach their listeners.
 */
public class AllLocationsFragment_ViewBinding implements Unbinder {

  /**
   * Null after unbind(), so a second unbind() throws.
   */
  private AllLocationsFragment target;
  private View backButtonView;
  private View addLocationButtonView;

  public AllLocationsFragment_ViewBinding(final AllLocationsFragment target, View source) {
    this.target = target;

    View view;
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.all_locations_toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mLocationRecycler = Utils.findRequiredViewAsType(source, R.id.all_locations_location_recycler, "field 'mLocationRecycler'", RecyclerView.class);
    // Only the click is bound for this button; the view itself is not stored in the fragment.
    view = Utils.findRequiredView(source, R.id.all_locations_toolbar_back_button, "method 'backPressed'");
    backButtonView = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the previous one
    // finishes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.all_locations_toolbar_add_location_button, "method 'onAddLocationPressed'");
    addLocationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddLocationPressed();
      }
    });
  }

  @Override
  public void unbind() {
    AllLocationsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarTitle = null;
    target.mLocationRecycler = null;

    // The anonymous listeners capture the fragment, so clearing them stops the buttons from
    // reaching it after unbind.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    addLocationButtonView.setOnClickListener(null);
    addLocationButtonView = null;
  }
}
