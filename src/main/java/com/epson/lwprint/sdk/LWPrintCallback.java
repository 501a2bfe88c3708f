package com.epson.lwprint.sdk;

/**
 * Progress and failures of print and tape feed jobs. Print phases: 1 preparing, 2 printing,
 * 3 waiting for the printer, 4 completed. Tape feed phases: 1 feeding, 2 completed.
 */
public interface LWPrintCallback {

    void onChangePrintOperationPhase(LWPrint lwPrint, int operationPhase);

    void onChangeTapeFeedOperationPhase(LWPrint lwPrint, int operationPhase);

    void onAbortPrintOperation(LWPrint lwPrint, int errorCode, int deviceStatus);

    void onSuspendPrintOperation(LWPrint lwPrint, int cause, int deviceStatus);

    void onAbortTapeFeedOperation(LWPrint lwPrint, int errorCode, int deviceStatus);
}
