/*
 * Fixed palette of location colours, each mapped to a colour resource id. LocationModel and
 * Migration store and compare these by constant name.
 */
package com.raltalin.gotracker.domain.model;

import com.raltalin.gotracker.R;

public enum LocationColor {
    BLUE(R.color.blue),
    RED(R.color.red),
    GREEN(R.color.green),
    YELLOW(R.color.yellow),
    LIGHT_GREEN(R.color.light_green),
    BEIGE(R.color.beige),
    GRAY(R.color.gray3);

    private final int colorRes;

    LocationColor(int color) {
        colorRes = color;
    }

    public int getColorRes() {
        return colorRes;
    }
}
