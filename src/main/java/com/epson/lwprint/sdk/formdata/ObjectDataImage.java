/*
 * Draws an image element: the provider's bitmap is scaled to fit the content area without changing
 * its aspect ratio, binarized at that size, aligned horizontally, centred vertically and clipped
 * to the area. When the form gives no width, determineContentSize derives one from the content
 * height and the bitmap's aspect ratio.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBitmapBinarizer;

import java.util.Map;

/**
 * Image element: the provider's bitmap, fitted into the content area with its aspect ratio, and
 * made black and white by LWPrintBitmapBinarizer in the form's binarization mode.
 */
public class ObjectDataImage extends ObjectData {
    private BinarizationMode mMode;
    private int mThreshold;
    private ImageAlignment mAlignment;

    public ObjectDataImage(Map<String, Object> data, Map<String, Object> parameters) {
        super(data, parameters);
        // Missing or unknown settings fall back to Threshold mode, a threshold of 128 and Center
        // alignment.
        mMode = Utils.getEnumValue(BinarizationMode.class, (String) data.get(Consts.BinarizationMode));
        if (mMode == null)
            mMode = BinarizationMode.Threshold;
        Float threshold = (Float) data.get(Consts.BinarizationThreshold);
        mThreshold = threshold != null ? threshold.intValue() : 128;
        mAlignment = Utils.getEnumValue(ImageAlignment.class, (String) data.get(Consts.ImageAlignment));
        if (mAlignment == null)
            mAlignment = ImageAlignment.Center;
    }

    @Override
    protected SizeF determineContentSize() {
        SizeF size = getContentSize();
        Bitmap bitmap = getBitmapContent();
        if (size.width <= 0 && bitmap != null && bitmap.getHeight() > 0) {
            // The width follows the height at the bitmap's aspect ratio, so a height of 100 with a
            // 300 by 150 bitmap gives a width of 200.
            size.width = size.height * bitmap.getWidth() / bitmap.getHeight();
        }
        return size;
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        Bitmap bitmap = getBitmapContent();
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
            return;
        RectF area = getContentBounds();
        // The smaller scale keeps the whole bitmap inside the area: a 200 by 50 area and a 400 by
        // 200 bitmap give scales of 0.5 and 0.25, so 0.25 is used and the result is 100 by 50.
        float scale = Math.min(area.width() / bitmap.getWidth(), area.height() / bitmap.getHeight());
        int width = (int) (bitmap.getWidth() * scale);
        int height = (int) (bitmap.getHeight() * scale);
        Bitmap binary;
        // Binarizing happens at the target size, so the result is drawn at its natural size below;
        // Threshold mode passes 0 as its last argument.
        if (mMode == BinarizationMode.Dither)
            binary = LWPrintBitmapBinarizer.convertByDither(bitmap, width, height, mThreshold);
        else if (mMode == BinarizationMode.Halftone)
            binary = LWPrintBitmapBinarizer.convertByScreen(bitmap, width, height, mThreshold);
        else
            binary = LWPrintBitmapBinarizer.convertByThreshold(bitmap, width, height, mThreshold, 0);
        if (binary == null)
            return;
        float x = area.left;
        if (mAlignment == ImageAlignment.Center)
            x = area.centerX() - width / 2F;
        else if (mAlignment == ImageAlignment.Right)
            x = area.right - width;
        canvas.save();
        canvas.clipRect(area);
        // Whole-dot offsets, so the black and white dots are not resampled into grey.
        canvas.drawBitmap(binary, Math.round(x), Math.round(area.centerY() - height / 2F), new Paint());
        canvas.restore();
    }
}
