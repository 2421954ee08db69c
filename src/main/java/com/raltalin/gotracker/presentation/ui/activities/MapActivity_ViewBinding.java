/*
 * Binds MapActivity's annotated fields to views found under a source view. It also wires the
 * continue and back buttons to continuePressed and backPressed through debouncing click listeners.
 * unbind clears the fields and listeners, and a second call throws.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

public class MapActivity_ViewBinding implements Unbinder {
  private MapActivity target;

  private View continueButtonView;

  private View backButtonView;

  public MapActivity_ViewBinding(MapActivity target) {
    // Uses the window's decor view as the root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public MapActivity_ViewBinding(final MapActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.mSearch = Utils.findRequiredViewAsType(source, R.id.map_search, "field 'mSearch'", EditText.class);
    target.mHintText = Utils.findRequiredViewAsType(source, R.id.map_hint, "field 'mHintText'", TextView.class);
    // The view is looked up once, then cast for the field and kept so unbind can remove its click
    // listener.
    view = Utils.findRequiredView(source, R.id.map_button_continue, "field 'mContinueButton' and method 'continuePressed'");
    target.mContinueButton = Utils.castView(view, R.id.map_button_continue, "field 'mContinueButton'", TextView.class);
    continueButtonView = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a double tap on Continue calls
    // continuePressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.continuePressed();
      }
    });
    target.mHintContainer = Utils.findRequiredViewAsType(source, R.id.map_hint_container, "field 'mHintContainer'", CardView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.map_toolbar_title, "field 'mTitle'", TextView.class);
    target.mSearchRelativeLayout = Utils.findRequiredViewAsType(source, R.id.map_search_container, "field 'mSearchRelativeLayout'", RelativeLayout.class);
    // The back button has no field; the view is kept only in backButtonView for unbinding.
    view = Utils.findRequiredView(source, R.id.map_back_button, "method 'backPressed'");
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
    MapActivity target = this.target;
    // target doubles as the "still bound" flag: it is nulled right after this check, so a second
    // unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearch = null;
    target.mHintText = null;
    target.mContinueButton = null;
    target.mHintContainer = null;
    target.mTitle = null;
    target.mSearchRelativeLayout = null;

    // Removing the listeners drops the views' references to the activity.
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
