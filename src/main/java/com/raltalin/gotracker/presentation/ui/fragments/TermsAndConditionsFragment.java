/*
 * Shows the terms and conditions screen. The layout is inflated and bound, the toolbar title gets
 * the medium font, and the web view loads an HTML page packaged as a raw resource, with JavaScript
 * enabled. The back button hands control to the activity's back handling.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.raltalin.gotracker.R;

public class TermsAndConditionsFragment extends Fragment {

    private static final String TAG = "TermsAndConditionsFragment";

    @BindView(R.id.terms_and_conditions_toolbar_title)
    protected TextView mToolbarTitle;
    @BindView(R.id.terms_and_conditions_webview)
    protected WebView mWebView;

     public TermsAndConditionsFragment() {
        // Required empty public constructor
    }

    public static TermsAndConditionsFragment newInstance() {
        return new TermsAndConditionsFragment();
    }

    @OnClick(R.id.terms_and_conditions_toolbar_back_button)
    protected void backPressed() {
        getActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout
        View layoutView = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        ButterKnife.bind(this, layoutView);

        // Set Font
        Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
        mToolbarTitle.setTypeface(medium);

        // JavaScript is switched on before loadUrl, so it applies to the page being loaded.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.loadUrl("file:///android_res/raw/terms_and_conditions.html");

        return layoutView;
    }

}
