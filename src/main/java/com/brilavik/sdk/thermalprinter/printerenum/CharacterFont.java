/*
 * Font choice; for barcodes, printBarcodeProcess sends its value with command 505.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum CharacterFont {
    FONT_A(0),
    FONT_B(1);

    private final int value;

    CharacterFont(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
