/*
 * Icon choices for a tag, each with a one-letter code and a position from 1 to 9; getIndexByCode
 * turns a stored code back into that position.
 */
package com.raltalin.gotracker.domain.model;

public enum TagSymbol {
    UMBRELLA("b", 1),
    CAR("c", 2),
    COMPUTER("d", 3),
    KEY("e", 4),
    BAG("f", 5),
    BICYCLE("h", 6),
    CAMERA("j", 7),
    SCOOTER("g", 8),
    WALLET("i", 9);

    private final String code;
    private final int index;

    TagSymbol(String code, int index) {
        this.code = code;
        this.index = index;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Repeats the code-to-index pairs of the constants, so both must change together; for example,
     * "g" gives 8 for SCOOTER. An unknown code returns 0, and a null code throws
     * NullPointerException from the string switch.
     */
    public static int getIndexByCode(String code) {
        switch (code) {
            case "b":
                return 1;
            case "c":
                return 2;
            case "d":
                return 3;
            case "e":
                return 4;
            case "f":
                return 5;
            case "h":
                return 6;
            case "j":
                return 7;
            case "g":
                return 8;
            case "i":
                return 9;
            default:
                return 0;
        }
    }
}
