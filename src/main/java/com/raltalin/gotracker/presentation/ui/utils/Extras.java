/*
 * Holds the LocationType enum separating MY_LOCATION from OUTSIDE_LOCATION.
 */
package com.raltalin.gotracker.presentation.ui.utils;

public class Extras {

    public enum LocationType {
        MY_LOCATION,
        OUTSIDE_LOCATION
    }
}
