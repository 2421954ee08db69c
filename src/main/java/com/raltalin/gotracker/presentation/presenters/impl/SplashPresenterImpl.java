/*
 * Drives the splash screen: start shows loading and runs a SplashInteractorImpl that reports back
 * to this object as its callback. On success, the stored SplashModel's counter is incremented and
 * saved, and the view is told whether to show the tutorial. On error, only the loading indicator
 * is hidden.
 */
package com.raltalin.gotracker.presentation.presenters.impl;

import com.raltalin.gotracker.domain.executor.Executor;
import com.raltalin.gotracker.domain.executor.MainThread;
import com.raltalin.gotracker.domain.interactors.SplashInteractor;
import com.raltalin.gotracker.domain.interactors.impl.SplashInteractorImpl;
import com.raltalin.gotracker.domain.model.SplashModel;
import com.raltalin.gotracker.domain.repository.SplashRepository;
import com.raltalin.gotracker.presentation.presenters.SplashPresenter;
import com.raltalin.gotracker.presentation.presenters.base.AbstractPresenter;

/**
 * SplashPresenter implementation
 */
public class SplashPresenterImpl extends AbstractPresenter implements SplashInteractor.Callback, SplashPresenter {

    private SplashPresenter.View view;
    private SplashRepository repository;

    public SplashPresenterImpl(final Executor executor,
                               final MainThread mainThread,
                               final SplashPresenter.View view,
                               final SplashRepository repository) {
        super(executor, mainThread);
        this.view = view;
        this.repository = repository;
    }

    @Override
    public void start() {
        view.showLoading();
        // A new interactor is built on each start call; passing this routes its result to
        // onSplashLoaded or onError.
        SplashInteractorImpl interactor = new SplashInteractorImpl(executor, mainThread, this, repository);
        interactor.start();
    }

    @Override
    public void onSplashLoaded(final SplashModel splash) {
        view.hideLoading();

        // For example, a stored currentNumber of 3 is saved as 4.
        final int currNum = splash.getCurrentNumber() + 1;
        final int numOfTutors = splash.getNumberOfTutorials();

        // store the incremented counter, keep the tutorial count as is
        SplashModel splashModel = new SplashModel(currNum, numOfTutors);

        repository.saveSplash(splashModel);

        boolean tutorial = true;

        // Only the tutorial count decides: 0 or less gives showTutorial(true), and 1 or more gives
        // false. The incremented counter plays no part.
        if (numOfTutors >= 1) {
            tutorial = false;
        }

        view.showTutorial(tutorial);
    }

    @Override
    public void onError(String message) {
        // The message is ignored; nothing is saved and showTutorial is not called here.
        view.hideLoading();
    }
}
