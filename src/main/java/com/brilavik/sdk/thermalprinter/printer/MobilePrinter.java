/*
 * Builds command byte sequences for a mobile thermal printer and parses its replies, on top of
 * PrinterBase, which holds the port manager, the timeouts and the current character-set and
 * code-page fields. initializePrinter resets the printer and reads its function-setting reply to
 * learn the CPU and ROM IDs. Through isCodePageFontPackage, those IDs decide which international
 * character sets and code pages the check and setter methods accept, and how
 * getCommandCharacterCode encodes them. getPrinterCommand maps a numeric command type to a private
 * builder, which copies a fixed prefix into a new array and appends parameter bytes.
 * analyzeReceiveData loops on checkPrinterResponse, which keeps partial replies in mReceiveData
 * and mReceiveOffset across reads.
 */
package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;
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

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

public class MobilePrinter extends PrinterBase {

    // <editor-fold desc="CONST ..."

    /**
     * CPU ID(UNSUPPORTED)を表す
     */
    private static final int CPU_ID_UNSUPPORTED = 0xff;

    /**
     * ROM ID(Original)を表す
     */
    private static final int ROM_ID_ORIGINAL_FONTS = 0x00;

    /**
     * ROM ID(CODE PAGE)を表す
     */
    private static final int ROM_ID_CODE_PAGE_FONTS = 0x08;

    /**
     * ファンクション設定レスポンスのサイズ
     */
    private static final int DIP_BATCH_RESPONSE_SIZE = 254;

    /**
     * スタンプ登録の最大幅
     */
    private static final int REGISTER_STAMP_MAX_WIDTH = 1016;

    /**
     * スタンプ登録の最大高さ
     */
    private static final int REGISTER_STAMP_MAX_HEIGHT = 2047;

    /**
     * スタンプ登録の最大データサイズ
     */
    private static final int REGISTER_STAMP_MAX_SIZE = 65535;

    /**
     * スタンプ番号の最大値
     */
    private static final int REGISTER_STAMP_MAX_NUM = 127;

    /**
     * PDF417 data bytes size.
     */
    private static final int PDF417_DATA_SIZE_MAX = 1023;

    /**
     * PDF417 module height minimum.
     */
    private static final int PDF417_MODULE_HEIGHT_MIN = 2;

    /**
     * PDF417 module height maximum.
     */
    private static final int PDF417_MODULE_HEIGHT_MAX = 85;

    /**
     * 初期値 : 国際文字セット 日本
     */
    private static final int INTERNATIONAL_CHARACTER_JAPAN_DEFAULT = 8;

    /**
     * 初期値 : 国際文字セット 日本以外の国
     */
    private static final int INTERNATIONAL_CHARACTER_OTHER_DEFAULT = 0;

    /**
     * 初期値 : コードページ 日本
     */
    private static final int CODE_PAGE_JAPAN_DEFAULT = 1;

    /**
     * 初期値 : コードページ 日本以外の国
     */
    private static final int CODE_PAGE_OTHER_DEFAULT = 16;

    // ESC/POS Commands.
    /** 標準コマンド : 内部状態の初期化 */
    private static final byte[] INITIALIZE_PRINTER = {(byte) 0x1B, (byte) 0x40};
    /** 内部独自コマンド : 画像データの下位バイト先送り/ 上位バイト先送りを指定し、上位バイト先送りに設定する */
    private static final byte[] SELECT_IMAGE_LSB_MSB = {(byte) 0x12, (byte) '='};
    /**
     * Parameter bytes sent straight after SELECT_IMAGE_LSB_MSB. 0x01 selects high-byte-first and
     * 0x00 low-byte-first. initializePrinter sends prefix and parameter as two separate writes,
     * while getCommandSelectImageLsbMsb joins them into one array.
     */
    private static final byte[] IMAGE_MSB = {(byte) 0x01};
    private static final byte[] IMAGE_LSB = {(byte) 0x00};
    /** 内部独自コマンド : オートステータスレスポンスの送信条件を設定する */
    private static final byte[] AUTO_STATUS_RESPONSE = {(byte) 0x12, (byte) 'e'};
    /**
     * Parameter bytes for AUTO_STATUS_RESPONSE. initializePrinter switches auto status off before
     * the function-setting request and back on after its reply has been parsed.
     */
    private static final byte[] AUTO_STATUS_RESPONSE_ON = {(byte) 0x01};
    private static final byte[] AUTO_STATUS_RESPONSE_OFF = {(byte) 0x00};
    /** 内部独自コマンド : ファンクション設定レスポンスを送信する */
    private static final byte[] DIP_BATCH_RESPONSE = {
            (byte) 0x11, (byte) '@',
            (byte) 0xAA, (byte) 0x55, (byte) 0x00, (byte) 0xFF, (byte) 0xAA, (byte) 0x55, (byte) 0x00, (byte) 0xFF,
            (byte) 0xAA, (byte) 0x55, (byte) 0x00, (byte) 0xFF, (byte) 0xAA, (byte) 0x55, (byte) 0x00, (byte) 0xFF,
            (byte) 'D', (byte) 'A', (byte) 'R'};
    /** 標準コマンド : 国際文字セット選択 */
    private static final byte[] SELECT_INTERNATIONAL_CHARACTER = {(byte) 0x1B, (byte) 'R'};
    /** 標準コマンド : コードテーブル選択 */
    private static final byte[] SELECT_CHARA_CODE_TABLE = {(byte) 0x1B, (byte) 't'};;
    /**
     * Code-table parameters used only when the ROM is not the code-page font package: code page 1
     * maps to 0x01, 16 maps to 0x02, and any other code page maps to 0x03.
     */
    private static final byte[] CHARA_CODE_TABLE_KATAKANA = {(byte) 0x01};
    private static final byte[] CHARA_CODE_TABLE_CODE_PAGE_1252 = {(byte) 0x02};
    private static final byte[] CHARA_CODE_TABLE_IGNORE = {(byte) 0x03};
    /** 標準コマンド : 漢字コードの選択 */
    private static final byte[] SELECT_KANJI_CODE_SYSTEM = {(byte) 0x1C, (byte) 'C'};
    /**
     * FS C parameters. getCommandKanjiCodeSystem picks 0x01 only for code page 1 and 0x00 for
     * every other code page.
     */
    private static final byte[] KANJI_CODE_SYSTEM_JIS = {(byte) 0x00};
    private static final byte[] KANJI_CODE_SYSTEM_SJIS = {(byte) 0x01};
    /** 標準コマンド : 漢字印刷モードの終了 */
    private static final byte[] CANCEL_KANJI_MODE = {(byte) 0x1C, (byte) '.'};
    /** 標準コマンド : 1 行あたりの高さ指定 */
    private static final byte[] SET_DOUBLE_HEIGHT = {(byte) 0x1B, (byte) 'w'};
    /**
     * ESC w parameters. The first switch in getPrinterCommandTextDecoration sends DOUBLE_HEIGHT
     * for both vertical-2 scales and DEFAULT_HEIGHT for both vertical-1 scales.
     */
    private static final byte[] DOUBLE_HEIGHT = {(byte) 0x01}; //'option' of ESC w n of ESC/POS
    private static final byte[] DEFAULT_HEIGHT = {(byte) 0x00}; //'option' of ESC w n of ESC/POS

    /** 標準コマンド : 漢字一括指定 */
    private static final byte[] KANJI_BATCH_SPECIFICATION = {(byte) 0x1C, (byte) '!'};
    /**
     * FS ! flag bits. They are separate bits, so adding them for the 2x2 scale gives 0x08 + 0x04 =
     * 0x0C with no carry into other flags.
     */
    private static final byte[] KANJI_DOUBLE_HEIGHT = {(byte) 0x08}; //'n' of FS ! n of ESC/POS
    private static final byte[] KANJI_DOUBLE_WIDTH = {(byte) 0x04}; //'n' of FS ! n of ESC/POS


    /**
     * 標準コマンド : 文字一括指定
     */
    private static final byte[] BATCH_SPECIFICATION = {(byte) 0x1B, (byte) '!'};
    /**
     * ESC ! flag bits, added together into charParam. Bold, double width and underline together
     * give 0x08 + 0x20 + 0x80 = 0xA8, which is stored as a negative byte but keeps the intended
     * bit pattern.
     */
    private static final byte[] BOLD = {(byte) 0x08};
    private static final byte[] DOUBLE_WIDTH = {(byte) 0x20};
    private static final byte[] UNDERLINE = {(byte) 0x80};

    /** 標準コマンド : 漢字アンダーラインの指定 */
    private static final byte[] SET_KANJI_UNDERLINE = {(byte) 0x1C, (byte) '-'};
    /**
     * FS - parameters, chosen one-for-one from UNDERLINE_CANCEL, UNDERLINE_1 and UNDERLINE_2 in
     * getPrinterCommandTextDecoration.
     */
    private static final byte[] KANJI_UNDERLINE_DEFAULT = {(byte) 0x00}; //'option' of FS - n of ESC/POS
    private static final byte[] KANJI_UNDERLINE_1 = {(byte) 0x01}; //'option' of FS - n of ESC/POS
    private static final byte[] KANJI_UNDERLINE_2 = {(byte) 0x02}; //'option' of FS - n of ESC/POS

    /** 標準コマンド : フォントサイズ選択 */
    private static final byte[] SELECT_FONT_SIZE = {(byte) 0x12, (byte) 'F'};
    /**
     * DC2 F parameters: FONT_B is sent as 0x00 and FONT_A as 0x01.
     */
    private static final byte[] FONT_SIZE_16 = {(byte) 0x00}; //'option' of DC2 F n of ESC/POS
    private static final byte[] FONT_SIZE_24 = {(byte) 0x01}; //'option' of DC2 F n of ESC/POS

    /** 標準コマンド : ビットイメージの印刷 */
    private static final byte[] PRINT_RASTER_BIT_IMAGE = {(byte) 0x1D, (byte) 'v', (byte) 0x30, (byte) 0x00};

    /** 標準コマンド : スタンプ登録 */
    private static final byte[] REGISTER_STAMP = {(byte) 0x12, (byte) 'T'};
    /** 標準コマンド : スタンプ選択 */
    private static final byte[] SELECT_STAMP = {(byte) 0x12, (byte) 'S'};
    /** 標準コマンド : スタンプデータの印刷 */
    private static final byte[] PRINT_STAMP= {(byte) 0x12, (byte) 'V'};
    /** 標準コマンド : スタンプ削除 */
    private static final byte[] UNREGISTER_STAMP = {(byte) 0x12, (byte) 'U'};

    /** 内部独自コマンド : 受信バッファにファンクション/ ステータス情報を送信する（レスポンス）を送信 */
    private static final byte[] EXECUTION_RESPONSE_REQUEST = {(byte) 0x12, (byte) 'j'};
    /** 内部独自コマンド : データの残量情報をレスポンス要求指定後に送信する コマンド */
    private static final byte[] USER_AREA_REMAINING_CAPACITY_RESPONSE = {(byte) 0x12, (byte) '*', (byte) '2'};
    /** 内部独自コマンド : 外部拡張RAMの残量情報をレスポンス要求指定後に送信する コマンド */
    private static final byte[] EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE = {(byte) 0x12, (byte) 'r'};
    /** 内部独自コマンド : データ登録クリア コマンド */
    private static final byte[] USER_AREA_DATA_RESISTRATION_CLEARS = {(byte) 0x12, (byte) '{'};
    // </editor-fold>

    // <editor-fold desc="CONST (Barcode) ..."
    /** バーコード印刷 */
    private static final byte[] PRINT_BARCODE = {(byte) 0x1D, (byte) 'k'};
    /** バーコード横倍率 */
    private static final byte[] BARCODE_HORIZONTAL_SIZE = {(byte) 0x1D, (byte) 'w'};
    /** バーコード縦倍率 */
    private static final byte[] BARCODE_HEIGHT = {(byte) 0x1D, (byte) 'h'};
    /** HRI文字印刷位置 */
    private static final byte[] BARCODE_POSITION = {(byte) 0x1D, (byte) 'P'};
    /** HRI文字サイズ */
    private static final byte[] HRI_CHARACTER_SIZE = {(byte) 0x1D, (byte) 'f'};
    /** HRI文字印刷位置 */
    private static final byte[] HRI_PRINT_POSITION = {(byte) 0x1D, (byte) 'H'};
    // </editor-fold>

    // <editor-fold desc="CONST (PDF417) ..."
    /** PDF417印刷 */
    private static final byte[] PRINT_PDF417 = {(byte) 0x1D, (byte) 'p', (byte) 0x00};
    /** PDF417バーコード高さの指定 */
    private static final byte[] PDF_ROW_HEIGHT = {(byte) 0x1D, (byte) 'o'};
    /** PDF417バーコード幅の指定 */
    private static final byte[] PDF_NARROW_WIDTH = {(byte) 0x1D, (byte) 'n'};
    // </editor-fold>

    // <editor-fold desc="CONST (QRCODE) ..."
    /** QRコード印刷 */
    private static final byte[] PRINT_QRCODE = {(byte) 0x1D, (byte) 'p', (byte) 0x01};
    /** QRコードモジュールサイズの指定 */
    private static final byte[] QRCODE_MODULE_SIZE = {(byte) 0x12, (byte) ';'};
    // </editor-fold>

    // <editor-fold desc="Fields ..."

    /**
     * CPU IDバージョン (RIなし：0xff)
     */
    protected int mCpuId = CPU_ID_UNSUPPORTED;

    /**
     * ROM IDバージョン
     */
    protected int mRomId = CPU_ID_UNSUPPORTED;

    /**
     * プリンター別の最大印刷ビット幅 (単位：ビット)
     */
    private int mMaxPrintSpan;

    /**
     * プリンター別の最大ビットイメージ幅 (単位：ビット)
     */
    private int mRasterBitImageMaxWidth;
    /**
     * プリンター別の最大ビットイメージ高さ (単位：ビット)
     */
    private int mRasterBitImageMaxHeight;

    /**
     * コードページに対応する最小CPU IDバージョン
     */
    private int mMinimumCodePageCpuId;

    /**
     * Fallback character set that initializePrinter stores when the current
     * mInternationalCharacter fails checkInternationalCharacter. It is set once by either
     * constructor.
     */
    private int mDefaultInternationalCharacter;

    /**
     * Fallback code page that initializePrinter stores when mCodePage fails checkCodePage.
     * getTextBinaryData and the code-table builders then work from it.
     */
    private int mDefaultCodePage;
    // </editor-fold>

    /**
     * コンストラクター。
     *
     * @param portType
     *            ポート種別
     * @param sendTimeout
     *            送信のタイムアウト
     * @param receiveTimeout
     *            受信のタイムアウト
     * @param portSetting
     *            ポート固有の設定。
     * @param openTimeout
     *            オープンのタイムアウト
     */
    public MobilePrinter(int portType, int sendTimeout, int receiveTimeout
        , int portSetting, int openTimeout) {

        super(portType, sendTimeout, receiveTimeout, portSetting, openTimeout);

        // Locale.JAPAN is ja_JP, and only an exact match with the default locale gives 8 and 1. A
        // plain "ja" locale or Japanese with another region falls to the else branch and gets 0
        // and 16.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            // 日本
            this.mDefaultInternationalCharacter = INTERNATIONAL_CHARACTER_JAPAN_DEFAULT;
            this.mDefaultCodePage = CODE_PAGE_JAPAN_DEFAULT;
        }
        else {
            // 日本以外の国
            this.mDefaultInternationalCharacter = INTERNATIONAL_CHARACTER_OTHER_DEFAULT;
            this.mDefaultCodePage = CODE_PAGE_OTHER_DEFAULT;
        }
    }

    /**
     * コンストラクター。
     *
     * @param portType
     *            ポート種別
     * @param sendTimeout
     *            送信のタイムアウト
     * @param receiveTimeout
     *            受信のタイムアウト
     * @param portSetting
     *            ポート固有の設定。
     * @param defaultInternationalCharacter
     *            初期値となる国際文字セットの値。
     * @param openTimeout
     *            オープンのタイムアウト
     * @param defaultCodePage
     *            初期値となるコードページの値。
     */
    public MobilePrinter(int portType, int sendTimeout, int receiveTimeout
            , int portSetting, int defaultInternationalCharacter, int openTimeout
            , int defaultCodePage) {

        // Unlike the other constructor, the caller chooses the fallbacks here, and no range check
        // is applied. initializePrinter assigns them without calling checkInternationalCharacter
        // or checkCodePage again.
        super(portType, sendTimeout, receiveTimeout, portSetting, openTimeout);

        this.mDefaultInternationalCharacter = defaultInternationalCharacter;
        this.mDefaultCodePage = defaultCodePage;
    }

    /**
     * Steps run in a fixed order. Pending receive data is cleared first, then the printer is reset
     * and image byte order is set. Auto status is turned off while the function-setting reply is
     * read, which fills the CPU and ROM IDs, and then turned back on. Only after that are the
     * character set and code page validated against those IDs and sent. Moving the validation
     * before setCpuId and setRomId would judge values 17, 37 and 45–48 against the initial CPU ID
     * 0xFF, so they would always be replaced by the defaults.
     */
    @Override
    public void initializePrinter(int internationalCharacter, int codePage) throws PrinterException {

        // 受信データの削除
        deleteReceiveData(1);

        // コマンドの送信
        mPortManager.send(1, INITIALIZE_PRINTER,  mSendTimeout);
        // 画像データの上位バイト先送り設定
        mPortManager.send(1, SELECT_IMAGE_LSB_MSB,  mSendTimeout);
        mPortManager.send(1, IMAGE_MSB,  mSendTimeout);
        // Auto status OFF
        mPortManager.send(1, AUTO_STATUS_RESPONSE,  mSendTimeout);
        mPortManager.send(1, AUTO_STATUS_RESPONSE_OFF, mSendTimeout);
        // CPU ID, ROM ID 取得
        mPortManager.send(1, DIP_BATCH_RESPONSE, mSendTimeout);
        // Length 8 makes analyzeReceiveData read one byte at a time and makes checkPrinterResponse
        // collect 508 nibbles into the 254 entries of tResult.
        int resultLength = 8;
        int[] tResult = new int[DIP_BATCH_RESPONSE_SIZE];
        analyzeReceiveData(tResult, resultLength);
        // checkPrinterResponse stores each reassembled byte through a (byte) cast, so 0xFF arrives
        // as -1. Masking restores 255, which then equals CPU_ID_UNSUPPORTED. The CPU ID is taken
        // from entry 253 and the ROM ID from entry 248 of the reply.
        setCpuId(tResult[253] & 0xFF);
        setRomId(tResult[248] & 0xFF);

        // Auto status ON
        mPortManager.send(1, AUTO_STATUS_RESPONSE,  mSendTimeout);
        mPortManager.send(1, AUTO_STATUS_RESPONSE_ON, mSendTimeout);

        // The check now sees the IDs just read. For example, value 17 survives only when
        // isCodePageFontPackage is true; otherwise mDefaultInternationalCharacter replaces it
        // before the command is built.
        if (!checkInternationalCharacter(this.mInternationalCharacter)) {
            this.mInternationalCharacter = mDefaultInternationalCharacter;
        }

        // getCommandInternationalCharacter reads mInternationalCharacter, so any fallback must be
        // assigned before this call.
        mPortManager.send(1, getCommandInternationalCharacter(), mSendTimeout);

        if (!checkCodePage(this.mCodePage)) {
            this.mCodePage = mDefaultCodePage;
        }

        // getCommandCharacterCode and getCommandKanjiCodeSystem both read mCodePage after the
        // fallback step. CANCEL_KANJI_MODE then leaves the printer outside kanji printing mode.
        mPortManager.send(1, getCommandCharacterCode(), mSendTimeout);
        mPortManager.send(1, getCommandKanjiCodeSystem(), mSendTimeout);
        mPortManager.send(1, CANCEL_KANJI_MODE, mSendTimeout);
    }

    /**
     * The Java charset comes from mCodePage via convertCharsetName. An unmapped code page gives an
     * empty name and raises -111 without encoding. A CharsetEncoder from newEncoder reports
     * unmappable characters instead of replacing them, so text that the selected charset cannot
     * represent also ends in -111.
     */
    @Override
    public byte[] getTextBinaryData(String data) throws PrinterException {

        byte[] binaryData;

        String encodeCharSet = convertCharsetName(mCodePage);
        if (!"".equals(encodeCharSet)) {
            try {
                Charset cs = Charset.forName(encodeCharSet);
                CharsetEncoder encoder = cs.newEncoder();
                CharBuffer cb = CharBuffer.wrap(data);
                ByteBuffer bb = encoder.encode(cb);

                // encode returns a flipped buffer with position 0, so limit() is exactly the
                // number of encoded bytes copied into binaryData.
                binaryData = new byte[bb.limit()];
                bb.get(binaryData);
            }
            catch (CharacterCodingException ce) {
                throw new PrinterException(-111, "Failed to encode text data.");
            }
            catch (BufferUnderflowException be) {
                throw new PrinterException(-111, "Failed to encode text data.");
            }
        }
        else {
            throw new PrinterException(-111, "Failed to encode text data.");
        }

        return binaryData;
    }

    /**
     * Each command type selects one builder, and parameters that the builder does not take are
     * ignored. For example, type 502 uses only param1, and types 1, 3, 7, 8 and 400 use none. An
     * unknown type returns a zero-length array rather than throwing.
     */
    @Override
    public byte[] getPrinterCommand(int commandType, int param1, int param2, int param3, int param4) {

        byte[] command;

        // 各コマンド取得
        switch (commandType) {
            case 1:
                // 内部独自コマンド : オートステータスレスポンスの送信条件を設定する
                command = getCommandAutoStatusResponse();
                break;
            case 100:
                // 国際文字セットの変更
                command = getCommandInternationalCharacter();
                break;
            case 101:
                // コードページの変更
                command = getCommandCharacterCode();
                break;
            case 102:
                // 漢字コードの選択
                command = getCommandKanjiCodeSystem();
                break;
            case 500:
                command = getCommandPrintBarcode(param1);
                break;
            case 501:
                command = getCommandBarcodeHorizontalSize(param1, param2);
                break;
            case 502:
                command = getCommandBarcodeHeight(param1);
                break;
            case 503:
                command = getCommandBarcodePosition(param1);
                break;
            case 505:
                command = getCommandHriCharacterSize(param1);
                break;
            case 506:
                command = getCommandHriPrintPosition(param1);
                break;
            case 600:
                command = getCommandPrintPdf417(param1, param2, param3, param4);
                break;
            case 601:
                command = getCommandPdfRowHeight(param1);
                break;
            case 602:
                command = getCommandPdfNarrowWidth(param1);
                break;
            case 700:
                command = getCommandPrintQrcode(param1, param2, param3);
                break;
            case 701:
                command = getCommandQrcodeModuleSize(param1);
                break;
            case 200:
                // ビットイメージの印刷
                command = getCommandPrintRasterBitImage(param1, param2);
                break;
            case 10:
                // スタンプ登録
                command = getCommandRegisterStamp(param1, param2, param3);
                break;
            case 12:
                // スタンプデータの印刷
                command = getCommandPrintStamp(param1);
                break;
            case 11:
                // スタンプ削除
                command = getCommandUnregisterStamp(param1);
                break;
            case 2:
                // 内部独自コマンド : 受信バッファにファンクション/ ステータス情報を送信する（レスポンス）を送信
                command = getCommandExecutionResponseRequest(param1);
                break;
            case 3:
                // 内部独自コマンド : データの残量情報をレスポンス要求指定後に送信する コマンド
                command = getCommandUserAreaRemainingCapacityResponse();
                break;
            case 7:
                // 内部独自コマンド : 外部拡張RAMの残量情報をレスポンス要求指定後に送信する コマンド
                command = getCommandExternalRamRemainingCapacityResponse();
                break;
            case 201:
                // 内部独自コマンド : データ登録クリア コマンド
                command = getCommandUserAreaDataResistrationClears(param1, param2, param3);
                break;
            case 8:
                // 内部独自コマンド : ファンクション設定レスポンスを送信する
                command = getCommandFunctionSettingResponse();
                break;
            case 400:
                // 内部独自コマンド : 画像データの下位バイト先送り/ 上位バイト先送りを指定し、上位バイト先送りに設定する
                command = getCommandSelectImageMsb();
                break;
            default:
                // 無効。空バッファ取得
                command = new byte[0];
                break;
        }

        return command;
    }

    /**
     * 内部独自コマンド : オートステータスレスポンスの送信条件を設定する
     * @return オートステータスレスポンスの送信条件を設定するコマンド
     */
    private byte[] getCommandAutoStatusResponse() {

        // バッファの確保
        byte[] command = new byte[AUTO_STATUS_RESPONSE.length * 2
                                  + AUTO_STATUS_RESPONSE_ON.length
                                  + AUTO_STATUS_RESPONSE_OFF.length];

        // The buffer holds 2 + 1 + 2 + 1 = 6 bytes: the OFF sequence followed by the ON sequence,
        // so the printer sees auto status switched off and back on in one send.
        int index = 0;
        // Auto status OFF
        System.arraycopy(AUTO_STATUS_RESPONSE, 0, command, index, AUTO_STATUS_RESPONSE.length);
        index += AUTO_STATUS_RESPONSE.length;
        System.arraycopy(AUTO_STATUS_RESPONSE_OFF, 0, command, index, AUTO_STATUS_RESPONSE_OFF.length);
        index += AUTO_STATUS_RESPONSE_OFF.length;

        // Auto status ON
        System.arraycopy(AUTO_STATUS_RESPONSE, 0, command, index, AUTO_STATUS_RESPONSE.length);
        index += AUTO_STATUS_RESPONSE.length;
        System.arraycopy(AUTO_STATUS_RESPONSE_ON, 0, command, index, AUTO_STATUS_RESPONSE_ON.length);

        return command;
    }

    /**
     * 標準コマンド : 国際文字セットの変更
     * @return 国際文字セットの変更を行うコマンド
     */
    private byte[] getCommandInternationalCharacter() {

        // バッファの確保
        byte[] command = new byte[SELECT_INTERNATIONAL_CHARACTER.length + 1];

        // Three bytes: ESC R, then the low 8 bits of mInternationalCharacter, for example 8
        // becomes 0x08.
        int index = 0;

        System.arraycopy(SELECT_INTERNATIONAL_CHARACTER, 0, command, index, SELECT_INTERNATIONAL_CHARACTER.length);
        index += SELECT_INTERNATIONAL_CHARACTER.length;

        // 国際文字セットの設定
        command[index] = (byte) (mInternationalCharacter & 0xFF);

        return command;
    }

    /**
     * 標準コマンド : コードページの変更
     * @return コードページの変更を行うコマンド
     */
    private byte[] getCommandCharacterCode() {

        // バッファの確保
        byte[] command = new byte[SELECT_CHARA_CODE_TABLE.length + CHARA_CODE_TABLE_KATAKANA.length];

        int index = 0;

        System.arraycopy(SELECT_CHARA_CODE_TABLE, 0, command, index, SELECT_CHARA_CODE_TABLE.length);
        index += SELECT_CHARA_CODE_TABLE.length;

        // With the code-page font package, the code page number goes out as is, for example 45
        // becomes 0x2D. Otherwise only the three table bytes declared above can be sent, so code
        // pages 37 and 45–48 all collapse to 0x03.
        if (this.isCodePageFontPackage()) {
            // CodePageFont Package : コードページ値をそのまま設定
            command[index] = (byte) (mCodePage & 0xFF);
        }
        else {
            // Original Font Package
            switch (mCodePage) {
                case 1:
                    System.arraycopy(CHARA_CODE_TABLE_KATAKANA, 0, command, index
                            , CHARA_CODE_TABLE_KATAKANA.length);
                    break;
                case 16:
                    System.arraycopy(CHARA_CODE_TABLE_CODE_PAGE_1252, 0, command, index
                            , CHARA_CODE_TABLE_CODE_PAGE_1252.length);
                    break;
                default:
                    System.arraycopy(CHARA_CODE_TABLE_IGNORE, 0, command, index
                            , CHARA_CODE_TABLE_IGNORE.length);
                    break;
            }
        }

        return command;
    }

    /**
     * 標準コマンド : 漢字コードの選択
     * @return 漢字コードの変更を行うコマンド
     */
    private byte[] getCommandKanjiCodeSystem() {

        // バッファの確保
        byte[] command = new byte[SELECT_KANJI_CODE_SYSTEM.length + KANJI_CODE_SYSTEM_SJIS.length];

        int index = 0;

        System.arraycopy(SELECT_KANJI_CODE_SYSTEM, 0, command, index, SELECT_KANJI_CODE_SYSTEM.length);
        index += SELECT_KANJI_CODE_SYSTEM.length;

        // 漢字コード選択(JIS/Shift-JIS)
        if (mCodePage != 1) {
            // Shift-JIS is chosen only for code page 1, the value that convertCharsetName maps to
            // "SJIS". Every other code page, 16 included, selects JIS.
            System.arraycopy(KANJI_CODE_SYSTEM_JIS, 0, command, index, KANJI_CODE_SYSTEM_JIS.length);
        }
        else {
            // CODE_PAGE_SHIFT_JIS
            System.arraycopy(KANJI_CODE_SYSTEM_SJIS, 0, command, index, KANJI_CODE_SYSTEM_SJIS.length);
        }

        return command;
    }

    /**
     * 標準コマンド : バーコード印刷
     * @return バーコード印刷を行うコマンド
     */
    private byte[] getCommandPrintBarcode(int barcodeSymbol) {

        // バッファの確保
        byte[] command = new byte[PRINT_BARCODE.length + 1];

        int index = 0;

        System.arraycopy(PRINT_BARCODE, 0, command, index, PRINT_BARCODE.length);
        index += PRINT_BARCODE.length;

        // バーコードシンボル種の設定
        if (barcodeSymbol == BarcodeSymbol.BARCODE_SYMBOL_CODE128.getValue()) {
            // CODE128 is replaced by the fixed byte 0x07 whatever its enum value is. Every other
            // symbol is sent as the low 7 bits of the value passed in.
            command[index] = 0x07;
        }
        else {
            command[index] = (byte) (barcodeSymbol & 0x7F);
        }

        return command;
    }

    /**
     * 標準コマンド : バーコード横倍率
     * @return バーコード横倍率を設定するコマンド
     */
    private byte[] getCommandBarcodeHorizontalSize(int barcodeHorizontalSize, int nwRatio) {

        // バッファの確保
        byte[] command = new byte[BARCODE_HORIZONTAL_SIZE.length + 2];

        int index = 0;

        System.arraycopy(BARCODE_HORIZONTAL_SIZE, 0, command, index, BARCODE_HORIZONTAL_SIZE.length);
        index += BARCODE_HORIZONTAL_SIZE.length;

        // バーコード横倍率の設定
        int horizontalSize = barcodeHorizontalSize - 2;
        // Both values are offset before sending: a module width of 3 and a ratio of 3 become the
        // bytes 0x01 and 0x02, each then limited to 7 bits.
        int wideRatio = nwRatio - 1;

        // モジュール幅は2を、横倍率は1を引いた値を設定します。
        command[index++] = (byte) (horizontalSize & 0x7F);
        command[index] = (byte) (wideRatio & 0x7F);

        return command;
    }

    /**
     * 標準コマンド : バーコード高さの指定
     * @return バーコード高さの指定を行うコマンド
     */
    private byte[] getCommandBarcodeHeight(int barcodeHeight) {

        // バッファの確保
        byte[] command = new byte[BARCODE_HEIGHT.length + 1];

        // The height goes out as one full byte, so 1–255 (the range checkParamPrintBarcode
        // enforces) passes through unchanged.
        int index = 0;

        System.arraycopy(BARCODE_HEIGHT, 0, command, index, BARCODE_HEIGHT.length);
        index += BARCODE_HEIGHT.length;

        // バーコード高さの設定
        command[index] = (byte) (barcodeHeight & 0xFF);

        return command;
    }

    /**
     * 標準コマンド : HRI文字印刷位置
     * @return HRI文字印刷位置の指定を行うコマンド
     */
    private byte[] getCommandBarcodePosition(int hriPosition) {

        // バッファの確保
        byte[] command = new byte[BARCODE_POSITION.length + 1];

        // One parameter byte holding the low 8 bits of hriPosition.
        int index = 0;

        System.arraycopy(BARCODE_POSITION, 0, command, index, BARCODE_POSITION.length);
        index += BARCODE_POSITION.length;

        // HRI文字印刷位置の設定
        command[index] = (byte) (hriPosition & 0xFF);

        return command;
    }

    /**
     * 標準コマンド : HRI文字サイズ指定
     * @return HRI文字サイズの指定を行うコマンド
     */
    private byte[] getCommandHriCharacterSize(int hriCharacterSize) {

        // バッファの確保
        byte[] command = new byte[HRI_CHARACTER_SIZE.length + 1];

        // HRI size is limited to its low 7 bits, unlike the position byte above, which keeps 8.
        int index = 0;

        System.arraycopy(HRI_CHARACTER_SIZE, 0, command, index, HRI_CHARACTER_SIZE.length);
        index += HRI_CHARACTER_SIZE.length;

        // HRI文字サイズの設定
        command[index] = (byte) (hriCharacterSize & 0x7F);

        return command;
    }

    /**
     * 標準コマンド : HRI文字印刷位置のHRI印刷位置指定
     * @return HRI文字印刷位置のHRI印刷位置指定を行うコマンド
     */
    private byte[] getCommandHriPrintPosition(int pdfRowHeight) {

        // バッファの確保
        byte[] command = new byte[HRI_PRINT_POSITION.length + 1];

        // GS H with one parameter byte. The value comes from param1 of command type 506 and is
        // limited to 7 bits.
        int index = 0;

        System.arraycopy(HRI_PRINT_POSITION, 0, command, index, HRI_PRINT_POSITION.length);
        index += HRI_PRINT_POSITION.length;

        // HRI文字印刷位置の設定
        command[index] = (byte) (pdfRowHeight & 0x7F);

        return command;
    }

    /**
     * 標準コマンド : PDF417印刷
     * @return PDF417印刷を行うコマンド
     */
    private byte[] getCommandPrintPdf417(int dataSize, int row, int column,  int moduleHeight) {

        // バッファの確保
        byte[] command = new byte[PRINT_PDF417.length + 4];

        // The result is 7 bytes: the three-byte prefix and four parameters, each reduced to its
        // low 7 bits, so values 0–127 pass through unchanged.
        int index = 0;
        System.arraycopy(PRINT_PDF417, 0, command, index, PRINT_PDF417.length);
        index += PRINT_PDF417.length;

        // データサイズの設定
        command[index++] = (byte) (dataSize & 0x7F);

        // 行数の設定
        command[index++] = (byte) (row & 0x7F);
        // 列数の設定
        command[index++] = (byte) (column & 0x7F);
        // モジュール高さの設定
        command[index++] = (byte) (moduleHeight & 0x7F);

        return command;
    }

    /**
     * 標準コマンド : PDF417バーコード高さの指定
     * @return PDF417バーコード高さの指定を行うコマンド
     */
    private byte[] getCommandPdfRowHeight(int pdfRowHeight) {

        // バッファの確保
        byte[] command = new byte[PDF_ROW_HEIGHT.length + 1];

        int index = 0;

        System.arraycopy(PDF_ROW_HEIGHT, 0, command, index, PDF_ROW_HEIGHT.length);
        index += PDF_ROW_HEIGHT.length;

        // バーコード高さの設定
        command[index] = (byte) (pdfRowHeight & 0x7F);

        return command;
    }

    /**
     * 標準コマンド : PDF417バーコード幅の指定
     * @return PDF417バーコード幅の指定を行うコマンド
     */
    private byte[] getCommandPdfNarrowWidth(int pdfNarrowWidth) {

        // バッファの確保
        byte[] command = new byte[PDF_NARROW_WIDTH.length + 1];

        int index = 0;

        System.arraycopy(PDF_NARROW_WIDTH, 0, command, index, PDF_NARROW_WIDTH.length);
        index += PDF_NARROW_WIDTH.length;

        // バーコード幅の設定
        command[index] = (byte) (pdfNarrowWidth & 0x7F);

        return command;
    }

    /**
     * 標準コマンド : QRコード印刷
     * @return QRコード印刷を行うコマンド
     */
    private byte[] getCommandPrintQrcode(int qrcodeSymbol, int qrcodeEclevel, int dataSize) {

        // バッファの確保
        byte[] command = new byte[PRINT_QRCODE.length + 4];

        // The symbol and error-correction level are limited to 7 bits. The last two bytes are
        // constant and do not depend on any argument; dataSize is not written into this command.
        int index = 0;

        System.arraycopy(PRINT_QRCODE, 0, command, index, PRINT_QRCODE.length);
        index += PRINT_QRCODE.length;

        // バーコードシンボル種の設定
        command[index++] = (byte) (qrcodeSymbol & 0x7F);
        // QRCode誤り訂正レベルの設定
        command[index++] = (byte) (qrcodeEclevel & 0x7F);
        // 固定値
        command[index++] = 0x00;
        command[index++] = 0x4d;

        return command;
    }

    /**
     * 標準コマンド : QRコードモジュールサイズの指定
     * @return QRコードモジュールサイズの指定を行うコマンド
     */
    private byte[] getCommandQrcodeModuleSize(int qrcodeModuleSize) {

        // バッファの確保
        byte[] command = new byte[QRCODE_MODULE_SIZE.length + 1];

        int index = 0;

        System.arraycopy(QRCODE_MODULE_SIZE, 0, command, index, QRCODE_MODULE_SIZE.length);
        index += QRCODE_MODULE_SIZE.length;

        // QRコードモジュールサイズの設定
        command[index] = (byte) (qrcodeModuleSize & 0x7F);

        return command;
    }

    /**
     * 標準コマンド : ビットイメージの印刷
     * @return ビットイメージの印刷を行うコマンド
     */
    private byte[] getCommandPrintRasterBitImage(int printRasterBitImageByteWidth, int intLength) {

        // バッファの確保
        byte[] command = new byte[PRINT_RASTER_BIT_IMAGE.length + 4];

        // The result is 8 bytes: the 4-byte prefix, the width in bytes as low/high, then the
        // height in dots as low/high.
        int index = 0;

        System.arraycopy(PRINT_RASTER_BIT_IMAGE, 0, command, index, PRINT_RASTER_BIT_IMAGE.length);
        index += PRINT_RASTER_BIT_IMAGE.length;

        // ビットイメージ幅の設定(バイト数を設定)
        int byteWidth = printRasterBitImageByteWidth / 8;
        // The width in dots is rounded up to whole bytes: 384 dots gives 48 bytes, and 385 gives
        // 49. Width 48 is sent as xl = 48, xh = 0.
        if (printRasterBitImageByteWidth % 8 != 0) {
            byteWidth++;
        }
        int xl = byteWidth % 256;
        int xh = byteWidth / 256;
        command[index++] = (byte) (xl & 0xFF);
        command[index++] = (byte) (xh & 0xFF);

        // ビットイメージ高さの設定
        int yl = intLength % 256;
        int yh = intLength / 256;
        command[index++] = (byte) (yl & 0xFF);
        command[index] = (byte) (yh & 0xFF);

        return command;
    }

    /**
     * 標準コマンド : スタンプ登録
     * @return スタンプ登録を行うコマンド
     */
    private byte[] getCommandRegisterStamp(int stampNumber, int printRasterBitImageByteWidth, int intLength) {

        // バッファの確保
        byte[] command = new byte[REGISTER_STAMP.length + 4];

        // The stamp command has a single width byte, unlike the raster command. The 1016-dot
        // maximum that checkImageFileSize allows rounds to 127 bytes and fits in that byte.
        int index = 0;

        System.arraycopy(REGISTER_STAMP, 0, command, index, REGISTER_STAMP.length);
        index += REGISTER_STAMP.length;

        // スタンプNoの設定
        command[index++] = (byte) (stampNumber & 0xFF);

        // ビットイメージ幅の設定(バイト数を設定)
        int byteWidth = printRasterBitImageByteWidth / 8;
        if (printRasterBitImageByteWidth % 8 != 0) {
            byteWidth++;
        }
        command[index++] = (byte) (byteWidth & 0xFF);

        // ビットイメージ高さの設定
        int yl = intLength % 256;
        // The height uses two little-endian bytes. The stamp maximum of 2047 rows becomes 0xFF,
        // 0x07.
        int yh = intLength / 256;
        command[index++] = (byte) (yl & 0xFF);
        command[index] = (byte) (yh & 0xFF);

        return command;
    }

    /**
     * 標準コマンド : スタンプデータの印刷
     * @return スタンプデータの印刷を行うコマンド
     */
    private byte[] getCommandPrintStamp(int stampNumber) {

        // バッファの確保
        byte[] command = new byte[SELECT_STAMP.length + 2 + PRINT_STAMP.length];

        // Six bytes in one array: select the stamp (number in 7 bits followed by a 0x00 byte),
        // then the print command. Numbers 0–127 accepted by checkLogoId pass through unchanged.
        int index = 0;

        System.arraycopy(SELECT_STAMP, 0, command, index, SELECT_STAMP.length);
        index += SELECT_STAMP.length;

        // スタンプNoの設定
        command[index++] = (byte) (stampNumber & 0x7F);
        command[index++] = (byte) 0x00;

        System.arraycopy(PRINT_STAMP, 0, command, index, PRINT_STAMP.length);

        return command;
    }

    /**
     * 標準コマンド : スタンプ削除
     * @return スタンプ削除を行うコマンド
     */
    private byte[] getCommandUnregisterStamp(int stampNumber) {

        // バッファの確保
        byte[] command = new byte[UNREGISTER_STAMP.length + 1];

        // Three bytes, with the stamp number kept to its low 8 bits.
        int index = 0;

        System.arraycopy(UNREGISTER_STAMP, 0, command, index, UNREGISTER_STAMP.length);
        index += UNREGISTER_STAMP.length;

        // スタンプNoの設定
        command[index] = (byte) (stampNumber & 0xFF);

        return command;
    }

    /**
     * 内部独自コマンド : 受信バッファにファンクション/ ステータス情報を送信する（レスポンス）を送信
     * @return 受信バッファにファンクション/ ステータス情報を送信する（レスポンス）
     */
    private byte[] getCommandExecutionResponseRequest(int statusType) {

        // バッファの確保
        byte[] command = new byte[EXECUTION_RESPONSE_REQUEST.length + 1];

        // After sending this, checkPrinterResponse with type 2 accepts only a reply byte 0x50–0x5F
        // whose low nibble equals the low nibble already in result[0]. The caller must therefore
        // preload result[0] to match statusType.
        int index = 0;

        System.arraycopy(EXECUTION_RESPONSE_REQUEST, 0, command, index, EXECUTION_RESPONSE_REQUEST.length);
        index += EXECUTION_RESPONSE_REQUEST.length;

        // ステータス種別の設定
        command[index] = (byte) (statusType & 0xFF);

        return command;
    }

    /**
     * 内部独自コマンド : データの残量情報をレスポンス要求指定後に送信する コマンド
     * @return データの残量情報をレスポンス要求指定後に送信する
     */
    private byte[] getCommandUserAreaRemainingCapacityResponse() {

        // The static array itself is returned, not a copy, so a caller that changes its contents
        // changes every later command of this type.
        return USER_AREA_REMAINING_CAPACITY_RESPONSE;
    }

    /**
     * 内部独自コマンド : 外部拡張RAMの残量情報をレスポンス要求指定後に送信する コマンド
     * @return 外部拡張RAMの残量情報をレスポンス要求指定後に送信する
     */
    private byte[] getCommandExternalRamRemainingCapacityResponse() {

        // Also returns the shared static array. Its reply is parsed by checkPrinterResponse type 7
        // as six hex digits.
        return EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE;
    }

    /**
     * 内部独自コマンド : データ登録クリア コマンド
     * @return データ登録クリア
     */
    private byte[] getCommandUserAreaDataResistrationClears(int searchRange, int searchTarget, int searchType) {

        // バッファの確保
        byte[] command = new byte[USER_AREA_DATA_RESISTRATION_CLEARS.length + 3];

        // The three parameters keep 3, 7 and 1 bits respectively. For example, searchRange 5,
        // searchTarget 10 and searchType 1 give 0x05, 0x0A, 0x01.
        int index = 0;

        System.arraycopy(USER_AREA_DATA_RESISTRATION_CLEARS, 0, command, index, USER_AREA_DATA_RESISTRATION_CLEARS.length);
        index += USER_AREA_DATA_RESISTRATION_CLEARS.length;

        // 処理対象範囲の設定
        command[index++] = (byte) (searchRange & 0x07);
        // 処理対象番号の設定
        command[index++] = (byte) (searchTarget & 0x7F);
        // 処理対象方法の設定
        command[index] = (byte) (searchType & 0x01);

        return command;
    }

    /**
     * 内部独自コマンド : ファンクション設定レスポンスを送信する
     * @return ファンクション設定レスポンスを送信する
     */
    private byte[] getCommandFunctionSettingResponse() {

        // Returns the same shared array that initializePrinter sends; its reply must be read with
        // length 8 to be parsed.
        return DIP_BATCH_RESPONSE;
    }

    /**
     * 内部独自コマンド : 画像データの下位バイト先送り/ 上位バイト先送りを指定し、上位バイト先送りに設定する
     *
     * @return 画像データの下位バイト先送り/ 上位バイト先送りを指定し、上位バイト先送りに設定する
     */
    private byte[] getCommandSelectImageMsb() {

        // Always asks for high-byte-first, giving the same three bytes that initializePrinter
        // sends as two writes.
        return getCommandSelectImageLsbMsb(true);
    }

    /**
     * 内部独自コマンド : 画像データの下位バイト先送り/ 上位バイト先送りを指定する
     */
    private byte[] getCommandSelectImageLsbMsb(Boolean isMsb) {

        // バッファの確保
        byte[] command = new byte[SELECT_IMAGE_LSB_MSB.length
                                  + ((isMsb) ? IMAGE_MSB.length : IMAGE_LSB.length)];

        // The buffer is 3 bytes for either choice, since the MSB and LSB parameters are both one
        // byte long.
        int index = 0;

        System.arraycopy(SELECT_IMAGE_LSB_MSB, 0, command, index, SELECT_IMAGE_LSB_MSB.length);
        index += SELECT_IMAGE_LSB_MSB.length;

        // 上位/下位バイト先送りの設定
        System.arraycopy((isMsb) ? IMAGE_MSB : IMAGE_LSB, 0, command, index,
                (isMsb) ? IMAGE_MSB.length : IMAGE_LSB.length);

        return command;
    }

    /**
     * テキストのデコレーションを指定するコマンドを呼び出し元に返します。
     *
     * @return テキストのデコレーションを指定するコマンドを格納した配列
     * @throws PrinterException
     *             下記のエラーが発生した場合に通知されます。
     *             <li>(-9999) : 指定したパラメーターが無効です。
     */
    @Override
    public byte[] getPrinterCommandTextDecoration(CharacterBold bold, CharacterUnderline underline,
            CharacterReverse reverse, CharacterFont font, CharacterScale scale, PrintAlignment alignment) throws PrinterException {

        // バッファの確保
        byte[] command = new byte[SET_DOUBLE_HEIGHT.length + KANJI_BATCH_SPECIFICATION.length + BATCH_SPECIFICATION.length +
                                  SET_KANJI_UNDERLINE.length + SELECT_FONT_SIZE.length
                                  + 5]; // 1つのコマンドがパラメータを持っているため、パラメータ分も確保する。

        // The 15-byte buffer holds five two-byte commands, each followed by one parameter, in this
        // order: ESC w, FS !, ESC !, FS -, DC2 F. For example, BOLD, UNDERLINE_1, FONT_A and scale
        // 2x2 give ESC w 01, FS ! 0C, ESC ! A8, FS - 01, DC2 F 01.
        int index = 0;

        // 漢字・１行あたり高さ指定
        System.arraycopy(SET_DOUBLE_HEIGHT, 0, command, index, SET_DOUBLE_HEIGHT.length);
        index += SET_DOUBLE_HEIGHT.length;

        // An unsupported scale throws here, before any later switch runs. That is why the scale
        // switch below cannot reach its default branch.
        switch (scale) {
            case VARTICAL_1_HORIZONTAL_1:
            case VARTICAL_1_HORIZONTAL_2:
                command[index++] = DEFAULT_HEIGHT[0];
                break;

            case VARTICAL_2_HORIZONTAL_1:
            case VARTICAL_2_HORIZONTAL_2:
                command[index++] = DOUBLE_HEIGHT[0];
                break;

            default:
                throw new PrinterException(-9999, "Parameter is invalid.");
        }

        // 漢字・倍幅指定
        System.arraycopy(KANJI_BATCH_SPECIFICATION, 0, command, index, KANJI_BATCH_SPECIFICATION.length);
        index += KANJI_BATCH_SPECIFICATION.length;

        // 漢字・倍幅パラメータ設定
        byte kanjiParam = 0x00;

        switch (scale) {
            case VARTICAL_1_HORIZONTAL_1:
                break;
            case VARTICAL_1_HORIZONTAL_2:
                kanjiParam = KANJI_DOUBLE_WIDTH[0];
                break;
            case VARTICAL_2_HORIZONTAL_1:
                kanjiParam = KANJI_DOUBLE_HEIGHT[0];
                break;
            case VARTICAL_2_HORIZONTAL_2:
                kanjiParam = (byte) (KANJI_DOUBLE_HEIGHT[0] + KANJI_DOUBLE_WIDTH[0]);
                break;
            default:
                // ここにはこない
                break;
        }
        command[index++] = kanjiParam;

        // 文字一括指定
        System.arraycopy(BATCH_SPECIFICATION, 0, command, index, BATCH_SPECIFICATION.length);
        index += BATCH_SPECIFICATION.length;

        // 文字パラメータ
        byte charParam = 0x00;

        // 太字
        switch (bold) {
            // The case label is the CharacterBold enum constant, while BOLD[0] on the next line is
            // the 0x08 byte of the BOLD field declared above.
            case BOLD:
                charParam += BOLD[0];
                break;
            default:
                break;
        }

        // 2倍幅
        if (scale == CharacterScale.VARTICAL_1_HORIZONTAL_2
                || scale == CharacterScale.VARTICAL_2_HORIZONTAL_2)
        {
            // Double width in the ESC ! byte applies to both horizontal-2 scales, mirroring the
            // KANJI_DOUBLE_WIDTH bit set in the FS ! byte.
            charParam += DOUBLE_WIDTH[0];
        }

        // アンダーライン
        switch (underline) {
            case UNDERLINE_CANCEL:
                break;
            case UNDERLINE_1:
            case UNDERLINE_2:
                // Both underline styles set the same single ESC ! bit. Their difference reaches
                // the printer only through the FS - parameter written next.
                charParam += UNDERLINE[0];
                break;
            default:
                throw new PrinterException(-9999, "Parameter is invalid.");
        }

        command[index++] = charParam;

        // 漢字アンダーライン指定
        System.arraycopy(SET_KANJI_UNDERLINE, 0, command, index, SET_KANJI_UNDERLINE.length);
        index += SET_KANJI_UNDERLINE.length;

        // The underline values were already validated by the switch above, so exactly one of these
        // three cases runs.
        switch (underline) {
            case UNDERLINE_CANCEL:
                command[index++] = KANJI_UNDERLINE_DEFAULT[0]; // DEFAULT
                break;
            case UNDERLINE_1:
                command[index++] = KANJI_UNDERLINE_1[0]; // 1点アンダーライン
                break;
            case UNDERLINE_2:
                command[index++] = KANJI_UNDERLINE_2[0]; // 2点アンダーライン
                break;
            default:
                // ここには来ない
                break;
        }

        // フォント選択
        System.arraycopy(SELECT_FONT_SIZE, 0, command, index, SELECT_FONT_SIZE.length);
        index += SELECT_FONT_SIZE.length;

        // This writes the last byte of the buffer, so index is not advanced. An unknown font
        // throws instead of returning a partial command.
        switch (font) {
            case FONT_B:
                command[index] = FONT_SIZE_16[0];
                break;
            case FONT_A:
                command[index] = FONT_SIZE_24[0];
                break;
            default:
                throw new PrinterException(-9999, "Parameter is invalid.");
        }

        return command;
    }

    /**
     * バーコードモジュールの幅を指定するコマンドを取得します。<br>
     * 横倍率は WIDE_WIDTH_3 を指定して取得します。
     *
     * @param barcodeModuleWidth バーコードモジュールの幅
     * @return バーコードモジュールの幅を指定するコマンド
     * @throws PrinterException
     */
    @Override
    protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize barcodeModuleWidth) throws PrinterException {
        // Delegates with the ratio fixed to WIDE_WIDTH_3, the same ratio printBarcode uses.
        return getPrinterCommandBarcodeModuleSize(barcodeModuleWidth, NwRatio.WIDE_WIDTH_3);
    }

    /**
     * バーコードモジュールの幅およびバーコード横倍率を指定するコマンドを取得します。<br>
     *
     * @param barcodeModuleWidth バーコードモジュールの幅
     * @param barcodeHorizontalSize バーコード横倍率
     * @return バーコードモジュールの幅を指定するコマンド
     * @throws PrinterException
     */
    @Override
    protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize barcodeModuleWidth
            , NwRatio barcodeHorizontalSize) throws PrinterException
    {
        // バッファの確保
        byte[] command = new byte[BARCODE_HORIZONTAL_SIZE.length + 2];

        // The two bytes are built as in getCommandBarcodeHorizontalSize, but from the enums'
        // getValue results. A module value of 3 and a ratio value of 3 would give 0x01 and 0x02.
        int index = 0;

        System.arraycopy(BARCODE_HORIZONTAL_SIZE, 0, command, index, BARCODE_HORIZONTAL_SIZE.length);
        index += BARCODE_HORIZONTAL_SIZE.length;


        // バーコード横倍率の設定
        int horizontalSize = barcodeModuleWidth.getValue() - 2;
        int wideRatio = barcodeHorizontalSize.getValue() - 1;

        // モジュール幅は2を、横倍率は1を引いた値を設定します。
        command[index++] = (byte) (horizontalSize & 0x7F);
        command[index] = (byte) (wideRatio & 0x7F);

        return command;
    }

    @Override
    protected void analyzeReceiveData(int[] result, int length) throws PrinterException {

        // The length argument selects both the receive size and the parse. Type 1 reads 6 bytes,
        // type 2 reads 13, types 3 and 7 read 13, type 8 reads 1, and any other type passes 0.
        // Types 3, 7 and 8 also discard any half-collected reply by replacing mReceiveData and
        // resetting mReceiveOffset.
        int receiverLength = 13;

        switch (length) {
            case 1:
                receiverLength = 6;
                break;
            case 2:
                break;
            case 3:
            case 7:
                // EXTERNAL_RAN_REMAINING_CAPACITY_RESPONSE
                mReceiveData = new byte[6];
                mReceiveOffset = 0;
                break;
            case 8:
                // COMMAND_TYPE_GET_FUNCTION_SETTING
                receiverLength = 1;
                // 508 bytes, because every reply byte carries only 4 bits and two of them make
                // each of the 254 values.
                mReceiveData = new byte[DIP_BATCH_RESPONSE_SIZE * 2];// 4ビットずつbyte型に入れているのでサイズ x2 としています。
                mReceiveOffset = 0;
                break;
            default:
                receiverLength = 0;
                break;
        }
        // レシーバーからデータを読み取り、データ判定
        while (!checkPrinterResponse(result, mPortManager.receive(receiverLength, mReceiveTimeout), length))
        {
            // The loop ends only when checkPrinterResponse reports completion or a call throws.
            // Reads that return null or nothing simply lead to another receive.
            ;// 判定が完了するまで繰り返す。
        }
    }

    /**
     *
     * プリンター応答をチェックします。
     *
     * @param result 判定結果の格納先
     * @param tReceivedData 受信データ
     * @param removeDataSetting 受信データの種別
     * @return true=判定完了, false=未完了
     * @throws PrinterException
     */
    private boolean checkPrinterResponse(int[] result, byte[] tReceivedData, int removeDataSetting) throws PrinterException {

        // 判定結果(true 完了, false 未完了)
        boolean isComplete = false;

        // データの判定
        byte tRecv = 0;

        // プリンターレスポンスがない場合は処理を抜けます。
        if (tReceivedData == null || tReceivedData.length == 0) {

            return (isComplete);
        }

        // プリンター判定完了
        boolean isFinish = false;
        // Types 3, 7 and 8 carry state across calls in mReceiveData and mReceiveOffset, so one
        // reply may arrive in several reads. Types 1 and 2 judge each read on its own.
        switch (removeDataSetting) {
            case 1:
                // COMMAND_TYPE_AUTO_STATUS
                isFinish = false;
                for (int i = 0; i < tReceivedData.length; i++)
                {
                    int data = tReceivedData[i] & 0xFF;

                    // ステータスレスポンス判定
                    if ((data & 0x80) > 0)
                    {
                        // Any byte with the high bit set counts as a status. When several are in
                        // one read, the last one stays in result[0].
                        result[0] = (data);
                        isFinish = true;

                    }
                }
                isComplete = isFinish;
                break;
            case 2:
                // COMMAND_TYPE_EXECUTION_RESPONSE_REQUEST
                isFinish = false;
                for (int i = 0; i < tReceivedData.length; i++)
                {
                    int data = tReceivedData[i] & 0xFF;

                    // ステータスレスポンス判定
                    if (data >= (byte) 0x50 && data <= (byte) 0x5F)
                    {
                        // Example: result[0] preset to 0x03 and a reply byte 0x53 gives a match,
                        // so result[0] becomes 0x53. A reply byte 0x54 is ignored and the wait
                        // continues.
                        if ((result[0] & 0x0F) == (data & 0x0F))
                        {
                            result[0] = (data);
                            isFinish = true;
                        }
                    }
                }
                isComplete = isFinish;
                break;
            case 3: // COMMAND_TYPE_USER_AREA_REMAINING_CAPACITY_RESPONSE
            case 7: // COMMAND_TYPE_EXTERNAL_RAN_REMAINING_CAPACITY_RESPONSE
                // 16進文字を6桁取り込んで数値に変換する。
                for (int i = 0; i < tReceivedData.length; i++)
                {
                    tRecv = tReceivedData[i];
                    // Only ASCII hex digits are collected. Any other byte throws away the digits
                    // gathered so far, so only six consecutive hex characters complete the value.
                    if ((('0') <= tRecv && tRecv  <= '9') || ('A') <= tRecv && tRecv <= ('F') || ('a') <= tRecv && tRecv <= ('f'))
                    {
                        mReceiveData[mReceiveOffset] = tRecv;
                        mReceiveOffset++;

                        if (mReceiveOffset == 6)
                        {
                            // 成功
                            isComplete = true;
                            String tmpStr = new String(mReceiveData);
                            try
                            {
                                // Example: the digits "00A1F3" give 0xA1F3 = 41459. Bytes after
                                // the sixth digit in the same read are ignored because the method
                                // returns at once.
                                result[0] = Integer.parseInt(tmpStr, 16);
                            }
                            catch (NumberFormatException nfe)
                            {
                                result[0] = 0;
                            }

                            return (isComplete);
                        }
                    }
                    else
                    {
                        // 値が数字またはA - Fでない場合は最初から処理を行う。
                        mReceiveOffset = 0;
                    }
                }
                break;
            case 8:
                // COMMAND_TYPE_GET_FUNCTION_SETTING
                for (int i = 0; i < tReceivedData.length; i++)
                {
                    int data = tReceivedData[i] & 0xff;
                    // Valid reply bytes have a zero high nibble and carry 4 bits each. A byte with
                    // any high bit set restarts collection from offset 0.
                    if ((data & 0xF0) == 0)
                    {
                        mReceiveData[mReceiveOffset++] = (byte) (data & 0x0F);

                        if (mReceiveOffset == DIP_BATCH_RESPONSE_SIZE * 2)
                        {

                            // 4ビットずつのデータを2つ合わせてint[]型の変数resultに再度設定して返す
                            int setDataCnt = 0;
                            for (int j = 0; j < mReceiveOffset; j = j + 2)
                            {
                                // Pairs are joined low nibble first: 0x05 then 0x0A give 0xA5. The
                                // (byte) cast stores this as -91, which callers restore with &
                                // 0xFF.
                                result[setDataCnt] = (byte) ((mReceiveData[j + 1] << 4) + mReceiveData[j]);
                                setDataCnt++;
                            }

                            // 成功
                            isComplete = true;
                            return (isComplete);
                        }
                    }
                    else
                    {
                        // 上位4ビットが0でない場合は最初から処理を行う。
                        mReceiveOffset = 0;
                    }
                }
                break;
            default:
                break;
        }
        return (isComplete);
    }

    /**
     * ビットイメージファイルがファイル幅やファイルサイズなどプリンター固有で設定されている内容に合致しているか判断します。
     *
     * @param fileType 印刷するファイルの種類
     * @param width 幅
     * @param height 高さ
     * @return true: 問題なし, false: 問題あり
     */
    @Override
    protected boolean checkImageFileSize(int fileType, int width, int height) {

        // 返却値
        boolean isCheckOk = false;

        // スタンプ、ビットイメージ以外は不可
        switch (fileType) {
        // スタンプ
            case 10:
                // For a stamp, both sides must be within 1016 × 2047, at least one side within
                // mMaxPrintSpan, and (width / 8) × height + 11 below 65535, with width / 8
                // truncated. Example: 384 × 1000 gives 48011 and passes, while 384 × 1400 gives
                // 67211 and fails.
                if (width <= REGISTER_STAMP_MAX_WIDTH
                        && height <= REGISTER_STAMP_MAX_HEIGHT
                        && (width <= mMaxPrintSpan || height <= mMaxPrintSpan)
                        && ((width / 8 * height + 11) < REGISTER_STAMP_MAX_SIZE))
                {
                    isCheckOk = true;
                }
                break;

            // ビットイメージ
            case 200:
                // These limits come from the protected setters and stay 0 until a subclass calls
                // them. Before that, no image with a positive width passes.
                if (width <= mRasterBitImageMaxWidth
                        && height <= mRasterBitImageMaxHeight
                        && (width <= mMaxPrintSpan || height <= mMaxPrintSpan))
                {
                    isCheckOk = true;
                }
                break;

            default:
                break;
        }

        return isCheckOk;
    }

    // <editor-fold desc="Not Supported ..."

    @Override
    public void sendTextEx(String sendText, CharacterBold boldValue, CharacterUnderline underlineValue,
            CharacterReverse reverseValue, CharacterFont cpiValue, CharacterScale lpiValue, PrintAlignment alignmentValue)
            throws PrinterException {

        // Not supported
        throw new PrinterException(-1, "Failed to get handle.");
    }

    /**
     * Accepts exactly the underline and scale values that getPrinterCommandTextDecoration handles.
     * Any other value returns false.
     */
    @Override
    protected boolean checkParamSendTextEx(CharacterUnderline underlineValue, CharacterScale lpiValue) {

        // アンダーラインが対応範囲か判定
        switch (underlineValue) {
            case UNDERLINE_CANCEL:
            case UNDERLINE_1:
            case UNDERLINE_2:
                break;
            default:
                return false;
        }

        // 倍率が対応範囲か判定
        switch (lpiValue) {
            case VARTICAL_1_HORIZONTAL_1:
            case VARTICAL_1_HORIZONTAL_2:
            case VARTICAL_2_HORIZONTAL_1:
            case VARTICAL_2_HORIZONTAL_2:
                return true;
            default:
                return false;
        }
    }

    /**
     * The port must be connected before anything is checked, or -12 is thrown. The ratio passed to
     * validation and printing is always WIDE_WIDTH_3.
     */
    @Override
    public void printBarcode(BarcodeSymbol barcodeSymbol, String barcodeData, ModuleSize moduleWidth, int height
            , HriPosition hriPosition, CharacterFont font, PrintAlignment alignment) throws PrinterException
    {
        if (!isConnect())
        {
            // ポートがオープンされていません。
            throw new PrinterException(-12, "Port closed.");
        }

        // 横倍率は WIDE_WIDTH_3 固定
        NwRatio wideRatio = NwRatio.WIDE_WIDTH_3;

        // バーコードパラメータチェック
        checkParamPrintBarcode(barcodeSymbol, barcodeData, moduleWidth, height, wideRatio);

        printBarcodeProcess(barcodeSymbol, barcodeData, moduleWidth, height,
                hriPosition, font, alignment, wideRatio);
    }
    /**
     * The checks run in order: module width, height 1–255, ratio, data length up to 255
     * characters, then symbol-specific length and character pattern. The first failure throws.
     * CODE128 is not in the symbol switch, so string data for it is rejected here.
     */
    @Override
    protected void checkParamPrintBarcode(BarcodeSymbol barcodeSymbol,
            String barcodeData, ModuleSize moduleWidth, int height,
            NwRatio wideRatio) throws PrinterException {
        // バーコード幅チェック
        switch (moduleWidth) {
            case BARCODE_MODULE_WIDTH_2:
            case BARCODE_MODULE_WIDTH_3:
            case BARCODE_MODULE_WIDTH_4:
                break;
            default:
                // 以外は以下にする
                throw new PrinterException(-9999,
                        "Parameter is invalid.:moduleWidth is invalid.");
        }

        // バーコード高さチェック
        if (height < 1
                || height > 255)
        {
            throw new PrinterException(-9999,
                    "Parameter is invalid.:height is invalid.");
        }

        // ワイド比幅チェック
        switch (wideRatio) {
            case WIDE_WIDTH_1:
            case WIDE_WIDTH_2:
            case WIDE_WIDTH_3:
            case WIDE_WIDTH_4:
                break;
            default:
                // 以外は以下にする
                throw new PrinterException(-9999,
                        "Parameter is invalid.:nwRatio is invalid.");
        }

        // データ長チェック
        int length = barcodeData.length();
        if (length > 0xFF)
        {

            throw new PrinterException(-102
                    , "Barcode data size is over 255 bytes.");
        }

        // データのチェック
        Pattern ptn = null;
        boolean isCheck = true;
        switch (barcodeSymbol)
        {
            case BARCODE_SYMBOL_UPC_A :
            case BARCODE_SYMBOL_UPC_E :
                // The fixed lengths are one digit short of the full symbol, leaving out the check
                // digit: 11 digits for UPC, 12 for EAN/JAN-13 and 7 for EAN/JAN-8.
                isCheck  = (length == 11);
                ptn = Pattern.compile("^[0-9]+$");
                break;
            case BARCODE_SYMBOL_JAN13 :
            case BARCODE_SYMBOL_EAN13 :
                isCheck  = (length == 12);
                ptn = Pattern.compile("^[0-9]+$");
                break;
            case BARCODE_SYMBOL_JAN8 :
            case BARCODE_SYMBOL_EAN8 :
                isCheck  = (length == 7) ;
                ptn = Pattern.compile("^[0-9]+$");
                break;
            case BARCODE_SYMBOL_CODE39 :
                ptn = Pattern.compile("^[ \\$%\\+\\-\\./0-9A-Z]+$");
                break;
            case BARCODE_SYMBOL_ITF :
                // ITF needs an even number of digits. Other symbols without a length rule keep
                // isCheck true and are limited only by their pattern.
                isCheck = isCheck && (length % 2 == 0);
                ptn = Pattern.compile("^[0-9]+$");
                break;
            case BARCODE_SYMBOL_CODABAR :
                // Codabar data must begin and end with one of A–D, with at least one allowed
                // middle character, so "A12B" passes and "A1" fails.
                ptn = Pattern.compile("^[A-D][0-9\\+\\./:\\$\\-]+[A-D]$");
                break;
            default:
                throw new PrinterException(-9999,
                        "Parameter is invalid.:barcode Symbol is invalid.");
        }
        if (!isCheck)
        {
            throw new PrinterException(-9999,
            "Parameter is invalid.:data length is invalid.");
        }
        // 構文エラーチェック
        if (!ptn.matcher(barcodeData).matches())
        {
            throw new PrinterException(-9999,
            "Parameter is invalid.:data is invalid.");
        }
    }

    /**
     * Checks the parameter of print barcode.<br>
     *
     * @param barcodeSymbol the symbol of barcode
     * @param barcodeData the barcode data
     * @param moduleWidth the barcode module width
     * @param height the barcode height
     * @param nwRatio the wide width ratio
     * @throws PrinterException
     */
    protected void checkParamPrintBarcode(BarcodeSymbol barcodeSymbol,
            byte[] barcodeData, ModuleSize moduleWidth, int height,
            NwRatio nwRatio) throws PrinterException {
        // バーコード幅チェック
        switch (moduleWidth) {
            // This byte-array overload accepts only CODE128. The data must be pre-encoded: a first
            // byte 0x67–0x69, middle bytes 0x00–0x66 and a last byte of 0x67 or more. Example:
            // {0x68, 0x21, 0x22, 0x6A} passes.
            case BARCODE_MODULE_WIDTH_2:
            case BARCODE_MODULE_WIDTH_3:
            case BARCODE_MODULE_WIDTH_4:
                break;
            default:
                // 以外は以下にする
                throw new PrinterException(-9999,
                        "Parameter is invalid.:moduleWidth is invalid.");
        }

        // バーコード高さチェック
        if (height < 1
                || height > 255)
        {
            throw new PrinterException(-9999,
                    "Parameter is invalid.:height is invalid.");
        }

        // ワイド比幅チェック
        switch (nwRatio) {
            case WIDE_WIDTH_1:
            case WIDE_WIDTH_2:
            case WIDE_WIDTH_3:
            case WIDE_WIDTH_4:
                break;
            default:
                // 以外は以下にする
                throw new PrinterException(-9999,
                        "Parameter is invalid.:nwRatio is invalid.");
        }

        // データ長チェック
        int length = barcodeData.length;
        if (length > 0xFF)
        {

            throw new PrinterException(-102
                    , "Barcode data size is over 255 bytes.");
        }

        // CODE128のみ対応
        switch (barcodeSymbol) {
            case BARCODE_SYMBOL_CODE128:
                break;
            default:
                throw new PrinterException(-9999,
                        "Parameter is invalid.:barcode Symbol is invalid.");
        }

        // 先頭はスタートコード(0x67-0x69)
        int tmp = length > 0 ? barcodeData[0] & 0xFF : 0;
        // Empty data leaves tmp at 0 and throws here, so the later data[length - 1] access is
        // never reached with length 0. A single byte 0x68 skips the middle loop and is also
        // checked as the last byte.
        if (tmp < 0x67 || 0x69 < tmp)
        {
            throw new PrinterException(-9999,
                    "Parameter is invalid.:data is invalid.");
        }

        // 先頭と末尾以外は0x00-0x66
        for (int i = 1; i < length - 1; i++)
        {
            tmp = barcodeData[i] & 0xFF;
            if (tmp < 0x00 || tmp > 0x66)
            {
                throw new PrinterException(-9999,
                        "Parameter is invalid.:data length is invalid.");
            }
        }

        // 末尾は0x67以上
        tmp = barcodeData[length - 1] & 0xFF;
        if (tmp < 0x67 )
        {
            throw new PrinterException(-9999,
                    "Parameter is invalid.:data is invalid.");
        }
    }

    @Override
    protected void checkParamPrintPDF417(int dataCount, ErrorCorrection pdfLevel,
            int row, int column, ModuleSize pdfWidth, int moduleHeight, Pdf417Symbol mode)
            throws PrinterException
    {
        // データ最大値チェック
        if (dataCount > PDF417_DATA_SIZE_MAX) {
            // Limits enforced in order: at most 1023 data bytes, standard or compact mode, error
            // levels 0–8, rows 0 or 3–90, columns 0 or 1–30, module width 2–8, and module height
            // 2–85.
            throw new PrinterException(-102, "PDF417 data size is over 1023 bytes.");
        }

        // 種類
        switch (mode) {
        case PDF417_STANDARD:
        case PDF417_COMPACT:
            break;
        default:
            throw new PrinterException(-9999,
                    "Parameter is invalid.:mode is invalid.");
        }

        // 誤り訂正レベル
        switch (pdfLevel) {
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
            throw new PrinterException(-9999,
                    "Parameter is invalid.:errorCorrect is invalid.");
        }

        // 行数(0 または 3-90)
        if ((row != 0) && ((row < 3) || (row > 90))) {
            // Zero is accepted for rows and columns alongside the numeric range. Example: row 2
            // fails, while rows 0 and 3 pass.
            throw new PrinterException(-9999, "Parameter is invalid.:row is invalid.");
        }

        // 列数(0 または 1-30)
        if ((column != 0) &&
                ((column < 1) || (column > 30))) {
            throw new PrinterException(-9999, "Parameter is invalid.:column is invalid.");
        }

        // モジュール幅
        switch (pdfWidth) {
        case PDF417_MODULE_WIDTH_2:
        case PDF417_MODULE_WIDTH_3:
        case PDF417_MODULE_WIDTH_4:
        case PDF417_MODULE_WIDTH_5:
        case PDF417_MODULE_WIDTH_6:
        case PDF417_MODULE_WIDTH_7:
        case PDF417_MODULE_WIDTH_8:
            break;
        default:
            throw new PrinterException(-9999,
                    "Parameter is invalid.:moduleWidth is invalid.");
        }

        // モジュール高さの最大最小チェック
        if ((moduleHeight < PDF417_MODULE_HEIGHT_MIN) || (moduleHeight > PDF417_MODULE_HEIGHT_MAX)) {
            throw new PrinterException(-9999,
                    "Parameter is invalid.:moduleHeight is invalid.");
        }
    }

    @Override
    public void cutPaper(CuttingMethod cuttingMethod) throws PrinterException
    {
        // Throws -1 on every call without touching the port.
        throw new PrinterException(-1, "Failed to get handle.");
    }

    @Override
    public void openDrawer(DrawerNum drawerNo, PulseWidth pulseDuration) throws PrinterException
    {
        // Throws -1 on every call without touching the port.
        throw new PrinterException(-1, "Failed to get handle.");
    }

    @Override
    public void buzzer(int time, int duration) throws PrinterException
    {
        // Throws -1 on every call without touching the port.
        throw new PrinterException(-1, "Failed to get handle.");
    }

    /**
     * Throws -1 on every call. The file-based operations that follow all end the same way.
     */
    @Override
    public void sendDataFile(String fileName, PrintAlignment alignment) throws PrinterException
    {
        // Not Support
        throw new PrinterException(-1,
                "The port which cannot be used was specified.");
    }

    @Override
    public void registerLogo(String fileName, int logoNo, int invert) throws PrinterException
    {
        // Not Support
        throw new PrinterException(-1,
                "The port which cannot be used was specified.");
    }

    @Override
    public void printLogo(String fileName, PrintAlignment alignment) throws PrinterException
    {
        // Not Support
        throw new PrinterException(-1,
                "The port which cannot be used was specified.");
    }

    @Override
    public void unregisterLogo(String fileName) throws PrinterException
    {
        // Not Support
        throw new PrinterException(-1,
                "The port which cannot be used was specified.");
    }

    @Override
    public void registerStyleSheet(String fileName, int scriptNo) throws PrinterException
    {
        // Not Support
        throw new PrinterException(-1,
                "The port which cannot be used was specified.");
    }

    @Override
    public void unregisterStyleSheet(int scriptNo) throws PrinterException
    {
        // Not Support
        throw new PrinterException(-1,
                "The port which cannot be used was specified.");
    }

    // </editor-fold>

    // <editor-fold desc="check and setter of Code and InternationalCharacter ..."

    /**
     * 国際文字セットの値が有効か判定します。
     *
     * @param internationalCharacter 判定対象の国際文字セット値
     * @return true=有効な国際文字セット値, false=無効な国際文字セット値
     */
    private boolean checkInternationalCharacter(int internationalCharacter) {

        boolean isOK;

        // Values 0–12 are valid on any printer. 17 is valid only when isCodePageFontPackage is
        // true; before initializePrinter has read the IDs, mCpuId is still 0xFF and 17 is
        // rejected.
        switch (internationalCharacter) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                isOK = true;
                break;

            case 17:
                if (isCodePageFontPackage()) {

                    isOK = true;
                }
                else {

                    // CodePageFont Package以外使用不可
                    isOK = false;
                }
                break;

            default:
                isOK = false;
                break;
        }

        return isOK;
    }

    /**
     * 国際文字セットを設定します。<br>
     *
     * <li>17(CODEPAGE)はCodePageFont Package時のみ有効になります。</li>
     *
     * @param internationalCharacter 指定する国際文字セット<br>
     * <li>0:米国(USA)</li>
     * <li>1:仏国(FRANCE)</li>
     * <li>2:独国(GERMANY)</li>
     * <li>3:英国(UK)</li>
     * <li>4:デンマーク(DENMARK)</li>
     * <li>5:スウェーデン(SWEDEN)</li>
     * <li>6:伊国(ITALY)</li>
     * <li>7:西国(SPAIN)</li>
     * <li>8:日本(JAPAN)</li>
     * <li>9:ノルウェー(NORWAY)</li>
     * <li>10:デンマーク2(DENMARK2)</li>
     * <li>11:スペイン2(SPAIN2)</li>
     * <li>12:ラテンアメリカ(LATIN AMERICA)</li>
     * <li>17:コードページ(国際文字拡張)(CODEPAGE)</li>
     * <li>上記にない値、または無効な値が指定された場合は無視され、現在の値が維持されます。</li>
     *
     * @return 内部に保持されている国際文字セット値を返します。
     */
    @Override
    public int setInternationalCharacter(int internationalCharacter) {

        // The rule matches checkInternationalCharacter, but a rejected value leaves the current
        // setting and the change flag untouched. Callers compare the return value with their
        // argument to see whether it was taken.
        switch (internationalCharacter) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                this.mInternationalCharacter = internationalCharacter;
                mChangeInternationalCharacter = true;
                break;

            case 17:
                // CodePageFont Package以外使用不可
                if (isCodePageFontPackage()) {

                    this.mInternationalCharacter = internationalCharacter;
                    mChangeInternationalCharacter = true;
                }
                break;

            default:
                break;
        }

        return this.mInternationalCharacter;
    }

    /**
     * コードページの値が有効か判定します。
     *
     * @param codePage 判定対象のコードページ値
     * @return true=有効なコードページ値, false=無効なコードページ値
     */
    private boolean checkCodePage(int codePage) {

        boolean isOK;

        // Code pages 1 and 16 are valid on any printer. 37 and 45–48 are valid only with the
        // code-page font package.
        switch (codePage) {
            case 1:
            case 16:
                isOK = true;
                break;

            case 37:
            case 45:
            case 46:
            case 47:
            case 48:
                if (isCodePageFontPackage()) {

                    isOK = true;
                }
                else {

                    // CodePageFont Package以外使用不可
                    isOK = false;
                }
                break;

            default:
                isOK = false;
                break;
        }

        return isOK;
    }

    /**
     * コードページを設定します。<br>
     *
     * <li>37, 45-48 はCodePageFont Package時のみ有効になります。</li>
     *
     * @param codePage 指定するコードページ<br>
     * <li>1:日本（大文字・カタカナ）(SJIS)</li>
     * <li>16:西ヨーロッパ(Cp1252)</li>
     * <li>37:Cp864</li>
     * <li>45:Cp1250</li>
     * <li>46:Cp1251</li>
     * <li>47:Cp1253</li>
     * <li>48:Cp1254</li>
     * <li>上記にない値、または無効な値が指定された場合は無視され、現在の値が維持されます。</li>
     *
     * @return 内部に保持されているコードページ値を返します。
     */
    @Override
    public int setCodePage(int codePage) {

        // A rejected value, such as 45 on a printer without the package, keeps the previous code
        // page, and mChangeCodePage stays as it was.
        switch (codePage) {

            case 1:
            case 16:

                this.mCodePage = codePage;
                mChangeCodePage = true;
                break;

            case 37:
            case 45:
            case 46:
            case 47:
            case 48:

                // CodePageFont Package以外使用不可
                if (isCodePageFontPackage()) {

                    this.mCodePage = codePage;
                    mChangeCodePage = true;
                }
                break;

            default:
                break;
        }

        return this.mCodePage;
    }
    // </editor-fold>

    @Override
    public boolean checkLogoId(int logoNo) {

        boolean isCheckeOK = false;

        // Range 0–127 inclusive, the values that fit the 7-bit stamp number in
        // getCommandPrintStamp.
        if ( (0 <= logoNo) && (logoNo <= REGISTER_STAMP_MAX_NUM) ) {

            isCheckeOK = true;
        }

        return isCheckeOK;
    }

    /**
     * プリンターにおいて、印刷可能な画像幅の最大を設定します。
     *
     * @param width プリンターにおいて、印刷可能な画像幅の最大
     **/
    protected void setRasterBitImageMaxWidth(int width) {

        this.mRasterBitImageMaxWidth = width;
    }

    /**
     * プリンターにおいて、印刷可能な画像高さの最大を設定します。
     *
     * @param height プリンターにおいて、印刷可能な画像高さの最大
     **/
    protected void setRasterBitImageMaxHeight(int height) {

        this.mRasterBitImageMaxHeight = height;
    }

    /**
     * Sets the span that checkImageFileSize requires at least one image side to fit. It is 0 until
     * this is called.
     */
    protected void setMaxPrintSpan(int span) {

        this.mMaxPrintSpan = span;
    }

    /**
     * CPU IDバージョンを設定します。
     *
     * @param cpuId CPU IDバージョン
     **/
    protected void setCpuId(int cpuId) {

        this.mCpuId = cpuId;
    }

    /**
     * CodePageに対応するCPU IDバージョンを設定します。
     *
     * @param cpuId 最小CPU IDバージョン
     **/
    protected void setMinimumCodePageCpuId(int cpuId) {

        // Until this is called the minimum is 0, so any CPU ID other than 0xFF meets the version
        // test in isCodePageFontPackage.
        this.mMinimumCodePageCpuId = cpuId;
    }

    /**
     * ROM IDバージョンを設定します。
     *
     * @param romId ROM IDバージョン
     **/
    protected void setRomId(int romId) {

        this.mRomId = romId;
    }

    /**
     * 現在のCPU ID/ROM IDがCode Page/International Characterに対応しているか判定します。
     *
     * @return true=対応, false=非対応
     */
    private boolean isCodePageFontPackage() {

        // True only when the CPU ID is not 0xFF, is at least mMinimumCodePageCpuId, and the ROM ID
        // equals 0x08. Example: CPU 0x20 with minimum 0x10 and ROM 0x08 gives true, while the same
        // CPU with ROM 0x00 gives false.
        boolean isOK = false;

        // CPU ID がハードウェア未対応でないこと
        if (mCpuId != CPU_ID_UNSUPPORTED) {

            // CPU ID がコードページ対応の最小バージョン以上
            if (mCpuId >= mMinimumCodePageCpuId) {

                if (mRomId != ROM_ID_ORIGINAL_FONTS) {

                    if (mRomId == ROM_ID_CODE_PAGE_FONTS) {

                        // ROM ID = Code Page
                        isOK = true;
                    }
                }
            }
        }

        return isOK;
    }

    /**
     * ファンクション設定で扱う値を設定します。
     *
     * @param outBuffer 出力するバッファ
     * @param inData 設定されたファンクション設定
     * @throws PrinterException
     */
    @Override
    protected void setFunctionSettingValue(byte[] outBuffer, int[] inData) throws PrinterException {

        // バッファサイズチェック
        if (outBuffer == null || outBuffer.length < DIP_BATCH_RESPONSE_SIZE)
        {
            // At least 254 bytes are required. inData must also hold 254 entries, and each entry
            // is masked so the sign-extended values from checkPrinterResponse come back as 0–255.
            throw new PrinterException(-9999, "Parameter is invalid.:buffer size is less than 254.");
        }

        for (int i = 0; i < DIP_BATCH_RESPONSE_SIZE; i++) {
            outBuffer[i] = (byte) (inData[i] & 0xFF);
        }
    }

    /**
     * Covers exactly the code pages that setCodePage can store, so every accepted value has a
     * charset name. Any other value returns the empty string, which getTextBinaryData turns into
     * error -111.
     */
    private String convertCharsetName(int codePage) {

        String encodeCharSet;

        switch (codePage) {

        case 1:
            encodeCharSet = "SJIS";
            break;

        case 16:
            encodeCharSet = "Cp1252";
            break;

        case 37:
            encodeCharSet = "Cp864";
            break;

        case 45:
            encodeCharSet = "Cp1250";
            break;

        case 46:
            encodeCharSet = "Cp1251";
            break;

        case 47:
            encodeCharSet = "Cp1253";
            break;

        case 48:
            encodeCharSet = "Cp1254";
            break;

        default:
            encodeCharSet = "";
            break;
        }

        return encodeCharSet;
    }
}
