/*
 * Turns a code string into a black-and-white barcode bitmap. setParameters validates the input
 * through the subclass, lets the subclass add a check digit, derives pixel sizes from width and
 * resolution, and gets the bar bit pattern from the native LWPrint library. makeImage then draws
 * each run of set bits as a black bar between white margins and, if requested, the human-readable
 * text over the bottom of the bars. Subclasses supply the type, validation and check-digit
 * handling, and may override the margins and text layout. makeImage returns null until
 * setParameters has produced data.
 */
package com.epson.lwprint.sdk.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class BarcodeGenerator
{
    private byte[] mBarcodeData;
    protected int mHeight;
    protected int mResolution;
    protected int mBarcodeWidth;
    private int mBarcodeSize;
    private float mTextSize;
    private boolean mShowHRI;
    private String mHRIText;
    private float mWidthRatio;

    public final boolean setParameters(byte[] code,
                                       LWPrintBarcode.Width width,
                                       LWPrintBarcode.Ratio ratio,
                                       boolean showHRI,
                                       boolean withCheckDigit,
                                       int height,
                                       int resolution)
    {
        // 引数チェック
        boolean res = this.checkParameters(code, width, ratio, showHRI, withCheckDigit, height,
                resolution);
        // Returning here happens before any field is assigned, so an earlier successful
        // configuration stays in effect; the check digit is filled before the HRI text is taken,
        // so the printed text includes it.
        if (!res) return false;

        // チェックサム付加
        code = this.fillCheckDigit(code, withCheckDigit);

        // 引数格納
        this.mHRIText = new String(code);
        this.mHeight = height;
        this.mShowHRI = showHRI;
        this.mResolution = resolution;
        // Width of one bit of the pattern in pixels, a quarter of a narrow module. At 360 dpi the
        // base is 0.9, which gives 1.35 for Standard and 1.8 for Large; Small is fixed at 1.0
        // whatever the resolution.
        this.mWidthRatio = this.mResolution / 400.0f;
        if (width == LWPrintBarcode.Width.Standard) {
            this.mWidthRatio *= 1.5;
            this.mTextSize = this.mHeight * 0.2f;
        } else if (width == LWPrintBarcode.Width.Large) {
            this.mWidthRatio *= 2;
            this.mTextSize = this.mHeight * 0.2f;
        } else if (width == LWPrintBarcode.Width.Small) {
            this.mWidthRatio = 1.0f;
            this.mTextSize = this.mHeight * 0.15f;
        }

        // Converts pixels to points (px / dpi * 72) and caps the text at 12 pt: height 400 at 360
        // dpi Standard gives 80 px, which is 16 pt, so it becomes 360 * 12 / 72 = 60 px.
        double textSizePoint = this.mTextSize / this.mResolution * 72;
        if (textSizePoint > 12) {
            this.mTextSize = this.mResolution * (1.0f / 72 * 12);
        }

        // Small maps to 0, Large to 2, and anything else to 1.
        this.mBarcodeWidth = this.getWidthIndex(width);
        int ratioIndex = this.getRatioIndex(ratio);

        // バーコードデータの取得
        int type = this.getTypeIndex(this.getType());
        // The type is passed to the native call as its position in the Type enum, together with
        // the ratio index.
        this.mBarcodeData = this.getBarcodeData(code, type, ratioIndex, withCheckDigit);
        // The size is counted in bits, eight per byte, and each bit is one step of mWidthRatio
        // pixels.
        this.mBarcodeSize = this.mBarcodeData == null ? 0 : this.mBarcodeData.length * 8;

        return true;
    }

    /**
     * Returns null until setParameters has stored barcode data. Each set bit is a quarter of a
     * narrow module of bar, read most significant bit first.
     */
    public final Bitmap makeImage()
    {
        if (this.mBarcodeData == null) return null;

        // バーコードの長さ
        float baseImageWidth = this.mBarcodeSize * this.mWidthRatio;

        // マージン
        float spaceBasic = this.mWidthRatio * 4;
        // spaceBasic is one narrow module (four bits) in pixels: 5.4 at 360 dpi Standard, which
        // gives a default margin of max(54, 36) = 54.
        float leftMargin = this.getLeftMargin(spaceBasic);
        float rightMargin = this.getRightMargin(spaceBasic);

        // 画像生成
        int imageWidth = (int)(baseImageWidth + leftMargin + rightMargin + 0.5);
        // Adding 0.5 before truncating rounds to the nearest pixel: 100 bits at 1.35 plus two 54
        // px margins is 243.0, giving 243.
        int imageHeight = this.mHeight;
        Bitmap  bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // 全面白
        canvas.drawColor(Color.WHITE);

        // 塗り潰し
        final int padSize = 1;
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.BLACK);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setDither(true);

        float step = this.mWidthRatio;
        int oneCount = 0;
        int barcodeSize = this.mBarcodeSize;
        // The loop runs one position past the last bit so that a run ending on the final bit still
        // reaches the drawing branch.
        for (int pos = 0; pos < barcodeSize + padSize; pos++) {
            int pos2 = pos / 8;
            int pos3 = pos % 8;
            int ptn = 0x80 >> pos3;
            // Bits are read most significant first: pos 10 tests byte 1 with mask 0x20. For 0xE0
            // the run of three ends at pos 3 and is drawn from leftMargin to leftMargin + 3 *
            // step.
            if (pos != barcodeSize && (this.mBarcodeData[pos2] & ptn) != 0) {
                oneCount++;
            } else if (oneCount != 0) {
                // 連続したバーの開始位置から描画
                float w0 = (pos - oneCount) * step + leftMargin;
                float w1 = oneCount * step + w0;

                // Bars span the full image height; drawHRIText later paints white over the bottom
                // to make room for the text.
                RectF r = new RectF(w0, 0, w1, this.mHeight);
                canvas.drawRect(r, rectPaint);

                oneCount = 0;
            }
        }

        // 数字
        if (this.mShowHRI) {
            this.drawHRIText(canvas, this.mHRIText, this.mTextSize, baseImageWidth, spaceBasic);
        }

        return bitmap;
    }

    protected abstract LWPrintBarcode.Type getType();

    protected abstract boolean checkParameters(byte[] code,
                                               LWPrintBarcode.Width width,
                                               LWPrintBarcode.Ratio ratio,
                                               boolean showHRI,
                                               boolean withCheckDigit,
                                               int height,
                                               int resolution);

    protected abstract byte[] fillCheckDigit(byte[] code, boolean withCheckDigit);

    protected final int getTypeIndex(LWPrintBarcode.Type type)
    {
        // Returns the constant's position in declaration order.
        return Arrays.asList(LWPrintBarcode.Type.values()).indexOf(type);
    }

    protected final int getRatioIndex(LWPrintBarcode.Ratio ratio)
    {
        int ratioIndex = 0;
        // Small maps to 1, Large to 2, and anything else to 0.
        switch (ratio) {
        case Small:
            ratioIndex = 1;
            break;
        default:
            break;
        case Large:
            ratioIndex = 2;
            break;
        }
        return ratioIndex;
    }

    protected final int getWidthIndex(LWPrintBarcode.Width width)
    {
        int widthIndex = 1;
        switch (width) {
        case Small:
            widthIndex = 0;
            break;
        default:
            break;
        case Large:
            widthIndex = 2;
            break;
        }
        return widthIndex;
    }

    protected final void drawTextAtEqualSpaces(Canvas canvas,
                                               String text,
                                               float textSize,
                                               RectF rect)
    {
        // 矩形を白く塗る。
        Paint paint = new Paint();
        // The slot is blanked first so that the text is not drawn over bars.
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);

        // テキストを描画する。
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        int characterCount = text.length();
        // Each character gets an equal slot and is centred in it: a 120 px rectangle with 12
        // characters gives 10 px slots, the first centred at left + 5.
        float spaceWidth = rect.width() / characterCount;
        // The baseline is raised by the descent so that descenders end at the rectangle bottom.
        PointF pos = new PointF(rect.left, rect.bottom - textPaint.descent());
        for (int index = 0; index < characterCount; index++) {
            float x_center = pos.x + spaceWidth * index;
            canvas.drawText(text.substring(index, index + 1), x_center + spaceWidth / 2, pos.y,
                    textPaint);
        }
    }

    protected final float getTextSize()
    {
        return this.mTextSize;
    }

    protected final float getActualTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // Ascent is negative, so this gives the full line height of the text.
        float actualHeight = paint.descent() - paint.ascent();
        return actualHeight;
    }

    /**
     * Returns left margin of barcode.
     * @return left margin of barcode.
     */
    protected float getLeftMargin(float spaceBasic)
    {
        // 左マージン。
        final float leftMarginMinimum = spaceBasic * 10;

        // 最小値として
        final float leftMargin = Math.max(leftMarginMinimum,
                this.mResolution / 10);

        // The default margin is the larger of ten modules and a tenth of the resolution (integer
        // division); Small at 360 dpi gives max(40, 36) = 40.
        return leftMargin;
    }

    /**
     * Returns right margin of barcode.
     * @return right margin of barcode.
     */
    protected float getRightMargin(float spaceBasic)
    {
        // By default the margins are symmetric, so a subclass that overrides only getLeftMargin
        // changes both.
        return this.getLeftMargin(spaceBasic);
    }

    protected void drawHRIText(Canvas canvas, String text, float textSize, float baseImageWidth,
                               float spaceBasic) {
        // テキストのポジション
        float actualHeight = this.getActualTextHeight(textSize);
        // The text band is one line high and sits at the bottom, directly under the bar area.
        float margin = this.getLeftMargin(spaceBasic);
        RectF textRect = new RectF(
                margin,
                this.mHeight - actualHeight,
                margin + baseImageWidth,
                this.mHeight);
        this.drawTextAtEqualSpaces(canvas, text, textSize, textRect);
    }

    protected byte getCheckDigit(byte[] inputData, int type) {
        return this.nativeGetCheckDigit(inputData, type);
    }

    protected byte[] getBarcodeData(byte[] inputData, int type, int ratio, boolean bCheckDigit) {
        return this.nativeGetBarcodeData(inputData, type, ratio, bCheckDigit);
    }

    protected boolean checkCompositionOfCode(byte[] textData, String permissionList) {
        try {
            // Every decoded character must appear in permissionList; empty data passes.
            String s = new String(textData, "UTF-8");
            for (int pos = 0; pos < s.length(); pos++) {
                if (permissionList.indexOf(s.codePointAt(pos)) != -1) continue;
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    protected native byte nativeGetCheckDigit(byte[] inputData, int type);
    private native byte[] nativeGetBarcodeData(byte[] inputData,
                                               int type,
                                               int ratio,
                                               boolean bCheckDigit);

    static {
        // Runs once when the class is initialised and loads the library that implements the native
        // methods.
        System.loadLibrary("LWPrint");
    }
}
