/*
 * Draws a one-dimensional barcode whose text comes from the data provider. The constructor maps
 * the barcode attributes to enums, treating EAN13 and EAN8 as JAN13 and JAN8. drawContent renders
 * the bitmap through LWPrintBarcode.makeCode, and determineContentSize can widen the object to fit
 * the generated code. Enum names are passed to the LWPrintBarcode enums by valueOf, so the names
 * must match there, or valueOf throws IllegalArgumentException.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.util.Map;

public class ObjectDataBarcode extends ObjectData {
    private BarcodeType mBarcodeType = BarcodeType.JAN13;
    private BarcodeWidth mBarcodeWidth = BarcodeWidth.Standard;
    private BarcodeRatio mBarcodeRatio = BarcodeRatio.Medium;

    private boolean mShowText = false;
    private boolean mCheckDigit = false;
    private boolean mStretch = false;

    public ObjectDataBarcode(Map<String, Object> attributeList, Map<String, Object> parameterList) {
        super(attributeList, parameterList);

        String val = (String)attributeList.get(Consts.BarcodeType);
        mBarcodeType = Utils.getEnumValue(BarcodeType.class, val);
        if (mBarcodeType == null) {
            mBarcodeType = BarcodeType.JAN13;
        }
        else if(mBarcodeType == BarcodeType.EAN13) {
            mBarcodeType = BarcodeType.JAN13;
        }
        else if(mBarcodeType == BarcodeType.EAN8) {
            mBarcodeType = BarcodeType.JAN8;
        }

        val = (String)attributeList.get(Consts.BarcodeWidth);
        mBarcodeWidth = Utils.getEnumValue(BarcodeWidth.class, val);
        if (mBarcodeWidth == null) {
            mBarcodeWidth = BarcodeWidth.Standard;
        }

        val = (String)attributeList.get(Consts.BarcodeRatio);
        mBarcodeRatio = Utils.getEnumValue(BarcodeRatio.class, val);
        if (mBarcodeRatio == null) {
            mBarcodeRatio = BarcodeRatio.Medium;
        }

        Boolean bval = (Boolean)attributeList.get(Consts.BarcodeShowText);
        if (bval != null) {
            mShowText = bval;
        }

        bval = (Boolean)attributeList.get(Consts.BarcodeCheckDigit);
        if (bval != null) {
            mCheckDigit = bval;
        }

        bval = (Boolean)attributeList.get(Consts.BarcodeStretch);
        if (bval != null) {
            mStretch = bval;
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);

        // Saved so the clip below is undone by restore and does not affect later objects.
        canvas.save();

        RectF bounds = getBounds();
        RectF boundsRect = getContentBounds();
        canvas.clipRect(boundsRect);

        // Insets horizontally by 5% and vertically by 10% of the full bounds height. For a height
        // of 200, that is 10 dots per side and 20 dots top and bottom.
        boundsRect.inset(bounds.height() * 0.05F, bounds.height() * 0.1F);

        String data = getStringContent();
        if (data != null) {
            // Rounds the inset content height to the nearest whole dot for the generator.
            int height = (int) (boundsRect.height() + 0.5F);
            Bitmap bitmap = LWPrintBarcode.makeCode(data.getBytes(),
                                                    LWPrintBarcode.Type.valueOf(mBarcodeType.name()),
                                                    LWPrintBarcode.Width.valueOf(mBarcodeWidth.name()),
                                                    LWPrintBarcode.Ratio.valueOf(mBarcodeRatio.name()),
                                                    mShowText,
                                                    mCheckDigit,
                                                    height,
                                                    getResolution());
            if(bitmap != null) {
                int bWidth = bitmap.getWidth();
                int bHeight = bitmap.getHeight();

                Rect src = new Rect(0, 0, bWidth, bHeight);
                // Centres the bitmap in the full bounds, not the inset rectangle, at its native
                // size; the clip trims any overflow.
                float offsetX = bounds.left + (bounds.width() - bWidth) / 2.0F;
                float offsetY = bounds.top + (bounds.height() - bHeight) / 2.0F;

                RectF dst = new RectF(offsetX, offsetY, bWidth + offsetX, bHeight + offsetY);
                canvas.drawBitmap(bitmap, src, dst, new Paint());
            }
        }

        canvas.restore();
    }

    @Override
    protected SizeF determineContentSize() {
        SizeF size = getContentSize();
        if (mStretch) {
            String data = getStringContent();
            if (data != null) {
                // Generates at the full content height rather than the inset height used for
                // drawing.
                int height = (int) (size.height + 0.5F);
                Bitmap bitmap = LWPrintBarcode.makeCode(data.getBytes(),
                        LWPrintBarcode.Type.valueOf(mBarcodeType.name()),
                        LWPrintBarcode.Width.valueOf(mBarcodeWidth.name()),
                        LWPrintBarcode.Ratio.valueOf(mBarcodeRatio.name()),
                        mShowText,
                        mCheckDigit,
                        height,
                        getResolution());
                if(bitmap != null) {
                    size.width = bitmap.getWidth() * 1.1F;
                }
                else {
                    size.width = 0;
                }
            }
        }
        return size;
    }
}
