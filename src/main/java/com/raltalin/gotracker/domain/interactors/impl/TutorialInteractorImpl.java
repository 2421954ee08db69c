/*
 * Background job that loads tutorial content from a TutorialRepository and reports it. start hands
 * the job to the executor, whose worker thread calls run. run posts either onTutorialLoaded with
 * the model or onError with the text Error to the callback through mainThread.
 */
package com.raltalin.gotracker.domain.interactors.impl;

import com.raltalin.gotracker.domain.executor.Executor;
import com.raltalin.gotracker.domain.executor.MainThread;
import com.raltalin.gotracker.domain.interactors.TutorialInteractor;
import com.raltalin.gotracker.domain.interactors.base.AbstractInteractor;
import com.raltalin.gotracker.domain.model.TutorialModel;
import com.raltalin.gotracker.domain.repository.TutorialRepository;

public class TutorialInteractorImpl extends AbstractInteractor implements TutorialInteractor {

    private TutorialInteractor.Callback callback;
    private TutorialRepository repository;

    public TutorialInteractorImpl(Executor executor,
                                  MainThread mainThread,
                                  TutorialInteractor.Callback callback,
                                  TutorialRepository repository) {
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

    private void notifySuccess(final TutorialModel tutorialModel) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onTutorialLoaded(tutorialModel);
            }
        });
    }

    @Override
    public void run() {
        // A null model is the only case treated as failure; any other value is passed to the
        // callback unchanged.
        TutorialModel tutorialModel = repository.getTutorial();
        if (tutorialModel == null) {
            notifyError();
        } else {
            notifySuccess(tutorialModel);
        }
    }

}
