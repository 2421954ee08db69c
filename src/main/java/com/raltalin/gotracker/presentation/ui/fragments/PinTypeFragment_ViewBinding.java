/*
 * Binds PinTypeFragment's title and two choice rows to its fields, and gives the rows and the back
 * button debounced listeners that call onEveryPinClicked, onLastPinClicked and backPressed. unbind
 * clears the three fields and detaches the three listeners. It throws on a second call because
 * target is already null.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

/**
 * Binds the pin type screen's title and its two choices, and routes the choice and back clicks.
 */
public class PinTypeFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind.
   */
  private PinTypeFragment target;

  private View backButtonView;

  private View everyPinView;

  private View lastPinView;

  public PinTypeFragment_ViewBinding(final PinTypeFragment target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.pin_type_title, "field 'mTitle'", TextView.class);
    // The every-pin row is both a field and a click target, so one lookup feeds both castView and
    // the listener.
    view = Utils.findRequiredView(source, R.id.pin_type_every_pin, "field 'mEveryPin' and method 'onEveryPinClicked'");
    target.mEveryPin = Utils.castView(view, R.id.pin_type_every_pin, "field 'mEveryPin'", TextView.class);
    everyPinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEveryPinClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.pin_type_last_pin, "field 'mLastPin' and method 'onLastPinClicked'");
    target.mLastPin = Utils.castView(view, R.id.pin_type_last_pin, "field 'mLastPin'", TextView.class);
    lastPinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLastPinClicked();
      }
    });
    // Back has no field; backButtonView exists only so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.pin_type_back_button, "method 'backPressed'");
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
    PinTypeFragment target = this.target;
    // Guards against a second unbind, which would otherwise dereference the nulled views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mEveryPin = null;
    target.mLastPin = null;

    // The anonymous listeners capture target, so detaching them drops the fragment from the views.
    everyPinView.setOnClickListener(null);
    everyPinView = null;
    lastPinView.setOnClickListener(null);
    lastPinView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
