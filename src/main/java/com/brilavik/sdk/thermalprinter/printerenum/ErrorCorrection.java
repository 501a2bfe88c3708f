/*
 * PDF417 error correction levels 0 to 8; each constant's getValue returns the number in its name,
 * so its value and ordinal are the same.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum ErrorCorrection {
    PDF417_ERROR_CORRECTION_0(0),
    PDF417_ERROR_CORRECTION_1(1),
    PDF417_ERROR_CORRECTION_2(2),
    PDF417_ERROR_CORRECTION_3(3),
    PDF417_ERROR_CORRECTION_4(4),
    PDF417_ERROR_CORRECTION_5(5),
    PDF417_ERROR_CORRECTION_6(6),
    PDF417_ERROR_CORRECTION_7(7),
    PDF417_ERROR_CORRECTION_8(8);

    private final int value;

    ErrorCorrection(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
