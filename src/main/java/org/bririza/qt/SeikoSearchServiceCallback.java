/*
 * Runs the thermal-printer discovery and keeps it going until a result arrives. searchPrinters
 * stores the manager and the activity, then starts discovery with this object as the listener.
 * Each finish event other than a cancel reads the manager's found list: an empty list restarts
 * discovery, while a non-empty one ends the loop and forwards only printers of the matching model
 * to BririzaActivity.seikoPrinterFound. searchPrinters must run before any event, since
 * finishEvent uses the stored manager.
 */
package org.bririza.qt;

import android.util.Log;

import com.brilavik.sdk.thermalprinter.PrinterEvent;
import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterInfo;
import com.brilavik.sdk.thermalprinter.PrinterListener;
import com.brilavik.sdk.thermalprinter.PrinterManager;

import java.util.ArrayList;

// PrinterListener of the Seiko thermal printer SDK, used to
// receive the printers found by the discovery
public class SeikoSearchServiceCallback implements PrinterListener {
    private BririzaActivity activity;
    private PrinterManager printer_manager;

    /**
     * A failure to start discovery is only logged, and nothing is retried here.
     */
    private void startSearch() {
        try {
            printer_manager.startDiscoveryPrinter(this, activity.getApplicationContext());
        } catch (PrinterException e) {
            Log.d("SeikoSearchServiceCallback.startSearch", "lanciata eccezione" + e);
            e.printStackTrace();
        }
    }

    public void searchPrinters(PrinterManager printerManager, BririzaActivity bririzaActivity) {
        activity = bririzaActivity;
        printer_manager = printerManager;
        Log.d("SeikoSearchServiceCallback.searchPrinters", "comincio la findPrinter");
        startSearch();
    }

    @Override
    public void finishEvent(PrinterEvent printerEvent) {
        Log.d("SeikoSearchServiceCallback.finishEvent", "arrivato un evento di finishEvent" + String.valueOf(printerEvent.getEventType()) + " " + String.valueOf(PrinterEvent.EVENT_CANCEL_DISCOVERY));
        // A cancel, such as the one after stopSearchPrinters, returns without reading the list or
        // restarting the search.
        if (printerEvent.getEventType() == PrinterEvent.EVENT_CANCEL_DISCOVERY) {
            Log.d("SeikoSearchServiceCallback.finishEvent", "arrivato l'evendo di cancellazione discovery");
            return;
        }
        ArrayList<PrinterInfo> arrayList = printer_manager.getFoundPrinter();
        Log.d("SeikoSearchServiceCallback.finishEvent", "la size delle stampanti trovate è " + String.valueOf(arrayList.size()));
        for (int i = 0; i < arrayList.size(); i++) {
            PrinterInfo map = arrayList.get(i);
            Log.d("SeikoSearchServiceCallback.finishEvent", map.getBluetoothAddress() + " " + map.getPrinterModelName());
        }

        // restart search
        if (arrayList.size() == 0) {
            startSearch();
        } else {
            // Discovery is not restarted on this branch, so if no listed printer has the matching
            // model name, nothing is reported and the search ends.
            for (int i = 0; i < arrayList.size(); i++) {
                PrinterInfo map = arrayList.get(i);
                if (map.getPrinterModelName().equals("DPU-S445")) {
                    BririzaActivity.seikoPrinterFound(map);
                }
            }
        }
    }
}
