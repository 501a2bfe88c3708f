/*
 * Full or partial cut, coded 0 and 1 by getValue in declaration order.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum CuttingMethod {
    CUT_FULL(0),
    CUT_PARTIAL(1);

    private final int value;

    CuttingMethod(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
