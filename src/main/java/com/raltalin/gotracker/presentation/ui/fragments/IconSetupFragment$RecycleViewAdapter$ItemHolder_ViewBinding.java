/*
 * Binds the one symbol label inside an icon grid cell. The constructor fills the holder's
 * mTagSetupSymbol from the cell view, and unbind clears it, throwing if called twice.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

public class IconSetupFragment$RecycleViewAdapter$ItemHolder_ViewBinding implements Unbinder {
  private IconSetupFragment.RecycleViewAdapter.ItemHolder target;

  public IconSetupFragment$RecycleViewAdapter$ItemHolder_ViewBinding(
      IconSetupFragment.RecycleViewAdapter.ItemHolder target, View source) {
    this.target = target;

    // Throws if the cell layout lacks this id or the view is not a TextView.
    target.mTagSetupSymbol = Utils.findRequiredViewAsType(source, R.id.item_icon_setup_icon, "field 'mTagSetupSymbol'", TextView.class);
  }

  @Override
  public void unbind() {
    IconSetupFragment.RecycleViewAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTagSetupSymbol = null;
  }
}
