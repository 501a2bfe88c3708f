/*
 * Draws a text element. The text is split into lines and given a paint whose size comes from a
 * point value or from a share of the content height. The line break mode then fits the text to the
 * content width, and it is drawn as a vertically centred block with one baseline per line,
 * optionally rotated about the area's centre. determineContentSize and drawContent both build
 * their paint with makePaint and measure lines with measure.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.Map;

/**
 * Text element. The text size is a point value or a share of the content height (Large all of
 * it, Medium 3/4, Small 1/2), split by lines. Without a width the element is as long as its
 * text; with one, Clip cuts the text, Stretch and Reduction fit it to the width, and Paragraph
 * keeps its lines.
 */
public class ObjectDataString extends ObjectData {
    private FontSize mFontSize;
    private float mFontPoint;
    private Typeface mTypeface;
    private TextAlignment mAlignment;
    private LineBreakMode mLineBreakMode;

    public ObjectDataString(Map<String, Object> data, Map<String, Object> parameters) {
        super(data, parameters);
        // Missing or unknown settings default to Large, 12 points, Left and Stretch. The bold and
        // italic flags are added as a style on the chosen family.
        mFontSize = Utils.getEnumValue(FontSize.class, (String) data.get(Consts.FontSize));
        if (mFontSize == null)
            mFontSize = FontSize.Large;
        Float point = (Float) data.get(Consts.FontPointValue);
        mFontPoint = point != null ? point : 12;
        TypeFace typeFace = Utils.getEnumValue(TypeFace.class, (String) data.get(Consts.TypeFace));
        Typeface base = Typeface.DEFAULT;
        if (typeFace == TypeFace.DEFAULTBOLD)
            base = Typeface.DEFAULT_BOLD;
        else if (typeFace == TypeFace.MONOSPACE)
            base = Typeface.MONOSPACE;
        else if (typeFace == TypeFace.SANSSERIF)
            base = Typeface.SANS_SERIF;
        else if (typeFace == TypeFace.SERIF)
            base = Typeface.SERIF;
        int style = (Boolean.TRUE.equals(data.get(Consts.FontBold)) ? Typeface.BOLD : 0)
                | (Boolean.TRUE.equals(data.get(Consts.FontItalic)) ? Typeface.ITALIC : 0);
        mTypeface = Typeface.create(base, style);
        mAlignment = Utils.getEnumValue(TextAlignment.class, (String) data.get(Consts.TextAlignment));
        if (mAlignment == null)
            mAlignment = TextAlignment.Left;
        mLineBreakMode = Utils.getEnumValue(LineBreakMode.class, (String) data.get(Consts.LineBreakMode));
        if (mLineBreakMode == null)
            mLineBreakMode = LineBreakMode.Stretch;
    }

    private String[] getLines() {
        String text = getStringContent();
        // Text that is null or empty gives no lines, and split drops trailing empty strings, so
        // "a\n" is one line.
        return text == null || text.isEmpty() ? new String[0] : text.split("\n");
    }

    private Paint makePaint(float areaHeight, int lineCount) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(mTypeface);
        float size;
        if (mFontSize == FontSize.Point) {
            // A point size is scaled by resolution over 72, so 12 points at a resolution of 360
            // give 60.
            size = mFontPoint * getResolution() / 72F;
        } else {
            float share = mFontSize == FontSize.Large ? 1F : mFontSize == FontSize.Medium ? 0.75F : 0.5F;
            // The share of the height is divided among the lines: a height of 90 at Medium with 3
            // lines gives 90 × 0.75 / 3 = 22.5. A size below 1 is raised to 1.
            size = areaHeight * share / Math.max(1, lineCount);
        }
        paint.setTextSize(Math.max(1, size));
        return paint;
    }

    private float measure(Paint paint, String[] lines) {
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        return width;
    }

    @Override
    protected SizeF determineContentSize() {
        SizeF size = getContentSize();
        String[] lines = getLines();
        if (size.width <= 0 && lines.length > 0) {
            float border = Math.max(getBorderArea(getTapeWidth()), 0);
            Paint paint = makePaint(size.height - 2 * border, lines.length);
            // The width is the widest line, plus the border on each side, plus 20% of the text
            // size; a negative border counts as 0.
            size.width = measure(paint, lines) + 2 * border + paint.getTextSize() * 0.2F;
        }
        return size;
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        String[] lines = getLines();
        if (lines.length == 0)
            return;

        canvas.save();
        RectF area = getContentBounds();
        canvas.clipRect(area);
        int degree = getDeterminedContentSize().degree;
        if (degree != 0) {
            // The rotation comes after clipping, so the clip stays the unrotated content area.
            canvas.rotate(degree, area.centerX(), area.centerY());
        }
        Paint paint = makePaint(area.height(), lines.length);
        float width = measure(paint, lines);
        // Only text wider than the area is fitted. Stretch narrows the glyphs, so 300 fitted into
        // 200 gives a scale of 0.667. Reduction shrinks the text size by the same ratio. Clip and
        // Paragraph leave the text for the clip to cut.
        if (width > area.width() && width > 0) {
            if (mLineBreakMode == LineBreakMode.Stretch) {
                paint.setTextScaleX(area.width() / width);
            } else if (mLineBreakMode == LineBreakMode.Reduction) {
                paint.setTextSize(paint.getTextSize() * area.width() / width);
            }
        }
        // The metrics are read after fitting, so the line height follows a reduced size. ascent is
        // negative, so subtracting it moves y from the block's top down to the first baseline.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float y = area.centerY() - lineHeight * lines.length / 2F - metrics.ascent;
        for (String line : lines) {
            float lineWidth = paint.measureText(line);
            float x = area.left;
            if (mAlignment == TextAlignment.Center)
                x = area.centerX() - lineWidth / 2F;
            else if (mAlignment == TextAlignment.Right)
                x = area.right - lineWidth;
            canvas.drawText(line, x, y, paint);
            y += lineHeight;
        }
        canvas.restore();
    }
}
