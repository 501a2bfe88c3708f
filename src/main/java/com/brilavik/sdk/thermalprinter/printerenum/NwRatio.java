/*
 * Wide-width choices coded 1 to 4 and ratio choices coded 11 to 13, so the two groups' getValue
 * codes never overlap.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum NwRatio {
    WIDE_WIDTH_1(1),
    WIDE_WIDTH_2(2),
    WIDE_WIDTH_3(3),
    WIDE_WIDTH_4(4),
    NWRATIO_1TO2(11),
    NWRATIO_1TO2_5(12),
    NWRATIO_1TO3(13);

    private final int value;

    NwRatio(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
