/*
 * Turns a data provider's page forms into bitmaps. drawPage reads the page's form stream with
 * readForm, which parses an XML property list into nested maps and lists of Float, Integer,
 * Boolean and String values. It then builds an object tree through ObjectDataFactory, passing
 * resolution, tape width, model number and the printable height as base parameters, lays the page
 * out and draws it onto a white bitmap sized from the layout bounds. Tape width, resolution
 * (default 360) and model number (default 1000) must be set before drawPage for them to take
 * effect.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.epson.lwprint.sdk.formdata.ObjectData;
import com.epson.lwprint.sdk.formdata.ObjectDataFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Renders the pages of a data provider: each page's form, a property list whose root dictionary
 * is the outer frame, filled with the provider's contents and drawn black on white. The image is
 * as long as the label and as high as the tape's printable area.
 */
public class LWPrintFormDraw {

    private final LWPrintDataProvider mProvider;
    /**
     * Tape width index handed to getPrintableSize; left at 0 it falls outside 1 to 7, so the
     * height for index 5 (18 mm, about 204 pixels at 360 dpi) is used.
     */
    private int mTapeWidth;
    private int mResolution = 360;
    private int mModelNumber = 1000;

    public LWPrintFormDraw(LWPrintDataProvider provider) {
        mProvider = provider;
    }

    public void setTapeWidth(int tapeWidth) {
        mTapeWidth = tapeWidth;
    }

    public int getTapeWidth() {
        return mTapeWidth;
    }

    public void setResolution(int resolution) {
        mResolution = resolution;
    }

    public void setModelNumber(int modelNumber) {
        mModelNumber = modelNumber;
    }

    public LWPrintDataProvider getProvider() {
        return mProvider;
    }

    public int getNumberOfPages() {
        return mProvider == null ? 0 : mProvider.getNumberOfPages();
    }

    /** The image of page pageIndex, or null when its form cannot be read. */
    public Bitmap drawPage(int pageIndex) {
        Map<String, Object> form = readForm(mProvider.getFormDataForPage(pageIndex));
        if (form == null) {
            return null;
        }
        // Printable height in pixels, e.g. tape index 4 (12 mm) at 360 dpi gives 12 * 0.8 / 25.4 *
        // 360 ≈ 136.1, passed as the base height below.
        float printable = LWPrintProductInformation.getPrintableSize(mTapeWidth, mResolution, mModelNumber);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(ObjectData.Consts.ObjectParameterResolution, mResolution);
        parameters.put(ObjectData.Consts.ObjectParameterTapeWidth, mTapeWidth);
        parameters.put(ObjectData.Consts.ObjectParameterModelNumber, mModelNumber);
        parameters.put(ObjectData.Consts.ObjectParameterBaseWidth, 0F);
        parameters.put(ObjectData.Consts.ObjectParameterBaseHeight, printable);
        ObjectDataFactory factory = new ObjectDataFactory(mProvider);
        ObjectData root = factory.create(form, parameters);
        if (root == null) {
            return null;
        }
        RectF bounds = factory.layoutPage(root, pageIndex);
        // Rounded bounds are kept at least 1 pixel each way, because createBitmap rejects a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(bounds.width())),
                Math.max(1, Math.round(bounds.height())), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling white first leaves areas no object draws as blank, which PrintController.raster
        // turns into no dot.
        canvas.drawColor(Color.WHITE);
        root.drawContent(canvas);
        return bitmap;
    }

    /** Reads an XML property list whose root is a dictionary; null when it cannot be read. */
    static Map<String, Object> readForm(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            Element plist = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            // The top value is the first element child of plist, with firstElement skipping
            // whitespace text; an empty plist makes value(null) throw, which the catch turns into
            // a null form.
            Object root = value(firstElement(plist.getFirstChild()));
            // A root that is an array or a scalar, rather than a dict, also yields null.
            return root instanceof Map ? castMap(root) : null;
        } catch (Exception e) {
            LWPrintLogger.e("LWPrintFormDraw", "form cannot be read", e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object map) {
        return (Map<String, Object>) map;
    }

    /**
     * Steps past text, comment and other non-element siblings starting at node itself; null when
     * no element remains.
     */
    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static Object value(Element element) {
        String tag = element.getTagName();
        String text = element.getTextContent().trim();
        switch (tag) {
            case "dict": {
                Map<String, Object> map = new HashMap<String, Object>();
                // Keys and values alternate as sibling elements; after each put, key is moved to
                // the value so the loop step lands on the next key. Example: key a, integer 1, key
                // b, true gives {a=1, b=true}. A key with no value after it makes value(null)
                // throw and fails the whole form.
                for (Element key = firstElement(element.getFirstChild()); key != null;
                     key = firstElement(key.getNextSibling())) {
                    Element val = firstElement(key.getNextSibling());
                    map.put(key.getTextContent().trim(), value(val));
                    key = val;
                }
                return map;
            }
            case "array": {
                List<Object> list = new ArrayList<Object>();
                for (Element item = firstElement(element.getFirstChild()); item != null;
                     item = firstElement(item.getNextSibling())) {
                    list.add(value(item));
                }
                return list;
            }
            // Numbers are parsed from trimmed text, reals as Float; malformed text throws
            // NumberFormatException, which readForm's catch turns into a null form.
            case "real":
                return Float.valueOf(text);
            case "integer":
                return Integer.valueOf(text);
            // true and false are empty elements, so only the tag matters.
            case "true":
                return Boolean.TRUE;
            case "false":
                return Boolean.FALSE;
            // Any other tag, such as string or date, keeps its text untrimmed, so spaces at the
            // ends of a string survive.
            default:
                return element.getTextContent();
        }
    }
}
