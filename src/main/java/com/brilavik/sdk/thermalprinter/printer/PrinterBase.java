/*
 * Carries a printer from connect to disconnect and turns each high-level call into command bytes
 * from the subclass's getPrinterCommand family, written through mPortManager. Most operations run
 * preprocessor, then their sends, then postprocessor. preprocessor fails with -12 when not
 * connected and first sends any setting marked as changed, so the setters only record values and
 * mark them. connect needs a PortManager whose openConnection succeeds and then runs
 * initializePrinter with the stored international character and code page.
 */
package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.port.PortManager;
import com.brilavik.sdk.thermalprinter.printerenum.BarcodeSymbol;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterBold;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterFont;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterReverse;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterScale;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterUnderline;
import com.brilavik.sdk.thermalprinter.printerenum.CuttingMethod;
import com.brilavik.sdk.thermalprinter.printerenum.DrawerNum;
import com.brilavik.sdk.thermalprinter.printerenum.ErrorCorrection;
import com.brilavik.sdk.thermalprinter.printerenum.HriPosition;
import com.brilavik.sdk.thermalprinter.printerenum.ModuleSize;
import com.brilavik.sdk.thermalprinter.printerenum.NwRatio;
import com.brilavik.sdk.thermalprinter.printerenum.Pdf417Symbol;
import com.brilavik.sdk.thermalprinter.printerenum.PrintAlignment;
import com.brilavik.sdk.thermalprinter.printerenum.PulseWidth;
import com.brilavik.sdk.thermalprinter.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * What MobilePrinter and PosPrinter share: the port, the timeouts, the receive state, the code page
 * and international character with their change flags, and the send paths built on each
 * printer's command set. A method that only one printer overrides does here what the other
 * printer's own commands allow, or throws -1 where it has none.
 */
public abstract class PrinterBase {

    /**
     * Null when no port is attached; isConnect also requires the port itself to be open.
     */
    protected PortManager mPortManager;
    protected int mPortType;
    /**
     * mSendTimeout goes with every send made in this class and mOpenTimeout with openConnection in
     * connect; the port classes read both as milliseconds.
     */
    protected int mSendTimeout;
    protected int mReceiveTimeout;
    protected int mPortSetting;
    protected int mOpenTimeout;

    /**
     * Buffer and fill position for a response built up across receives; deleteReceiveData resets
     * only the position.
     */
    protected byte[] mReceiveData;
    protected int mReceiveOffset;

    protected int mCodePage;
    protected int mInternationalCharacter;
    /**
     * Dirty flags: the setters set them, and preprocessor clears each one once its command has
     * been sent.
     */
    protected boolean mChangeCodePage;
    protected boolean mChangeInternationalCharacter;
    protected boolean mChangeSelectImageLsbMsb;

    public PrinterBase(int portType, int sendTimeout, int receiveTimeout, int portSetting, int openTimeout) {
        mPortType = portType;
        mSendTimeout = sendTimeout;
        mReceiveTimeout = receiveTimeout;
        mPortSetting = portSetting;
        mOpenTimeout = openTimeout;
    }

    /** Opens the port and runs the printer's initialization handshake on it. */
    public void connect(PortManager portManager) throws PrinterException {
        // The port is kept even if openConnection throws; isConnect still reads false then,
        // because the port is not open.
        mPortManager = portManager;
        portManager.openConnection(mOpenTimeout);
        try {
            // The stored values are 0 unless the setters ran before connect. A setter that ran
            // earlier also leaves its flag set, so its value is sent again before the first
            // operation.
            initializePrinter(mInternationalCharacter, mCodePage);
        } catch (PrinterException e) {
            // A failed handshake closes the port before rethrowing. If closing also fails, its -13
            // replaces the handshake error.
            disconnect();
            throw e;
        }
    }

    public void disconnect() throws PrinterException {
        if (mPortManager != null) {
            PortManager port = mPortManager;
            // Cleared before closing, so even when closeConnection throws, the printer counts as
            // disconnected and a second call does nothing.
            mPortManager = null;
            port.closeConnection();
        }
    }

    public boolean isConnect() {
        return mPortManager != null && mPortManager.isOpen();
    }

    /** Drops received bytes that no one has read, and any partly assembled response. */
    protected void deleteReceiveData(int kind) throws PrinterException {
        mReceiveOffset = 0;
        // Needs an attached port, since mPortManager is used here without a check.
        mPortManager.clearReceived();
    }

    /** Before an operation: sends the settings changed since the last one. */
    protected void preprocessor(int kind) throws PrinterException {
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }
        // The order is international character (command 100), then code page (101, then 102), then
        // image bit order (400). A flag is cleared only after its sends succeed, so a failed send
        // leaves it set and the next operation retries it.
        if (mChangeInternationalCharacter) {
            sendCommand(kind, getPrinterCommand(100));
            mChangeInternationalCharacter = false;
        }
        if (mChangeCodePage) {
            sendCommand(kind, getPrinterCommand(101));
            sendCommand(kind, getPrinterCommand(102));
            mChangeCodePage = false;
        }
        if (mChangeSelectImageLsbMsb) {
            sendCommand(kind, getPrinterCommand(400));
            mChangeSelectImageLsbMsb = false;
        }
    }

    /** After an operation: with waitResponse, waits for the printer's execution response. */
    protected void postprocessor(int kind, boolean waitResponse) throws PrinterException {
        // Skipped when the port closed during the operation. result starts as the low four bits of
        // kind, so kind 1 gives {1}. The same value goes as param1 of command 2, and result and 2
        // are then passed to analyzeReceiveData.
        if (waitResponse && isConnect()) {
            int[] result = {kind & 0x0F};
            sendCommand(kind, getPrinterCommand(2, kind & 0x0F, 0, 0, 0));
            analyzeReceiveData(result, 2);
        }
    }

    private void sendCommand(int kind, byte[] command) throws PrinterException {
        // An empty command means the printer has nothing for that type, so nothing is written. The
        // direct mPortManager.send calls elsewhere have no such check.
        if (command.length > 0) {
            mPortManager.send(kind, command, mSendTimeout);
        }
    }

    public byte[] getPrinterCommand(int commandType) {
        // Shorthand with all four parameters set to 0.
        return getPrinterCommand(commandType, 0, 0, 0, 0);
    }

    public void sendText(String text) throws PrinterException {
        preprocessor(1);
        mPortManager.send(1, getTextBinaryData(text), mSendTimeout);
        postprocessor(1, false);
    }

    public void sendTextEx(String text, CharacterBold bold, CharacterUnderline underline,
            CharacterReverse reverse, CharacterFont font, CharacterScale scale, PrintAlignment alignment)
            throws PrinterException {
        sendDecoratedText(text, bold, underline, reverse, font, scale, alignment);
    }

    private void sendDecoratedText(String text, CharacterBold bold, CharacterUnderline underline,
            CharacterReverse reverse, CharacterFont font, CharacterScale scale, PrintAlignment alignment)
            throws PrinterException {
        preprocessor(1);
        // The decoration bytes are sent before the text so that they apply to the text that
        // follows.
        mPortManager.send(1, getPrinterCommandTextDecoration(bold, underline, reverse, font, scale, alignment), mSendTimeout);
        mPortManager.send(1, getTextBinaryData(text), mSendTimeout);
        postprocessor(1, false);
    }

    public void sendTextEx(String text, CharacterBold bold, CharacterUnderline underline,
            CharacterFont font, CharacterScale scale) throws PrinterException {
        // Here only a null underline or scale is rejected; a subclass may narrow the check.
        if (!checkParamSendTextEx(underline, scale)) {
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
        // This overload always prints without reverse and left-aligned.
        sendDecoratedText(text, bold, underline, CharacterReverse.REVERSE_CANCEL, font, scale, PrintAlignment.ALIGNMENT_LEFT);
    }

    protected boolean checkParamSendTextEx(CharacterUnderline underline, CharacterScale scale) {
        return underline != null && scale != null;
    }

    /** Sends the barcode settings, then the barcode command and its data. */
    protected void printBarcodeProcess(BarcodeSymbol symbol, String data, ModuleSize moduleWidth, int height,
            HriPosition hriPosition, CharacterFont font, PrintAlignment alignment, NwRatio nwRatio)
            throws PrinterException {
        // getBytes uses the platform default charset. Command 500 gets the byte count, not the
        // character count; for example, "12345" gives 5.
        byte[] dataBytes = data.getBytes();
        preprocessor(1);
        // Alignment, module width with ratio, height, HRI font and HRI position are each sent as a
        // separate command before the barcode itself. sendCommand skips any of them that is empty.
        sendCommand(1, getPrinterCommand(503, alignment.getValue(), 0, 0, 0));
        sendCommand(1, getPrinterCommandBarcodeModuleSize(moduleWidth, nwRatio));
        sendCommand(1, getPrinterCommand(502, height, 0, 0, 0));
        sendCommand(1, getPrinterCommand(505, font.getValue(), 0, 0, 0));
        sendCommand(1, getPrinterCommand(506, hriPosition.getValue(), 0, 0, 0));
        byte[] command = getPrinterCommand(500, symbol.getValue(), dataBytes.length, 0, 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(command, 0, command.length);
        out.write(dataBytes, 0, dataBytes.length);
        if (command.length == 3) {
            // Without a length byte the data ends with NUL.
            out.write(0);
        }
        mPortManager.send(1, out.toByteArray(), mSendTimeout);
        postprocessor(1, false);
    }

    public void cutPaper(CuttingMethod cuttingMethod) throws PrinterException {
        sendOne(getPrinterCommand(800, cuttingMethod.getValue(), 0, 0, 0));
    }

    public void openDrawer(DrawerNum drawerNo, PulseWidth pulseDuration) throws PrinterException {
        sendOne(getPrinterCommand(801, drawerNo.getValue(), pulseDuration.getValue(), 0, 0));
    }

    public void buzzer(int time, int duration) throws PrinterException {
        sendOne(getPrinterCommand(802, time, duration, 0, 0));
    }

    /**
     * Shared by cutPaper, openDrawer, buzzer and unregisterStyleSheet. It sends any pending
     * settings, then the one command, and does not wait for a response; the command is written
     * even if it is empty.
     */
    private void sendOne(byte[] command) throws PrinterException {
        preprocessor(1);
        mPortManager.send(1, command, mSendTimeout);
        postprocessor(1, false);
    }

    public int setInternationalCharacter(int internationalCharacter) {
        mInternationalCharacter = internationalCharacter;
        // Only recorded and marked; the printer gets it at the next preprocessor, and the stored
        // value is returned unchanged.
        mChangeInternationalCharacter = true;
        return mInternationalCharacter;
    }

    public int setCodePage(int codePage) {
        mCodePage = codePage;
        mChangeCodePage = true;
        return mCodePage;
    }

    public boolean checkLogoId(int logoNo) {
        return checkLogoId(logoNo, logoNo);
    }

    protected boolean checkLogoId(int keyCode1, int keyCode2) {
        return checkLogoId(keyCode1) && checkLogoId(keyCode2);
    }

    /**
     * Rejects every number here, so registerStyleSheet and unregisterStyleSheet throw -9999 unless
     * a subclass overrides this.
     */
    protected boolean checkStyleSheetNum(int sheetNum) {
        return false;
    }

    protected int countStyleNum(File file) throws PrinterException {
        return FileUtil.countStyleNum(file);
    }

    public void registerStyleSheet(String fileName, int scriptNo) throws PrinterException {
        if (!checkStyleSheetNum(scriptNo)) {
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
        File file = new File(fileName);
        // The styles are counted and the whole file is read before preprocessor runs, so a bad or
        // unreadable file fails before anything is sent.
        int styles = countStyleNum(file);
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new PrinterException(-9999, "Parameter is invalid.:file cannot be read.");
        }
        preprocessor(1);
        // The header command carries the script number and the style count, and the raw file bytes
        // follow it unchanged.
        mPortManager.send(1, getPrinterCommand(20, scriptNo, styles, 0, 0), mSendTimeout);
        mPortManager.send(1, data, mSendTimeout);
        postprocessor(1, false);
    }

    public void unregisterStyleSheet(int scriptNo) throws PrinterException {
        if (!checkStyleSheetNum(scriptNo)) {
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
        sendOne(getPrinterCommand(21, scriptNo, 0, 0, 0));
    }

    /**
     * This method and the logo methods below throw -1 here; a printer that supports them has to
     * override them.
     */
    public void sendDataFile(String fileName, PrintAlignment alignment) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    public void registerLogo(String fileName, int logoNo, int invert) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    public void printLogo(String fileName, PrintAlignment alignment) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    public void unregisterLogo(String fileName) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    public void registerLogo(String inputFilePath, int keyCode) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    public void printLogo(int keyCode) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    public void unregisterLogo(int keyCode) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /**
     * Also throws -1, with a different message; a subclass with a reset command overrides it.
     */
    public void resetPrinter() throws PrinterException {
        throw new PrinterException(-1, "Failed to get handle.");
    }

    protected void analyzeReceiveData(ArrayList<String> responseBuffer, int status) throws PrinterException {
        throw new PrinterException(-1, "Failed to get handle.");
    }

    protected void checkParamPrintBarcode(BarcodeSymbol symbol, byte[] data, ModuleSize moduleWidth, int height,
            NwRatio nwRatio) throws PrinterException {
        checkParamPrintBarcode(symbol, data, moduleWidth, height);
    }

    protected void checkParamPrintBarcode(BarcodeSymbol symbol, byte[] data, ModuleSize moduleWidth, int height)
            throws PrinterException {
        checkParamPrintBarcode(symbol, data, moduleWidth, height, NwRatio.WIDE_WIDTH_3);
    }

    /**
     * connect calls it with the international character and the code page; if it throws, connect
     * closes the port.
     */
    public abstract void initializePrinter(int param1, int param2) throws PrinterException;

    public abstract byte[] getTextBinaryData(String data) throws PrinterException;

    /**
     * Maps a command type and up to four parameters to bytes. An empty result makes sendCommand
     * send nothing.
     */
    public abstract byte[] getPrinterCommand(int commandType, int param1, int param2, int param3, int param4);

    public abstract byte[] getPrinterCommandTextDecoration(CharacterBold bold, CharacterUnderline underline,
            CharacterReverse reverse, CharacterFont font, CharacterScale scale, PrintAlignment alignment)
            throws PrinterException;

    protected abstract byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleWidth) throws PrinterException;

    protected abstract byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleWidth, NwRatio nwRatio)
            throws PrinterException;

    /**
     * postprocessor calls it with result preloaded with the low four bits of kind and with 2 as
     * kind.
     */
    protected abstract void analyzeReceiveData(int[] result, int kind) throws PrinterException;

    protected abstract boolean checkImageFileSize(int fileType, int width, int height);

    public abstract void printBarcode(BarcodeSymbol symbol, String data, ModuleSize moduleWidth, int height,
            HriPosition hriPosition, CharacterFont font, PrintAlignment alignment) throws PrinterException;

    protected abstract void checkParamPrintBarcode(BarcodeSymbol symbol, String data, ModuleSize moduleWidth,
            int height, NwRatio nwRatio) throws PrinterException;

    protected abstract void checkParamPrintPDF417(int dataLength, ErrorCorrection errorCorrection, int param1,
            int param2, ModuleSize moduleSize, int param3, Pdf417Symbol mode) throws PrinterException;

    protected abstract void setFunctionSettingValue(byte[] outBuffer, int[] inData) throws PrinterException;
}
