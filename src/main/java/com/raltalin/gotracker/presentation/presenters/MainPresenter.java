/*
 * Defines the main screen's contract, which here holds only the nested View type.
 */
package com.raltalin.gotracker.presentation.presenters;

import com.raltalin.gotracker.presentation.ui.BaseView;

public interface MainPresenter {
    /**
     * Declares nothing of its own; the main view needs only the BaseView methods.
     */
    interface View extends BaseView {
    }
}
