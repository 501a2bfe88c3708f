/*
 * Tests the mobile printer against FakePort. connected builds a printer and queues the handshake
 * answers, and errorOf turns an expected PrinterException into its code. The tests cover the ROM
 * id gating code pages, text encoding by code page, exact decoration bytes, which send form
 * accepts decoration, barcode checks made before sending, and status parsing by kind.
 */
package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.printerenum.BarcodeSymbol;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterBold;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterFont;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterReverse;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterScale;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterUnderline;
import com.brilavik.sdk.thermalprinter.printerenum.HriPosition;
import com.brilavik.sdk.thermalprinter.printerenum.ModuleSize;
import com.brilavik.sdk.thermalprinter.printerenum.PrintAlignment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MobilePrinterTest {

    private static MobilePrinter connected(int cpuId, int romId) throws PrinterException {
        // Sets the default locale for the whole process before each connection, so every test that
        // connects runs with the same locale.
        Locale.setDefault(Locale.ITALY);
        MobilePrinter printer = new MobilePrinter(1, 1000, 1000, 0, 1000);
        // A byte with a high nibble restarts the function-setting answer.
        printer.connect(new FakePort().answer(new byte[]{0x01, 0x31}, FakePort.functionSettings(cpuId, romId)));
        return printer;
    }

    /**
     * Returns the code of the thrown PrinterException and fails the test when nothing is thrown;
     * fail throws, so the final return is never reached.
     */
    private static int errorOf(ThrowingRunnable call) {
        try {
            call.run();
        } catch (PrinterException e) {
            return e.getErrorCode();
        }
        fail("no PrinterException");
        return 0;
    }

    interface ThrowingRunnable {
        void run() throws PrinterException;
    }

    @Test
    public void theHandshakeReadsTheRomIdThatUnlocksCodePageFonts() throws PrinterException {
        // The first two bytes sent after connecting must be 1B 40. With ROM id 0, asking for code
        // page 37 answers 16.
        MobilePrinter plain = connected(0x10, 0x00);
        byte[] sent = ((FakePort) plain.mPortManager).sent.toByteArray();
        assertArrayEquals(new byte[]{0x1B, 0x40}, Arrays.copyOf(sent, 2));
        assertEquals(16, plain.setCodePage(37));

        // With ROM id 0x08, code page 37 and international character 17 are both accepted as
        // asked.
        MobilePrinter withFonts = connected(0x10, 0x08);
        assertEquals(37, withFonts.setCodePage(37));
        assertEquals(17, withFonts.setInternationalCharacter(17));
    }

    @Test
    public void textIsEncodedInTheCodePageInUse() throws PrinterException {
        MobilePrinter printer = connected(0x10, 0x00);
        // Under the starting code page, é encodes as the single byte 0xE9, and text with
        // characters outside the page fails with -111.
        assertArrayEquals(new byte[]{'c', 'a', 'f', (byte) 0xE9}, printer.getTextBinaryData("café"));
        assertEquals(-111, errorOf(() -> printer.getTextBinaryData("łódź")));

        // After code page 1 is set, the text must encode exactly as Shift-JIS.
        assertEquals(1, printer.setCodePage(1));
        assertArrayEquals("カ".getBytes(java.nio.charset.Charset.forName("SJIS")), printer.getTextBinaryData("カ"));
    }

    @Test
    public void decorationCommandsCarryBoldUnderlineScaleAndFont() throws PrinterException {
        MobilePrinter printer = new MobilePrinter(1, 1000, 1000, 0, 1000);
        byte[] command = printer.getPrinterCommandTextDecoration(CharacterBold.BOLD, CharacterUnderline.UNDERLINE_1,
                CharacterReverse.REVERSE_CANCEL, CharacterFont.FONT_B, CharacterScale.VARTICAL_2_HORIZONTAL_2,
                PrintAlignment.ALIGNMENT_LEFT);

        // The expected output is five three-byte commands in a fixed order, beginning with 1B, 1C,
        // 1B, 1C and 12, so any change in order or value breaks the test.
        assertArrayEquals(new byte[]{0x1B, 'w', 0x01, 0x1C, '!', 0x0C, 0x1B, '!', (byte) 0xA8, 0x1C, '-', 0x01,
                0x12, 'F', 0x00}, command);
    }

    @Test
    public void decoratedTextIsSentOnlyThroughTheFiveArgumentForm() throws PrinterException {
        MobilePrinter printer = connected(0x10, 0x00);
        FakePort port = (FakePort) printer.mPortManager;
        // Clearing the handshake bytes lets the test read only what sendTextEx writes.
        port.sent.reset();

        printer.sendTextEx("Hi", CharacterBold.BOLD_CANCEL, CharacterUnderline.UNDERLINE_CANCEL,
                CharacterFont.FONT_A, CharacterScale.VARTICAL_1_HORIZONTAL_1);
        byte[] sent = port.sent.toByteArray();
        // Only the last five bytes are checked: 12 'F' 01 followed by the text.
        assertArrayEquals(new byte[]{0x12, 'F', 0x01, 'H', 'i'}, Arrays.copyOfRange(sent, sent.length - 5, sent.length));

        // The seven-argument form, with reverse and alignment, fails with -1.
        assertEquals(-1, errorOf(() -> printer.sendTextEx("Hi", CharacterBold.BOLD, CharacterUnderline.UNDERLINE_1,
                CharacterReverse.REVERSE, CharacterFont.FONT_A, CharacterScale.VARTICAL_1_HORIZONTAL_1,
                PrintAlignment.ALIGNMENT_LEFT)));
    }

    @Test
    public void barcodeParametersAreCheckedBeforeAnythingIsSent() throws PrinterException {
        MobilePrinter closed = new MobilePrinter(1, 1000, 1000, 0, 1000);
        // An unconnected printer rejects the barcode with -12.
        assertEquals(-12, errorOf(() -> closed.printBarcode(BarcodeSymbol.BARCODE_SYMBOL_JAN13, "123",
                ModuleSize.BARCODE_MODULE_WIDTH_5, 50, HriPosition.HRI_POSITION_BELOW, CharacterFont.FONT_A,
                PrintAlignment.ALIGNMENT_LEFT)));

        MobilePrinter printer = connected(0x10, 0x00);
        FakePort port = (FakePort) printer.mPortManager;
        port.sent.reset();
        // Twelve digits with module width 5 fail with -9999, and so do eleven digits or the
        // codabar data with width 2.
        assertEquals(-9999, errorOf(() -> printer.printBarcode(BarcodeSymbol.BARCODE_SYMBOL_JAN13, "490123456789",
                ModuleSize.BARCODE_MODULE_WIDTH_5, 50, HriPosition.HRI_POSITION_BELOW, CharacterFont.FONT_A,
                PrintAlignment.ALIGNMENT_LEFT)));
        assertEquals(-9999, errorOf(() -> printer.printBarcode(BarcodeSymbol.BARCODE_SYMBOL_JAN13, "49012345678",
                ModuleSize.BARCODE_MODULE_WIDTH_2, 50, HriPosition.HRI_POSITION_BELOW, CharacterFont.FONT_A,
                PrintAlignment.ALIGNMENT_LEFT)));
        assertEquals(-9999, errorOf(() -> printer.printBarcode(BarcodeSymbol.BARCODE_SYMBOL_CODABAR, "A12B3",
                ModuleSize.BARCODE_MODULE_WIDTH_2, 50, HriPosition.HRI_POSITION_BELOW, CharacterFont.FONT_A,
                PrintAlignment.ALIGNMENT_LEFT)));
        // None of the rejected calls wrote a single byte to the port.
        assertEquals(0, port.sent.size());

        printer.printBarcode(BarcodeSymbol.BARCODE_SYMBOL_JAN13, "490123456789", ModuleSize.BARCODE_MODULE_WIDTH_2,
                50, HriPosition.HRI_POSITION_BELOW, CharacterFont.FONT_A, PrintAlignment.ALIGNMENT_LEFT);
        byte[] sent = port.sent.toByteArray();
        // An accepted call ends with 1D 'k' 02, the twelve digits and a terminating 0.
        byte[] tail = new byte[]{0x1D, 'k', 0x02, '4', '9', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 0x00};
        assertArrayEquals(tail, Arrays.copyOfRange(sent, sent.length - tail.length, sent.length));
    }

    @Test
    public void statusAnswersAreParsedByKind() throws PrinterException {
        MobilePrinter printer = connected(0x10, 0x00);
        FakePort port = (FakePort) printer.mPortManager;

        int[] status = new int[1];
        // Of the two queued answers, kind 1 yields 0x81, the last byte of the second.
        port.answer(new byte[]{0x12, 0x34}, new byte[]{0x7F, (byte) 0x81});
        printer.analyzeReceiveData(status, 1);
        assertEquals(0x81, status[0]);

        int[] capacity = new int[1];
        // Kind 3 reads hex text across answers, so "00A" followed by "1F0" gives 0x00A1F0.
        port.answer("00A".getBytes(), "1F0".getBytes());
        printer.analyzeReceiveData(capacity, 3);
        assertEquals(0x00A1F0, capacity[0]);

        // With the queue empty the receive timeout -104 comes through, and the printer still
        // reports that it is connected.
        assertEquals(-104, errorOf(() -> printer.analyzeReceiveData(new int[1], 1)));
        assertTrue(printer.isConnect());
        printer.disconnect();
        assertFalse(printer.isConnect());
    }
}
