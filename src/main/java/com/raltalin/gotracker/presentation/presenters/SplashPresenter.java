/*
 * Splash screen contract: besides BaseView's methods, the view is told whether it should show the
 * tutorial.
 */
package com.raltalin.gotracker.presentation.presenters;

import com.raltalin.gotracker.presentation.presenters.base.BasePresenter;
import com.raltalin.gotracker.presentation.ui.BaseView;

public interface SplashPresenter extends BasePresenter {
    interface View extends BaseView {
        void showTutorial(boolean tutorial);
    }
}
