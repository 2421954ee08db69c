/*
 * Declares the loading-indicator callbacks that a view must implement.
 */
package com.raltalin.gotracker.presentation.ui;

public interface BaseView {

    public void showLoading();

    public void hideLoading();
}
