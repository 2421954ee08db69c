/*
 * Contract for a background job that loads a TutorialModel and reports it, or an error text,
 * through Callback.
 */
package com.raltalin.gotracker.domain.interactors;

import com.raltalin.gotracker.domain.interactors.base.Interactor;
import com.raltalin.gotracker.domain.model.TutorialModel;

public interface TutorialInteractor extends Interactor {
    interface Callback {
        void onTutorialLoaded(final TutorialModel tutorialModel);

        void onError(final String errorText);
    }
}
