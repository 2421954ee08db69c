/*
 * Finds the history screen's title and recycler view in the inflated layout and writes them into
 * the fragment's fields. It also routes back button clicks to backPressed through a debouncing
 * listener. unbind clears the fields and the listener and throws if it is called a second time.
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
 * Binds the history screen's title and list and sends back button clicks to backPressed.
 */
public class TagHistoryFragment_ViewBinding implements Unbinder {
  private TagHistoryFragment target;

  /**
   * Kept only so that unbind can take the listener off this same view.
   */
  private View backButtonView;

  public TagHistoryFragment_ViewBinding(final TagHistoryFragment target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tag_history_title, "field 'mTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.tag_history_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tag_history_back_button, "method 'backPressed'");
    backButtonView = view;
    // The debouncing listener ignores a further click until the main thread's queue has run, so a
    // fast double tap calls backPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backPressed();
      }
    });
  }

  @Override
  public void unbind() {
    TagHistoryFragment target = this.target;
    // target is set to null before the fields are cleared, which is what makes a second unbind
    // fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mRecyclerView = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
