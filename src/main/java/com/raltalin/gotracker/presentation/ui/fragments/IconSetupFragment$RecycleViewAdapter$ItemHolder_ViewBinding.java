package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

/**
 * Binds the symbol text view of one grid item. The id must exist in the item_icon_setup layout.
 */
public class IconSetupFragment$RecycleViewAdapter$ItemHolder_ViewBinding implements Unbinder {
  private IconSetupFragment.RecycleViewAdapter.ItemHolder target;

  public IconSetupFragment$RecycleViewAdapter$ItemHolder_ViewBinding(
      IconSetupFragment.RecycleViewAdapter.ItemHolder target, View source) {
    this.target = target;

    target.mTagSetupSymbol = Utils.b(source, R.id.item_icon_setup_icon, "field 'mTagSetupSymbol'", TextView.class);
  }
}
