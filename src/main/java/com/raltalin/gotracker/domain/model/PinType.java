/*
 * Map pin display options, each paired with a label string resource. Other models store them by
 * constant name.
 */
package com.raltalin.gotracker.domain.model;

import com.raltalin.gotracker.R;

public enum PinType {
    EVERY_PIN(R.string.pin_on_the_map_every_pin),
    LAST_PIN(R.string.pin_on_the_map_last_pin),
    NO_PIN(R.string.pin_on_the_map_no_pin);

    private int labelRes;

    PinType(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabelRes() {
        return labelRes;
    }
}
