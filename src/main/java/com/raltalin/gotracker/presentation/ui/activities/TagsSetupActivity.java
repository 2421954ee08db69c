/*
 * Hosts TagsSetupFragment, the screen MapActivity opens after Continue; its MainPresenter.View
 * loading methods are empty, so loading calls show nothing.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.support.v4.app.Fragment;

import com.raltalin.gotracker.presentation.presenters.MainPresenter;
import com.raltalin.gotracker.presentation.ui.fragments.TagsSetupFragment;

public class TagsSetupActivity extends SingleFragmentActivity implements MainPresenter.View {

    @Override
    protected Fragment createFragment() {
        return TagsSetupFragment.newInstance();
    }

    @Override
    protected String getScreenName() {
        return TagsSetupActivity.class.getSimpleName();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

}
