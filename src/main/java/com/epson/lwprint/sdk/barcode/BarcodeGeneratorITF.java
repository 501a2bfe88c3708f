package com.epson.lwprint.sdk.barcode;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.util.Arrays;

public class BarcodeGeneratorITF extends BarcodeGenerator
{

    @Override
    protected boolean checkParameters(byte[] inputData,
                                      LWPrintBarcode.Width width,
                                      LWPrintBarcode.Ratio ratio,
                                      boolean bHRI,
                                      boolean bCheckDigit,
                                      int height,
                                      int resolution) {
        if (inputData.length < 1 || inputData.length > 126) return false;
        return this.checkCompositionOfCode(inputData, "0123456789") && inputData.length % 2 == (bCheckDigit ? 1 : 0);
    }

    @Override
    protected byte[] fillCheckDigit(byte[] inputData, boolean bCheckDigit) {
        if (!bCheckDigit) return inputData;
        // A space holds the place of the check character while the native call computes it.
        inputData = Arrays.copyOf(inputData, inputData.length + 1);
        inputData[inputData.length - 1] = 0x20;
        inputData[inputData.length - 1] = this.getCheckDigit(inputData, this.getTypeIndex(this.getType()));
        return inputData;
    }

    @Override
    protected LWPrintBarcode.Type getType()
    {
        return LWPrintBarcode.Type.ITF;
    }
}
