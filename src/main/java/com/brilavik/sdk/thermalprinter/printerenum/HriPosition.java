/*
 * HRI placement choices coded 0 to 3 through getValue, where 3 combines above and below.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum HriPosition {
    HRI_POSITION_NONE(0),
    HRI_POSITION_ABOVE(1),
    HRI_POSITION_BELOW(2),
    HRI_POSITION_ABOVE_BELOW(3);

    private final int value;

    HriPosition(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
