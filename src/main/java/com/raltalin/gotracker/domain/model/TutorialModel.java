/*
 * Holds one tutorial step number, set in the constructor and only read afterwards.
 */
package com.raltalin.gotracker.domain.model;

public class TutorialModel {
    private int step;

    public TutorialModel(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
