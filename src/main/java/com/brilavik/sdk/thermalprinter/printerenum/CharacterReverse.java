/*
 * Reverse printing off or on; the shorter sendTextEx overload always passes REVERSE_CANCEL.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum CharacterReverse {
    REVERSE_CANCEL(0),
    REVERSE(1);

    private final int value;

    CharacterReverse(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
