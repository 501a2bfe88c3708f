/*
 * Draws a Data Matrix symbol for the object's text inside its content bounds. The constructor
 * reads the shape and prefix options from the data map and falls back to Square and None.
 * drawContent lets the base class draw first. It then clips to the content rectangle and builds a
 * unit-scale symbol bitmap through LWPrintDataMatrix. It enlarges that bitmap to fill the content
 * height, centres it, and rotates it about its centre when the determined size carries a
 * quarter-turn angle.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintDataMatrix;
import com.epson.lwprint.sdk.LWPrintLogger;

import java.util.Map;

public class ObjectDataDataMatrix extends ObjectData {
    private DataMatrixShape mShape;
    private DataMatrixPrefix mPrefix;
    public ObjectDataDataMatrix(Map<String, Object> data, Map<String, Object> parameters){
        super(data, parameters);
        // When no enum value results from the string, the default below is used, so mShape and
        // mPrefix are never null once construction ends.
        mShape = Utils.getEnumValue(DataMatrixShape.class, (String) data.get("LWDataMatrixShape"));
        if(mShape == null)
            mShape = DataMatrixShape.Square;
        mPrefix = Utils.getEnumValue(DataMatrixPrefix.class, (String) data.get("LWDataMatrixPrefix"));
        if(mPrefix == null)
            mPrefix = DataMatrixPrefix.None;
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);

        // Saving here and restoring at the end undoes both the clip and any rotation, so later
        // objects drawn on the same canvas are unaffected.
        canvas.save();

        RectF contentRect = getContentBounds();

        canvas.clipRect(contentRect);

        String stringContent = getStringContent();
        if (stringContent != null) {
            // The enum names must match ShapeType and PrefixType constant names, or valueOf throws
            // IllegalArgumentException; the text is encoded with the platform default charset.
            Bitmap matrixBMP = LWPrintDataMatrix.makeCode(stringContent.getBytes(), LWPrintDataMatrix.ShapeType.valueOf(mShape.name()),
                    LWPrintDataMatrix.PrefixType.valueOf(mPrefix.name()), 1);
            if (matrixBMP != null) {
                float scale = 1;

                LWPrintLogger.d("<DataMatrix> Bitmap.width:" + matrixBMP.getWidth()
                        + " Bitmap.height:" + matrixBMP.getHeight());

                float printableAreaHeight = contentRect.height();

                // Scaling only ever enlarges: a 24 px tall symbol in a 120 px content area gets
                // scale 5 and becomes 120 px tall. A symbol already as tall as the truncated
                // content height keeps scale 1 and is not shrunk.
                if (matrixBMP.getHeight() < (int) printableAreaHeight) {
                    scale = printableAreaHeight / matrixBMP.getHeight();
                }

                LWPrintLogger.d("<DataMatrix> contentRect.top:" + contentRect.top
                        + " contentRect.bottom:" + contentRect.bottom
                        + " getBorderArea:" + getBorderArea(getTapeWidth()));
                LWPrintLogger.d("<DataMatrix> scale:" + scale
                        + " printableAreaHeight:" + printableAreaHeight);

                // Both sides use the same scale, so the aspect ratio is kept; filtering is off so
                // the enlarged modules keep hard edges.
                Bitmap destBMP = Bitmap.createScaledBitmap(matrixBMP, (int) (matrixBMP.getWidth() * scale), (int) (matrixBMP.getHeight() * scale), false);

                // The unscaled bitmap is freed here and must not be used after this line.
                matrixBMP.recycle();

                int w = destBMP.getWidth();
                int h = destBMP.getHeight();

                LWPrintLogger.d("<DataMatrix> scaledBitmap.width:" + w + " scaledBitmap.height:" + h);

                Rect srcRect = new Rect(0, 0, w, h);

                // Centres the symbol and truncates to whole pixels, e.g. left 10, width 200, w 120
                // gives x = 10 + 40 = 50.
                int x = (int) (contentRect.left + (contentRect.width() - w) / 2f);
                int y = (int) (contentRect.top + (contentRect.height() - h) / 2f);

                RectF destRect = new RectF(x, y, x + w, y + h);
                Paint paint = new Paint();

                LWPrintLogger.d("<DataMatrix> destRect.left:" + x + " destRect.top:" + y
                        + " destRect.width:" + (x + w) + " destRect.height:" + (y + h));

                SizeF pageSize = determineContentSize();

                // Only nonzero multiples of 90 (such as 90, 180 or -90) rotate the canvas; an
                // angle like 45 draws unrotated. The pivot is the symbol's centre, so it turns in
                // place.
                if(pageSize.degree != 0 && pageSize.degree % 90 == 0){
                    canvas.rotate(pageSize.degree, (destRect.right + destRect.left) / 2, (destRect.top + destRect.bottom) / 2);
                }

                canvas.drawBitmap(destBMP, srcRect, destRect, paint);
            }
        }

        canvas.restore();
    }

    @Override
    protected SizeF determineContentSize(){
        return getContentSize();
    }
}
