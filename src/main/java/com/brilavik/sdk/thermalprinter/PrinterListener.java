package com.brilavik.sdk.thermalprinter;

/**
 * Receives the end of an asynchronous operation of PrinterManager, such as a discovery.
 */
public interface PrinterListener {

    void finishEvent(PrinterEvent printerEvent);
}
