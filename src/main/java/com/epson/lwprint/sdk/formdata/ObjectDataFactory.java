package com.epson.lwprint.sdk.formdata;

import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintDataProvider;

import java.util.Map;

/**
 * Makes the form element of each entry by its LWContentType, attached to the data provider, and
 * lays out a whole form for a page.
 */
public class ObjectDataFactory {

    private final LWPrintDataProvider mDataProvider;

    public ObjectDataFactory(LWPrintDataProvider dataProvider) {
        mDataProvider = dataProvider;
    }

    /** The element for data, or null for a content type that has no class. */
    public ObjectData create(Map<String, Object> data, Map<String, Object> parameters) {
        ObjectData.ContentType type = Utils.getEnumValue(ObjectData.ContentType.class,
                (String) data.get(ObjectData.Consts.ContentType));
        if (type == null) {
            return null;
        }
        ObjectData object;
        switch (type) {
            case Base:
                object = new ObjectDataSecondFrame(data, parameters, this);
                break;
            case Frame:
                object = new ObjectDataFrame(data, parameters, this);
                break;
            case String:
                object = new ObjectDataString(data, parameters);
                break;
            case Image:
                object = new ObjectDataImage(data, parameters);
                break;
            case QRCode:
                object = new ObjectDataQRCode(data, parameters);
                break;
            case Barcode:
                object = new ObjectDataBarcode(data, parameters);
                break;
            case DataMatrix:
                object = new ObjectDataDataMatrix(data, parameters);
                break;
            default:
                return null;
        }
        object.setDataProvider(mDataProvider);
        return object;
    }

    /**
     * Sizes the form for page and places it at the origin. The length is kept between the
     * shortest and the longest tape the printer takes. Returns the form's rectangle.
     */
    public RectF layoutPage(ObjectData form, int page) {
        form.setPage(page);
        ObjectData.SizeF size = form.getDeterminedContentSize();
        float length = Math.min(Math.max(size.width, form.getMinTapeLength()), form.getMaxTapeLength());
        RectF bounds = new RectF(0, 0, length, size.height);
        form.setBounds(bounds);
        return bounds;
    }
}
