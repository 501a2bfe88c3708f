/*
 * Pulse width choices whose getValue codes run 1 to 5, each a hundredth of the number in its name.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum PulseWidth {
    PULSE_WIDTH_100(1),
    PULSE_WIDTH_200(2),
    PULSE_WIDTH_300(3),
    PULSE_WIDTH_400(4),
    PULSE_WIDTH_500(5);

    private final int value;

    PulseWidth(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
