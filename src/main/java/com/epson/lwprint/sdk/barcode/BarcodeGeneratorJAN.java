/*
 * Builds JAN-13 or JAN-8 barcodes, chosen when the object is constructed. The input must be
 * exactly 12 or 7 digits. A check digit computed by the native library is always appended,
 * whatever the flag says. The quiet zones are narrower than the default. The digits are laid out
 * in groups between the guard bars, and for JAN-13 the leading digit sits in the left margin.
 */
package com.epson.lwprint.sdk.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.util.Arrays;

public class BarcodeGeneratorJAN extends BarcodeGenerator
{
    public enum JANType
    {
        JAN8,
        JAN13
    }

    LWPrintBarcode.Type mType;

    public BarcodeGeneratorJAN(JANType janType)
    {
        // Any value other than JAN13, null included, selects JAN8.
        if (janType == JANType.JAN13) {
            this.mType = LWPrintBarcode.Type.JAN13;
        } else {
            this.mType = LWPrintBarcode.Type.JAN8;
        }
    }

    @Override
    protected boolean checkParameters(byte[] inputData,
                                      LWPrintBarcode.Width width,
                                      LWPrintBarcode.Ratio ratio,
                                      boolean bHRI,
                                      boolean bCheckDigit,
                                      int height,
                                      int resolution) {
        boolean res;
        res = (this.mType == LWPrintBarcode.Type.JAN13) ? inputData.length == 12 : inputData.length == 7;
        return res ? this.checkCompositionOfCode(inputData, "1234567890") : res;
    }

    @Override
    protected LWPrintBarcode.Type getType()
    {
        return this.mType;
    }

    @Override
    protected byte[] fillCheckDigit(byte[] inputData, boolean bCheckDigit) {
        byte checkDigit;
        if (this.mType == LWPrintBarcode.Type.JAN13) {
            // The copy gains one slot, which holds a space placeholder during the native call and
            // is then overwritten with the returned digit; bCheckDigit is not consulted.
            inputData = Arrays.copyOf(inputData, 13);
            inputData[12] = 0x20;
            checkDigit = this.getCheckDigit(inputData, this.getTypeIndex(this.mType));
            inputData[12] = checkDigit;
        } else {
            inputData = Arrays.copyOf(inputData, 8);
            inputData[7] = 0x20;
            checkDigit = this.getCheckDigit(inputData, this.getTypeIndex(this.mType));
            inputData[7] = checkDigit;
        }
        return inputData;
    }

    @Override
    protected float getLeftMargin(float spaceBasic) {
        // The margins are 44 bits (11 modules) for JAN13 and 28 bits (7 modules) for JAN8. The
        // right margin uses the same value.
        spaceBasic = (this.mType == LWPrintBarcode.Type.JAN13) ? spaceBasic * 11 : spaceBasic * 7;
        return spaceBasic;
    }

    @Override
    protected void drawHRIText(Canvas canvas, String text, float textSize, float baseImageWidth, float spaceBasic) {
        // スペースと幅
        float w0 = this.getLeftMargin(spaceBasic);
        float actualHeight = this.getActualTextHeight(textSize);
        float halfActualHeight = actualHeight / 2;
        // This white band is only half a text line high and covers the whole bar area, so guard
        // bars left between the digit groups end lower than the other bars.
        float height = this.mHeight - halfActualHeight;

        // テキストのポジションを構成
        float st = w0;
        RectF textRect = new RectF(st, height, st + baseImageWidth, this.mHeight);
        Paint paint = new Paint();

        // 白地で塗り潰し
        paint.setColor(Color.WHITE);
        canvas.drawRect(textRect, paint);

        // テキストを描画
        float margin = w0 - textSize;
        actualHeight = this.getActualTextHeight(textSize);
        height = this.mHeight - actualHeight;
        RectF textRect2 = new RectF(margin, height, margin + textSize, this.mHeight);
        if (this.mType == LWPrintBarcode.Type.JAN13) {
            String worktext = text.substring(0, 1);
            this.drawTextAtEqualSpaces(canvas, worktext, textSize, textRect2);
            text = text.substring(1);
        }
        // After the leading digit is removed, JAN-13 has 12 digits split 6/6 and JAN-8 has 8 split
        // 4/4.
        int halfLength = text.length() / 2;
        // The width is 3 for the separation, since JAN's guard bar is 3.
        height = halfLength * 7 * spaceBasic;
        margin = w0 + spaceBasic * 3;
        textRect2 = new RectF(margin, textRect2.top, margin + height, this.mHeight);
        this.drawTextAtEqualSpaces(canvas, text.substring(0, halfLength), textSize, textRect2);

        // The width is 5 for separation, since JAN's guard bar is 5.
        spaceBasic *= 5;
        // The second group starts five modules after the first group's right edge.
        margin = textRect2.right + spaceBasic;
        textRect2 = new RectF(margin, textRect2.top, margin + height, this.mHeight);
        this.drawTextAtEqualSpaces(canvas, text.substring(halfLength), textSize, textRect2);
    }
}
