/*
 * Runs submitted Runnables on Android's main thread by posting them to a Handler bound to the main
 * Looper. One instance is created on the first getInstance call and returned again on later calls.
 */
package com.raltalin.gotracker.threading;

import android.os.Handler;
import android.os.Looper;

import com.raltalin.gotracker.domain.executor.MainThread;

public class MainThreadImpl implements MainThread {

    private static MainThread instance;

    private Handler handler;

    private MainThreadImpl() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static MainThread getInstance() {
        if (instance == null) {
            instance = new MainThreadImpl();
        }
        return instance;
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
