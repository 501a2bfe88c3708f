/*
 * Receives the Epson SDK's print progress for the activity's lwprint and forwards it to native
 * code: phase 4 becomes printEnded, an aborted or suspended print becomes printError, and
 * tape-feed events are only logged.
 */
package org.bririza.qt;

import android.util.Log;

import com.epson.lwprint.sdk.LWPrint;
import com.epson.lwprint.sdk.LWPrintCallback;

public class EpsonPrintCallback implements LWPrintCallback {

    private BririzaActivity activity;

    public EpsonPrintCallback(BririzaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChangePrintOperationPhase(LWPrint lwPrint, int operationPhase) {
        Log.d("onChangePrintOperationPhase", operationPhase + "");
        // phase 4: print completed
        if (operationPhase == 4) {
            BririzaActivity.printEnded();
        }
    }

    @Override
    public void onChangeTapeFeedOperationPhase(LWPrint lwPrint, int operationPhase) {
        Log.d("onChangeTapeFeedOperationPhase", operationPhase + "");
    }

    @Override
    public void onAbortPrintOperation(LWPrint lwPrint, int errorCode, int deviceStatus) {
        Log.d("onAbortPrintOperation", errorCode + "/" + deviceStatus);
        BririzaActivity.printError();
    }

    /**
     * A suspended print is reported the same way as an aborted one, so native code cannot tell the
     * two apart.
     */
    @Override
    public void onSuspendPrintOperation(LWPrint lwPrint, int cause, int devStat) {
        Log.d("onSuspendPrintOperation", cause + "/" + devStat);
        BririzaActivity.printError();
    }

    @Override
    public void onAbortTapeFeedOperation(LWPrint lwPrint, int errorCode, int deviceStatus) {
        Log.d("onAbortTapeFeedOperation", errorCode + "/" + deviceStatus);
    }
}
