/*
 * Connects the fragment's annotated fields and back-button handler to the inflated layout. The
 * constructor looks up five required views by id, stores them in the fragment's fields and wires
 * the back button to backPressed through a debouncing click listener. unbind reverses this by
 * nulling those fields, detaching the listener and forgetting the fragment, and may run only once.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

public class TagsSetupFragment_ViewBinding implements Unbinder {
  private TagsSetupFragment target;

  private View backButtonView;

  public TagsSetupFragment_ViewBinding(final TagsSetupFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the id is missing or the view has another type. The quoted text names
    // the field or method in that error.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tags_setup_title, "field 'mTitle'", TextView.class);
    target.mTitle2 = Utils.findRequiredViewAsType(source, R.id.tags_setup_title2, "field 'mTitle2'", TextView.class);
    target.mHintRelativeLayout = Utils.findRequiredViewAsType(source, R.id.tags_setup_hint_container, "field 'mHintRelativeLayout'", RelativeLayout.class);
    target.mHintText = Utils.findRequiredViewAsType(source, R.id.tags_setup_hint_text, "field 'mHintText'", TextView.class);
    target.mSetupTagIcon = Utils.findRequiredViewAsType(source, R.id.tags_setup_tag_icon, "field 'mSetupTagIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tags_setup_back_button, "method 'backPressed'");
    backButtonView = view;
    // DebouncingOnClickListener ignores clicks that come too soon after one already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        target.backPressed();
      }
    });
  }

  @Override
  public void unbind() {
    TagsSetupFragment target = this.target;
    // A second unbind throws, since the first cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mTitle2 = null;
    target.mHintRelativeLayout = null;
    target.mHintText = null;
    target.mSetupTagIcon = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
