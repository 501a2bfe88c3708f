/*
 * Listener that searchPrinters gives to the Epson discovery. Each found or removed printer's
 * attribute map is logged and passed unchanged to the activity's static handlers, which update
 * printersData and notify native code.
 */
package org.bririza.qt;

import android.util.Log;

import com.epson.lwprint.sdk.LWPrintDiscoverPrinter;
import com.epson.lwprint.sdk.LWPrintDiscoverPrinterCallback;

import java.util.Map;

public class EpsonSearchServiceCallback implements LWPrintDiscoverPrinterCallback {

    private BririzaActivity activity;

    public EpsonSearchServiceCallback(BririzaActivity activity) {
        this.activity = activity;
    }

    /**
     * The activity's status query runs on the thread that delivers this callback, because
     * epsonPrinterFound fetches the printer status synchronously.
     */
    @Override
    public void onFindPrinter(LWPrintDiscoverPrinter lwPrintDiscover, Map<String, String> map) {
        Log.d("EpsonSearchServiceCallback onFindPrinter", map.toString());
        BririzaActivity.epsonPrinterFound(map);
        Log.d("EpsonSearchServiceCallback", "ho notificato di aver trovato una stampante");
    }

    /**
     * Turns a numeric Wi-Fi Direct device status into a label; any value outside 0 to 4 gives
     * "Unknown".
     */
    private String getDeviceStatusForWifiDirect(int deviceStatus) {
        Log.d("EpsonSearchServiceCallback", "getDeviceStatusForWifiDirect");
        String statusString;
        switch(deviceStatus) {
            case 3:
                statusString = "Available";
                break;
            case 0:
                statusString = "Connected";
                break;
            case 2:
                statusString = "Failed";
                break;
            case 1:
                statusString = "Invited";
                break;
            case 4:
                statusString = "Unavailable";
                break;
            default:
                statusString = "Unknown";
                break;
        }
        return statusString;
    }

    @Override
    public void onRemovePrinter(LWPrintDiscoverPrinter lwPrintDiscover, Map<String, String> map) {
        Log.d("EpsonSearchServiceCallback onRemovePrinter", map.toString());
        BririzaActivity.epsonPrinterRemoved(map);
    }
}
