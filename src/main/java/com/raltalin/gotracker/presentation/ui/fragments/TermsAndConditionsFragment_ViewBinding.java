/*
 * Binds the toolbar title and web view fields, and routes the back button's debounced click to
 * backPressed. unbind, allowed once, nulls the fields and detaches the listener.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

public class TermsAndConditionsFragment_ViewBinding implements Unbinder {
  private TermsAndConditionsFragment target;

  private View backButtonView;

  public TermsAndConditionsFragment_ViewBinding(final TermsAndConditionsFragment target,
      View source) {
    this.target = target;

    View view;
    // Lookups fail when an id is missing from the layout or the view has another type.
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.terms_and_conditions_toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.terms_and_conditions_webview, "field 'mWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.terms_and_conditions_toolbar_back_button, "method 'backPressed'");
    backButtonView = view;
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
    TermsAndConditionsFragment target = this.target;
    // Throws on a second call, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarTitle = null;
    target.mWebView = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
