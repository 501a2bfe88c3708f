package com.epson.lwprint.sdk;

/**
 * Tone tables for the dither and screen binarizers: 256 entries mapping an input grey level to
 * the level the printer's dots render it as. Low speed and denser tapes print darker, so their
 * tables lighten the image a little.
 */
public class LWPrintLookUpTable {

    private LWPrintLookUpTable() {
    }

    public static byte[] getLut(int modelNumber, boolean isLowSpeed) {
        return build(isLowSpeed ? 1.1 : 1.0);
    }

    public static byte[] getLutWithParameters(int modelNumber, boolean isLowSpeed, int tapeKind, int tapeWidth) {
        return build((isLowSpeed ? 1.1 : 1.0) + (tapeKind != 0 ? 0.1 : 0.0));
    }

    private static byte[] build(double gamma) {
        byte[] table = new byte[256];
        for (int i = 0; i < 256; i++) {
            table[i] = (byte) Math.round(255 * Math.pow(i / 255.0, 1 / gamma));
        }
        return table;
    }
}
