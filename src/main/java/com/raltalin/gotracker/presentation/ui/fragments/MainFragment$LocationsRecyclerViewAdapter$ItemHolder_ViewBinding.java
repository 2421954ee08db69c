/*
 * Binds the two views of one location row in the main fragment's drawer to its item holder's
 * fields, and releases them again. The constructor looks up each view by id under the row's root
 * view and assigns it. unbind clears the holder reference and those fields. A missing view, or one
 * of the wrong type, fails at construction.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

public class MainFragment$LocationsRecyclerViewAdapter$ItemHolder_ViewBinding implements Unbinder {
  private MainFragment.LocationsRecyclerViewAdapter.ItemHolder target;

  public MainFragment$LocationsRecyclerViewAdapter$ItemHolder_ViewBinding(
      MainFragment.LocationsRecyclerViewAdapter.ItemHolder target, View source) {
    this.target = target;

    target.mIcon = Utils.findRequiredViewAsType(source, R.id.main_nav_drawer_locations_item_icon, "field 'mIcon'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.main_nav_drawer_locations_item_name, "field 'mName'", TextView.class);
  }

  @Override
  public void unbind() {
    MainFragment.LocationsRecyclerViewAdapter.ItemHolder target = this.target;
    // A second unbind call finds the reference already cleared and returns without touching the
    // holder.
    if (target == null) {
      return;
    }
    this.target = null;

    target.mIcon = null;
    target.mName = null;
  }
}
