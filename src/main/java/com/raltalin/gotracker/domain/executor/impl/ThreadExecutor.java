/*
 * Process-wide singleton that runs interactors on a shared pool of worker threads. execute wraps
 * each interactor in a task that calls run and then finish, and submits it to the pool. Tasks that
 * arrive while all workers are busy wait in the shared static queue, in order.
 */
package com.raltalin.gotracker.domain.executor.impl;

import com.raltalin.gotracker.domain.executor.Executor;
import com.raltalin.gotracker.domain.interactors.base.AbstractInteractor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadExecutor implements Executor {

    /**
     * Only the 3 core threads ever run tasks: the pool adds threads past its core size only when
     * the queue is full, and this unbounded queue never fills.
     */
    private ThreadPoolExecutor threadPool =
            new ThreadPoolExecutor(3, 5, 120, timeUnit, taskQueue);

    private static volatile ThreadExecutor instance;
    private static final TimeUnit timeUnit = TimeUnit.SECONDS;
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();

    private ThreadExecutor() {
    }

    public static Executor getInstance() {
        if (instance == null) {
            instance = new ThreadExecutor();
        }
        return instance;
    }

    @Override
    public void execute(final AbstractInteractor interactor) {
        // finish resets the flags only after run returns normally.
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                interactor.run();
                interactor.finish();
            }
        });
    }
}
