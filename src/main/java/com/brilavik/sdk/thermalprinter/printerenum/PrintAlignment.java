/*
 * Alignment choices left, center and right, coded 0, 1 and 2 by getValue.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum PrintAlignment {
    ALIGNMENT_LEFT(0),
    ALIGNMENT_CENTER(1),
    ALIGNMENT_RIGHT(2);

    private final int value;

    PrintAlignment(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
