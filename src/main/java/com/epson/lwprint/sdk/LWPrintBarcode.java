package com.epson.lwprint.sdk;

import android.graphics.Bitmap;

import com.epson.lwprint.sdk.barcode.BarcodeGenerator;
import com.epson.lwprint.sdk.barcode.BarcodeGeneratorJAN;
import com.epson.lwprint.sdk.barcode.BarcodeGeneratorNW7;
import com.epson.lwprint.sdk.barcode.BarcodeGeneratorText;
import com.epson.lwprint.sdk.barcode.BarcodeGeneratorUPC;

/**
 * Barcode images. The position of each Type is the type code of the native barcode module.
 */
public class LWPrintBarcode {

    public enum Type { JAN13, JAN8, NW7, ITF, UPCA, UPCE, CODE39, CODE128 }

    public enum Width { Small, Standard, Large }

    public enum Ratio { Small, Medium, Large }

    private LWPrintBarcode() {
    }

    /**
     * The barcode of code, height pixels high at resolution dpi, or null when the data does not
     * suit the type.
     */
    public static Bitmap makeCode(byte[] code, Type type, Width width, Ratio ratio, boolean showText,
                                  boolean checkDigit, int height, int resolution) {
        BarcodeGenerator generator;
        switch (type) {
            case JAN13:
                generator = new BarcodeGeneratorJAN(BarcodeGeneratorJAN.JANType.JAN13);
                break;
            case JAN8:
                generator = new BarcodeGeneratorJAN(BarcodeGeneratorJAN.JANType.JAN8);
                break;
            case NW7:
                generator = new BarcodeGeneratorNW7();
                break;
            case UPCA:
            case UPCE:
                generator = new BarcodeGeneratorUPC(type);
                break;
            default:
                generator = new BarcodeGeneratorText(type);
                break;
        }
        if (!generator.setParameters(code, width, ratio, showText, checkDigit, height, resolution)) {
            return null;
        }
        return generator.makeImage();
    }
}
