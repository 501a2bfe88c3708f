package com.epson.lwprint.sdk.barcode;

import com.epson.lwprint.sdk.LWPrintBarcode;

public class BarcodeGeneratorCODE128 extends BarcodeGenerator
{

    @Override
    protected boolean checkParameters(byte[] inputData,
                                      LWPrintBarcode.Width width,
                                      LWPrintBarcode.Ratio ratio,
                                      boolean bHRI,
                                      boolean bCheckDigit,
                                      int height,
                                      int resolution) {
        if (inputData.length < 1 || inputData.length > 128) return false;
        return this.checkCompositionOfCode(inputData, " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~");
    }

    @Override
    protected byte[] fillCheckDigit(byte[] inputData, boolean bCheckDigit) {
        // The symbol's modulo 103 check character is always part of the pattern.
        return inputData;
    }

    @Override
    protected LWPrintBarcode.Type getType()
    {
        return LWPrintBarcode.Type.CODE128;
    }
}
