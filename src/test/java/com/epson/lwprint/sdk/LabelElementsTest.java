/*
 * Renders form labels built with FormProvider's helpers through LWPrint.getLabelImage and checks
 * the pixels. Barcodes and 2D codes are decoded back with zxing, invalid data must leave its
 * element blank, rotated codes must still read, and images must come out pure black and white.
 * Every label starts with ROW, so elements lie left to right with sizes in inches; read and ink
 * turn inch ranges into pixel columns at 360 dots per inch. The binarizer and the Data Matrix
 * maker are also called directly. The lookup-table test changes static state of
 * LWPrintBitmapBinarizer and restores it in a finally block, so later tests get the default table.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.oned.CodaBarReader;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.Code39Reader;
import com.google.zxing.oned.EAN13Reader;
import com.google.zxing.oned.EAN8Reader;
import com.google.zxing.oned.ITFReader;
import com.google.zxing.oned.UPCAReader;
import com.google.zxing.oned.UPCEReader;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.epson.lwprint.sdk.FormProvider.dict;
import static com.epson.lwprint.sdk.FormProvider.key;
import static com.epson.lwprint.sdk.FormProvider.real;
import static com.epson.lwprint.sdk.FormProvider.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LabelElementsTest {

    /** Inches of each element; the label is laid out side by side, at 360 dpi. */
    private static final String ROW = key("LWFrameSizeMode", text("Inch")) + key("LWTapeLengthAuto", "<true/>")
            + key("LWLayoutDirection", text("Horizontal"));

    /**
     * Builds one element dict with the given content type, id and width in inches, followed by any
     * extra keys. The id is the name FormProvider.with uses to attach that element's data.
     */
    private static String element(String type, String id, double inches, String extra) {
        return dict(type, id, key("LWContentWidth", real(inches)) + extra);
    }

    /**
     * Every barcode is 2.5 inches wide, so the i-th barcode in a row spans i * 2.5 to i * 2.5 +
     * 2.5 inches; the read loop below relies on this.
     */
    private static String barcode(String id, String type, String extra) {
        return element("Barcode", id, 2.5, key("LWBarcodeType", text(type)) + extra);
    }

    /**
     * Each render uses a fresh LWPrint with tape index 7 and sets no printer information, so only
     * image making is exercised.
     */
    private static Bitmap render(FormProvider provider) {
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("ParameterKeyTapeWidth", 7);
        return new LWPrint(org.robolectric.RuntimeEnvironment.getApplication()).getLabelImage(provider, options);
    }

    /** The text of the code in columns from to to of the label, or null. */
    private static String read(Bitmap label, double fromInch, double toInch, Reader reader) {
        // Inches become columns at 360 dots per inch, truncated: a range of 2.5 to 5.0 inches
        // gives from 900 and width 900.
        int from = (int) (fromInch * 360);
        int width = (int) ((toInch - fromInch) * 360);
        int[] pixels = new int[width * label.getHeight()];
        // Copies that column band over the full label height, using the band width as the stride,
        // so the array holds only the band, row by row.
        label.getPixels(pixels, 0, width, from, 0, width, label.getHeight());
        // TRY_HARDER asks zxing to spend more effort locating the symbol.
        Map<DecodeHintType, Object> hints = Collections.singletonMap(DecodeHintType.TRY_HARDER, (Object) true);
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, label.getHeight(), pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A pixel counts as inked when its red channel is below 128; black counts and white does not.
     * Only red is tested, so dark grey also counts.
     */
    private static int ink(Bitmap label, double fromInch, double toInch) {
        int count = 0;
        for (int x = (int) (fromInch * 360); x < (int) (toInch * 360); x++) {
            for (int y = 0; y < label.getHeight(); y++) {
                count += Color.red(label.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void everyCodeOfALabelReadsBackItsDataWithItsCheckCharacter() {
        // Only the NW7, ITF and CODE39 elements get this check-character flag.
        String check = key("LWBarcodeCheckDigit", "<true/>");
        // The ten barcodes fill 0 to 25 inches, then the QR code takes 25 to 26.2 and the Data
        // Matrix 26.2 to 27.4, matching the ranges read below. The JAN, EAN and UPC data leave out
        // their check digit. For 490123456789 the weighted sum 4+27+0+3+2+9+4+15+6+21+8+27 is 126,
        // so the appended digit is 4.
        FormProvider provider = new FormProvider(ROW, barcode("jan13", "JAN13", ""), barcode("jan8", "JAN8", ""),
                barcode("ean13", "EAN13", ""), barcode("ean8", "EAN8", ""), barcode("nw7", "NW7", check),
                barcode("itf", "ITF", check), barcode("upca", "UPCA", ""), barcode("upce", "UPCE", ""),
                barcode("c39", "CODE39", check), barcode("c128", "CODE128", ""),
                element("QRCode", "qr", 1.2, ""), element("DataMatrix", "dm", 1.2, ""))
                .with("jan13", "490123456789").with("jan8", "4512345").with("ean13", "978020137962")
                .with("ean8", "9638507").with("nw7", "A12345B").with("itf", "1234567").with("upca", "03600029145")
                .with("upce", "0123456").with("c39", "LW 39").with("c128", "Lw-128/abc")
                .with("qr", "Ocean Blue").with("dm", "Base P");

        Bitmap label = render(provider);

        // The readers follow the barcode order; the JAN codes are read with the EAN-13 and EAN-8
        // readers.
        Reader[] readers = {new EAN13Reader(), new EAN8Reader(), new EAN13Reader(), new EAN8Reader(), new CodaBarReader(),
                new ITFReader(), new UPCAReader(), new UPCEReader(), new Code39Reader(), new Code128Reader()};
        java.util.List<String> read = new java.util.ArrayList<String>();
        for (int i = 0; i < readers.length; i++) {
            read.add(read(label, i * 2.5, i * 2.5 + 2.5, readers[i]));
        }
        // The 2D codes come after the ten 2.5-inch barcodes, starting at 25 inches.
        read.add(read(label, 25, 26.2, new QRCodeReader()));
        read.add(read(label, 26.2, 27.4, new DataMatrixReader()));
        // NW7's check character here is a digit: zxing's reader rejects : / . + when their narrow
        // spaces come out one dot apart at this width. The CODE39 check character counts the
        // space: 21 + 32 + 38 + 3 + 9 = 103, 103 mod 43 = 17, H.
        assertEquals(java.util.Arrays.asList("4901234567894", "45123450", "9780201379624", "96385074", "123450",
                "12345670", "036000291452", "01234565", "LW 39H", "Lw-128/abc", "Ocean Blue", "Base P"), read);
    }

    @Test
    public void invalidDataDrawsNothingAndTheRestStillPrints() {
        // JAN13 gets 11 digits, one fewer than the valid case gave it, and NW7 gets bare digits
        // without the letters that surround them in the valid case.
        FormProvider provider = new FormProvider(ROW, barcode("jan", "JAN13", ""), barcode("nw7", "NW7", ""),
                element("String", "text", 1.6, ""))
                .with("jan", "49012345678").with("nw7", "12345").with("text", "Wall Matt");

        Bitmap label = render(provider);

        // The two barcodes span 0 to 5 inches. Checking from 0.05 inch inside each edge, that
        // region must hold no ink at all.
        assertEquals(0, ink(label, 0.05, 4.95));
        // The text element spans 5.0 to 6.6 inches; more than 500 dark pixels there shows it was
        // still drawn after both codes failed.
        assertTrue(ink(label, 5.05, 6.55) > 500);
    }

    @Test
    public void aRotatedCodeStillReadsBack() {
        Bitmap plain = render(new FormProvider(ROW, element("DataMatrix", "dm", 1.2, "")).with("dm", "Base P"));
        Bitmap turned = render(new FormProvider(ROW, element("DataMatrix", "dm", 1.2,
                key("LWContentRotate", text("Rotate90")))).with("dm", "Base P"));

        // The rotated symbol must still decode within the element's 1.2-inch band.
        assertEquals("Base P", read(turned, 0, 1.2, new DataMatrixReader()));
        // Differing from the unrotated render shows the rotation key was applied.
        assertTrue(!plain.sameAs(turned));
    }

    @Test
    public void imagesComeOutBlackAndWhiteInEachMode() {
        Bitmap gradient = Bitmap.createBitmap(256, 64, Bitmap.Config.ARGB_8888);
        // Each column x has grey level x, so the image runs through every grey from black to
        // white.
        for (int x = 0; x < 256; x++) {
            for (int y = 0; y < 64; y++) {
                gradient.setPixel(x, y, Color.rgb(x, x, x));
            }
        }
        for (String mode : new String[]{"Threshold", "Dither", "Halftone"}) {
            FormProvider provider = new FormProvider(ROW, element("Image", "img", 3.0,
                    key("LWBinarizationMode", text(mode))));
            // The image for an Image element is supplied by id through the provider's bitmaps map.
            provider.bitmaps.put("img", gradient);
            Bitmap label = render(provider);
            int black = 0;
            for (int x = 0; x < label.getWidth(); x++) {
                for (int y = 0; y < label.getHeight(); y++) {
                    int c = label.getPixel(x, y);
                    // Every pixel must be exactly black or white, whichever binarization mode is
                    // used.
                    assertTrue(mode, c == Color.BLACK || c == Color.WHITE);
                    black += c == Color.BLACK ? 1 : 0;
                }
            }
            // More than 1000 black pixels shows the dark end of the gradient survived conversion.
            assertTrue(mode, black > 1000);
        }
    }

    @Test
    public void theBinarizersFollowTheThresholdAndTheGivenTable() {
        Bitmap grey = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));

        // Grey 100 against threshold 128 is darker, so it becomes black; against threshold 90 it
        // is lighter, so it becomes white.
        assertEquals(Color.BLACK, LWPrintBitmapBinarizer.convertByThreshold(grey, 16, 16, 128, 0).getPixel(3, 3));
        assertEquals(Color.WHITE, LWPrintBitmapBinarizer.convertByThreshold(grey, 16, 16, 90, 0).getPixel(3, 3));
        // A width of 0 gives null instead of an image.
        assertNull(LWPrintBitmapBinarizer.convertByThreshold(grey, 0, 16, 128, 0));
        for (Bitmap mixed : new Bitmap[]{LWPrintBitmapBinarizer.convertByDither(grey, 16, 16, 128),
                LWPrintBitmapBinarizer.convertByScreen(grey, 16, 16, 128)}) {
            int black = 0;
            for (int i = 0; i < 256; i++) {
                black += mixed.getPixel(i % 16, i / 16) == Color.BLACK ? 1 : 0;
            }
            // On a flat grey of 100, dithering and screening must give a mix: more than a quarter
            // of the 256 pixels black, but not all of them.
            assertTrue(black > 64 && black < 256);
        }

        byte[] allWhite = new byte[256];
        Arrays.fill(allWhite, (byte) 0xFF);
        // The default table is switched off before the custom table is set, so that conversion
        // uses the table given here.
        LWPrintBitmapBinarizer.useDefaultTable = false;
        LWPrintBitmapBinarizer.setLookupTable(allWhite);
        try {
            Bitmap white = LWPrintBitmapBinarizer.convertByDither(grey, 16, 16, 128);
            for (int i = 0; i < 256; i++) {
                assertEquals(Color.WHITE, white.getPixel(i % 16, i / 16));
            }
        } finally {
            LWPrintBitmapBinarizer.setLookupTable(null);
            LWPrintBitmapBinarizer.useDefaultTable = true;
        }
    }

    @Test
    public void dataMatrixSymbolsAreMadeDirectly() throws NotFoundException, com.google.zxing.ChecksumException, com.google.zxing.FormatException {
        Bitmap symbol = LWPrintDataMatrix.makeCode("Base P".getBytes(), LWPrintDataMatrix.ShapeType.Square,
                LWPrintDataMatrix.PrefixType.None, 2);
        // Scaled 8 times without filtering, so each module stays a sharp square of pixels.
        Bitmap big = Bitmap.createScaledBitmap(symbol, symbol.getWidth() * 8, symbol.getHeight() * 8, false);
        // Drawn onto a white bitmap so that any transparent pixels of the symbol read as white in
        // the luminance source.
        Bitmap opaque = Bitmap.createBitmap(big.getWidth(), big.getHeight(), Bitmap.Config.ARGB_8888);
        opaque.eraseColor(Color.WHITE);
        new android.graphics.Canvas(opaque).drawBitmap(big, 0, 0, null);
        int[] pixels = new int[opaque.getWidth() * opaque.getHeight()];
        opaque.getPixels(pixels, 0, opaque.getWidth(), 0, 0, opaque.getWidth(), opaque.getHeight());

        assertEquals("Base P", new DataMatrixReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(opaque.getWidth(), opaque.getHeight(), pixels)))).getText());
        // This shape, prefix and size combination gives null for a one-byte input.
        assertNull(LWPrintDataMatrix.makeCode("x".getBytes(), LWPrintDataMatrix.ShapeType.Square,
                LWPrintDataMatrix.PrefixType.ReaderProgramming, 1));
    }
}
