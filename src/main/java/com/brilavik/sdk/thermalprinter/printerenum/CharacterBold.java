/*
 * Bold off or on, handed to getPrinterCommandTextDecoration by the text methods.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum CharacterBold {
    BOLD_CANCEL(0),
    BOLD(1);

    private final int value;

    CharacterBold(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
