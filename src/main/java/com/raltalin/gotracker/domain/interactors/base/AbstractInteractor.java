package com.raltalin.gotracker.domain.interactors.base;

import com.raltalin.gotracker.domain.executor.Executor;
import com.raltalin.gotracker.domain.executor.MainThread;

/**
 * start marks the interactor in progress and hands it over. The executor then calls run and
 * finish.
 */
public abstract class AbstractInteractor implements Interactor {
    protected Executor executor;
    protected MainThread mainThread;

    /**
     * volatile, since start and finish run on different threads.
     */
    protected volatile boolean cancelled;
    protected volatile boolean inProgress;

    public AbstractInteractor(Executor executor, MainThread mainThread) {
        this.executor = executor;
        this.mainThread = mainThread;
    }

    public abstract void run();

    public void finish() {
        inProgress = false;
        cancelled = false;
    }

    @Override
    public void start() {
        inProgress = true;
        executor.execute(this);
    }

}
