/*
 * One-page data provider for tests. The constructor builds a plist form whose Base dict holds the
 * given frame dicts, and the static helpers build those dicts and their values as XML text. The
 * print job reads back the form and the text or bitmap contents by ID. started and ended count the
 * start and end callbacks so tests can check them.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A one-page provider: a form written as plist dictionaries and the contents by ID. */
public class FormProvider implements LWPrintDataProvider {

    /**
     * Contents by ID; an ID with no entry yields null.
     */
    public final Map<String, String> texts = new HashMap<String, String>();
    public final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    private final String form;
    public int started;
    public int ended;

    /** A Base form of the given attributes (plist key/value XML) holding the given child dicts. */
    public FormProvider(String attributes, String... children) {
        StringBuilder frames = new StringBuilder();
        for (String child : children) {
            frames.append(child);
        }
        // Children go into the LWFrames array, after the caller's attributes.
        form = "<plist version=\"1.0\"><dict><key>LWContentType</key><string>Base</string>" + attributes
                + "<key>LWFrames</key><array>" + frames + "</array></dict></plist>";
    }

    /** A dict of a content type and ID, plus extra key/value XML. */
    public static String dict(String type, String id, String extra) {
        return "<dict><key>LWContentType</key><string>" + type + "</string><key>LWContentID</key><string>"
                + id + "</string>" + extra + "</dict>";
    }

    public static String key(String key, String valueXml) {
        return "<key>" + key + "</key>" + valueXml;
    }

    public static String text(String value) {
        return "<string>" + value + "</string>";
    }

    public static String real(double value) {
        // Uses Java's own double text, so 2 becomes <real>2.0</real>.
        return "<real>" + value + "</real>";
    }

    public FormProvider with(String id, String text) {
        texts.put(id, text);
        return this;
    }

    @Override
    public void startOfPrint() {
        started++;
    }

    @Override
    public void endOfPrint() {
        ended++;
    }

    @Override
    public void startPage() {
    }

    @Override
    public void endPage() {
    }

    @Override
    public int getNumberOfPages() {
        return 1;
    }

    @Override
    public InputStream getFormDataForPage(int pageIndex) {
        // The page index is ignored; each call returns a new stream over the same form.
        return new ByteArrayInputStream(form.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getStringContentData(String contentName, int pageIndex) {
        return texts.get(contentName);
    }

    @Override
    public Bitmap getBitmapContentData(String contentName, int pageIndex) {
        return bitmaps.get(contentName);
    }
}
