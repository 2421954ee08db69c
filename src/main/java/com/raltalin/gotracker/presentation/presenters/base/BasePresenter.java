/*
 * Minimal presenter contract: start() begins the presenter's work.
 */
package com.raltalin.gotracker.presentation.presenters.base;

public interface BasePresenter {
    void start();
}
