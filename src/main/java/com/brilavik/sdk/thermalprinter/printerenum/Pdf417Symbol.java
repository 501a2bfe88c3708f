/*
 * PDF417 symbol kinds: standard is coded 0 and compact 1 by getValue.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum Pdf417Symbol {
    PDF417_STANDARD(0),
    PDF417_COMPACT(1);

    private final int value;

    Pdf417Symbol(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
