/*
 * Contract for running an AbstractInteractor's work; ThreadExecutor runs it on a thread pool.
 */
package com.raltalin.gotracker.domain.executor;

import com.raltalin.gotracker.domain.interactors.base.AbstractInteractor;

public interface Executor {
    void execute(final AbstractInteractor interactor);
}
