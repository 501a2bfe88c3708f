package org.bririza.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.epson.lwprint.sdk.LWPrintBitmapBinarizer;
import com.epson.lwprint.sdk.LWPrintDataMatrix;
import com.epson.lwprint.sdk.barcode.BarcodeGenerator;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.OneDimensionalCodeWriter;
import com.google.zxing.oned.UPCEReader;
import com.google.zxing.oned.UPCEWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the LW SDK's native library libLWPrint (not to be had here): Robolectric shadows
 * that do its work in Java. Barcode module patterns and DataMatrix symbols come from zxing; check
 * digits and the three binarizers are computed here.
 */
public final class ShadowLWPrintNative {

    private ShadowLWPrintNative() {
    }

    /** Type codes are the positions of LWPrintBarcode.Type. */
    @Implements(BarcodeGenerator.class)
    public static class ShadowBarcodeGenerator {

        private static final int JAN13 = 0, JAN8 = 1, NW7 = 2, ITF = 3, UPCA = 4, UPCE = 5, CODE39 = 6;
        private static final String CODE39_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
        private static final String NW7_CHARS = "0123456789-$:/.+ABCD";

        /** The check character for the data, whose check position holds a space (the last one). */
        @Implementation
        protected byte nativeGetCheckDigit(byte[] inputData, int type) {
            String data = new String(inputData, StandardCharsets.ISO_8859_1);
            int placeholder = data.lastIndexOf(' ');
            if (placeholder >= 0) {
                data = data.substring(0, placeholder) + data.substring(placeholder + 1);
            }
            if (type == CODE39) {
                int sum = 0;
                for (char c : data.toCharArray()) {
                    sum += CODE39_CHARS.indexOf(c);
                }
                return (byte) CODE39_CHARS.charAt(sum % 43);
            }
            if (type == NW7) {
                int sum = 0;
                for (char c : data.toCharArray()) {
                    sum += NW7_CHARS.indexOf(Character.toUpperCase(c));
                }
                return (byte) NW7_CHARS.charAt((16 - sum % 16) % 16);
            }
            if (type == UPCE) {
                data = UPCEReader.convertUPCEtoUPCA(data + "0");
                data = data.substring(0, data.length() - 1);
            }
            int sum = 0;
            for (int i = 0; i < data.length(); i++) {
                int digit = data.charAt(data.length() - 1 - i) - '0';
                sum += i % 2 == 0 ? digit * 3 : digit;
            }
            return (byte) ('0' + (10 - sum % 10) % 10);
        }

        /**
         * The bar pattern, four bits a narrow module, most significant first; null for invalid
         * data. The wide elements of NW7, ITF and CODE39 are 9, 10 or 12 bits (ratio 2.25, 2.5
         * or 3) for the ratio index 1 (Small), 0 (Medium) or 2 (Large).
         */
        @Implementation
        protected byte[] nativeGetBarcodeData(byte[] inputData, int type, int ratio, boolean checkDigit) {
            String data = new String(inputData, StandardCharsets.ISO_8859_1);
            OneDimensionalCodeWriter writer;
            switch (type) {
                case JAN13: writer = new EAN13Writer(); break;
                case JAN8: writer = new EAN8Writer(); break;
                case NW7: writer = new CodaBarWriter(); break;
                case ITF: writer = new ITFWriter(); break;
                case UPCA: writer = new EAN13Writer(); data = "0" + data; break;
                case UPCE: writer = new UPCEWriter(); break;
                case CODE39: writer = new Code39Writer(); break;
                default: writer = new Code128Writer(); break;
            }
            boolean[] modules;
            try {
                modules = writer.encode(data);
            } catch (IllegalArgumentException e) {
                return null;
            }
            // zxing gives those three codes' wide elements two or three modules, narrow ones one.
            boolean twoWidths = type == NW7 || type == ITF || type == CODE39;
            int wide = ratio == 1 ? 9 : ratio == 2 ? 12 : 10;
            java.util.BitSet pattern = new java.util.BitSet();
            int length = 0;
            for (int start = 0, end; start < modules.length; start = end) {
                for (end = start; end < modules.length && modules[end] == modules[start]; end++) {
                }
                int run = twoWidths ? (end - start == 1 ? 4 : wide) : 4 * (end - start);
                pattern.set(length, length + run, modules[start]);
                length += run;
            }
            byte[] bits = new byte[(length + 7) / 8];
            for (int i = pattern.nextSetBit(0); i >= 0; i = pattern.nextSetBit(i + 1)) {
                bits[i / 8] |= (byte) (0x80 >> (i % 8));
            }
            return bits;
        }
    }

    @Implements(LWPrintDataMatrix.class)
    public static class ShadowLWPrintDataMatrix {

        /** Fills info with error code, columns and rows; the symbol is one byte a module. */
        @Implementation
        protected static byte[] nativeGenerateDataMatrix(byte[] code, int shapeType, int prefixType, long[] info) {
            String text = new String(code, StandardCharsets.ISO_8859_1);
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.DATA_MATRIX_SHAPE, shapeType == 1 ? SymbolShapeHint.FORCE_RECTANGLE : SymbolShapeHint.FORCE_SQUARE);
            switch (prefixType) {
                case 1: hints.put(EncodeHintType.GS1_FORMAT, true); break;
                case 3: text = "[)>\u001E05\u001D" + text + "\u001E\u0004"; break;
                case 4: text = "[)>\u001E06\u001D" + text + "\u001E\u0004"; break;
                default: break;
            }
            if (prefixType == 2 || prefixType < 0) {
                info[0] = 2;
                return new byte[0];
            }
            BitMatrix matrix;
            try {
                matrix = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0, hints);
            } catch (RuntimeException e) {
                info[0] = 30;
                info[3] = 1;
                return new byte[0];
            }
            byte[] modules = new byte[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    modules[y * matrix.getWidth() + x] = (byte) (matrix.get(x, y) ? 1 : 0);
                }
            }
            info[0] = 0;
            info[1] = matrix.getWidth();
            info[2] = matrix.getHeight();
            return modules;
        }
    }

    /** Every pixel becomes black or white in place; grey levels go through the table when given. */
    @Implements(LWPrintBitmapBinarizer.class)
    public static class ShadowLWPrintBitmapBinarizer {

        private static final int[][] BAYER = {{0, 8, 2, 10}, {12, 4, 14, 6}, {3, 11, 1, 9}, {15, 7, 13, 5}};
        private static final int[][] SCREEN = {{12, 5, 6, 13}, {4, 0, 1, 7}, {11, 3, 2, 8}, {15, 10, 9, 14}};

        @Implementation
        protected static boolean nativeConvertByThreshold(Bitmap bitmap, int threshold, int method) {
            return convert(bitmap, null, null, threshold);
        }

        @Implementation
        protected static boolean nativeConvertByDither(Bitmap bitmap, int threshold, byte[] lut) {
            return convert(bitmap, lut, BAYER, threshold);
        }

        @Implementation
        protected static boolean nativeConvertByScreen(Bitmap bitmap, int threshold, byte[] lut) {
            return convert(bitmap, lut, SCREEN, threshold);
        }

        /** Without a matrix a pixel is black below threshold; with one, the matrix spreads it. */
        private static boolean convert(Bitmap bitmap, byte[] lut, int[][] matrix, int threshold) {
            if (bitmap == null || !bitmap.isMutable()) {
                return false;
            }
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int c = bitmap.getPixel(x, y);
                    int grey = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                    if (lut != null && lut.length == 256) {
                        grey = lut[grey] & 0xFF;
                    }
                    int level = matrix == null ? threshold
                            : (matrix[y % 4][x % 4] * 16 + 8) * threshold / 128;
                    bitmap.setPixel(x, y, grey < level ? Color.BLACK : Color.WHITE);
                }
            }
            return true;
        }
    }
}
