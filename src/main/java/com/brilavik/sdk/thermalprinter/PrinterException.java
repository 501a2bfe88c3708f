package com.brilavik.sdk.thermalprinter;

/**
 * Error of the thermal printer SDK, with a numeric code (negative values) and a message.
 */
public class PrinterException extends Exception {

    private final int mErrorCode;

    public PrinterException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "PrinterException(" + mErrorCode + "): " + getMessage();
    }
}
