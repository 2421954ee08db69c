/*
 * Hosts TutorialFragment, opened by SplashActivity when showTutorial receives true; its
 * MainPresenter.View loading methods are empty, so loading calls show nothing.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.support.v4.app.Fragment;

import com.raltalin.gotracker.presentation.presenters.MainPresenter;
import com.raltalin.gotracker.presentation.ui.fragments.TutorialFragment;

public class TutorialActivity extends SingleFragmentActivity implements MainPresenter.View {

    @Override
    protected Fragment createFragment() {
        return TutorialFragment.newInstance();
    }

    @Override
    protected String getScreenName() {
        return TutorialActivity.class.getSimpleName();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

}
