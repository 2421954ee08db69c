/*
 * Fills a row ViewHolder's icon and name fields from the row view by id. unbind() sets both back
 * to null and throws if it is called a second time.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

/**
 * Binds a row's icon and name views to a ViewHolder; unbind() clears them once.
 */
public class AllLocationsFragment$LocationsRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {

  private AllLocationsFragment.LocationsRecyclerViewAdapter.ViewHolder target;

  public AllLocationsFragment$LocationsRecyclerViewAdapter$ViewHolder_ViewBinding(AllLocationsFragment.LocationsRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws with the quoted field name when the row layout lacks the id or holds a view of the
    // wrong type.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.all_locations_item_icon, "field 'mIcon'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.all_locations_locations_item_name, "field 'mName'", TextView.class);
  }

  @Override
  public void unbind() {
    AllLocationsFragment.LocationsRecyclerViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields is what lets the check above catch repeat calls.
    this.target = null;

    target.mIcon = null;
    target.mName = null;
  }
}
