/*
 * Background job that loads the splash content from a SplashRepository and reports it. start hands
 * the job to the executor, whose worker thread calls run. run posts either onSplashLoaded with the
 * model or onError with the text Error to the callback through mainThread.
 */
package com.raltalin.gotracker.domain.interactors.impl;

import com.raltalin.gotracker.domain.executor.Executor;
import com.raltalin.gotracker.domain.executor.MainThread;
import com.raltalin.gotracker.domain.interactors.SplashInteractor;
import com.raltalin.gotracker.domain.interactors.base.AbstractInteractor;
import com.raltalin.gotracker.domain.model.SplashModel;
import com.raltalin.gotracker.domain.repository.SplashRepository;

public class SplashInteractorImpl extends AbstractInteractor implements SplashInteractor {

    private SplashInteractor.Callback callback;
    private SplashRepository repository;

    public SplashInteractorImpl(Executor executor,
                                MainThread mainThread,
                                SplashInteractor.Callback callback,
                                SplashRepository repository) {
        super(executor, mainThread);
        this.callback = callback;
        this.repository = repository;
    }

    private void notifyError() {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onError("Error");
            }
        });
    }

    private void notifySuccess(final SplashModel splashModel) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onSplashLoaded(splashModel);
            }
        });
    }

    @Override
    public void run() {
        // A null model is the only case treated as failure; any other value is passed to the
        // callback unchanged.
        SplashModel splashModel = repository.getSplash();
        if (splashModel == null) {
            notifyError();
        } else {
            notifySuccess(splashModel);
        }
    }

}
