/*
 * Fills one function row holder's icon, symbol and name fields from its item view. It adds no
 * click handling, because ItemHolder sets the row's click itself. unbind nulls the three fields
 * and throws if called twice.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

/**
 * Binds the icon, symbol and name views of one function row.
 */
public class TagFunctionSetupFragment$TagFunctionsAdapter$ItemHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind.
   */
  private TagFunctionSetupFragment.TagFunctionsAdapter.ItemHolder target;

  public TagFunctionSetupFragment$TagFunctionsAdapter$ItemHolder_ViewBinding(
      TagFunctionSetupFragment.TagFunctionsAdapter.ItemHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id, so a layout mismatch fails when the
    // holder is created.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.item_tag_function_setup_icon, "field 'mIcon'", ImageView.class);
    target.mSymbol = Utils.findRequiredViewAsType(source, R.id.item_tag_function_setup_symbol, "field 'mSymbol'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.item_tag_function_setup_name, "field 'mName'", TextView.class);
  }

  @Override
  public void unbind() {
    TagFunctionSetupFragment.TagFunctionsAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mSymbol = null;
    target.mName = null;
  }
}
