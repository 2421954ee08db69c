/*
 * Binds the four views of one tag row in the main fragment's drawer to its item holder's fields:
 * the symbol text, the icon background, the name and the description. The constructor resolves
 * each view by id under the row's root view, and unbind reverses that. Because the holder
 * reference is cleared first, repeated unbind calls are harmless.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

public class MainFragment$TagsRecyclerViewAdapter$ItemHolder_ViewBinding implements Unbinder {
  private MainFragment.TagsRecyclerViewAdapter.ItemHolder target;

  public MainFragment$TagsRecyclerViewAdapter$ItemHolder_ViewBinding(
      MainFragment.TagsRecyclerViewAdapter.ItemHolder target, View source) {
    this.target = target;

    // Each lookup checks both that the view exists and that it has the requested class, so a
    // layout change that drops or retypes one of these ids fails as soon as the holder is built.
    target.mIconSymbol = Utils.findRequiredViewAsType(source, R.id.main_nav_drawer_tags_item_symbol, "field 'mIconSymbol'", TextView.class);
    target.mIconBackground = Utils.findRequiredViewAsType(source, R.id.main_nav_drawer_tags_item_icon_background, "field 'mIconBackground'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.main_nav_drawer_tags_item_name, "field 'mName'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.main_nav_drawer_tags_item_description, "field 'mDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    MainFragment.TagsRecyclerViewAdapter.ItemHolder target = this.target;
    // The early return guards against a second unbind after the reference was cleared.
    if (target == null) {
      return;
    }
    this.target = null;

    target.mIconSymbol = null;
    target.mIconBackground = null;
    target.mName = null;
    target.mDescription = null;
  }
}
