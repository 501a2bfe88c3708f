/*
 * A frame that also draws a border around its own bounds and controls how its width is measured.
 * The constructor reads the tape-length-auto flag and marks a lone child as single content unless
 * it is a plain ObjectDataFrame. getBorderArea in ObjectDataQRCode reads that mark. drawContent
 * first draws the children through the parent class, then paints all four edges white, then
 * strokes only the chosen border sides in the chosen line style. Width comes from this object's
 * own content size unless auto length is on, and the last child is never stretched to the frame
 * edge.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Map;

public class ObjectDataSecondFrame extends ObjectDataFrame {
    private boolean mTapeLengthAuto = false;

    public ObjectDataSecondFrame(Map<String, Object> data, Map<String, Object> parameters, ObjectDataFactory factory){
        super(data, parameters, factory);

        Boolean tapeLengthAuto;
        // A missing key leaves mTapeLengthAuto false.
        if((tapeLengthAuto = (Boolean) data.get("LWTapeLengthAuto")) != null){
            mTapeLengthAuto = tapeLengthAuto;
        }

        if(mChildren.size() == 1){
            ObjectData object = mChildren.get(0);

            // This checks for the exact class, so subclasses of ObjectDataFrame, this class among
            // them, are still marked as single content; only a plain ObjectDataFrame is left
            // unmarked.
            if(!object.getClass().equals(ObjectDataFrame.class)){
                object.isSingleContent = true;
            }
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);

        BorderType borderType = getBorderType();

        // With no border, only the children and base drawing appear.
        if(borderType == BorderType.None)
            return;

        RectF bounds = getBounds();

        if(bounds.width() == 0 || bounds.height() == 0)
            return;

        float lineWidth = getBorderWidth(getLineThickness(), getTapeWidth());

        Paint paint = new Paint();
        // Dash lengths follow the height: at height 40, length is 200, giving 4 px dashes and 8 px
        // gaps.
        if(getLineStyle() == LineStyle.Dotted){
            float length = bounds.height() * 5;
            float on = length * 0.02f;
            float off = length * 0.04f;
            DashPathEffect effect = new DashPathEffect(new float[]{ on, off }, 0);
            paint.setPathEffect(effect);
        }
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Square caps extend each line by half the stroke width, so separately drawn sides meet
        // fully at the corners.
        paint.setStrokeCap(Paint.Cap.SQUARE);

        // The white pass has no dash effect, so the gaps of a dotted border and the unselected
        // sides show white instead of child content.
        Paint whitePaint = new Paint();

        /* Clear all four border lines in white before drawing the selected border */
        whitePaint.setStrokeWidth(lineWidth);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setStrokeCap(Paint.Cap.SQUARE);

        canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, whitePaint);//Left
        canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, whitePaint);//RIGHT
        canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, whitePaint);//Top
        canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, whitePaint);//bottom

        switch (borderType) {
            case Square:
                //Left
                canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);
                //RIGHT
                canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint);
                //Top
                canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
                //bottom
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paint);
                break;

            case Left:
                //Left
                canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);
                break;

            case Right:
                //RIGHT
                canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint);
                break;

            case Top:
                //Top
                canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
                break;

            case LeftRight:
                //Left
                canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);
                //RIGHT
                canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint);
                break;

            case Bottom:
                //bottom
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paint);
                break;

            case TopBottom:
                //Top
                canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
                //bottom
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paint);
                break;

            case Round:
                // The corner radius is a tenth of the height, e.g. 4 for a 40 px tall frame.
                float cornerRadius = bounds.height() * 0.1f;
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
                break;
        }
    }

    @Override
    protected SizeF determineContentSize(){
        SizeF contentSize = super.determineContentSize();
        SizeF wrapContentSize = getContentSize();

        // Example: children adding up to 300 wide inside an own content width of 200 give width
        // 200 normally and 300 with auto length. Height is always at least the own content height.
        if(!mTapeLengthAuto){
            contentSize.width = wrapContentSize.width;
        }
        contentSize.height = Math.max(contentSize.height, wrapContentSize.height);

        return contentSize;
    }

    @Override
    protected boolean adjustsBoundsOfLastChild(){
        return false;
    }
}
