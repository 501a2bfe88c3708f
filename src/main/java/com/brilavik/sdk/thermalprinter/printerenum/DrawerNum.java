/*
 * Drawer choices whose getValue codes, 1 and 2, match the numbers in their names.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum DrawerNum {
    DRAWER_1(1),
    DRAWER_2(2);

    private final int value;

    DrawerNum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
