/*
 * Checks and completes UPC-A and UPC-E input for the shared barcode generator. The code checks the
 * digit count, the leading 0 of UPC-E and that every byte is a digit, and it appends a check digit
 * whatever bCheckDigit says.
 */
package com.epson.lwprint.sdk.barcode;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.util.Arrays;

public class BarcodeGeneratorUPC extends BarcodeGenerator
{
    private final LWPrintBarcode.Type mType;

    public BarcodeGeneratorUPC(LWPrintBarcode.Type type)
    {
        this.mType = type;
    }

    @Override
    protected boolean checkParameters(byte[] inputData,
                                      LWPrintBarcode.Width width,
                                      LWPrintBarcode.Ratio ratio,
                                      boolean bHRI,
                                      boolean bCheckDigit,
                                      int height,
                                      int resolution) {
        // UPC-A takes 11 digits, UPC-E takes the number system 0 and 6 digits; the check digit is
        // always appended.
        boolean res = (this.mType == LWPrintBarcode.Type.UPCA) ? inputData.length == 11
                : inputData.length == 7 && inputData[0] == '0';
        return res && this.checkCompositionOfCode(inputData, "1234567890");
    }

    @Override
    protected LWPrintBarcode.Type getType()
    {
        return this.mType;
    }

    /**
     * The input grows by one byte, which holds a space while getCheckDigit reads the array and
     * then takes its result, so 11 UPC-A digits become 12 and 7 UPC-E digits become 8.
     */
    @Override
    protected byte[] fillCheckDigit(byte[] inputData, boolean bCheckDigit) {
        inputData = Arrays.copyOf(inputData, inputData.length + 1);
        inputData[inputData.length - 1] = 0x20;
        inputData[inputData.length - 1] = this.getCheckDigit(inputData, this.getTypeIndex(this.mType));
        return inputData;
    }

    @Override
    protected float getLeftMargin(float spaceBasic) {
        // The margin is nine basic spaces, so a spaceBasic of 2.0 gives 18.0.
        return spaceBasic * 9;
    }
}
