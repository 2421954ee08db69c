/*
 * Hosts TagSetupFragment through SingleFragmentActivity; its MainPresenter.View loading methods
 * are empty, so loading calls on this activity show nothing.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.support.v4.app.Fragment;

import com.raltalin.gotracker.presentation.presenters.MainPresenter;
import com.raltalin.gotracker.presentation.ui.fragments.TagSetupFragment;

public class TagSetupActivity extends SingleFragmentActivity implements MainPresenter.View {

    @Override
    protected Fragment createFragment() {
        return TagSetupFragment.newInstance();
    }

    @Override
    protected String getScreenName() {
        return TagSetupActivity.class.getSimpleName();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

}
