/*
 * Contract for a background job that loads a SplashModel and reports it, or an error text, through
 * Callback.
 */
package com.raltalin.gotracker.domain.interactors;

import com.raltalin.gotracker.domain.interactors.base.Interactor;
import com.raltalin.gotracker.domain.model.SplashModel;

public interface SplashInteractor extends Interactor {
    interface Callback {
        void onSplashLoaded(final SplashModel splashModel);

        void onError(final String errorText);
    }
}
