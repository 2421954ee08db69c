/*
 * Accepts Runnables to run on the thread that delivers interactor callbacks.
 */
package com.raltalin.gotracker.domain.executor;

public interface MainThread {
    void post(final Runnable runnable);
}
