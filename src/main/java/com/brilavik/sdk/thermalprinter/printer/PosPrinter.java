/*
 * Builds the byte sequences that drive a printer and decodes the printer's replies, on top of the
 * port handling inherited from PrinterBase. getPrinterCommand maps numeric request codes to small
 * builders, and most of them copy a fixed prefix constant and then append parameter bytes masked
 * to 7 or 8 bits. analyzeReceiveData sizes the shared mReceiveData buffer and resets
 * mReceiveOffset for the kind of reply expected. It then feeds received chunks to
 * checkPrinterResponse until a full frame is decoded, so a frame may arrive split across several
 * chunks. initializePrinter has to run first, because it checks the printer ID and reads the paper
 * width into mMaxPrintSpan, which the image size checks depend on. The checkParam methods reject
 * barcode, PDF417, stamp and style sheet inputs that fall outside the ranges kept in the constants
 * here.
 */
package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.data.TcpRequestPacket;
import com.brilavik.sdk.thermalprinter.port.TcpManager;
import com.brilavik.sdk.thermalprinter.port.UsbManager;
import com.brilavik.sdk.thermalprinter.printerenum.BarcodeSymbol;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterBold;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterFont;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterReverse;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterScale;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterUnderline;
import com.brilavik.sdk.thermalprinter.printerenum.ErrorCorrection;
import com.brilavik.sdk.thermalprinter.printerenum.HriPosition;
import com.brilavik.sdk.thermalprinter.printerenum.ModuleSize;
import com.brilavik.sdk.thermalprinter.printerenum.NwRatio;
import com.brilavik.sdk.thermalprinter.printerenum.Pdf417Symbol;
import com.brilavik.sdk.thermalprinter.printerenum.PrintAlignment;
import com.brilavik.sdk.thermalprinter.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Constants hold command prefixes or whole templates, and the builders below fill in their
 * parameter bytes. mMaxPrintSpan and the inherited receive buffer carry state from one call to the
 * next.
 */
public class PosPrinter extends PrinterBase {
	/**
	 * Print widths in dots; analyzePrintSpan chooses one of these four from the paper size bits in
	 * the function setting reply.
	 */
	private final static int MAX_PRINT_SPAN_512 = 512;

	private final static int MAX_PRINT_SPAN_432 = 432;

	private final static int MAX_PRINT_SPAN_360 = 360;

	/**
	 * Expected printer ID byte, compared with the reply to GS I 1 in initializePrinter. This class
	 * never assigns it, so whatever value it holds when initializePrinter runs must equal the
	 * printer's reply, or initialization throws -9999.
	 */
	protected byte mPrinterID;

	private final static int MAX_PRINT_SPAN_576 = 576;
	/**
	 * Widest image side allowed by checkImageFileSize, in dots. Only analyzePrintSpan sets it, so
	 * it stays 0 until initializePrinter has read the paper size.
	 */
	private int mMaxPrintSpan;

	/**
	 * The GS I 1 reply is one byte sent as two nibbles, so status 9 of checkPrinterResponse waits
	 * for PRINTER_ID_SIZE * 2 of them.
	 */
	private final static int PRINTER_ID_SIZE = 1;

	/**
	 * Length in bytes of the function setting reply. It arrives as 80 nibbles, which is why status
	 * 8 allocates an 82-byte receive buffer.
	 */
	private final static int FUNCTION_SETTING_RESPONSE_SIZE = 40;

	private final static int REGISTER_STYLE_SHEET_MIN_NUM = 1;
	private final static int REGISTER_STYLE_SHEET_MAX_NUM = 4;
	private final static int REGISTER_STYLE_SHEET_MAX_STYLE = 64;

	/**
	 * Range for each of the two stamp key codes in checkLogoId. The size limits below are applied
	 * by checkImageFileSize for type 10.
	 */
	private final static int REGISTER_STAMP_MIN_NUM = 32;
	private final static int REGISTER_STAMP_MAX_NUM = 126;
	private final static int REGISTER_STAMP_MAX_HEIGHT = 2304;
	private final static int REGISTER_STAMP_MAX_WIDTH = 2400;

	/**
	 * Size limits applied by checkImageFileSize for type 200, the raster image request.
	 */
	private final static int PRINT_RASTER_BIT_IMAGE_MAX_WIDTH = 2400;
	private final static int PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT = 2400;

	/**
	 * Upper bound on barcode data length, checked by both checkParamPrintBarcode overloads before
	 * any rule for a particular symbol.
	 */
	public final static int BARCODE_SIZE_MAX = 150;

	/**
	 * Symbol values that make getCommandPrintBarcode append a data length byte after the symbol
	 * byte.
	 */
	private final static int BARCODE_SYMBOL_CODE128 = 0x49;
	private final static int BARCODE_SYMBOL_CODE93 = 0x48;

	/**
	 * Limits used by checkParamPrintPDF417: at most 499 data bytes, and a module height from 2 to
	 * 127.
	 */
	private final static int PDF417_DATA_SIZE_MAX = 499;
	private final static int PDF417_MODULE_HEIGHT_MAX = 127;
	private final static int PDF417_MODULE_HEIGHT_MIN = 2;

	/**
	 * Status keys that lie outside the printer's own command codes. getPrinterCommand,
	 * analyzeReceiveData and checkPrinterResponse share them to tell the initialize and reset
	 * replies apart.
	 */
	private final static int COMMAND_INITIALIZE_PRINTER = 1000;
	private final static int COMMAND_PRINTER_RESET = 1001;

	/**
	 * Fixed command prefixes. Each builder copies them into a new array before it writes parameter
	 * bytes at the end or at fixed indices.
	 */
	private static final byte[] INITIALIZE_PRINTER = { 0x1B, 0x40 };
	private static final byte[] SEND_PRINTER_ID = { 0x1D, 0x49, 0x01 };
	private static final byte[] SELECT_IMAGE_LSB_MSB = { 0x12, 0x3D };
	private static final byte[] IMAGE_MSB = { 0x01 };
	private static final byte[] IMAGE_LSB = { 0x00 };

	// Status Auto Notification
	private static final byte[] AUTO_STATUS_RESPONSE = { 0x1D, 0x61 };
	private static final byte[] AUTO_STATUS_RESPONSE_ON = { (byte) 0xFF };
	/**
	 * Mask and byte index that initializePrinter uses to take the paper size bits from the decoded
	 * function setting reply.
	 */
	private static final byte MS_MASK_PAPER_SIZE = 0x18;
	private static final int MS_NUM_PAPER_SIZE = 3;

	private static final byte[] FUNCTION_SET_RESPONCE = { 0x12, 0x6C, 0x00 };

	private static final byte[] SELECT_INTERNATIONAL_CHARACTER = { 0x1B, 0x52 };

	private static final byte[] SELECT_CHARA_CODE_TABLE = { 0x1B, 0x74 };

	private static final byte[] SELECT_KANJI_CODE_SYSTEM = { 0x1C, 0x43 };
	private static final byte[] KANJI_CODE_SYSTEM_JIS = { 0x00 };
	private static final byte[] KANJI_CODE_SYSTEM_SJIS = { 0x01 };

	// Cancel Kanji character Mode
	private static final byte[] CANCEL_KANJI_MODE = { 0x1C, 0x2E };

	private static final byte[] SET_BOLD = { 0x1B, 0x45 };
	private static final byte[] BOLD_DEFAULT = { 0x00 };
	private static final byte[] BOLD = { 0x01 };

	private static final byte[] SET_UNDERLINE = { 0x1C, 0x2D };
	private static final byte[] SET_KANJI_UNDERLINE = { 0x1B, 0x2D };

	//white-black reverse
	private static final byte[] SET_REVERSE = { 0x1D, 0x42 };
	private static final byte[] REVERSE_DEFAULT = { 0x00 };
	private static final byte[] REVERSE = { 0x01 };

	private static final byte[] SELECT_FONT_SIZE = { 0x1B, 0x4D };
	private static final byte[] SELECT_KANJI_FONT_SIZE = { 0x12, 0x2E };
	private static final byte[] FONT_SIZE_16 = { 0x01 };
	private static final byte[] FONT_SIZE_24 = { 0x00 };

	private static final byte[] SELECT_CHARA_SIZE = { 0x1D, 0x21 };

	private static final byte[] SET_POSITION = { 0x1B, 0x61 };

	private static final byte[] FEED_FORWARD_PAPER = { 0x1B, 0x4A, 0x00 };

	private static final byte[] PRINT_RASTER_BIT_IMAGE = { 0x1D, 0x76, 0x30, 0x00 };

	private static final byte[] START_TAG_PROCESSING = { 0x1D, 0x7B, 0x30 };

	/**
	 * Template for stamp registration. getCommandRegisterStamp overwrites indices 3 to 6 (data
	 * size), 10 and 11 (key codes), 13 and 14 (width) and 15 and 16 (height), and keeps every
	 * other byte as given.
	 */
	private static final byte[] REGISTER_STAMP = { 0x1D, 0x38, 0x4C, 0x00, 0x00, 0x00, 0x00, 0x30, 0x43, 0x30, 0x00,
			0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x31 };

	/**
	 * getCommandPrintStamp writes its two key codes into this template at indices 7 and 8, just as
	 * getCommandUnregisterStamp does with the template below.
	 */
	private static final byte[] PRINT_STAMP = { 0x1D, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x45, 0x00, 0x00, 0x01, 0x01 };

	private static final byte[] UNREGISTER_STAMP = { 0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x42, 0x00, 0x00 };

	private static final byte[] REGISTER_STYLE_SHEET = { 0x1D, 0x7B, 0x31 };

	private static final byte[] UNREGISTER_STYLE_SHEET = { 0x1D, 0x7B, 0x32 };

	// Status Response Request
	private static final byte[] EXECUTION_RESPONSE_REQUEST = { 0x12, 0x71 };

	private static final byte[] USER_AREA_REMAINING_CAPACITY_RESPONSE = { 0x12, 0x2A, 0x32 };

	private static final byte[] ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE = { 0x12, 0x2A, 0x36 };

	/**
	 * Returned unchanged by the status 5 and status 6 builders; neither command takes a parameter.
	 */
	private static final byte[] NV_GRAPHICS_MEMORY_REMAINING_CAPACITY = { 0x1D, 0x28, 0x4C, 0x02, 0x00, 0x30, 0x03 };

	private static final byte[] NV_GRAPHICS_MEMORY_KEY_CODE = { 0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x40, 0x4B, 0x43 };

	private static final byte[] PRINT_BARCODE = { 0x1D, 0x6B };

	private static final byte[] BARCODE_HORIZONTAL_SIZE = { 0x1D, 0x77 };

	private static final byte[] BARCODE_HEIGHT = { 0x1D, 0x68 };

	private static final byte[] BARCODE_NW_RATIO = { 0x12, 0x3A };

	private static final byte[] HRI_CHARACTER_SIZE = { 0x1D, 0x66 };

	private static final byte[] HRI_PRINT_POSITION = { 0x1D, 0x48 };

	private static final byte[] PRINT_PDF417 = { 0x1D, 0x70, 0x00 };
	private static final byte[] PDF_ROW_HEIGHT = { 0x1D, 0x6F };
	private static final byte[] PDF_NARROW_WIDTH = { 0x1D, 0x6E };

	private static final byte[] PRINT_QRCODE = { 0x1D, 0x70, 0x01 };

	private static final byte[] QRCODE_MODULE_SIZE = { 0x12, 0x3B };

	/**
	 * getCommandCutPaper replaces index 2 of this template with the cut mode.
	 */
	private static final byte[] CUT_PAPER = { 0x1D, 0x56, 0x00, 0x00 };
	private static final byte[] GENERATE_PULSE = { 0x10, 0x14, 0x01 };
	private static final byte[] BUZZER = { 0x1B, 0x1E };

	/**
	 * Forwards every setting to PrinterBase; this class adds no setup of its own to construction.
	 */
	public PosPrinter(int portType, int receiveTimeOut, int sendTimeOut, int codePage, int commSpeed) {
		super(portType, receiveTimeOut, sendTimeOut, codePage, commSpeed);
	}

	/**
	 * Runs the startup handshake in a fixed order. It resets with ESC @ and waits for the
	 * acknowledgement, reads the printer ID, then reads the function settings to learn the paper
	 * width. Only after that does it send the image bit order, automatic status, character
	 * settings and kanji mode. The ID check comes before any setting is sent, so a printer of the
	 * wrong model is left only reset when -9999 is thrown.
	 */
	@Override
	public void initializePrinter(int modelType, int printAreaByte) throws PrinterException {

		// Reused first for the initialize acknowledgement and then for the function setting reply,
		// so it is sized for the larger of the two.
		int[] responceBuffer = new int[FUNCTION_SETTING_RESPONSE_SIZE];

		deleteReceiveData(1);

		mPortManager.send(1, INITIALIZE_PRINTER, mSendTimeout); // ESC@

		// Blocks until some received chunk contains a 0xB2 byte; that is the
		// COMMAND_INITIALIZE_PRINTER case in checkPrinterResponse.
		analyzeReceiveData(responceBuffer, COMMAND_INITIALIZE_PRINTER);

		mPortManager.send(1, SEND_PRINTER_ID, mSendTimeout); // GS I 1

		int[] printerId = new int[PRINTER_ID_SIZE];
		// Status 9 decodes two nibbles into printerId[0] as a signed byte. Both sides of the
		// comparison are therefore sign-extended alike, so IDs of 0x80 and above still match
		// mPrinterID.
		analyzeReceiveData(printerId, 9);

		if (mPrinterID != printerId[0]) {
			throw new PrinterException(-9999, "Parameter is invalid.:Printer model does not match.");
		}

		mPortManager.send(1, FUNCTION_SET_RESPONCE, mSendTimeout); // DC2 l

		// Paper size bits (mask 0x18): 0x00 = 360 dot, 0x08 = 512 dot, 0x10 = 432 dot, 0x18 = 576 dot
		analyzeReceiveData(responceBuffer, 8);
		// Example: a byte 3 of 0x0B masks to 0x08, which analyzePrintSpan turns into 512 dots. The
		// mask allows only four values, so the default case there is never reached from this call.
		byte printSpan = (byte) (responceBuffer[MS_NUM_PAPER_SIZE] & MS_MASK_PAPER_SIZE);
		analyzePrintSpan(printSpan);
		// Sends DC2 = and its MSB parameter as two separate sends. getCommandSelectImageMsb builds
		// the same bytes as a single array.
		mPortManager.send(1, SELECT_IMAGE_LSB_MSB, mSendTimeout); // DC2 =

		mPortManager.send(1, IMAGE_MSB, mSendTimeout); // 1:MSB

		// get autostatus responce
		mPortManager.send(1, AUTO_STATUS_RESPONSE, mSendTimeout);
		mPortManager.send(1, AUTO_STATUS_RESPONSE_ON, mSendTimeout);

		// These settings come from the inherited mInternationalCharacter and mCodePage. The kanji
		// builder with no argument picks Shift-JIS only when the code page is 1.
		mPortManager.send(1, getCommandInternationalCharacter(), mSendTimeout);
		mPortManager.send(1, getCommandCharacterCode(), mSendTimeout);
		mPortManager.send(1, getCommandKanjiCodeSystem(), mSendTimeout);
		mPortManager.send(1, CANCEL_KANJI_MODE, mSendTimeout);

		// Empty in this class, and called last, after every setting has been sent.
		setRealTimeCommand();
	}

	/**
	 * Encodes text with the Java charset that convertCharsetName picks for mCodePage. An unmapped
	 * code page, or a character the charset cannot encode, ends in PrinterException -111.
	 * CharsetEncoder.encode reports unmappable input by default, and that is the source of
	 * CharacterCodingException. Example: with code page 16 (Cp1252), the text "é" becomes the
	 * single byte 0xE9.
	 */
	@Override
	public byte[] getTextBinaryData(String stringdata) throws PrinterException {

		String codeName = convertCharsetName(mCodePage);
		if ("".equals(codeName)) {
			throw new PrinterException(-111, "Failed to encode text data.");
		}

		try {
			CharsetEncoder encoder = Charset.forName(codeName).newEncoder();
			// encode returns a buffer that is already flipped for reading. So limit() is the
			// encoded length, and get copies from position 0.
			ByteBuffer bb = encoder.encode(CharBuffer.wrap(stringdata));
			byte[] byteData = new byte[bb.limit()];
			bb.get(byteData);
			return byteData;
		} catch (CharacterCodingException e) {
			throw new PrinterException(-111, "Failed to encode text data.");
		} catch (BufferUnderflowException e) {
			throw new PrinterException(-111, "Failed to encode text data.");
		}
	}

	/**
	 * Maps a request code to a command byte array, and passes option1 to option4 only to the
	 * builders that take them. The codes fall in bands: single digits and 10 to 12 for status, ID
	 * and stamps; 20s for style sheets; 100s for character settings; 200 for raster images; 500s
	 * for barcodes; 600s for PDF417; 700s for QR codes; 800s for cutting, pulse and buzzer. An
	 * unknown code returns an empty array and throws nothing, so callers must treat length 0 as
	 * nothing to send.
	 */
	@Override
	public byte[] getPrinterCommand(int status, int option1, int option2, int option3, int option4) {

		byte commandbyte[];

		switch (status) {

			// A TcpManager port gets a TcpRequestPacket instead of GS a. Its reply is decoded by
			// the TCP branch of status 1 in checkPrinterResponse.
			case 1: // automatic status
				if (!(mPortManager instanceof TcpManager)) {
					commandbyte = getCommandAutoStatusResponse();
				} else {
					commandbyte = getCommandTcpStatusResponse();
				}
				break;
			case 2: // execution response
				commandbyte = getCommandExecutionResponseRequest(option1);
				break;
			case 3:
				commandbyte = getCommandUserAreaRemainingCapacityResponse();
				break;
			case 4:
				commandbyte = getCommandArrangeUserAreaRemainingCapacityResponse();
				break;
			case 5:
				commandbyte = getCommandNvGraphicsMemoryRemainingCapacity();
				break;
			case 6:
				commandbyte = getCommandNvGraphicsMemoryKeyCode();
				break;
			case 500:
				commandbyte = getCommandPrintBarcode(option1, option2);
				break;
			case 501:
				commandbyte = getCommandBarcodeHorizontalSize(option1);
				break;
			case 502:
				commandbyte = getCommandBarcodeHeight(option1);
				break;
			case 503:
				commandbyte = getCommandBarcodePosition(option1);
				break;
			case 504:
				commandbyte = getCommandBarcodeNwRatio(option1);
				break;
			case 505:
				commandbyte = getCommandHriCharacterSize(option1);
				break;
			case 506:
				commandbyte = getCommandHriPrintPosition(option1);
				break;
			case 600:
				commandbyte = getCommandPrintPdf417(option1, option2, option3, option4);
				break;
			case 601:
				commandbyte = getCommandPdfRowHeight(option1);
				break;
			case 602:
				commandbyte = getCommandPdfNarrowWidth(option1);
				break;
			case 700:
				commandbyte = getCommandPrintQrcode(option1, option2, option3);
				break;
			case 701:
				commandbyte = getCommandQrcodeModuleSize(option1);
				break;
			case 800:
				commandbyte = getCommandCutPaper(option1);
				break;
			case 801:
				commandbyte = getCommandGeneratePulse(option1, option2);
				break;
			case 802:
				commandbyte = getCommandBuzzer(option1, option2);
				break;
			case 10:
				commandbyte = getCommandRegisterStamp(option1, option2, option3, option4);
				break;
			case 12:
				commandbyte = getCommandPrintStamp(option1, option2);
				break;
			case 11:
				commandbyte = getCommandUnregisterStamp(option1, option2);
				break;
			case 200:
				commandbyte = getCommandPrintRasterBitImage(option1, option2);
				break;
			case 20:
				commandbyte = getCommandRegisterStyleSheet(option1, option2);
				break;
			case 21:
				commandbyte = getCommandUnregisterStyleSheet(option1);
				break;
			case 400:
				commandbyte = getCommandSelectImageMsb();
				break;
			case 300:
				commandbyte = getCommandTagProcessing();
				break;
			case 9:
				commandbyte = getCommandSendPrinterID();
				break;

			case 100:
				commandbyte = getCommandInternationalCharacter();
				break;
			case 101:
				commandbyte = getCommandCharacterCode();
				break;
			case 102:
				commandbyte = getCommandKanjiCodeSystem(option1);
				break;
			// resetPrinter reaches this case only for ports that are not UsbManager.
			case COMMAND_PRINTER_RESET:
				commandbyte = getCommandTcpResetRequest();
				break;
			default:
				commandbyte = new byte[0];
				break;
		}

		return commandbyte;
	}

	/**
	 * Builds GS a followed by the single 0xFF parameter byte.
	 */
	private byte[] getCommandAutoStatusResponse() {
		byte[] printCmdData = new byte[AUTO_STATUS_RESPONSE.length + AUTO_STATUS_RESPONSE_ON.length];
		int offset = 0;

		System.arraycopy(AUTO_STATUS_RESPONSE, 0, printCmdData, 0, AUTO_STATUS_RESPONSE.length); // GS a
		offset += AUTO_STATUS_RESPONSE.length;

		System.arraycopy(AUTO_STATUS_RESPONSE_ON, 0, printCmdData, offset, AUTO_STATUS_RESPONSE_ON.length);

		return printCmdData;
	}

	private byte[] getCommandTcpStatusResponse() {
		return new TcpRequestPacket(TcpRequestPacket.COMMAND_PRINTER_STATUS).getPacketData();
	}

	/**
	 * Builds ESC R n, where n is the low byte of mInternationalCharacter.
	 */
	private byte[] getCommandInternationalCharacter() {
		byte[] printCmdData = new byte[SELECT_INTERNATIONAL_CHARACTER.length + 1];
		int offset = 0;

		System.arraycopy(SELECT_INTERNATIONAL_CHARACTER, 0, printCmdData, 0, SELECT_INTERNATIONAL_CHARACTER.length); // ESC R
		offset += SELECT_INTERNATIONAL_CHARACTER.length;

		printCmdData[offset] = (byte) (mInternationalCharacter & 0xFF); // n

		return printCmdData;
	}

	/**
	 * Builds ESC t n, where n is the low byte of mCodePage; a code page of 256 would therefore be
	 * sent as 0.
	 */
	private byte[] getCommandCharacterCode() {
		byte[] printCmdData = new byte[SELECT_CHARA_CODE_TABLE.length + 1];
		int offset = 0;

		System.arraycopy(SELECT_CHARA_CODE_TABLE, 0, printCmdData, 0, SELECT_CHARA_CODE_TABLE.length);
		offset += SELECT_CHARA_CODE_TABLE.length;

		printCmdData[offset] = (byte) (mCodePage & 0xFF);

		return printCmdData;
	}

	private byte[] getCommandKanjiCodeSystem() {
		return getCommandKanjiCodeSystem(0);
	}

	/**
	 * Builds FS C followed by 0x00 or 0x01. An enableKanjiChar of 1 forces 0x00. Any other value
	 * sends 0x01 only when mCodePage is 1, and 0x00 otherwise. The array is sized from the SJIS
	 * constant, which is the same length as the JIS one.
	 */
	private byte[] getCommandKanjiCodeSystem(int enableKanjiChar) {
		byte[] printCmdData = new byte[SELECT_KANJI_CODE_SYSTEM.length + KANJI_CODE_SYSTEM_SJIS.length];
		int offset = 0;

		System.arraycopy(SELECT_KANJI_CODE_SYSTEM, 0, printCmdData, 0, SELECT_KANJI_CODE_SYSTEM.length);
		offset += SELECT_KANJI_CODE_SYSTEM.length;

		if (enableKanjiChar == 1) {
			System.arraycopy(KANJI_CODE_SYSTEM_JIS, 0, printCmdData, offset, KANJI_CODE_SYSTEM_JIS.length);
		} else {
			// code page 1 is Shift-JIS
			if (mCodePage != 1) {
				System.arraycopy(KANJI_CODE_SYSTEM_JIS, 0, printCmdData, offset, KANJI_CODE_SYSTEM_JIS.length);
			} else {
				System.arraycopy(KANJI_CODE_SYSTEM_SJIS, 0, printCmdData, offset, KANJI_CODE_SYSTEM_SJIS.length);
			}
		}
		return printCmdData;
	}

	/**
	 * Builds GS k followed by the symbol byte. Code93 (0x48) and Code128 (0x49) also carry a data
	 * length byte. Example: symbol 0x49 with 20 data bytes gives 1D 6B 49 14; every other symbol
	 * gives three bytes. The barcode data itself is not part of this array.
	 */
	private byte[] getCommandPrintBarcode(int symbol, int dataLength) {
		int cmdLength;
		switch (symbol) {
			case BARCODE_SYMBOL_CODE93:
			case BARCODE_SYMBOL_CODE128:
				cmdLength = PRINT_BARCODE.length + 2; // 1 byte for symbol + 1 byte for data size
				break;
			default:
				cmdLength = PRINT_BARCODE.length + 1; // 1 byte for symbol
				break;
		}

		byte[] printCmdData = new byte[cmdLength];
		int offset = 0;

		System.arraycopy(PRINT_BARCODE, 0, printCmdData, 0, PRINT_BARCODE.length); // GS k
		offset += PRINT_BARCODE.length;

		// The 0x7F mask keeps 7 bits, so a symbol value above 127 wraps; for example, 0xC9 becomes
		// 0x49.
		printCmdData[offset++] = (byte) (symbol & 0x7F); // symbol

		switch (symbol) {
			case BARCODE_SYMBOL_CODE93:
			case BARCODE_SYMBOL_CODE128:
				// Only the low 8 bits are sent. The 150-byte limit in checkParamPrintBarcode keeps
				// a valid length within one byte.
				printCmdData[offset++] = (byte) (dataLength & 0xFF); // data size
				break;
			default:
				break;
		}

		return printCmdData;
	}

	/**
	 * Builds GS w n, with the width masked to 7 bits.
	 */
	private byte[] getCommandBarcodeHorizontalSize(int barcodeWidth) {
		byte[] printCmdData = new byte[BARCODE_HORIZONTAL_SIZE.length + 1];
		int offset = 0;

		System.arraycopy(BARCODE_HORIZONTAL_SIZE, 0, printCmdData, 0, BARCODE_HORIZONTAL_SIZE.length); // GS w
		offset += BARCODE_HORIZONTAL_SIZE.length;

		printCmdData[offset++] = (byte) (barcodeWidth & 0x7F);

		return printCmdData;
	}

	/**
	 * Builds GS h n. The full 8 bits are kept, so every height from 1 to 255 that
	 * checkParamPrintBarcode accepts is sent unchanged.
	 */
	private byte[] getCommandBarcodeHeight(int barcodeHeight) {
		byte[] printCmdData = new byte[BARCODE_HEIGHT.length + 1];
		int offset = 0;

		System.arraycopy(BARCODE_HEIGHT, 0, printCmdData, 0, BARCODE_HEIGHT.length); // GS h
		offset += BARCODE_HEIGHT.length;

		printCmdData[offset++] = (byte) (barcodeHeight & 0xFF);

		return printCmdData;
	}

	/**
	 * Barcode alignment uses ESC a, the same command that getPrinterCommandTextDecoration uses to
	 * align text.
	 */
	private byte[] getCommandBarcodePosition(int position) {
		byte[] printCmdData = new byte[SET_POSITION.length + 1];
		int offset = 0;

		System.arraycopy(SET_POSITION, 0, printCmdData, 0, SET_POSITION.length); // ESC a
		offset += SET_POSITION.length;

		printCmdData[offset++] = (byte) (position & 0xFF);

		return printCmdData;
	}

	/**
	 * Sends nwRatio minus 11 in 7 bits, so a value of 13 is sent as 2. A value below 11 wraps; for
	 * example, 10 gives 0x7F. getPrinterCommandBarcodeModuleSize applies the same offset.
	 */
	private byte[] getCommandBarcodeNwRatio(int nwRatio) {
		byte[] printCmdData = new byte[BARCODE_NW_RATIO.length + 1];
		int offset = 0;

		System.arraycopy(BARCODE_NW_RATIO, 0, printCmdData, 0, BARCODE_NW_RATIO.length); // 12 3A
		offset += BARCODE_NW_RATIO.length;

		printCmdData[offset++] = (byte) ((nwRatio - 11) & 0x7F);

		return printCmdData;
	}

	/**
	 * Builds GS f n, with the HRI character size masked to 7 bits.
	 */
	private byte[] getCommandHriCharacterSize(int size) {
		byte[] printCmdData = new byte[HRI_CHARACTER_SIZE.length + 1];
		int offset = 0;

		System.arraycopy(HRI_CHARACTER_SIZE, 0, printCmdData, 0, HRI_CHARACTER_SIZE.length); // GS f
		offset += HRI_CHARACTER_SIZE.length;

		printCmdData[offset++] = (byte) (size & 0x7F);

		return printCmdData;
	}

	/**
	 * Builds GS H n, with the HRI position masked to 7 bits.
	 */
	private byte[] getCommandHriPrintPosition(int position) {
		byte[] printCmdData = new byte[HRI_PRINT_POSITION.length + 1];
		int offset = 0;

		System.arraycopy(HRI_PRINT_POSITION, 0, printCmdData, 0, HRI_PRINT_POSITION.length); // GS H
		offset += HRI_PRINT_POSITION.length;

		printCmdData[offset++] = (byte) (position & 0x7F);

		return printCmdData;
	}

	/**
	 * Builds GS p 0 followed by four 7-bit parameters in this order: module width, module height,
	 * line count, row count. getPrinterCommand passes option1 to option4 in the same order, and
	 * values above 127 wrap.
	 */
	private byte[] getCommandPrintPdf417(int moduleWidth, int moduleHeight, int lineNum, int rowNum) {
		byte[] printCmdData = new byte[PRINT_PDF417.length + 4];
		int offset = 0;

		System.arraycopy(PRINT_PDF417, 0, printCmdData, 0, PRINT_PDF417.length); // GS p
		offset += PRINT_PDF417.length;

		printCmdData[offset++] = (byte) (moduleWidth & 0x7F);
		printCmdData[offset++] = (byte) (moduleHeight & 0x7F);
		printCmdData[offset++] = (byte) (lineNum & 0x7F);
		printCmdData[offset++] = (byte) (rowNum & 0x7F);

		return printCmdData;
	}

	/**
	 * Builds GS o n, with the row height masked to 7 bits.
	 */
	private byte[] getCommandPdfRowHeight(int lineHeight) {
		byte[] printCmdData = new byte[PDF_ROW_HEIGHT.length + 1];
		int offset = 0;

		System.arraycopy(PDF_ROW_HEIGHT, 0, printCmdData, 0, PDF_ROW_HEIGHT.length); // GS o
		offset += PDF_ROW_HEIGHT.length;

		printCmdData[offset++] = (byte) (lineHeight & 0x7F);

		return printCmdData;
	}

	/**
	 * Builds GS n n, with the narrow module width masked to 7 bits.
	 */
	private byte[] getCommandPdfNarrowWidth(int moduleWidth) {
		byte[] printCmdData = new byte[PDF_NARROW_WIDTH.length + 1];
		int offset = 0;

		System.arraycopy(PDF_NARROW_WIDTH, 0, printCmdData, 0, PDF_NARROW_WIDTH.length); // GS n
		offset += PDF_NARROW_WIDTH.length;

		printCmdData[offset++] = (byte) (moduleWidth & 0x7F);

		return printCmdData;
	}

	/**
	 * Builds GS p 1 followed by the module width and the error correction level, each in 7 bits,
	 * then the fixed bytes 0 and 0x4D.
	 */
	private byte[] getCommandPrintQrcode(int moduleWidth, int errorCollectLevel, int loadDataQuantity) {
		byte[] printCmdData = new byte[PRINT_QRCODE.length + 4];
		int offset = 0;

		System.arraycopy(PRINT_QRCODE, 0, printCmdData, 0, PRINT_QRCODE.length); // GS p 1
		offset += PRINT_QRCODE.length;

		printCmdData[offset++] = (byte) (moduleWidth & 0x7F); // QR module width
		printCmdData[offset++] = (byte) (errorCollectLevel & 0x7F); // Error correction level

		printCmdData[offset++] = 0;
		printCmdData[offset++] = 0x4D;

		return printCmdData;
	}

	/**
	 * Builds DC2 ; n, with the QR module size masked to 7 bits.
	 */
	private byte[] getCommandQrcodeModuleSize(int moduleWidth) {
		byte[] printCmdData = new byte[QRCODE_MODULE_SIZE.length + 1];
		int offset = 0;

		System.arraycopy(QRCODE_MODULE_SIZE, 0, printCmdData, 0, QRCODE_MODULE_SIZE.length); // DC2 ;
		offset += QRCODE_MODULE_SIZE.length;

		printCmdData[offset++] = (byte) (moduleWidth & 0x7F);

		return printCmdData;
	}

	/**
	 * Copies the four-byte GS V template and overwrites byte 2 with the cut mode in 7 bits. Byte 3
	 * stays 0.
	 */
	private byte[] getCommandCutPaper(int cutMode) {
		byte[] printCmdData = new byte[CUT_PAPER.length];

		System.arraycopy(CUT_PAPER, 0, printCmdData, 0, CUT_PAPER.length); // GS V

		printCmdData[2] = (byte) (cutMode & 0x7F);
		return printCmdData;
	}

	/**
	 * Builds DLE DC4 1 followed by the pin number minus one and the on time, both in 7 bits. Pin 1
	 * is sent as 0 and pin 2 as 1.
	 */
	private byte[] getCommandGeneratePulse(int connecterPin, int onTime) {
		byte[] printCmdData = new byte[GENERATE_PULSE.length + 2];
		int offset = 0;

		System.arraycopy(GENERATE_PULSE, 0, printCmdData, 0, GENERATE_PULSE.length); // DLE DC4 1
		offset += GENERATE_PULSE.length;

		printCmdData[offset++] = (byte) ((connecterPin - 1) & 0x7F);
		printCmdData[offset++] = (byte) (onTime & 0x7F);

		return printCmdData;
	}

	/**
	 * Builds ESC RS with each time halved and rounded up before it is sent. For example, onTime 5
	 * becomes 3 and offTime 4 becomes 2. Inputs above 511 overflow the byte after halving: 513
	 * becomes 257 and is sent as 1.
	 */
	private byte[] getCommandBuzzer(int onTime, int offTime) {
		byte[] printCmdData = new byte[BUZZER.length + 2];
		int offset = 0;

		System.arraycopy(BUZZER, 0, printCmdData, 0, BUZZER.length); // ESC RS
		offset += BUZZER.length;

		onTime = (onTime + 1) / 2;
		offTime = (offTime + 1) / 2;

		printCmdData[offset++] = (byte) (onTime & 0xFF);
		printCmdData[offset++] = (byte) (offTime & 0xFF);

		return printCmdData;
	}

	/**
	 * Builds GS v 0 with the width in bytes and the height in dots, each as two little-endian
	 * bytes. The width is rounded up to whole bytes: 100 dots gives 12 with remainder 4, so 13,
	 * sent as 0D 00. A height of 300 is sent as 2C 01. The image rows are not included.
	 */
	private byte[] getCommandPrintRasterBitImage(int xSize, int ySize) {
		byte[] printCmdData = new byte[PRINT_RASTER_BIT_IMAGE.length + 4];
		int offset = 0;

		System.arraycopy(PRINT_RASTER_BIT_IMAGE, 0, printCmdData, 0, PRINT_RASTER_BIT_IMAGE.length); // GS v 0
		offset += PRINT_RASTER_BIT_IMAGE.length;

		int temp = xSize / 8;
		if (xSize % 8 != 0) {
			temp++;
		}

		int lowByte = temp % 0x100;
		int highByte = temp / 0x100;

		printCmdData[offset++] = (byte) (lowByte & 0xFF);
		printCmdData[offset++] = (byte) (highByte & 0xFF);

		lowByte = ySize % 0x100;
		highByte = ySize / 0x100;

		printCmdData[offset++] = (byte) (lowByte & 0xFF);
		printCmdData[offset++] = (byte) (highByte & 0xFF);

		return printCmdData;
	}

	/**
	 * Returns the fixed GS { 0 prefix, which takes no parameter.
	 */
	private byte[] getCommandTagProcessing() {
		return START_TAG_PROCESSING;
	}

	/**
	 * Fills in the stamp template. The width is rounded up to whole bytes, and the data size is
	 * bytes per row times height, plus 11. Example: width 100 and height 50 give 13 bytes per row,
	 * and 13 * 50 + 11 = 661 = 0x295, written as 95 02 00 00. The width field becomes 13 * 8 = 104
	 * (68 00), and the height field 32 00.
	 */
	private byte[] getCommandRegisterStamp(int stampNum, int subnum, int width, int height) {
		int size = REGISTER_STAMP.length;
		byte[] printCmdData = new byte[size];
		System.arraycopy(REGISTER_STAMP, 0, printCmdData, 0, size);

		int temp = width / 8;
		if (width % 8 != 0) {
			temp++;
		}

		int dataSize = temp * height + 11;

		int lowlowByte = dataSize % 0x100;
		int lowHighByte = dataSize / 0x100;
		// These divisions leave the higher bits in place, and the 0xFF mask below cuts each result
		// down to its own byte. So 661 / 0x100 = 2 yields byte 4, and the two higher bytes come
		// out 0.
		int highLowByte = dataSize / 0x10000;
		int highHighByte = dataSize / 0x1000000;

		printCmdData[3] = (byte) (lowlowByte & 0xFF);
		printCmdData[4] = (byte) (lowHighByte & 0xFF);
		printCmdData[5] = (byte) (highLowByte & 0xFF);
		printCmdData[6] = (byte) (highHighByte & 0xFF);

		printCmdData[10] = (byte) (stampNum & 0xFF);
		printCmdData[11] = (byte) (subnum & 0xFF);

		temp = temp * 8;
		int lowByte = temp % 0x100;
		int highByte = temp / 0x100;
		printCmdData[13] = (byte) (lowByte & 0xFF);
		printCmdData[14] = (byte) (highByte & 0xFF);

		lowByte = height % 0x100;
		highByte = height / 0x100;
		printCmdData[15] = (byte) (lowByte & 0xFF);
		printCmdData[16] = (byte) (highByte & 0xFF);

		return printCmdData;
	}

	/**
	 * Copies the template and writes the two key codes at indices 7 and 8; checkLogoId holds each
	 * of them to 32..126.
	 */
	private byte[] getCommandPrintStamp(int stampNum, int subnum) {
		int size = PRINT_STAMP.length;
		byte[] printCmdData = new byte[size];
		System.arraycopy(PRINT_STAMP, 0, printCmdData, 0, size);

		printCmdData[7] = (byte) (stampNum & 0xFF);
		printCmdData[8] = (byte) (subnum & 0xFF);

		return printCmdData;
	}

	/**
	 * Uses the same index layout as getCommandPrintStamp, applied to the unregister template.
	 */
	private byte[] getCommandUnregisterStamp(int stampNum, int subnum) {
		int size = UNREGISTER_STAMP.length;
		byte[] printCmdData = new byte[size];
		System.arraycopy(UNREGISTER_STAMP, 0, printCmdData, 0, size);

		printCmdData[7] = (byte) (stampNum & 0xFF);
		printCmdData[8] = (byte) (subnum & 0xFF);

		return printCmdData;
	}

	private byte[] getCommandRegisterStyleSheet(int sheetNum, int numofStyles) {
		byte[] printCmdData = new byte[REGISTER_STYLE_SHEET.length + 2];
		int offset = 0;

		System.arraycopy(REGISTER_STYLE_SHEET, 0, printCmdData, 0, REGISTER_STYLE_SHEET.length); // GS { 1
		offset += REGISTER_STYLE_SHEET.length;

		printCmdData[offset++] = (byte) (sheetNum & 0xFF);
		printCmdData[offset++] = (byte) (numofStyles & 0xFF);

		return printCmdData;
	}

	/**
	 * Builds GS { 2 with the sheet number as a full byte.
	 */
	private byte[] getCommandUnregisterStyleSheet(int sheetNum) {
		byte[] printCmdData = new byte[UNREGISTER_STYLE_SHEET.length + 1];
		int offset = 0;

		System.arraycopy(UNREGISTER_STYLE_SHEET, 0, printCmdData, 0, UNREGISTER_STYLE_SHEET.length); // GS { 2
		offset += UNREGISTER_STYLE_SHEET.length;

		printCmdData[offset++] = (byte) (sheetNum & 0xFF);
		return printCmdData;
	}

	/**
	 * Builds DC2 q with one parameter byte. Status 2 of checkPrinterResponse then accepts a reply
	 * byte from 0x80 to 0x8F whose low nibble equals the low nibble already placed in its buffer.
	 */
	private byte[] getCommandExecutionResponseRequest(int option1) {
		byte[] printCmdData = new byte[EXECUTION_RESPONSE_REQUEST.length + 1];
		int offset = 0;

		System.arraycopy(EXECUTION_RESPONSE_REQUEST, 0, printCmdData, 0, EXECUTION_RESPONSE_REQUEST.length); // DC2 q
		offset += EXECUTION_RESPONSE_REQUEST.length;

		printCmdData[offset++] = (byte) (option1 & 0xFF);

		return printCmdData;
	}

	/**
	 * Requests 3 to 6 take no parameters, so each returns its constant directly.
	 */
	private byte[] getCommandUserAreaRemainingCapacityResponse() {
		return USER_AREA_REMAINING_CAPACITY_RESPONSE;

	}

	private byte[] getCommandArrangeUserAreaRemainingCapacityResponse() {
		return ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE;

	}

	private byte[] getCommandNvGraphicsMemoryRemainingCapacity() {
		return NV_GRAPHICS_MEMORY_REMAINING_CAPACITY;

	}

	private byte[] getCommandNvGraphicsMemoryKeyCode() {
		return NV_GRAPHICS_MEMORY_KEY_CODE;

	}

	private byte[] getCommandSelectImageMsb() {
		return getCommandSelectImageLsbMsb(true);
	}

	/**
	 * Writes DC2 = followed by 0x01 for MSB or 0x00 for LSB. The Boolean is unboxed in the if, so
	 * a null argument throws NullPointerException.
	 */
	private byte[] getCommandSelectImageLsbMsb(Boolean enableMsb) {

		byte[] printCmdData = new byte[SELECT_IMAGE_LSB_MSB.length + IMAGE_MSB.length];
		int offset = 0;

		System.arraycopy(SELECT_IMAGE_LSB_MSB, 0, printCmdData, 0, SELECT_IMAGE_LSB_MSB.length); // DC2 =
		offset += SELECT_IMAGE_LSB_MSB.length;

		byte[] msbLsbCommand;
		int commandLength;

		if (enableMsb) {
			msbLsbCommand = IMAGE_MSB;
			commandLength = IMAGE_MSB.length;
		} else {
			msbLsbCommand = IMAGE_LSB;
			commandLength = IMAGE_LSB.length;
		}

		System.arraycopy(msbLsbCommand, 0, printCmdData, offset, commandLength);

		return printCmdData;
	}

	private byte[] getCommandSendPrinterID() {
		return SEND_PRINTER_ID;
	}

	/**
	 * For TCP ports only; resetPrinter uses the USB port's reset instead.
	 */
	private byte[] getCommandTcpResetRequest() {
		return new TcpRequestPacket(TcpRequestPacket.COMMAND_PRINTER_RESET).getPacketData();
	}

	/**
	 * Builds one sequence that sets every text attribute, in this order: a zero feed, font, kanji
	 * font, bold, both underlines, reverse, scale, then alignment. FONT_A selects 0x00 and FONT_B
	 * selects 0x01 for both the normal and the kanji font.
	 */
	@Override
	public byte[] getPrinterCommandTextDecoration(CharacterBold bold, CharacterUnderline underline,
			CharacterReverse reverse, CharacterFont font, CharacterScale scale, PrintAlignment alignment) throws PrinterException {

		// Room for the nine prefixes plus eight parameter bytes, one for each prefix after the
		// feed, which already carries its own.
		byte[] printCmdData = new byte[SELECT_FONT_SIZE.length + SELECT_KANJI_FONT_SIZE.length +
				SET_BOLD.length + SET_UNDERLINE.length + SET_KANJI_UNDERLINE.length +
				SET_REVERSE.length + SELECT_CHARA_SIZE.length + SET_POSITION.length +
				FEED_FORWARD_PAPER.length + 8];
		int offset = 0;

		System.arraycopy(FEED_FORWARD_PAPER, 0, printCmdData, 0, FEED_FORWARD_PAPER.length); // ESC J
		// (VPos=0)
		offset += FEED_FORWARD_PAPER.length;

		// Select character Font
		System.arraycopy(SELECT_FONT_SIZE, 0, printCmdData, offset, SELECT_FONT_SIZE.length); // ESC M
		offset += SELECT_FONT_SIZE.length;
		switch (font) {
			case FONT_A:
				printCmdData[offset++] = FONT_SIZE_24[0];
				break;
			case FONT_B:
				printCmdData[offset++] = FONT_SIZE_16[0];
				break;
		}

		// Set Kanji
		System.arraycopy(SELECT_KANJI_FONT_SIZE, 0, printCmdData, offset, SELECT_KANJI_FONT_SIZE.length); // DC2 .
		offset += SELECT_KANJI_FONT_SIZE.length;
		switch (font) {
			case FONT_A:
				printCmdData[offset++] = FONT_SIZE_24[0];
				break;
			case FONT_B:
				printCmdData[offset++] = FONT_SIZE_16[0];
				break;
		}

		// Select Bold
		System.arraycopy(SET_BOLD, 0, printCmdData, offset, SET_BOLD.length); // ESC E
		offset += SET_BOLD.length;
		switch (bold) {
			case BOLD_CANCEL:
				printCmdData[offset++] = BOLD_DEFAULT[0];
				break;
			case BOLD:
				printCmdData[offset++] = BOLD[0];
				break;
			default:
				break;
		}

		// Select Underline
		System.arraycopy(SET_UNDERLINE, 0, printCmdData, offset, SET_UNDERLINE.length); // FS -
		offset += SET_UNDERLINE.length;
		// The same underline value goes to both FS - and ESC -, so normal and kanji text are
		// underlined alike; scale also sends its getValue() in 7 bits.
		printCmdData[offset++] = (byte) (underline.getValue() & 0x7F);

		System.arraycopy(SET_KANJI_UNDERLINE, 0, printCmdData, offset, SET_KANJI_UNDERLINE.length); // ESC -
		offset += SET_KANJI_UNDERLINE.length;
		printCmdData[offset++] = (byte) (underline.getValue() & 0x7F);

		System.arraycopy(SET_REVERSE, 0, printCmdData, offset, SET_REVERSE.length); // GS B
		offset += SET_REVERSE.length;
		switch (reverse) {
			case REVERSE_CANCEL:
				printCmdData[offset++] = REVERSE_DEFAULT[0];
				break;
			case REVERSE:
				printCmdData[offset++] = REVERSE[0];
				break;
			default:
				break;
		}

		// Select character size (scale)
		System.arraycopy(SELECT_CHARA_SIZE, 0, printCmdData, offset, SELECT_CHARA_SIZE.length); // GS !
		offset += SELECT_CHARA_SIZE.length;
		printCmdData[offset++] = (byte) (scale.getValue() & 0x7F);

		// Align Position
		switch (alignment) {
			// Only these three alignments write ESC a. Falling through into default simply leaves
			// the switch.
			case ALIGNMENT_LEFT:
			case ALIGNMENT_RIGHT:
			case ALIGNMENT_CENTER:
				System.arraycopy(SET_POSITION, 0, printCmdData, offset, SET_POSITION.length); // ESC a
				offset += SET_POSITION.length;
				printCmdData[offset++] = (byte) (alignment.getValue() & 0x7F);
			default:
				break;
		}

		return printCmdData;
	}

	/**
	 * Defaults to the 1:2.5 ratio, which is the same one printBarcode fixes.
	 */
	@Override
	protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleWidth) throws PrinterException {
		return getPrinterCommandBarcodeModuleSize(moduleWidth, NwRatio.NWRATIO_1TO2_5);
	}

	/**
	 * Builds GS w with the module width's getValue() in 7 bits, followed by DC2 : with the ratio
	 * value minus 11, as in getCommandBarcodeNwRatio.
	 */
	@Override
	protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleWidth, NwRatio nwRatio) throws PrinterException {

		byte[] printCmdData = new byte[BARCODE_HORIZONTAL_SIZE.length + BARCODE_NW_RATIO.length + 2];
		int offset = 0;

		System.arraycopy(BARCODE_HORIZONTAL_SIZE, 0, printCmdData, 0, BARCODE_HORIZONTAL_SIZE.length); // GS w
		offset += BARCODE_HORIZONTAL_SIZE.length;

		printCmdData[offset++] = (byte) (moduleWidth.getValue() & 0x7F);

		System.arraycopy(BARCODE_NW_RATIO, 0, printCmdData, offset, BARCODE_NW_RATIO.length); // 12 3A
		offset += BARCODE_NW_RATIO.length;

		printCmdData[offset++] = (byte) ((nwRatio.getValue() - 11) & 0x7F);

		return printCmdData;
	}

	/**
	 * Prepares the shared receive state for the given status, then polls the port until
	 * checkPrinterResponse reports a complete frame. Statuses 2 and COMMAND_INITIALIZE_PRINTER
	 * keep the current mReceiveData, because their parsers read only the incoming bytes. An
	 * unknown status uses key 0, and checkPrinterResponse returns false for it, so any new status
	 * needs a case in both methods.
	 */
	@Override
	protected void analyzeReceiveData(int[] responceBuffer, int status) throws PrinterException {
		long currentTime;

		int receiveTranskey;
		switch (status) {
			case 1: // automatic status
				if (mPortManager instanceof TcpManager) {
					// TCP status frames are 21 bytes long; the nibble frame on other ports holds
					// 8.
					mReceiveData = new byte[21];
				} else {
					mReceiveData = new byte[8];
				}
				mReceiveOffset = 0;
				receiveTranskey = 6;
				break;
			case 2: // execution response
				receiveTranskey = 13;
				break;
			case 3:
			case 4:
			case 5:
				mReceiveData = new byte[8];
				mReceiveOffset = 0;
				receiveTranskey = 13;
				break;
			case 8: // function setting response
				// The 40 setting bytes arrive as 80 nibbles, and this buffer has room for 82.
				mReceiveData = new byte[82];
				mReceiveOffset = 0;
				receiveTranskey = 1;
				break;
			case 9: // printer ID
				mReceiveData = new byte[4];
				mReceiveOffset = 0;
				receiveTranskey = 1;
				break;
			case COMMAND_INITIALIZE_PRINTER:
				receiveTranskey = 1;
				break;
			case COMMAND_PRINTER_RESET:
				if (mPortManager instanceof TcpManager) {
					mReceiveData = new byte[21];
				}
				receiveTranskey = 12;
				mReceiveOffset = 0;
				break;
			default:
				receiveTranskey = 0;
				break;
		}

		// The deadline is computed once. Each pass hands receive the milliseconds that remain,
		// which shrink toward zero and below it. The loop itself ends only on a true result or an
		// exception.
		long timeMilliSecond = (new Date()).getTime() + mReceiveTimeout;

		do {
			currentTime = new Date().getTime();
		} while (!checkPrinterResponse(responceBuffer,
				mPortManager.receive(receiveTranskey, (int) (timeMilliSecond - currentTime)), status));
	}

	/**
	 * Only status 6 is set up, with a 128-byte buffer and key 13. It then runs the same deadline
	 * loop, feeding the text parser.
	 */
	@Override
	protected void analyzeReceiveData(ArrayList<String> responseBuffer, int status) throws PrinterException {
		long currentTime;

		int receiveTranskey;
		if (status == 6) {
			receiveTranskey = 13;
			mReceiveData = new byte[128];

			mReceiveOffset = 0;
		} else {
			receiveTranskey = 0;
		}

		long printWaitTime = (new Date()).getTime() + mReceiveTimeout;

		do {
			currentTime = new Date().getTime();
		} while (!checkPrinterResponse(responseBuffer,
				mPortManager.receive(receiveTranskey, (int) (printWaitTime - currentTime)), status));
	}

	/**
	 * Consumes one received chunk and advances mReceiveOffset in mReceiveData, so a frame split
	 * across chunks is completed on a later call. Returns true once a full frame has been decoded
	 * into responceBuffer. Null or empty data returns false and leaves the state untouched.
	 */
	private boolean checkPrinterResponse(int[] responceBuffer, byte[] data, int status) throws PrinterException {
		boolean result = false;

		if (data == null || data.length == 0) {
			return result;
		}

		// A TCP frame is 21 bytes, the decoded value is 4 bytes, and the sixth byte of a TCP frame
		// is tested for 0xC0.
		final int packetReceiveArraySize = 21;
		final int numByteOffset = 4;
		final int headByteOffset = 6;
		int offset = 0;
		DataInputStream dis;
		switch (status) {
			case 1:
				if (mPortManager instanceof TcpManager) {
					//TCP packet.
					for (int posData = 0; posData < data.length; posData++) {
						// Any 0x53 byte restarts the TCP frame and is stored as byte 0, even when
						// it arrives in the middle of a frame.
						if (data[posData] == 0x53) {
							//Head terminal attachment.
							mReceiveOffset = 0;
							mReceiveData[mReceiveOffset++] = data[posData];
						} else {
							mReceiveData[mReceiveOffset++] = data[posData];
							// A 0xC0 in the sixth byte ends the frame early, with a value of 0.
							if (mReceiveOffset == headByteOffset) {
								if (data[posData] == (byte) 0xC0) {
									responceBuffer[0] = 0;
									result = true;
									break;
								}
							} else if (mReceiveOffset == packetReceiveArraySize) {
								// Bytes 13 to 20 each carry one nibble, and bytes 20 and 19 form
								// the most significant byte. Example: low nibbles 1,2,3,4,0,0,0,0
								// in bytes 13 to 20 decode to 0x00004321.
								byte[] byteArray = new byte[numByteOffset];
								offset = 0;
								byteArray[offset++] = (byte) (((mReceiveData[20] & 0x0F) << 4) +
										(mReceiveData[19] & 0x0F));
								byteArray[offset++] = (byte) (((mReceiveData[18] & 0x0F) << 4) +
										(mReceiveData[17] & 0x0F));
								byteArray[offset++] = (byte) (((mReceiveData[16] & 0x0F) << 4) +
										(mReceiveData[15] & 0x0F));
								byteArray[offset++] = (byte) (((mReceiveData[14] & 0x0F) << 4) +
										(mReceiveData[13] & 0x0F));

								dis = null;
								try {
									// readInt always has four bytes available here, so the catch
									// exists only to cover the IOException that the stream API
									// declares.
									dis = new DataInputStream(new ByteArrayInputStream(byteArray));
									responceBuffer[0] = dis.readInt();
								} catch (IOException e) {
									responceBuffer[0] = 0;
								} finally {
									if (dis != null) {
										try {
											dis.close();
										} catch (IOException e) {
											//none
										}
									}
								}

								result = true;
								break;
							}
						}
					}
				} else {
					// Nibble packets: 0xC0 starts, 0xD0 continues.
					for (int posData = 0; posData < data.length; posData++) {
						// The start byte's low nibble is kept as the first nibble. 0x1n bytes are
						// passed over without losing the frame, and any other byte drops the
						// partial frame.
						if ((data[posData] & 0xF0) == 0xC0) {
							//Head terminal attachment.
							mReceiveOffset = 0;
							mReceiveData[mReceiveOffset++] = (byte) (data[posData] & 0x0F);
						} else if ((mReceiveOffset > 0) && ((data[posData] & 0xF0) == 0xD0)) {
							mReceiveData[mReceiveOffset++] = (byte) (data[posData] & 0x0F);
							// After eight nibbles the value is built with nibble 0 as the least
							// significant; nibbles 1,2,3,4,0,0,0,0 give 0x4321. The nibbles were
							// masked when stored, so none needs masking again here.
							if (mReceiveOffset == 8) {
								byte[] byteArray = new byte[numByteOffset];
								offset = 0;
								byteArray[offset++] = (byte) ((mReceiveData[7] << 4) + mReceiveData[6]);
								byteArray[offset++] = (byte) ((mReceiveData[5] << 4) + mReceiveData[4]);
								byteArray[offset++] = (byte) ((mReceiveData[3] << 4) + mReceiveData[2]);
								byteArray[offset++] = (byte) ((mReceiveData[1] << 4) + mReceiveData[0]);
								dis = null;
								try {
									dis = new DataInputStream(new ByteArrayInputStream(byteArray));
									responceBuffer[0] = dis.readInt();
								} catch (IOException e) {
									responceBuffer[0] = 0;
								} finally {
									if (dis != null) {
										try {
											dis.close();
										} catch (IOException e) {
											//none
										}
									}
								}
								result = true;
								break;
							}
						} else if ((data[posData] & 0xF0) != 0x10) {
							mReceiveOffset = 0;
						}
					}
				}
				break;
			case 3:
			case 4:
			case 5:
				// Capacity replies start with 0x0E, carry nibbles in 0xEn or 0xFn bytes and end
				// with 0x00. 0x1n bytes are skipped, a 0x00 that arrives before eight nibbles is
				// ignored, and any other byte resets the count.
				for (int posData = 0; posData < data.length; posData++) {
					if ((data[posData] & 0xFF) == 0x0E) {
						//Head terminal attachment
						mReceiveOffset = 0;
					} else if ((data[posData] & 0xFF) == 0x00) {
						if (mReceiveOffset == 8) {
							byte[] byteArray = new byte[numByteOffset];
							offset = 0;
							byteArray[offset++] = (byte) ((mReceiveData[7] << 4) + mReceiveData[6]);
							byteArray[offset++] = (byte) ((mReceiveData[5] << 4) + mReceiveData[4]);
							byteArray[offset++] = (byte) ((mReceiveData[3] << 4) + mReceiveData[2]);
							byteArray[offset++] = (byte) ((mReceiveData[1] << 4) + mReceiveData[0]);

							dis = null;
							try {
								dis = new DataInputStream(new ByteArrayInputStream(byteArray));
								responceBuffer[0] = dis.readInt();
							} catch (IOException e) {
								responceBuffer[0] = 0;
							} finally {
								if (dis != null) {
									try {
										dis.close();
									} catch (IOException e) {
										//none
									}
								}
							}
							result = true;
							break;
						}
					} else if (((data[posData] & 0xF0) == 0xF0) ||
							((data[posData] & 0xF0) == 0xE0)) {
						// Extraction of necessity information
						mReceiveData[mReceiveOffset++] = (byte) (data[posData] & 0x0F);
					} else if ((data[posData] & 0xF0) != 0x10) {
						// Packet except a necessity information
						mReceiveOffset = 0;
					}
				}

				break;
			case 2:
				// The whole chunk is scanned. A later matching byte overwrites an earlier one, and
				// once result is true it stays true. With 3 preloaded, a byte 0x83 matches and is
				// stored as 0x83.
				int value = 0;
				result = false;
				for (int posData = 0; posData < data.length; posData++) {
					value = (data[posData] & 0xFF);
					if (((value >= 0x80) && (value <= 0x8F))
							&& ((responceBuffer[0] & 0x0F) == (data[posData] & 0x0F))) {
						responceBuffer[0] = value;
						result = true;
					}
				}
				break;
			case 8:
				for (int posData = 0; posData < data.length; posData++) {
					if ((data[posData] & 0xFF) == 0x0E) {
						// Head terminal attachment.
						mReceiveOffset = 0;
					} else if ((data[posData] & 0xFF) == 0x00) {
						// The 80 nibbles become 40 bytes, low nibble first, so nibbles 0x1 and 0xA
						// give 0xA1. Each byte is stored after a byte cast, so 0xA1 lands in the
						// int buffer as -95, and callers mask it, as initializePrinter does.
						if (mReceiveOffset == (FUNCTION_SETTING_RESPONSE_SIZE * 2)) {
							for (int posArray = 0; posArray < FUNCTION_SETTING_RESPONSE_SIZE; posArray++) {
								responceBuffer[posArray] = (byte) ((mReceiveData[(posArray * 2) + 1] << 4) +
										mReceiveData[posArray * 2]);
							}
							result = true;
							break;
						}
					} else if (((data[posData] & 0xF0) == 0xF0) ||
							((data[posData] & 0xF0) == 0xE0)) {
						// extraction of necessity information.
						mReceiveData[mReceiveOffset++] = (byte) (data[posData] & 0x0F);
					} else if ((data[posData] & 0xF0) != 0x10) {
						// Packet except a necessity information.
						mReceiveOffset = 0;
					}
				}
				break;
			case 9:
				for (int posData = 0; posData < data.length; posData++) {
					if ((data[posData] & 0xFF) == 0x0E) {
						//Head terminal attachment.
						mReceiveOffset = 0;
					} else if ((data[posData] & 0xFF) == 0x00) {
						// Two nibbles make up the single ID byte, decoded the same way as the
						// function settings.
						if (mReceiveOffset == (PRINTER_ID_SIZE * 2)) {
							for (int posBuffer = 0; posBuffer < PRINTER_ID_SIZE; posBuffer++) {
								responceBuffer[posBuffer] = (byte) ((mReceiveData[(posBuffer * 2) + 1] << 4) +
										mReceiveData[posBuffer * 2]);
							}
							result = true;
							break;
						}
					} else if (((data[posData] & 0xF0) == 0xF0) ||
							((data[posData] & 0xF0) == 0xE0)) {
						// extraction of necessity information.
						mReceiveData[mReceiveOffset++] = (byte) (data[posData] & 0x0F);
					} else if ((data[posData] & 0xF0) != 0x10) {
						// Packet except a necessity data.
						mReceiveOffset = 0;
					}
				}
				break;
			case COMMAND_INITIALIZE_PRINTER:
				for (int posData = 0; posData < data.length; posData++) {
					// Any 0xB2 byte in the chunk completes the initialize wait. It is stored
					// sign-extended, as -78.
					if ((data[posData] & 0xFF) == 0xB2) {
						responceBuffer[0] = data[posData];
						result = true;
					}
				}
				break;
			case COMMAND_PRINTER_RESET:
				// A USB reset completes on any 0xB1 byte. Every other port type is parsed as the
				// 21-byte TCP frame, exactly as in status 1.
				if (mPortManager instanceof UsbManager) {
					//USB packet.
					for (int posData = 0; posData < data.length; posData++) {
						if ((data[posData] & 0xFF) == 0xB1) {
							responceBuffer[0] = data[posData];
							result = true;
						}
					}
				} else {
					//TCP packet.
					for (int posData = 0; posData < data.length; posData++) {
						if (data[posData] == 0x53) {
							//Head terminal attachment.
							mReceiveOffset = 0;
							mReceiveData[mReceiveOffset++] = data[posData];
						} else {
							mReceiveData[mReceiveOffset++] = data[posData];
							if (mReceiveOffset == headByteOffset) {
								if (data[posData] == (byte) 0xC0) {
									responceBuffer[0] = 0;
									result = true;
									break;
								}
							} else if (mReceiveOffset == packetReceiveArraySize) {
								byte[] byteArray = new byte[numByteOffset];
								offset = 0;
								byteArray[offset++] = (byte) (((mReceiveData[20] & 0x0F) << 4) +
										(mReceiveData[19] & 0x0F));
								byteArray[offset++] = (byte) (((mReceiveData[18] & 0x0F) << 4) +
										(mReceiveData[17] & 0x0F));
								byteArray[offset++] = (byte) (((mReceiveData[16] & 0x0F) << 4) +
										(mReceiveData[15] & 0x0F));
								byteArray[offset++] = (byte) (((mReceiveData[14] & 0x0F) << 4) +
										(mReceiveData[13] & 0x0F));

								dis = null;
								try {
									dis = new DataInputStream(new ByteArrayInputStream(byteArray));
									responceBuffer[0] = dis.readInt();
								} catch (IOException e) {
									responceBuffer[0] = 0;
								} finally {
									if (dis != null) {
										try {
											dis.close();
										} catch (IOException e) {
											//none
										}
									}
								}

								result = true;
								break;
							}
						}
					}
				}
				break;
			default:
				break;
		}

		return result;
	}

	/**
	 * Parses the text reply for type 6. 0x02 starts a frame, bytes from 0x20 to 0x7F are stored,
	 * 0x1n bytes are skipped, other bytes reset the frame, and 0x00 ends it. On 0x00 an ACK byte
	 * 0x06 is sent; the result is true only when the first stored byte is 0x40, and the chunk loop
	 * stops there either way.
	 */
	private boolean checkPrinterResponse(ArrayList<String> responseBuffer, byte[] data, int type) throws PrinterException {
		boolean result = false;

		if (data == null || data.length == 0) {
			return result;
		}

		if (type == 6) {
			for (int posData = 0; posData < data.length; posData++) {
				if ((data[posData] & 0xFF) == 0x02) {
					mReceiveOffset = 0;
				} else if ((data[posData] & 0xFF) == 0x00) {
					// Pairs start at index 1 and stop before the last stored byte. With six stored
					// bytes "@ABCDE", the list gets "AB" and "CD", and "E" is left out. new
					// String(bytes, offset, length) decodes with the platform default charset.
					for (int pos = 1; pos < (mReceiveOffset - 1); pos = pos + 2) {
						responseBuffer.add(new String(mReceiveData, pos, 2));
					}
					byte[] send = {0x06};
					mPortManager.send(13, send, 0, 1, mSendTimeout);

					if (mReceiveData[0] == 0x40) {
						result = true;
					}
					break;
				} else if ((data[posData] >= 0x20) && (data[posData] <= 0x7F)) {
					mReceiveData[mReceiveOffset++] = data[posData];
				} else if ((data[posData] & 0xF0) != 0x10) {
					mReceiveOffset = 0;
				}
			}
		}

		return result;
	}

	/**
	 * Type 10 is a stamp and 200 a raster image, the same codes getPrinterCommand uses. Both sides
	 * must be within the fixed limits, and at least one side within mMaxPrintSpan. With a 576-dot
	 * span, 800 x 400 passes and 800 x 700 fails. Before initializePrinter the span is 0, so any
	 * image whose sides are both positive fails.
	 */
	@Override
	protected boolean checkImageFileSize(int type, int width, int height) {
		boolean result;
		switch (type) {
			case 10:
				result = ((width <= REGISTER_STAMP_MAX_WIDTH) && (height <= REGISTER_STAMP_MAX_HEIGHT)
						&& ((width <= mMaxPrintSpan) || (height <= mMaxPrintSpan)));
				break;
			case 200:
				result = ((width <= PRINT_RASTER_BIT_IMAGE_MAX_WIDTH) && (height <= PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT)
						&& ((width <= mMaxPrintSpan) || (height <= mMaxPrintSpan)));
				break;
			default:
				result = false;
				break;
		}

		return result;
	}

	/**
	 * Always throws -1; this class offers no extended text output.
	 */
	@Override
	public void sendTextEx(String data, CharacterBold bold, CharacterUnderline underline, CharacterFont font, CharacterScale scale) throws PrinterException {
		throw new PrinterException(-1, "Failed to get handle.");
	}

	/**
	 * Requires an open port, then fixes the ratio at 1:2.5 so that validation and
	 * printBarcodeProcess both receive the same value.
	 */
	@Override
	public void printBarcode(BarcodeSymbol symbol, String barcodeData, ModuleSize moduleWidth, int barcodeHeight, HriPosition hriPos, CharacterFont font,
			PrintAlignment alignment) throws PrinterException {
		if (!isConnect()) {
			throw new PrinterException(-12, "Port closed.");
		}

		NwRatio ratio = NwRatio.NWRATIO_1TO2_5;
		checkParamPrintBarcode(symbol, barcodeData, moduleWidth, barcodeHeight, ratio);

		printBarcodeProcess(symbol, barcodeData, moduleWidth, barcodeHeight, hriPos, font, alignment, ratio);
	}

	/**
	 * Checks in this order: length at most 150 (-102), module width 2 to 6, height 1 to 255, ratio
	 * 1:2, 1:2.5 or 1:3, then the length and characters each symbol requires. Every failure after
	 * the length check throws -9999. Symbols without a case are rejected, Code93 and Code128 among
	 * them; the byte[] overload checks those two.
	 */
	@Override
	protected void checkParamPrintBarcode(BarcodeSymbol symbol, String barcodeData, ModuleSize moduleWidth, int barcodeHeight, NwRatio nwRatio) throws PrinterException {
		int dataSize = barcodeData.length();
		if (BARCODE_SIZE_MAX < dataSize) {
			throw new PrinterException(-102, "Barcode data size is over 150 bytes.");
		}

		switch (moduleWidth) {
			case BARCODE_MODULE_WIDTH_2:
			case BARCODE_MODULE_WIDTH_3:
			case BARCODE_MODULE_WIDTH_4:
			case BARCODE_MODULE_WIDTH_5:
			case BARCODE_MODULE_WIDTH_6:
				if (barcodeHeight < 1 || 255 < barcodeHeight) {
					throw new PrinterException(-9999, "Parameter is invalid.:height is invalid.");
				}
				switch (nwRatio) {
					case NWRATIO_1TO2:
					case NWRATIO_1TO2_5:
					case NWRATIO_1TO3:
						switch (symbol) {
							case BARCODE_SYMBOL_UPC_A:
							case BARCODE_SYMBOL_UPC_E:
								// UPC accepts 11 or 12 digits, for example "12345678901".
								if (!(dataSize == 11 || dataSize == 12)) {
									throw new PrinterException(-9999, "Parameter is invalid.:data length is invalid.");
								}
								if (!Pattern.compile("^[0-9]+$").matcher(barcodeData).matches()) {
									throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
								}
								break;
							case BARCODE_SYMBOL_EAN13:
							case BARCODE_SYMBOL_JAN13:
								if (!(dataSize == 12 || dataSize == 13)) {
									throw new PrinterException(-9999, "Parameter is invalid.:data length is invalid.");
								}
								if (!Pattern.compile("^[0-9]+$").matcher(barcodeData).matches()) {
									throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
								}
								break;
							case BARCODE_SYMBOL_EAN8:
							case BARCODE_SYMBOL_JAN8:
								if (!(dataSize == 7 || dataSize == 8)) {
									throw new PrinterException(-9999, "Parameter is invalid.:data length is invalid.");
								}
								if (!Pattern.compile("^[0-9]+$").matcher(barcodeData).matches()) {
									throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
								}
								break;
							case BARCODE_SYMBOL_CODE39:
								// Code39 has no length rule. Any non-empty string of digits,
								// capital letters, space and $ % + - . / passes.
								if (!Pattern.compile("^[ \\$%\\+\\-\\./0-9A-Z]+$").matcher(barcodeData).matches()) {
									throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
								}
								break;
							case BARCODE_SYMBOL_ITF:
								// ITF needs an even number of digits. An empty string has even
								// length but fails the digit pattern.
								if (dataSize % 2 != 0) {
									throw new PrinterException(-9999, "Parameter is invalid.:data length is invalid.");
								}
								if (!Pattern.compile("^[0-9]+$").matcher(barcodeData).matches()) {
									throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
								}
								break;
							case BARCODE_SYMBOL_CODABAR:
								// Codabar needs start and stop letters A to D around at least one
								// digit or symbol, so "A1B" is the shortest string that passes;
								// lower-case letters fail.
								if (!Pattern.compile("^[A-D][0-9\\+\\./:\\$\\-]+[A-D]$").matcher(barcodeData).matches()) {
									throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
								}
								break;
							case BARCODE_SYMBOL_EAN13_ADDON:
							case BARCODE_SYMBOL_JAN13_ADDON:
								// Add-on symbols accept exactly 14, 15, 17 or 18 digits.
								if (!(dataSize == 14 || dataSize == 15 || dataSize == 17 || dataSize == 18)) {
									throw new PrinterException(-9999, "Parameter is invalid.:data length is invalid.");
								}
								if (!Pattern.compile("^[0-9]+$").matcher(barcodeData).matches()) {
									throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
								}
								break;
							default:
								throw new PrinterException(-9999, "Parameter is invalid.:barcode Symbol is invalid.");
						}
						break;
					default:
						throw new PrinterException(-9999, "Parameter is invalid.:nwRatio is invalid.");
				}
				break;
			default:
				throw new PrinterException(-9999, "Parameter is invalid.:moduleWidth is invalid.");
		}
	}

	/**
	 * Checks byte values rather than text. Code128 holds 0 to 102 between its start and stop
	 * values, and the last value must be 103 or more, so {104, 33, 34, 106} passes; an empty array
	 * fails the start check before the last index is read. For Code93, every value except the last
	 * must be 0 to 46, and the last must be 47 or more. Values are read unsigned through & 0xFF,
	 * so the 0 <= tests always hold.
	 */
	@Override
	protected void checkParamPrintBarcode(BarcodeSymbol symbol, byte[] barcodeData, ModuleSize moduleWidth, int barcodeHeight) throws PrinterException {
		int dataSize = barcodeData.length;
		if (BARCODE_SIZE_MAX < dataSize) {
			throw new PrinterException(-102, "Barcode data size is over 150 bytes.");
		}

		switch (moduleWidth) {
			case BARCODE_MODULE_WIDTH_2:
			case BARCODE_MODULE_WIDTH_3:
			case BARCODE_MODULE_WIDTH_4:
			case BARCODE_MODULE_WIDTH_5:
			case BARCODE_MODULE_WIDTH_6:
				if (barcodeHeight < 1 || 255 < barcodeHeight) {
					throw new PrinterException(-9999, "Parameter is invalid.:height is invalid.");
				}
				int charCode = 0;
				switch (symbol) {
					case BARCODE_SYMBOL_CODE128:
						// Start character must be 103 to 105
						charCode = dataSize > 0 ? barcodeData[0] & 0xFF : 0;
						if (!((103 <= charCode) && (charCode <= 105))) {
							throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
						}

						for (int posBarcode = 1; posBarcode < (dataSize - 1); posBarcode++) {
							charCode = barcodeData[posBarcode] & 0xFF;
							if (!(0 <= charCode && charCode <= 102)) {
								throw new PrinterException(-9999, "Parameter is invalid.:data length is invalid.");
							}
						}
						//Check whether the last data is stop character
						charCode = barcodeData[dataSize - 1] & 0xFF;
						if (charCode < 103) {
							throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
						}
						break;
					case BARCODE_SYMBOL_CODE93:
						for (int posBarcode = 0; posBarcode < (dataSize - 1); posBarcode++) {
							charCode = barcodeData[posBarcode] & 0xFF;
							if (!(0 <= charCode && charCode <= 46)) {
								throw new PrinterException(-9999, "Parameter is invalid.:data length is invalid.");
							}
						}

						//Check whether the last data is stop character
						charCode = barcodeData[dataSize - 1] & 0xFF;
						if (charCode < 47) {
							throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
						}
						break;
					default:
						throw new PrinterException(-9999, "Parameter is invalid.:barcode Symbol is invalid.");
				}
				break;
			default:
				throw new PrinterException(-9999, "Parameter is invalid.:moduleWidth is invalid.");
		}
	}

	/**
	 * Validates the PDF417 settings in order: data length, mode, error correction level 0 to 8,
	 * the two counts, module size 2 to 4, then height 2 to 127. Each failure after the length
	 * check throws -9999.
	 */
	@Override
	protected void checkParamPrintPDF417(int dataLength, ErrorCorrection eclevel, int moduleHeight, int moduleWidth, ModuleSize moduleSize, int height, Pdf417Symbol mode)
			throws PrinterException {
		if (PDF417_DATA_SIZE_MAX < dataLength) {
			throw new PrinterException(-102, "PDF417 data size is over 499 bytes.");
		}
		switch (mode) {
			case PDF417_STANDARD:
			case PDF417_COMPACT:
				break;
			default:
				throw new PrinterException(-9999, "Parameter is invalid.:mode is invalid.");
		}

		switch (eclevel) {
			case PDF417_ERROR_CORRECTION_0:
			case PDF417_ERROR_CORRECTION_1:
			case PDF417_ERROR_CORRECTION_2:
			case PDF417_ERROR_CORRECTION_3:
			case PDF417_ERROR_CORRECTION_4:
			case PDF417_ERROR_CORRECTION_5:
			case PDF417_ERROR_CORRECTION_6:
			case PDF417_ERROR_CORRECTION_7:
			case PDF417_ERROR_CORRECTION_8:
				break;
			default:
				throw new PrinterException(-9999, "Parameter is invalid.:errorCorrect is invalid.");
		}

		// A zero moduleHeight or moduleWidth skips the range check, so 0 is accepted alongside
		// 3..90 and 1..30.
		if ((moduleHeight != 0) && (moduleHeight < 3 || 90 < moduleHeight)) {
			throw new PrinterException(-9999, "Parameter is invalid.:row is invalid.");
		}

		if ((moduleWidth != 0) && (moduleWidth < 1 || 30 < moduleWidth)) {
			throw new PrinterException(-9999, "Parameter is invalid.:column is invalid.");
		}

		switch (moduleSize) {
			case PDF417_MODULE_WIDTH_2:
			case PDF417_MODULE_WIDTH_3:
			case PDF417_MODULE_WIDTH_4:
				break;
			default:
				throw new PrinterException(-9999, "Parameter is invalid.:moduleWidth is invalid.");
		}

		if (height < PDF417_MODULE_HEIGHT_MIN || PDF417_MODULE_HEIGHT_MAX < height) {
			throw new PrinterException(-9999, "Parameter is invalid.:moduleHeight is invalid.");
		}
	}

	/**
	 * registerLogo, printLogo and unregisterLogo each always throw -1 on this class.
	 */
	@Override
	public void registerLogo(String inputFilePath, int keyCode) throws PrinterException {
		throw new PrinterException(-1, "The port which cannot be used was specified.");
	}

	@Override
	public void printLogo(int keyCode) throws PrinterException {
		throw new PrinterException(-1, "The port which cannot be used was specified.");
	}

	@Override
	public void unregisterLogo(int keyCode) throws PrinterException {
		throw new PrinterException(-1, "The port which cannot be used was specified.");
	}

	/**
	 * Counts the styles with FileUtil. More than 64 throws -502, and a negative count is reported
	 * as 0.
	 */
	@Override
	protected int countStyleNum(File imgFile) throws PrinterException {
		int numofStyles = FileUtil.countStyleNum(imgFile);
		if (numofStyles > REGISTER_STYLE_SHEET_MAX_STYLE) {
			throw new PrinterException(-502, "The number of styles is over 64.");
		} else if (numofStyles < 0) {
			return 0;
		} else {
			return numofStyles;
		}
	}


	/**
	 * Resets the printer through the port in use: USB through the port's reset, any other port by
	 * sending the TCP reset packet. A closed port throws -12 before preprocessor is reached. The
	 * three change flags are raised before the wait for the reply, so they stay set even if the
	 * wait throws. postprocessor(12, false) runs whether or not a step inside the try throws.
	 */
	@Override
	public void resetPrinter() throws PrinterException {

		if (!isConnect()) {
			throw new PrinterException(-12, "Port closed.");
		}


		try {

			preprocessor(12);

			deleteReceiveData(12);

			if (mPortManager instanceof UsbManager) {

				mPortManager.reset(mSendTimeout);
			} else {

				byte[] printerCommand = getPrinterCommand(COMMAND_PRINTER_RESET);
				// The reset packet comes from the COMMAND_PRINTER_RESET case of getPrinterCommand.
				mPortManager.send(12, printerCommand, mSendTimeout);
			}

			mChangeCodePage = true;
			mChangeInternationalCharacter = true;
			mChangeSelectImageLsbMsb = true;

			// analyzeReceiveData returns only after the reset reply is parsed: a 0xB1 byte on USB,
			// the 21-byte packet on other ports. The connection is closed only after that.
			final int[] receiveData = new int[1];
			analyzeReceiveData(receiveData, COMMAND_PRINTER_RESET);

			mPortManager.closeConnection();

		} finally {
			postprocessor(12, false);
		}
	}


	/**
	 * initializePrinter passes the value already masked. The three named locals hold the masked
	 * bit values, and any value other than the four cases, which only a direct call can pass,
	 * falls back to 576 dots.
	 */
	public void analyzePrintSpan(int printSpan) {

		final int initSpan13 = 8;
		final int initSpan24 = 16;
		final int initSpan32 = 24;
		switch (printSpan) {
			case 0:
				mMaxPrintSpan = MAX_PRINT_SPAN_360;
				break;
			case initSpan13:
				mMaxPrintSpan = MAX_PRINT_SPAN_512;
				break;
			case initSpan24:
				mMaxPrintSpan = MAX_PRINT_SPAN_432;
				break;
			case initSpan32:
				mMaxPrintSpan = MAX_PRINT_SPAN_576;
				break;
			default:
				mMaxPrintSpan = MAX_PRINT_SPAN_576;
				break;
		}
	}

	/**
	 * Copies the 40 decoded setting values into recvData, keeping the low 8 bits of each; a stored
	 * -95 comes back as the byte 0xA1. A null or short recvData throws -9999, and
	 * functionSettingByte must hold at least 40 values.
	 */
	@Override
	protected void setFunctionSettingValue(byte[] recvData, int[] functionSettingByte) throws PrinterException {
		if (recvData == null || recvData.length < FUNCTION_SETTING_RESPONSE_SIZE) {
			throw new PrinterException(-9999, "Parameter is invalid.:buffer size is less than 40.");
		}

		for (int loop = 0; loop < FUNCTION_SETTING_RESPONSE_SIZE; loop++) {
			recvData[loop] = (byte) (functionSettingByte[loop] & 0xFF);
		}

	}

	/**
	 * Maps printer code page numbers to Java charset names. Only seven code pages are mapped; any
	 * other returns the empty string, which getTextBinaryData turns into -111. Code page 1 is also
	 * the one that makes the kanji builder choose Shift-JIS.
	 */
	private String convertCharsetName(int codePage) {

		String charsetName;
		switch (codePage) {
			case 1:
				charsetName = "SJIS";
				break;
			case 16:
				charsetName = "Cp1252";
				break;
			case 37:
				charsetName = "Cp864";
				break;
			case 45:
				charsetName = "Cp1250";
				break;
			case 46:
				charsetName = "Cp1251";
				break;
			case 47:
				charsetName = "Cp1253";
				break;
			case 48:
				charsetName = "Cp1254";
				break;
			default:
				charsetName = "";
				break;
		}

		return charsetName;
	}

	@Override
	protected boolean checkLogoId(int keyCode1, int keyCode2) {
		// Both key codes must be in REGISTER_STAMP_MIN_NUM..REGISTER_STAMP_MAX_NUM (0x20..0x7E).
		return ((keyCode1 >= REGISTER_STAMP_MIN_NUM && keyCode1 <= REGISTER_STAMP_MAX_NUM)
				&& (keyCode2 >= REGISTER_STAMP_MIN_NUM && keyCode2 <= REGISTER_STAMP_MAX_NUM));
	}

	/**
	 * Valid style sheet numbers are 1 to 4, inclusive.
	 */
	@Override
	protected boolean checkStyleSheetNum(int sheetnum) {
		return (sheetnum >= REGISTER_STYLE_SHEET_MIN_NUM && sheetnum <= REGISTER_STYLE_SHEET_MAX_NUM);
	}

	/**
	 * Empty hook run at the end of initializePrinter. It is protected and non-final, so a subclass
	 * can override it.
	 */
	protected void setRealTimeCommand() throws PrinterException {
	}
}
