/*
 * Builds NW-7 barcodes. The input must be 2 to 128 bytes long, start and end with one of A to D,
 * and use only digits and "-.$/+:" in between. When requested, a check digit from the native
 * library is inserted just before the final character.
 */
package com.epson.lwprint.sdk.barcode;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.util.Arrays;

public class BarcodeGeneratorNW7 extends BarcodeGenerator
{
    @Override
    protected boolean checkParameters(byte[] inputData,
                                      LWPrintBarcode.Width width,
                                      LWPrintBarcode.Ratio ratio,
                                      boolean bHRI,
                                      boolean bCheckDigit,
                                      int height,
                                      int resolution) {
        // 長さの確認
        if (inputData.length > 128) return false;
        // Also needed before the copy below, which for a shorter input would need a negative array
        // length.
        if (inputData.length < 2) return false;

        // 先頭文字と最終文字を除いた文字構成の確認
        byte[] textData = new byte[inputData.length - 2];
        // The body excludes the first and last characters: "A123B" yields "123", and "AB" yields
        // an empty body, which passes.
        System.arraycopy(inputData, 1, textData, 0, textData.length);
        boolean res = this.checkCompositionOfCode(textData, "0123456789-.$/+:");
        if (!res) return false;

        // 先頭文字の確認
        res = this.checkCompositionOfCode(new byte[] {inputData[0]}, "ABCD");
        if (!res) return false;

        // 最終文字の確認
        res = this.checkCompositionOfCode(new byte[] {inputData[inputData.length - 1]}, "ABCD");
        if (!res) return false;

        return true;
    }

    @Override
    protected LWPrintBarcode.Type getType()
    {
        return LWPrintBarcode.Type.NW7;
    }

    @Override
    protected byte[] fillCheckDigit(byte[] inputData, boolean bCheckDigit) {
        // Without the flag the data is returned unchanged.
        if (!bCheckDigit) return inputData;
        final int cd = 0x20;
        inputData = Arrays.copyOf(inputData, inputData.length + 1);
        // The array grows by one, the stop character moves to the end and a space holds the freed
        // slot, so "A123B" becomes "A123 B" before the native call fills the gap.
        inputData[inputData.length - 1] = inputData[inputData.length - 2];
        inputData[inputData.length - 2] = cd;
        byte textDataOut = this.getCheckDigit(inputData, this.getTypeIndex(this.getType()));
        inputData[inputData.length - 2] = textDataOut;
        return inputData;
    }
}
