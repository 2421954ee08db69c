/*
 * Holds an immutable pair of counts that are set once through the constructor and read through two
 * getters; nothing checks them, so zero or negative values pass through unchanged.
 */
package com.raltalin.gotracker.domain.model;

/**
 * The launch counter and the number of tutorials seen, as SplashRepository stores them.
 */
public class SplashModel {
    private int currentNumber;
    private int numberOfTutorials;

    public SplashModel(int currentNumber, int numberOfTutorials) {
        this.currentNumber = currentNumber;
        this.numberOfTutorials = numberOfTutorials;
    }

    public int getCurrentNumber() {
        return currentNumber;
    }

    public int getNumberOfTutorials() {
        return numberOfTutorials;
    }
}
