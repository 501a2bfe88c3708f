/*
 * Barcode types; printBarcodeProcess passes getValue as param1 of command 500. The JAN and EAN
 * names share the values 2, 3 and 10, so each pair builds identical commands.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum BarcodeSymbol {
    BARCODE_SYMBOL_UPC_A(0),
    BARCODE_SYMBOL_UPC_E(1),
    BARCODE_SYMBOL_JAN13(2),
    BARCODE_SYMBOL_EAN13(2),
    BARCODE_SYMBOL_JAN8(3),
    BARCODE_SYMBOL_EAN8(3),
    BARCODE_SYMBOL_CODE39(4),
    BARCODE_SYMBOL_ITF(5),
    BARCODE_SYMBOL_CODABAR(6),
    BARCODE_SYMBOL_JAN13_ADDON(10),
    BARCODE_SYMBOL_EAN13_ADDON(10),
    BARCODE_SYMBOL_CODE93(0x48),
    BARCODE_SYMBOL_CODE128(0x49);

    private final int value;

    BarcodeSymbol(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
