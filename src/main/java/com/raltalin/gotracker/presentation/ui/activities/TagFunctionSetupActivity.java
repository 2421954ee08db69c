/*
 * Hosts TagFunctionSetupFragment through SingleFragmentActivity. It implements MainPresenter.View
 * with empty showLoading and hideLoading, so loading calls made on this activity change nothing on
 * screen.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.support.v4.app.Fragment;

import com.raltalin.gotracker.presentation.presenters.MainPresenter;
import com.raltalin.gotracker.presentation.ui.fragments.TagFunctionSetupFragment;

public class TagFunctionSetupActivity extends SingleFragmentActivity implements MainPresenter.View {

    @Override
    protected Fragment createFragment() {
        return TagFunctionSetupFragment.newInstance();
    }

    @Override
    protected String getScreenName() {
        return TagFunctionSetupActivity.class.getSimpleName();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

}
