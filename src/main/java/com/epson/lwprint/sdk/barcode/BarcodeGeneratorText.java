package com.epson.lwprint.sdk.barcode;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.util.Arrays;

/**
 * ITF, CODE39 and CODE128: codes of up to 128 characters from a fixed set, with an optional check
 * character appended (CODE128 always carries its modulo 103 check in the pattern instead).
 */
public class BarcodeGeneratorText extends BarcodeGenerator
{
    private final LWPrintBarcode.Type mType;

    public BarcodeGeneratorText(LWPrintBarcode.Type type)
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
        if (inputData.length < 1 || inputData.length > 128) return false;
        switch (this.mType) {
            case ITF:
                // Digits go in pairs, the check digit included.
                return inputData.length <= 126 && inputData.length % 2 == (bCheckDigit ? 1 : 0)
                        && this.checkCompositionOfCode(inputData, "0123456789");
            case CODE39:
                return this.checkCompositionOfCode(inputData, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%");
            default:
                return this.checkCompositionOfCode(inputData, " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~");
        }
    }

    @Override
    protected byte[] fillCheckDigit(byte[] inputData, boolean bCheckDigit) {
        if (!bCheckDigit || this.mType == LWPrintBarcode.Type.CODE128) return inputData;
        // A space holds the place of the check character while the native call computes it.
        inputData = Arrays.copyOf(inputData, inputData.length + 1);
        inputData[inputData.length - 1] = 0x20;
        inputData[inputData.length - 1] = this.getCheckDigit(inputData, this.getTypeIndex(this.mType));
        return inputData;
    }

    @Override
    protected LWPrintBarcode.Type getType()
    {
        return this.mType;
    }
}
