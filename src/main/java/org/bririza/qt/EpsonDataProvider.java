/*
 * Supplies the Epson SDK with what a one-page label print needs: the form layout read from an app
 * asset named in the constructor, and string values for the form's labels taken from the
 * PrintInformation set beforehand. The start and end of the print are forwarded to native code as
 * printStarted and printEnded.
 */
package org.bririza.qt;

import android.graphics.Bitmap;

import com.epson.lwprint.sdk.LWPrintDataProvider;

import java.io.IOException;
import java.io.InputStream;

public class EpsonDataProvider implements LWPrintDataProvider {

    private BririzaActivity activity;
    private String form_data_string;
    InputStream form_data_input_stream;
    private PrintInformation print_information;

    /**
     * formData is an asset file name, and the asset is opened only when a page's form is
     * requested.
     */
    public EpsonDataProvider(BririzaActivity activity, String formData) {
        this.activity = activity;
        form_data_string = formData;
    }

    public void setPrintInformation(PrintInformation map) {
        print_information = map;
    }

    /**
     * Closes the stream from the last getFormDataForPage call, if there is one; a failure to close
     * is only logged.
     */
    public void closeStream() {
        if (null != form_data_input_stream) {
            try {
                form_data_input_stream.close();
            } catch(IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    @Override
    public void startOfPrint() {
        BririzaActivity.printStarted();
    }

    @Override
    public void startPage() {

    }

    @Override
    public void endPage() {

    }

    @Override
    public void endOfPrint() {
        BririzaActivity.printEnded();
    }

    @Override
    public int getNumberOfPages() {
        return 1;
    }

    /**
     * Each request opens the asset again from its start, so every page gets a complete form; an
     * open failure is logged.
     */
    @Override
    public InputStream getFormDataForPage(int pageNo) {
        // close previously opened stream
        closeStream();
        try {
            form_data_input_stream = activity.getResources().getAssets().open(form_data_string);
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
        return form_data_input_stream;
    }

    /**
     * Maps the form's label names to PrintInformation values, and the "name" label is filled with
     * the color. Any other label gets null. setPrintInformation must have been called first.
     */
    @Override
    public String getStringContentData(String label, int page_number) {
        if (label.equals("name")) {
            return print_information.getColor();
        } else if (label.equals("product")) {
            return print_information.getProduct();
        } else if (label.equals("base")) {
            return print_information.getBase();
        } else if (label.equals("quantity")) {
            return print_information.getQuantity();
        } else if (label.equals("date")) {
            return print_information.getDate();
        }
        return null;
    }

    @Override
    public Bitmap getBitmapContentData(String label, int page_number) {
        return null;
    }
}
