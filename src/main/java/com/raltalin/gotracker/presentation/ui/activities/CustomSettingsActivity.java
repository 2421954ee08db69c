/*
 * Screen that hosts a CustomSettingsFragment and reports "CustomSettingsActivity" as its screen
 * name. It implements MainPresenter.View, but both showLoading and hideLoading have empty bodies,
 * so a presenter calling them produces no visible change.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.support.v4.app.Fragment;

import com.raltalin.gotracker.presentation.presenters.MainPresenter;
import com.raltalin.gotracker.presentation.ui.fragments.CustomSettingsFragment;

public class CustomSettingsActivity extends SingleFragmentActivity implements MainPresenter.View {
    @Override
    protected Fragment createFragment() {
        return CustomSettingsFragment.newInstance();
    }

    @Override
    protected String getScreenName() {
        return CustomSettingsActivity.class.getSimpleName();
    }

    /**
     * Show the generic waiting indicator
     */
    @Override
    public void showLoading() {

    }

    /**
     * Hide the generic waiting indicator
     */
    @Override
    public void hideLoading() {

    }
}
