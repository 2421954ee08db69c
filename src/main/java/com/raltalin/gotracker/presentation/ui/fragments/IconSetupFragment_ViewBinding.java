/*
 * Connects IconSetupFragment to its layout. The constructor stores the title label in the fragment
 * and routes back-button clicks to backPressed through a debouncing listener. unbind clears both
 * and throws on a second call.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

public class IconSetupFragment_ViewBinding implements Unbinder {
  private IconSetupFragment target;

  /**
   * Held only so unbind can detach the click listener, since the fragment has no field for this
   * button.
   */
  private View backButtonView;

  public IconSetupFragment_ViewBinding(final IconSetupFragment target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.icon_setup_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.icon_setup_back_button, "method 'backPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backPressed();
      }
    });
  }

  @Override
  public void unbind() {
    IconSetupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
