package com.raltalin.gotracker.presentation.presenters;

import com.raltalin.gotracker.presentation.ui.BaseView;

/**
 * Declares nothing of its own; the main view needs only the BaseView methods.
 */
public interface MainPresenter$View extends BaseView {
}
