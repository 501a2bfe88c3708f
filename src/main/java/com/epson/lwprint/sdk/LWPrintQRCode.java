package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code images.
 */
public class LWPrintQRCode {

    public enum DataCorrectQuality { Low, Middle, Quality, High }

    private LWPrintQRCode() {
    }

    /**
     * The QR code of the bytes, with whole-pixel modules and a 4-module quiet zone when withMargin,
     * no larger than size pixels. A standard-size code uses at most 3/4 of the module size that
     * fits, a large one all of it. Null when the data does not fit in a QR code or in size.
     */
    public static Bitmap makeCodePrivate(byte[] data, int size, DataCorrectQuality quality,
                                         boolean withMargin, boolean standardSize) {
        ErrorCorrectionLevel level = ErrorCorrectionLevel.values()[quality.ordinal()];
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.ISO_8859_1.name());
        ByteMatrix matrix;
        try {
            // Each byte becomes one ISO-8859-1 character, so the bytes are encoded as given.
            matrix = Encoder.encode(new String(data, StandardCharsets.ISO_8859_1), level, hints).getMatrix();
        } catch (WriterException e) {
            LWPrintLogger.w("QR code encode error: " + e.getMessage());
            return null;
        }
        int margin = withMargin ? 4 : 0;
        int modules = matrix.getWidth() + 2 * margin;
        int module = size / modules;
        if (standardSize) {
            module = Math.max(1, module * 3 / 4);
        }
        if (module < 1) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(modules * module, modules * module, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y) == 1) {
                    for (int dy = 0; dy < module; dy++) {
                        for (int dx = 0; dx < module; dx++) {
                            bitmap.setPixel((x + margin) * module + dx, (y + margin) * module + dy, Color.BLACK);
                        }
                    }
                }
            }
        }
        return bitmap;
    }
}
