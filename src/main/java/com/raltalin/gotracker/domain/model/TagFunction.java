/*
 * Catalogue of tag functions, each bundling a name string resource, a colour resource, a
 * one-letter code and an index. Every constant shares one icon drawable.
 */
package com.raltalin.gotracker.domain.model;

import com.raltalin.gotracker.R;

public enum TagFunction {
    PARKING(R.string.tag_function_setup_parking, R.color.blue, "c", 1),
    ANTILOST(R.string.tag_function_setup_antilost, R.color.dark_green, "j", 2),
    PROXIMITY(R.string.tag_function_setup_proximity, R.color.red, "e", 3),
    BREAD_CRUMS(R.string.tag_function_setup_bread_crums, R.color.yellow, "n", 4),
    CUSTOM(R.string.tag_function_setup_custom, R.color.violet, "p", 5);

    private final int nameRes;
    private final int colorRes;
    private final String code;
    /**
     * Runs from 1 to 5 in declaration order, so it equals ordinal() plus one.
     */
    private final int index;
    /**
     * Initialised in the declaration rather than passed in, so all five constants return the same
     * icon.
     */
    private final int iconRes = R.drawable.tag_function_icon;

    TagFunction(int nameRes, int colorRes, String code, int index) {
        this.nameRes = nameRes;
        this.colorRes = colorRes;
        this.code = code;
        this.index = index;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public String getCode() {
        return code;
    }

    public int getIndex() {
        return index;
    }

    public int getIconRes() {
        return iconRes;
    }
}
