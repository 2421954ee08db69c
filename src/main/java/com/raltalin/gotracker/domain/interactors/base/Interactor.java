/*
 * start is the single call that launches an interactor's work.
 */
package com.raltalin.gotracker.domain.interactors.base;

public interface Interactor {
    void start();
}
