/*
 * Character scale; per the constant names, 0x01 doubles height, 0x10 doubles width, and 0x11
 * doubles both.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum CharacterScale {
    VARTICAL_1_HORIZONTAL_1(0x00),
    VARTICAL_2_HORIZONTAL_1(0x01),
    VARTICAL_1_HORIZONTAL_2(0x10),
    VARTICAL_2_HORIZONTAL_2(0x11);

    private final int value;

    CharacterScale(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
