/*
 * Base class for a printable label object. The constructor reads an attribute map (per-object
 * layout settings) and a parameter map (device settings such as resolution, tape width and model
 * number) into border, frame and size state, turning content sizes into device dots. A layout
 * caller then calls setBounds, setDataProvider and setPage; setPage caches the subclass's
 * determineContentSize result for the current page. drawContent strokes the border on the bounds,
 * and subclasses draw inside getContentBounds, which moves each edge in or out by a bold border
 * width or half of one, depending on drawAreaType and isSingleContent. Text and bitmap content
 * come from the data provider, keyed by content ID and current page.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintDataProvider;
import com.epson.lwprint.sdk.LWPrintProductInformation;

import java.util.Map;

public abstract class ObjectData {

    private String mContentID;
    private RectF mBounds;

    /**
     * Width and height in device dots once the constructor finishes, plus the rotation in degrees;
     * getContentSize hands out copies.
     */
    protected SizeF mContentSize;
    protected int mTapeWidth;
    private int mCurrentPage;

    private int mModelNumber;
    private boolean mShowFrame = true;
    private FrameSizeMode mFrameSizeMode;
    private BorderType mBorderType;
    private LineStyle mLineStyle;
    protected LineThickness mLineThickness;
    private int mResolution;
    /**
     * Stays 0 unless the parameter map supplies ObjectParameterMaxX.
     */
    private float mMaxX;

    private Content mContent;
    private LWPrintDataProvider mDataProvider;
    /**
     * Null until the first setPage call, so getDeterminedContentSize must not run before it.
     */
    private SizeF mDeterminedSize;

    protected boolean isSingleContent;  // is single content frame
    /**
     * Expand when the border type is None and Normal otherwise; getBorderArea uses it to choose
     * how far content bounds move from the frame edges.
     */
    protected DrawAreaType drawAreaType;

    /**
     * Keys into the attribute and parameter maps. The constructor reads the ObjectParameter keys
     * from the parameter map, except ObjectParameterShowFrame, which it reads from the attribute
     * map.
     */
    public final class Consts {
        // ************* Base Info ************
        public static final String ContentType = "LWContentType";
        public static final String Frames = "LWFrames";
        public static final String ContentID = "LWContentID";
        public static final String Margins = "LWMargins";
        public static final String MarginsValue = "LWMarginsValue";
        public static final String MarginsStandard = "LWMarginsStandard";

        // ************* Layout ************
        public static final String FrameSizeMode = "LWFrameSizeMode";
        public static final String LayoutDirection = "LWLayoutDirection";
        public static final String LengthMM = "LWLengthMM";
        public static final String LengthInch = "LWLengthInch";
        public static final String TapeLengthAuto = "LWTapeLengthAuto";
        public static final String BorderType = "LWBorderType";
        public static final String LineStyle = "LWLineStyle";
        public static final String LineThickness = "LWLineThickness";
        public static final String ContentWidth = "LWContentWidth";
        public static final String ContentHeight = "LWContentHeight";
        public static final String ContentRotate = "LWContentRotate";
        public static final String ContentRotateDegreeValue = "LWContentRotateDegreeValue"; // degree value

        // ************* Text Base ************
        public static final String Font = "LWFont";
        public static final String FontSize = "LWFontSize";
        public static final String FontPointValue = "LWFontPointValue";
        public static final String TypeFace = "LWTypeFace";
        public static final String FontBold = "LWFontBold";
        public static final String FontItalic = "LWFontItalic";
        public static final String TextAlignment = "LWTextAlignment";
        public static final String LineBreakMode = "LWLineBreakMode";

        // ************* Image Base ************
        public static final String BinarizationMode = "LWBinarizationMode";   // [Image Attr] < Dither | Threshold | Halftone >
        public static final String BinarizationThreshold = "LWBinarizationThreshold";

        // ************* Barcode Base ************
        public static final String BarcodeType = "LWBarcodeType";
        public static final String BarcodeWidth = "LWBarcodeWidth";
        public static final String BarcodeRatio = "LWBarcodeRatio";
        public static final String BarcodeShowText = "LWBarcodeShowText";
        public static final String BarcodeCheckDigit = "LWBarcodeCheckDigit";
        public static final String BarcodeStretch = "LWBarcodeStretch";

        // ************* String Contents Base ************
        public static final String ImageAlignment = "LWImageAlignment";

        // ************* QR Code Base ************
        public static final String QRCodeSize = "LWQRCodeSize";
        public static final String QRCodeSizeLarge = "LWQRCodeSizeLarge";
        public static final String QRCodeSizeStandard = "LWQRCodeSizeStandard";
        public static final String QREncodeType = "LWQREncodeType";
        public static final String QRCorrectQualityType = "LWQRCorrectQualityType";

        // ************* Data Matrix Base ************
        public static final String DataMatrixShape = "LWDataMatrixShape";
        public static final String DataMatrixPrefix = "LWDataMatrixPrefix";
        public static final String ObjectParameterResolution = "ObjectParameterResolution";     // [ObjectParameter] dpi
        public static final String ObjectParameterTapeWidth = "ObjectParameterTapeWidth";       // [ObjectParameter] tape width
        public static final String ObjectParameterSizeMode = "ObjectParameterSizeMode";         // [ObjectParameter] frame size mode
        public static final String ObjectParameterShowFrame = "ObjectParameterShowFrame";       // [ObjectParameter] show border
        public static final String ObjectParameterBaseWidth = "ObjectParameterBaseWidth";       // [ObjectParameter] default frame width
        public static final String ObjectParameterBaseHeight = "ObjectParameterBaseHeight";     // [ObjectParameter] default frame height
        public static final String ObjectParameterModelNumber = "ObjectParameterModelNumber";   // [ObjectParameter] printer model
        public static final String ObjectParameterTapeLengthAuto = "ObjectParameterTapeLengthAuto";
        public static final String ObjectParameterMaxX = "ObjectParameterMaxX";

        private Consts() {}
    }

    public enum ContentType {
        Base,
        Frame,
        String,
        VerticalString,
        Image,
        QRCode,
        Barcode,
        DataMatrix
    }

    // *************** Layout *****************
    public enum Margins { Standard, Minimum, Large, NumberMM, NumberInch }
    public enum LayoutDirection { Horizontal, Vertical }
    public enum DrawAreaType {
        Normal,
        Expand
    }
    // **************** Layout ****************

    // *************** Frame ****************
    public enum BorderType { None, Square, Round, LeftRight, TopBottom, Top, Bottom, Left, Right }
    public enum LineStyle { Solid, Dotted }
    public enum LineThickness { Bold, Standard, Thin }
    /**
     * Rotation choice; RotateDegree takes its angle from the ContentRotateDegreeValue attribute.
     */
    public enum Content { Rotate0, Rotate90, Rotate180, Rotate270, RotateDegree }
    public enum FrameSizeMode { MM, Inch, Percent }
    // *************** Frame ****************

    // *************** Text ****************
    public enum FontSize { Large, Medium, Small, Point }
    public enum TypeFace { DEFAULT, DEFAULTBOLD, MONOSPACE, SANSSERIF, SERIF }
    public enum TextAlignment { Left, Center, Right }
    public enum LineBreakMode { Clip, Stretch, Reduction, Paragraph }
    // *************** Text ****************

    // ************** Image ******************
    public enum ImageAlignment { Left,  Center, Right }
    public enum BinarizationMode {
        Threshold,
        Dither,
        Halftone
    }
    // ************** Image ******************

    // **************** Barcode ****************
    public enum BarcodeType { JAN13, JAN8, EAN13, EAN8, NW7, ITF, UPCA, UPCE, CODE39, CODE128 }
    public enum BarcodeWidth { Small, Standard, Large }
    public enum BarcodeRatio { Small, Medium, Large }
    // **************** Barcode ****************

    // **************** QR Code ****************
    public enum QREncodeType { ShiftJIS, Windows1252, UTF8 }
    public enum QRCorrectQualityType { Low, Middle, Quality, High }
    // **************** QR Code ****************

    // **************** Data Matrix ****************
    public enum DataMatrixShape { Square, Rectangle }
    public enum DataMatrixPrefix { None, FNC1, ReaderProgramming, Macro05, Macro06 }
    // **************** Data Matrix ****************

    public ObjectData(Map<String, Object> attributeList, Map<String, Object> parameterList) {
        // These three parameters are unboxed from Integer, so each must be present; a missing one
        // throws NullPointerException.
        mResolution = (Integer)parameterList.get(Consts.ObjectParameterResolution);
        mTapeWidth = (Integer)parameterList.get(Consts.ObjectParameterTapeWidth);
        mModelNumber = (Integer)parameterList.get(Consts.ObjectParameterModelNumber);

        // Defaults to true from the field initializer when the attribute is absent.
        Boolean show = (Boolean)attributeList.get(Consts.ObjectParameterShowFrame);
        if (show != null) {
            mShowFrame = show;
        }
        Float maxX = (Float)parameterList.get(Consts.ObjectParameterMaxX);
        if (maxX != null) {
            mMaxX = maxX;
        }
        mContentID = (String)attributeList.get(Consts.ContentID);
        // A size mode in the parameter map overrides the FrameSizeMode attribute, and MM is the
        // last fallback. It must be settled before the size conversion below, which depends on it.
        FrameSizeMode mode = (FrameSizeMode)parameterList.get(Consts.ObjectParameterSizeMode);
        if (mode != null) {
            mFrameSizeMode = mode;
        }
        else {
            String val = (String)attributeList.get(Consts.FrameSizeMode);
            mFrameSizeMode = Utils.getEnumValue(FrameSizeMode.class, val);
            if (mFrameSizeMode == null) {
                mFrameSizeMode = FrameSizeMode.MM;
            }
        }
        String val = (String)attributeList.get(Consts.BorderType);
        mBorderType = Utils.getEnumValue(BorderType.class, val);
        if (mBorderType == null) {
            mBorderType = BorderType.None;
        }
        // Without a border, the content may use the space the frame would occupy, so the draw area
        // becomes Expand.
        if (mBorderType == BorderType.None) {
            drawAreaType = DrawAreaType.Expand;
        }
        else {
            drawAreaType = DrawAreaType.Normal;
        }
        isSingleContent = false;
        val = (String)attributeList.get(Consts.LineStyle);
        mLineStyle = Utils.getEnumValue(LineStyle.class, val);
        if (mLineStyle == null) {
            mLineStyle = LineStyle.Solid;
        }
        val = (String)attributeList.get(Consts.LineThickness);
        mLineThickness = Utils.getEnumValue(LineThickness.class, val);
        if (mLineThickness == null) {
            mLineThickness = LineThickness.Standard;
        }

        mContentSize = new SizeF();

        // A missing width takes the base width unchanged, while a given width goes through
        // calcDeviceUnit. For example, 10 in MM mode at 360 dpi gives about 141.7 dots.
        Float width = (Float)attributeList.get(Consts.ContentWidth);
        Float baseWidth = (Float)parameterList.get(Consts.ObjectParameterBaseWidth);
        if (baseWidth == null) {
            baseWidth = (float)0;
        }
        if (width == null) {
            mContentSize.width= baseWidth;
        }
        else {
            mContentSize.width = calcDeviceUnit(width, baseWidth);
        }

        Float height = (Float)attributeList.get(Consts.ContentHeight);
        Float baseHeight = (Float)parameterList.get(Consts.ObjectParameterBaseHeight);
        if (baseHeight == null) {
            baseHeight = (float)0;
        }
        if (height == null) {
            mContentSize.height = baseHeight;
        }
        else {
            mContentSize.height = calcDeviceUnit(height, baseHeight);
        }

        String roval = (String)attributeList.get(Consts.ContentRotate);
        // The degree value is only used when the rotate attribute is RotateDegree.
        Float degval = (Float)attributeList.get(Consts.ContentRotateDegreeValue);
        int degree = 0;
        if (degval != null) {
            // intValue truncates, so 45.9 becomes 45.
            degree = degval.intValue();
        }
        mContent = Utils.getEnumValue(Content.class, roval);
        if (mContent == null) {
            mContent = Content.Rotate0;
        }
        switch (mContent) {
            case Rotate0:
                mContentSize.degree = 0;
                break;
            case Rotate90:
                mContentSize.degree = 90;
                break;
            case Rotate180:
                mContentSize.degree = 180;
                break;
            case Rotate270:
                mContentSize.degree = 270;
                break;
            case RotateDegree:
                // Only 0 to 359 is accepted; 400 or -10 gives 0.
                if (degree < 0 || degree >= 360) {
                    mContentSize.degree = 0;
                } else {
                    mContentSize.degree = degree;
                }
                break;
            default:
                mContentSize.degree = 0;
                break;
        }
    }

    /**
     * Round and None borders draw nothing here, and neither does a hidden frame or a bounds
     * rectangle with zero width or height. setBounds must have been called first, because mBounds
     * is read directly.
     */
    public void drawContent(Canvas canvas) {
        if (mShowFrame) {
            if (mBorderType != BorderType.None && mBorderType != BorderType.Round) {
                RectF rect = mBounds;
                if (rect.width() == 0 || rect.height() == 0) {
                    return;
                }
                // Each stroke is centred on a bounds edge, so half the line width falls outside
                // the bounds.
                float width = getBorderWidth(mLineThickness, mTapeWidth);

                Paint paint = new Paint();
                paint.setStrokeWidth(width);
                paint.setStyle(Paint.Style.STROKE);
                // Square caps extend each line by half the stroke width, so lines meeting at a
                // corner of the Square type close the corner.
                paint.setStrokeCap(Paint.Cap.SQUARE);

                Paint erasePaint = new Paint();
                erasePaint.setStrokeWidth(width);
                erasePaint.setColor(0xffffffff);
                erasePaint.setStyle(Paint.Style.FILL);
                erasePaint.setStrokeCap(Paint.Cap.SQUARE);

                switch (mBorderType) {
                    case Square:
                        canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
                        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
                        canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
                        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
                        break;
                    case TopBottom:
                        canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
                        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
                        break;
                    case LeftRight:
                        canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
                        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
                        break;
                    case Top:
                        canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
                        break;
                    case Bottom:
                        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
                        break;
                    case Left:
                        canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
                        break;
                    case Right:
                        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
                        break;
                    default: break;
                }
            }
        }
    }

    protected void setBounds(RectF bounds) {
        // Copied so later changes to the caller's rectangle do not move this object.
        mBounds = new RectF(bounds);
    }

    /**
     * Sets the page before recomputing the size, because subclasses read content for getPage().
     * The data provider should therefore be set before this call.
     */
    public void setPage(int page) {
        mCurrentPage = page;
        mDeterminedSize = determineContentSize();
    }

    public final void setDataProvider(LWPrintDataProvider dataProvider) {
        mDataProvider = dataProvider;
    }

    protected final String getContentID() {
        return mContentID;
    }

    /**
     * Returns a copy, so callers may inset or offset it freely.
     */
    protected final RectF getBounds() {
        return new RectF(mBounds);
    }

    protected final FrameSizeMode getFrameSizeMode() {
        return mFrameSizeMode;
    }

    protected final BorderType getBorderType() {
        return mBorderType;
    }

    protected final LineStyle getLineStyle() {
        return mLineStyle;
    }

    protected final LineThickness getLineThickness() {
        return mLineThickness;
    }

    protected final Content getContentRotate() {
        return mContent;
    }

    protected final int getTapeWidth() {
        return mTapeWidth;
    }

    protected final int getResolution() {
        return mResolution;
    }

    protected final SizeF getContentSize() {
        return new SizeF(mContentSize);
    }

    protected final SizeF getDeterminedContentSize() { return new SizeF(mDeterminedSize); }

    protected final boolean shouldShowFrame() { return mShowFrame; }

    protected float getMaxX() {
        return mMaxX;
    }

    protected final int getModelNumber() {
        return mModelNumber;
    }

    /**
     * Null when no provider is set; otherwise fetched for this object's content ID and the current
     * page.
     */
    protected final String getStringContent() {
        return mDataProvider != null ? mDataProvider.getStringContentData(getContentID(), getPage()) : null;
    }

    protected final Bitmap getBitmapContent() { return mDataProvider != null ? mDataProvider.getBitmapContentData(getContentID(), getPage()) : null; }

    protected final int getPage() {
        return mCurrentPage;
    }

    /**
     * Converts a size attribute to device dots. MM divides by 25.4 and multiplies by dpi, and Inch
     * multiplies by dpi. Percent scales the base: 50 with base 200 gives 100, 0 gives the full
     * base 200, and a zero base always gives 0.
     */
    private final float calcDeviceUnit(float valueMM, float baseValue) {
        float value = valueMM;
        if (mFrameSizeMode == FrameSizeMode.MM) {
            value = (value / 25.4F) * mResolution;
        }
        else if (mFrameSizeMode == FrameSizeMode.Inch) {
            value = value * mResolution;
        }
        else if (mFrameSizeMode == FrameSizeMode.Percent) {
            if (baseValue == 0) {
                value = 0;
            }
            else if (value == 0) {
                value = baseValue;
            }
            else {
                value = value * (baseValue / 100.0F);
            }
        }
        return value;
    }

    /**
     * Starts from one thirty-eighth of the printable size reported for the tape, resolution and
     * model, with a floor of 2 before the thickness factor. For example, width 2.0 becomes 3 for
     * Bold (2.83 rounded), 2 for Standard and 1 for Thin (1.41 rounded), so Thin can go below the
     * floor.
     */
    protected final float getBorderWidth(LineThickness lt, int tape) {
        float width;

        float printableSize = LWPrintProductInformation.getPrintableSize(tape, mResolution, mModelNumber);
        width = printableSize / 38.0F;
        width = Math.max(width, 2);

        switch (lt) {
            case Bold:
                width = Math.round(width * 1.41421356237F); //root 2
                break;
            case Standard:
                width = Math.round(width);
                break;
            case Thin:
                width = Math.round(width / 1.41421356237F);
                break;
            default:
                break;
        }

        return width;
    }

    /**
     * Always based on the Bold width, whatever thickness is drawn. With Bold width 3: Normal gives
     * 3, Expand gives 1.5 for a multi-content object, and -1.5 for a single-content one, which
     * makes getContentBounds grow outward.
     */
    protected float getBorderArea(int tapeWidth) {
        float ret = getBorderWidth(LineThickness.Bold, tapeWidth);
        if (drawAreaType == DrawAreaType.Expand) {
            if (isSingleContent) {
                ret = -(ret / 2);
            }
            else {
                ret = ret / 2;
            }
        }
        return ret;
    }

    /**
     * Only an Expand object changes, and it adopts the parent's type when that differs. A Normal
     * object is never altered.
     */
    protected void setParentDrawAreaType(DrawAreaType parentType) {
        if (parentType != drawAreaType && drawAreaType != DrawAreaType.Normal) {
            drawAreaType = parentType;
        }
    }

    protected final float getMaxTapeLength() {
        // 1000 mm expressed in dots (39.37 inches times dpi); about 14173 at 360 dpi.
        return getResolution() * 39.37008F;
    }
    protected final float getMinTapeLength() {
        // 10 mm expressed in dots; about 141.7 at 360 dpi.
        return  getResolution() * 0.39370078F;
    }

    /**
     * Insets each side by the border area but never by more than the rectangle's full width or
     * height. A negative border area enlarges the rectangle instead.
     */
    protected RectF getContentBounds() {
        RectF bounds = getBounds();
        float borderArea = getBorderArea(getTapeWidth());
        bounds.inset(Math.min(borderArea, bounds.width()), Math.min(borderArea, bounds.height()));
        return bounds;
    }

    // content size in device pixels for the current page
    protected abstract SizeF determineContentSize();

    /**
     * Inner class, so it can only be created through an ObjectData instance; the copy constructor
     * gives callers independent snapshots.
     */
    protected class SizeF {
        public float width;
        public float height;
        public int degree;

        public SizeF() {
            width = 0;
            height = 0;
            degree = 0;
        }

        public SizeF(SizeF src) {
            width = src.width;
            height = src.height;
            degree = src.degree;
        }
    }
}
