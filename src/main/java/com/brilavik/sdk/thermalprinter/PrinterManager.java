/*
 * Keeps at most one connected printer and runs at most one Bluetooth discovery at a time. connect
 * builds a MobilePrinter over a BluetoothManager and stores it in mPrinter, which sendText and
 * disconnect both require. The discovery state is mDiscoveryListener, mDiscoveryContext and the
 * registered receiver. startDiscoveryPrinter sets them, and endDiscovery clears them and reports
 * at most one event; it is reached from the finish broadcast, from cancelDiscoveryPrinter or from
 * a failed start. Found devices collect in mFoundPrinter until the next start clears them.
 */
package com.brilavik.sdk.thermalprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brilavik.sdk.thermalprinter.port.BluetoothManager;
import com.brilavik.sdk.thermalprinter.printer.MobilePrinter;
import com.brilavik.sdk.thermalprinter.printer.PrinterBase;

import java.util.ArrayList;

/**
 * Finds printers over Bluetooth and drives one connected printer.
 */
public class PrinterManager {

    /** Model DPU-S445: a MobilePrinter over Bluetooth SPP. */
    public static final int PRINTER_MODEL_DPU_S445 = 281;
    public static final int PORT_BLUETOOTH = 1;

    /**
     * Passed to MobilePrinter for three of its timeouts; the port classes treat timeouts as
     * milliseconds, so this is ten seconds.
     */
    private static final int TIMEOUT = 10000;

    private PrinterBase mPrinter;
    private final ArrayList<PrinterInfo> mFoundPrinter = new ArrayList<PrinterInfo>();
    /**
     * Non-null exactly while a discovery runs, so it also serves as the running flag that start
     * and cancel check.
     */
    private PrinterListener mDiscoveryListener;
    private Context mDiscoveryContext;

    private final BroadcastReceiver mDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices without a name are skipped. Any named device is kept, printer or not,
                // and there is no duplicate check, so a device reported twice is added twice.
                if (device != null && device.getName() != null) {
                    mFoundPrinter.add(new PrinterInfo(device.getName(), device.getAddress()));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                endDiscovery(PrinterEvent.EVENT_FINISH_DISCOVERY);
            }
        }
    };

    public void connect(int printerModel, String address) throws PrinterException {
        if (printerModel != PRINTER_MODEL_DPU_S445) {
            throw new PrinterException(-9999, "Parameter is invalid.:printer model is not supported.");
        }
        // An open printer is closed before the new one is built. If the new connect then fails,
        // mPrinter still refers to the old, closed printer.
        if (mPrinter != null && mPrinter.isConnect()) {
            mPrinter.disconnect();
        }
        PrinterBase printer = new MobilePrinter(PORT_BLUETOOTH, TIMEOUT, TIMEOUT, 0, TIMEOUT);
        printer.connect(new BluetoothManager(address));
        // Stored only after connect returns, so a failed connect never replaces mPrinter with a
        // half-opened printer.
        mPrinter = printer;
    }

    public void disconnect() throws PrinterException {
        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }
        // If the printer's disconnect throws, mPrinter is not cleared.
        mPrinter.disconnect();
        mPrinter = null;
    }

    public void sendText(String text) throws PrinterException {
        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }
        mPrinter.sendText(text);
    }

    /** Starts a Bluetooth discovery; its end is reported to listener.finishEvent. */
    public void startDiscoveryPrinter(PrinterListener listener, Context context) throws PrinterException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || listener == null || context == null) {
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
        if (mDiscoveryListener != null) {
            throw new PrinterException(-20, "Discovery is already running.");
        }
        // Results of the previous discovery are dropped only here, so getFoundPrinter keeps
        // returning them until the next start.
        mFoundPrinter.clear();
        mDiscoveryListener = listener;
        mDiscoveryContext = context;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered before startDiscovery so that no found or finished broadcast
        // of this run is missed.
        context.registerReceiver(mDiscoveryReceiver, filter);
        if (!adapter.startDiscovery()) {
            // Event type 0 makes endDiscovery unregister the receiver and clear the state without
            // calling the listener; the caller learns of the failure from the -21 exception
            // instead.
            endDiscovery(0);
            throw new PrinterException(-21, "Failed to start discovery.");
        }
    }

    /** Ends a running discovery and reports it as cancelled; does nothing when none runs. */
    public void cancelDiscoveryPrinter() {
        if (mDiscoveryListener == null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        // The receiver is unregistered here, so a finished broadcast that the cancelled discovery
        // still sends does not reach it. The listener gets only the cancel event.
        endDiscovery(PrinterEvent.EVENT_CANCEL_DISCOVERY);
    }

    private void endDiscovery(int eventType) {
        PrinterListener listener = mDiscoveryListener;
        if (listener == null) {
            return;
        }
        // The state is cleared before the listener is called, so finishEvent may start a new
        // discovery without hitting the -20 check.
        mDiscoveryListener = null;
        mDiscoveryContext.unregisterReceiver(mDiscoveryReceiver);
        mDiscoveryContext = null;
        if (eventType != 0) {
            listener.finishEvent(new PrinterEvent(eventType));
        }
    }

    public ArrayList<PrinterInfo> getFoundPrinter() {
        // Returns a copy, so callers cannot change the list that the receiver keeps adding to.
        return new ArrayList<PrinterInfo>(mFoundPrinter);
    }
}
