/*
 * Underline settings; getValue returns the code in each name, 0 cancelling underline.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum CharacterUnderline {
    UNDERLINE_CANCEL(0),
    UNDERLINE_1(1),
    UNDERLINE_2(2);

    private final int value;

    CharacterUnderline(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
