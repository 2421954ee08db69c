/*
 * Storage contract for saving and loading the SplashModel that the splash presenter reads and
 * rewrites.
 */
package com.raltalin.gotracker.domain.repository;

import com.raltalin.gotracker.domain.model.SplashModel;

public interface SplashRepository {

    void saveSplash(SplashModel splashModel);

    SplashModel getSplash();
}
