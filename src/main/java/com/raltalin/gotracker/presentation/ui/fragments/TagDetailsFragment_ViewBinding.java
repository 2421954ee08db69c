/*
 * Finds the tag details views by id and stores them in TagDetailsFragment's fields. It routes the
 * history and back buttons through debounced listeners to onHistoryClicked and backPressed. The
 * binding is made by ButterKnife.bind at the start of onCreateView, before the typeface setup
 * reads those fields.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

/**
 * Binds the tag details views and routes the back and history button clicks.
 */
public class TagDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here makes a repeat unbind throw.
   */
  private TagDetailsFragment target;

  private View backButtonView;

  private View historyButtonView;

  public TagDetailsFragment_ViewBinding(final TagDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tag_details_title, "field 'mTitle'", TextView.class);
    // Typed as ImageView, unlike the surrounding TextViews, because showTag sets a drawable on it.
    target.mIconBackground = Utils.findRequiredViewAsType(source, R.id.tag_details_icon_background, "field 'mIconBackground'", ImageView.class);
    target.mSymbol = Utils.findRequiredViewAsType(source, R.id.tag_details_symbol, "field 'mSymbol'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.tag_details_name, "field 'mName'", TextView.class);
    target.mFunction = Utils.findRequiredViewAsType(source, R.id.tag_details_function, "field 'mFunction'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.tag_details_description, "field 'mDescription'", TextView.class);
    target.mConnection = Utils.findRequiredViewAsType(source, R.id.tag_details_connection, "field 'mConnection'", TextView.class);
    // The history button is both a field (for its typeface) and a click target, so one lookup
    // serves both.
    view = Utils.findRequiredView(source, R.id.tag_details_history_button, "field 'mHistoryButton' and method 'onHistoryClicked'");
    target.mHistoryButton = Utils.castView(view, R.id.tag_details_history_button, "field 'mHistoryButton'", TextView.class);
    historyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHistoryClicked();
      }
    });
    // Back has only a handler; its view is kept so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.tag_details_back_button, "method 'backPressed'");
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
    TagDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view field the constructor set, so after unbinding the fragment holds no views.
    target.mTitle = null;
    target.mIconBackground = null;
    target.mSymbol = null;
    target.mName = null;
    target.mFunction = null;
    target.mDescription = null;
    target.mConnection = null;
    target.mHistoryButton = null;

    // The listeners capture target, so removing them drops that reference from the views.
    historyButtonView.setOnClickListener(null);
    historyButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
