package com.brilavik.sdk.thermalprinter;

/**
 * Event handed to PrinterListener.finishEvent.
 */
public class PrinterEvent {

    /** The discovery ended by itself; PrinterManager.getFoundPrinter holds what it found. */
    public static final int EVENT_FINISH_DISCOVERY = 1;
    /** The discovery was cancelled by cancelDiscoveryPrinter. */
    public static final int EVENT_CANCEL_DISCOVERY = 2;

    private final int mEventType;

    public PrinterEvent(int eventType) {
        mEventType = eventType;
    }

    public int getEventType() {
        return mEventType;
    }
}
