/*
 * Draws a QR code for the object's text, centred in its content bounds. The constructor reads the
 * error-correction quality, the text encoding and a size option, with defaults of Middle, UTF8 and
 * "LWQRCodeSizeStandard". drawContent maps the encoding to a Java charset name and checks that the
 * text survives encoding. It requests a square bitmap from LWPrintQRCode sized to the shorter side
 * of the content area, then centres it and rotates it by quarter turns when the determined size
 * asks for that. getBorderArea changes the border allowance for the Expand draw area, depending on
 * whether the parent marked this object as single content.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.epson.lwprint.sdk.LWPrintQRCode;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ObjectDataQRCode extends ObjectData {
    private QRCorrectQualityType mQualityType;
    private QREncodeType mEncodeType;
    private String mQRCodeSize;

    public ObjectDataQRCode(Map<String, Object> data, Map<String, Object> parameters) {
        super(data, parameters);
        mQualityType = Utils.getEnumValue(QRCorrectQualityType.class, (String) data.get("LWQRCorrectQualityType"));
        if(mQualityType == null)
            mQualityType = QRCorrectQualityType.Middle;
        mEncodeType = Utils.getEnumValue(QREncodeType.class, (String) data.get("LWQREncodeType"));
        if(mEncodeType == null)
            mEncodeType = QREncodeType.UTF8;
        mQRCodeSize = (String) data.get("LWQRCodeSize");
        if(mQRCodeSize == null)
            mQRCodeSize = "LWQRCodeSizeStandard";
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);

        canvas.save();

        RectF contentRect = getContentBounds();

        String charsetName = null;
        // Maps the encoding choice to the charset name used both for the round-trip check and for
        // the bytes handed to the encoder.
        switch (mEncodeType) {
            case UTF8:
                charsetName = "UTF-8";
                break;
            case ShiftJIS:
                charsetName = "Shift_JIS";
                break;
            case Windows1252:
                charsetName = "Windows-1252";
                break;
        }

        String stringContent = getStringContent();
        if (stringContent != null) {
            try {
                String proofString = null;
                // An unknown charset makes getBytes throw UnsupportedEncodingException; the catch
                // below prints it and nothing is drawn, but canvas.restore still runs because it
                // sits outside the try.
                byte[] array = stringContent.getBytes(charsetName);
                if (array != null) {
                    // getBytes substitutes characters the charset cannot map, e.g. Japanese text
                    // under Windows-1252, so the decoded copy differs and no code is drawn.
                    proofString = new String(array, charsetName);
                }

                // Only draw when the text survives a round trip through the chosen encoding
                if (TextUtils.equals(stringContent, proofString)) {
                    // The requested size is the shorter content side, e.g. 120 for a 300x120 area.
                    // The last flag is true unless the size option is "LWQRCodeSizeLarge".
                    // mQualityType's name must match a DataCorrectQuality constant, or valueOf
                    // throws an exception this method does not catch.
                    Bitmap qrBMP = LWPrintQRCode.makeCodePrivate(stringContent.getBytes(charsetName), (int) Math.min(contentRect.width(), contentRect.height()), LWPrintQRCode.DataCorrectQuality.valueOf(mQualityType.name()), true, !(mQRCodeSize.equals("LWQRCodeSizeLarge")));

                    if (qrBMP != null) {
                        int w = qrBMP.getWidth();
                        int h = qrBMP.getHeight();

                        Rect srcRect = new Rect(0, 0, w, h);


                        // Centres in floating point, e.g. a 120 px code in a 300x120 area starting
                        // at left 0 gets x = 90, y = 0.
                        float x = contentRect.left + (contentRect.width() - w) / 2f;
                        float y = contentRect.top + (contentRect.height() - h) / 2f;

                        RectF destRect = new RectF(x, y, x + w, y + h);
                        Paint paint = new Paint();

                        SizeF pageSize = determineContentSize();

                        // Only nonzero multiples of 90 rotate; the pivot is the code's centre, so
                        // it turns in place.
                        if(pageSize.degree != 0 && pageSize.degree % 90 == 0){
                            canvas.rotate(pageSize.degree, (destRect.right + destRect.left) / 2, (destRect.top + destRect.bottom) / 2);
                        }

                        canvas.drawBitmap(qrBMP, srcRect, destRect, paint);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        canvas.restore();
    }

    @Override
    protected SizeF determineContentSize(){
        return getContentSize();
    }

    @Override
    protected float getBorderArea(int tapeWidth) {
        float borderWidth = getBorderWidth(LineThickness.Bold, tapeWidth);

        if(drawAreaType == DrawAreaType.Expand){
            if(isSingleContent){
                if(1 == tapeWidth){
                    borderWidth = -(borderWidth / 2.5f);
                }else{
                    borderWidth = -(borderWidth / 2f);
                }
            }else
                borderWidth = borderWidth / 2f;
        }

        return borderWidth;
    }
}
