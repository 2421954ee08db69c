/*
 * Lists the alarm events a history entry can record, each paired with a string resource id used as
 * its display name.
 */
package com.raltalin.gotracker.domain.model;

import com.raltalin.gotracker.R;

public enum AlarmType {
    IS_PRESSED(R.string.history_event_name_button_pressed),
    IS_FOUND(R.string.history_event_name_is_near_again),
    IS_LOST(R.string.history_event_name_lost),
    DEFAULT(R.string.empty_string);

    private int nameRes;

    AlarmType(int nameRes) {
        this.nameRes = nameRes;
    }

    public int getNameRes() {
        return nameRes;
    }
}
