package com.epson.lwprint.sdk;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Supplies the pages of a label: the form of each page and the text or image of its contents.
 */
public interface LWPrintDataProvider {

    void startOfPrint();

    void endOfPrint();

    void startPage();

    void endPage();

    int getNumberOfPages();

    InputStream getFormDataForPage(int pageIndex);

    String getStringContentData(String contentName, int pageIndex);

    Bitmap getBitmapContentData(String contentName, int pageIndex);
}
