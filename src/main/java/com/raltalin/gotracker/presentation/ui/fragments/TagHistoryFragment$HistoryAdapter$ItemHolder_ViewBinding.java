/*
 * Fills one history row holder's name, time and notes text views from its item view and clears
 * them again on unbind. A missing view id makes the constructor throw, and the message names the
 * field.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

/**
 * Binds the name, time and notes views of one history row.
 */
public class TagHistoryFragment$HistoryAdapter$ItemHolder_ViewBinding implements Unbinder {
  private TagHistoryFragment.HistoryAdapter.ItemHolder target;

  public TagHistoryFragment$HistoryAdapter$ItemHolder_ViewBinding(
      TagHistoryFragment.HistoryAdapter.ItemHolder target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.item_tag_history_name, "field 'mName'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.item_tag_history_time, "field 'mTime'", TextView.class);
    target.mNotes = Utils.findRequiredViewAsType(source, R.id.item_tag_history_notes, "field 'mNotes'", TextView.class);
  }

  @Override
  public void unbind() {
    TagHistoryFragment.HistoryAdapter.ItemHolder target = this.target;
    // target is nulled before the views, so a second unbind always reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mTime = null;
    target.mNotes = null;
  }
}
