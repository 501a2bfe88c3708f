package com.epson.lwprint.sdk;

import java.util.Map;

/**
 * Printers that the discovery finds, and those that go away.
 */
public interface LWPrintDiscoverPrinterCallback {

    void onFindPrinter(LWPrintDiscoverPrinter lwPrintDiscover, Map<String, String> printer);

    void onRemovePrinter(LWPrintDiscoverPrinter lwPrintDiscover, Map<String, String> printer);
}
