/*
 * Looks up the alarm sounds list, title and save button by id, stores them in an
 * AlarmSoundsFragment, and routes save and back clicks to onSaveButtonClick and backPressed. The
 * constructor does all the binding at once. unbind() reverses it by clearing the fields and
 * removing both listeners, and it may run only once.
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
 * Wires views of an AlarmSoundsFragment to its fields and click handlers; one instance is meant to
 * be cleared once through unbind().
 */
public class AlarmSoundsFragment_ViewBinding implements Unbinder {

  /**
   * Set to null by unbind(), which is how a second call is detected.
   */
  private AlarmSoundsFragment target;
  private View saveButtonView;
  private View backButtonView;

  public AlarmSoundsFragment_ViewBinding(final AlarmSoundsFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error quoting the description string when the id is
    // missing or the view has another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.alarm_sounds_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.alarm_sounds_toolbar_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.alarm_sounds_toolbar_save, "field 'mSaveBtn' and method 'onSaveButtonClick'");
    target.mSaveBtn = Utils.castView(view, R.id.alarm_sounds_toolbar_save, "field 'mSaveBtn'", TextView.class);
    // Kept so that unbind() can detach the click listener later.
    saveButtonView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSaveButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.alarm_sounds_toolbar_back_button, "method 'backPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backPressed();
      }
    });
  }

  @Override
  public void unbind() {
    AlarmSoundsFragment target = this.target;
    // Clearing target before the other fields makes any later unbind() throw rather than touch the
    // already-nulled button views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mTitle = null;
    target.mSaveBtn = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
