/*
 * Module widths for two families, barcode (2 to 6) and PDF417 (2 to 8); constants of different
 * families share values, so getValue alone cannot tell which constant was chosen.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum ModuleSize {
    BARCODE_MODULE_WIDTH_2(2),
    BARCODE_MODULE_WIDTH_3(3),
    BARCODE_MODULE_WIDTH_4(4),
    BARCODE_MODULE_WIDTH_5(5),
    BARCODE_MODULE_WIDTH_6(6),
    PDF417_MODULE_WIDTH_2(2),
    PDF417_MODULE_WIDTH_3(3),
    PDF417_MODULE_WIDTH_4(4),
    PDF417_MODULE_WIDTH_5(5),
    PDF417_MODULE_WIDTH_6(6),
    PDF417_MODULE_WIDTH_7(7),
    PDF417_MODULE_WIDTH_8(8);

    private final int value;

    ModuleSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
