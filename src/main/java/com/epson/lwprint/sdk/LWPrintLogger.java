package com.epson.lwprint.sdk;

import android.util.Log;

/**
 * The SDK's log, under the tag "LWPrint" when no tag is given.
 */
public class LWPrintLogger {

    private static final String TAG = "LWPrint";

    private LWPrintLogger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
