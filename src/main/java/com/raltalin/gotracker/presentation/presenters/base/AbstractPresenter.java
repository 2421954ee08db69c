/*
 * Base for presenters that keeps the Executor and MainThread, so subclasses can pass them on to
 * interactors, as SplashPresenterImpl does when it starts its interactor.
 */
package com.raltalin.gotracker.presentation.presenters.base;

import com.raltalin.gotracker.domain.executor.Executor;
import com.raltalin.gotracker.domain.executor.MainThread;

public abstract class AbstractPresenter {

    protected Executor executor;
    protected MainThread mainThread;

    public AbstractPresenter(final Executor executor,
                             final MainThread mainThread) {
        this.executor = executor;
        this.mainThread = mainThread;
    }
}
