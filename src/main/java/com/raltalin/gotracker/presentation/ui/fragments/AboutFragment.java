/*
 * Shows an About screen with a back button, a terms-and-conditions button that opens
 * TermsAndConditionsActivity, and a version label. onCreateView inflates the layout, binds the
 * views, applies the DINPro fonts, then reads the app's versionName from PackageManager. It writes
 * the version as the app name followed by " V." and the version, for example "AppName V.1.2".
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.presentation.ui.activities.TermsAndConditionsActivity;

import timber.log.Timber;

public class AboutFragment extends Fragment {

    private static final String TAG = "AboutFragment";

    @BindView(R.id.about_toolbar_title)
    protected TextView mToolbarTitle;

    @BindView(R.id.about_terms_and_conditions_button)
    protected Button mTermsAndConditionsButton;

    @BindView(R.id.about_version_text)
    protected TextView mVersionText;

    /**
     * Hands the toolbar back button to the host activity's own back handling.
     */
    @OnClick(R.id.about_toolbar_back_button)
    protected void backPressed() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.about_terms_and_conditions_button)
    protected void onTermsAndConditionsClick() {
        Intent intent = new Intent(getActivity(), TermsAndConditionsActivity.class);
        startActivity(intent);
    }

    /**
     * Takes no arguments, so the fragment needs no state from its caller.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        // Binding has to happen before the typefaces are applied, since the fields are null until
        // then.
        ButterKnife.bind(this, root);

        Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
        Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Bold.otf");

        mToolbarTitle.setTypeface(medium);
        mVersionText.setTypeface(bold);
        mTermsAndConditionsButton.setTypeface(medium);

        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the error is logged and info stays null.
            Timber.e(e, null);
        }

        // With no package info, the version text keeps whatever the layout gives it.
        if (info != null) {
            mVersionText.setText(getString(R.string.app_name) + " V." + info.versionName);
        }

        return root;
    }
}
