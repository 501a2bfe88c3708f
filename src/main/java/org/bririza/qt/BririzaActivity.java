/*
 * Bridges a Qt application to Android services: it reads database files from an attached USB
 * mass-storage device, finds label printers through the Epson LWPrint SDK and a Bluetooth
 * thermal-printer SDK, and prints the current PrintInformation on the printer the user picks.
 * Nearly all state is static and is set up in onCreate, so the static entry points called from
 * native code need the activity to have been created first. Discovery callbacks fill printersData,
 * keyed by the Epson "Serial Number" or the thermal printer's Bluetooth address, and report each
 * printer through the native printerFound; print(key) later looks that entry up. setColorInfo must
 * run before print, because both print paths read the information it stores, and outcomes go back
 * to native code through printStarted, printEnded and printError.
 */
package org.bririza.qt;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.epson.lwprint.sdk.LWPrint;
import com.epson.lwprint.sdk.LWPrintDiscoverPrinter;
import com.felhr.usbmassstorageforandroid.filesystems.VFSFile;
import com.felhr.usbmassstorageforandroid.filesystems.VirtualFileSystem;
import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterInfo;
import com.brilavik.sdk.thermalprinter.PrinterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.qtproject.qt5.android.bindings.QtActivity;

public class BririzaActivity extends org.qtproject.qt5.android.bindings.QtActivity {


    /**
     * Listener of the current thermal-printer discovery; each searchPrinters call replaces it, and
     * stopSearchPrinters clears it.
     */
    private static SeikoSearchServiceCallback seiko_serch_service_callback;
    private static PrinterManager seiko_printer_manager;
    private final static int REQUEST_ENABLE_BT = 1;  // used for bluetooth communication
    private static EpsonSearchServiceCallback listener;
    private static EpsonPrintCallback print_listener;
    /**
     * Null on a device without Bluetooth, which is why onCreate checks for null before asking the
     * user to enable it.
     */
    private static BluetoothAdapter mBluetoothAdapter  = BluetoothAdapter.getDefaultAdapter();
    private static LWPrintDiscoverPrinter lpPrintDiscoverPrinter;
    /**
     * The one service type that searchPrinters puts into the Epson discovery's type list.
     */
    private static String type = "_pdl-datastream._tcp.local.";
    private static LWPrint lwprint;
    private static EpsonDataProvider epson_data_provider;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Built in onCreate around ACTION_USB_PERMISSION; requestPermission answers through it, and
     * mUsbReceiver is registered for that action.
     */
    private static PendingIntent mPermissionIntent = null;
    private static UsbManager mUsbManager = null;
    private static UsbDeviceConnection usb_connection = null;
    public static BririzaActivity s_activity = null;
    /**
     * Set by askDevicePermission and read by mUsbReceiver, which calls usbAuthorized only when the
     * pending request asked for it.
     */
    private static boolean call_load_file_on_confirm = false;
    private static PrintInformation print_info;
    /**
     * Every discovered printer under its lookup key, which is the Epson map's "Serial Number" or
     * the thermal printer's Bluetooth address; a printer found again replaces its entry.
     */
    private static HashMap<String, PrinterData> printersData = new HashMap<String, PrinterData>();
    private static PrinterType selected_printer_type;
    private static String selected_printer_info;
    private enum PrinterType {
        EPSON_PRINTER, SEIKO_PRINTER
    };



    /**
     * Data of one found printer for one of the two SDKs. Each setter records the type and clears
     * the other SDK's field, so at most one field is non-null and printerType tells print which
     * getter to use.
     */
    private static class PrinterData {

        private PrinterType printerType;
        private Map<String, String> epsonPrinterData;  // we store the information of the available epson printers
        private PrinterInfo seikoPrinterData;

        public void PrinterData() {
            this.epsonPrinterData = null;
            this.seikoPrinterData = null;
        }

        public void setSeikoPrinterData(PrinterInfo map) {
            logSeikoPrinterData("PrinterData.setSeikoPrinterData", map);
            seikoPrinterData = map;
            printerType = PrinterType.SEIKO_PRINTER;
            epsonPrinterData = null;
        }

        public void setEpsonPrinterData(Map<String, String> epsonPrinterData) {
            logEpsonPrinterData("PrinterData.setEpsonPrinterData", epsonPrinterData);
            this.epsonPrinterData = epsonPrinterData;
            printerType = PrinterType.EPSON_PRINTER;
            seikoPrinterData = null;
        }

        public PrinterInfo getSeikoPrinterData() {
            return seikoPrinterData;

        }

        public Map<String, String> getEpsonPrinterData() {
            return epsonPrinterData;
        }
    };



    /**
     * Writes the Epson discovery map's fields to the debug log under the given tag; a key missing
     * from the map is written as null.
     */
    private static void logEpsonPrinterData(String log, Map<String, String> map) {
        Log.d(log, "Name: " + map.get("name") +
                "Product: " + map.get("product") +
                "USBMDL: " + map.get("usbmdl") +
                "Host: " + map.get("host") +
                "Port: " + map.get("port") +
                "Type: " + map.get("type") +
                "Domain: " + map.get("domain") +
                "Serial Number: " + map.get("Serial Number") +
                "Device Class: " + map.get("Device Class") +
                "Device Status: " + map.get("Device Status"));
    }

    private static void logSeikoPrinterData(String log, PrinterInfo map) {
        Log.d(log, "Name: " + map.getPrinterModelName() +
                "Bluetooth address: " + map.getBluetoothAddress());

    }

    private static void logPrintInformation(String log, PrintInformation map) {
        Log.d(log,
                "Color: " + map.getColor() +
                "Product: " + map.getProduct() +
                "Can Size: " + map.getCan_size() +
                "Quantity: " + map.getQuantity() +
                "Base: " + map.getBase());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        mUsbManager = (UsbManager)getSystemService(Context.USB_SERVICE);

        // askDevicePermission passes this broadcast to requestPermission, and mUsbReceiver
        // receives the user's answer through it.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        registerReceiver(mUsbReceiver, filter);
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        // Epson prints use the layout stored in the asset named here; EpsonDataProvider opens it
        // when a page's form is requested.
        epson_data_provider = new EpsonDataProvider(this, "FormDataBririza.plist");

        // Static methods called from native code reach this instance through s_activity; onDestroy
        // clears it again.
        s_activity = this;
        super.onCreate(savedInstanceState);
        Log.d("BririzaActivity.onCreate", "messaggio");

        // setting up communication with Epson printer
        lwprint = new LWPrint(this);
        // The callback passes lwprint's print progress and failures on to native code; the
        // reference is also kept in print_listener.
        lwprint.setCallback(print_listener = new EpsonPrintCallback(this));

        // setting up Seiko class
        seiko_printer_manager = new PrinterManager();

        // setting up bluetooth connectivity
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            // This runs only when an adapter exists and is switched off; the user is then asked to
            // turn Bluetooth on.
            Intent enableBtIntent     = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Undoes the receiver registrations from onCreate and stops any running discovery. Afterwards,
     * static methods that dereference s_activity or mUsbManager must not be called.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUsbReceiver);
        unregisterReceiver(mReceiver);
        s_activity = null;
        mUsbManager = null;
        stopSearchPrinters();
    }

    private UsbManager getManager() {
        return (UsbManager) s_activity.getSystemService(Context.USB_SERVICE);
    }

    // TODO: implement some filtering for the devices
    private UsbDevice getDevice() {
        // HashMap iteration order is not defined, so with several devices attached the device
        // returned does not follow attach order. With no device attached, the method returns null.
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();  // UsbManager.getDeviceList()
        if (deviceList.values().toArray().length == 0)
            return null;
        UsbDevice device = (UsbDevice)deviceList.values().toArray()[0];
        return device;
    }

    /**
     * True when at least one USB device is attached, whether or not permission has been granted
     * for it.
     */
    public static boolean deviceConnection() {
        UsbDevice device = s_activity.getDevice();
        return null != device;
    }

    /**
     * False when no device is attached; otherwise, whether the app already holds permission for
     * the device that getDevice picks.
     */
    public static boolean checkUSBPermission() {
        UsbDevice device = s_activity.getDevice();
        if (null == device) {
            return false;
        }
        return mUsbManager.hasPermission(device);
    }

    /**
     * Asks the media scanner to index the file at path, with no MIME type and no completion
     * callback.
     */
    public static void rescanPath(String path)
    {
        MediaScannerConnection.scanFile(s_activity, new String[]{path}, null, null);
    }

    /**
     * Does nothing when no device is attached. The answer arrives later in mUsbReceiver, which
     * calls usbAuthorized only if call_load_file was true.
     */
    public static void askDevicePermission(boolean call_load_file) {
        UsbDevice device = s_activity.getDevice();
        if (null == device) {
            return;
        }
        call_load_file_on_confirm = call_load_file;
        mUsbManager.requestPermission(device, mPermissionIntent);
    }

    /**
     * Opens and mounts partition 0 of the first device on every call, closing the connection that
     * the previous call opened. Each caller below mounts again instead of reusing a file system.
     */
    public static VirtualFileSystem mountUSBDevice() {
        VirtualFileSystem vfs;
        UsbDevice device = s_activity.getDevice();
        if (null != usb_connection) {
            usb_connection.close();
        }
        UsbDeviceConnection connection= usb_connection = mUsbManager.openDevice(device);

        vfs = new VirtualFileSystem(device, connection);
        vfs.mount(0);   // Trying first partition
        return vfs;
    }

    /**
     * Mounts the device again, changes into every path component except the last, then reads the
     * last component as a file. For example, "models/shop/a.db" changes into models, then into
     * shop, and returns the bytes of a.db.
     */
    public static byte[] loadDataFromFile(String internal_path) {
        VirtualFileSystem vfs = mountUSBDevice();

        String[] dirs = internal_path.split("/");

        for (int i = 0; i < dirs.length - 1; i++)
        {
            vfs.changeDir(dirs[i]);
        }

        return vfs.readFile(dirs[dirs.length - 1]);
    }


    /**
     * Looks only in the root directory of a fresh mount and matches the exact name, case included.
     */
    public static boolean dbFileExists() {
        VirtualFileSystem vfs = mountUSBDevice();
        ArrayList<VFSFile> files = vfs.listFiles();
        for (VFSFile f : files) {
            if ( f.getFileName().equals("bririza.db") )
                return true;
        }
        return false;
    }

    /**
     * Returns the paths of all .db files found by a depth-first walk of the mounted partition, in
     * listing order.
     */
    public static String[] getUSBDeviceFiles() {
        VirtualFileSystem vfs = mountUSBDevice();

        List<String> fs = navigateFiles(vfs);

        return fs.toArray(new String[fs.size()]);
    }

    /**
     * Recursively collects .db files below the current directory. Each directory is entered and
     * then left with changeDirBack, so the loop over the parent's listing goes on in the right
     * directory after each descent.
     */
    private static List<String> navigateFiles(VirtualFileSystem vfs) {
        List<String> db_models = new ArrayList<String>();
        ArrayList<VFSFile> files = vfs.listFiles();
        for (VFSFile fl : files)
        {
            // Names that start with a dot are skipped before the directory check, so
            // dot-directories are never searched.
            if (fl.getFileName().startsWith("."))
                continue;

            if (fl.isDirectory()) {
                vfs.changeDir(fl);
                db_models.addAll(navigateFiles(vfs));
                vfs.changeDirBack();
            }
            else if ( !fl.isHidden() && fl.getFileName().endsWith(".db")) {
                // The returned path is the file system's current path followed by the file name.
                db_models.add( vfs.getPath() +fl.getFileName());
            }
        }
        return db_models;
    }

    // searching printers
    public static void searchPrinters() {
        // searching epson printers
        Log.d("PrinterData.searchPrinters", "start");
        // The Epson discovery looks only for this single type. Printers it finds or loses reach
        // epsonPrinterFound and epsonPrinterRemoved through EpsonSearchServiceCallback.
        List<String> type_list = new ArrayList<String>();
        type_list.add(type);
        lpPrintDiscoverPrinter = new LWPrintDiscoverPrinter(type_list);
        lpPrintDiscoverPrinter.setCallback(listener = new EpsonSearchServiceCallback(s_activity));  // callback receiving 1 parameter
        lpPrintDiscoverPrinter.startDiscover(s_activity);

        // searching seiko printers
        seiko_serch_service_callback = new SeikoSearchServiceCallback();
        // Uses the manager created in onCreate. The listener restarts discovery for as long as
        // each finished search finds nothing; see SeikoSearchServiceCallback.finishEvent.
        seiko_serch_service_callback.searchPrinters(seiko_printer_manager, s_activity);
    }

    // stopping the printer search
    public static void stopSearchPrinters() {
        // Setting lpPrintDiscoverPrinter to null makes a second call skip stopDiscover.
        Log.d("PrinterData.stopSearchPrinters", "start");
        if (null != lpPrintDiscoverPrinter) {
            lpPrintDiscoverPrinter.stopDiscover();
            lpPrintDiscoverPrinter = null;
        }
        if (null != seiko_serch_service_callback) {
            seiko_serch_service_callback = null;
        }
        // If a cancel event reaches SeikoSearchServiceCallback.finishEvent, it is ignored there
        // rather than restarting the search.
        seiko_printer_manager.cancelDiscoveryPrinter();
    }

    /**
     * Stores the label data in two places: the static copy feeds the text in startPrintOnSeiko,
     * and the provider's copy feeds the Epson form fields. It must be called before print.
     */
    public static void setColorInfo(PrintInformation print_info) {
        logPrintInformation("PrinterData.setColorInfo", print_info);
        BririzaActivity.print_info = print_info;
        epson_data_provider.setPrintInformation(print_info);
    }

    // feeding data to a print instance and sending that instance to the printer
    public static void print(String mac) {
        // The mac argument is the printersData key of either kind. An unknown key or an empty
        // entry is only logged, and printError is not sent.
        Log.d("PrinterData.print", mac);

        PrinterData printerData = printersData.get(mac);
        if (null != printerData) {
            switch (printerData.printerType) {
                case EPSON_PRINTER:
                    Map<String, String> epsonData = printerData.getEpsonPrinterData();
                    if (null != epsonData) {
                        startPrintOnEpson(epsonData);
                    } else {
                        Log.e("PrinterData.print", "Error trying to retrieve epson printer data for mac: " + mac);
                    }
                    break;
                case SEIKO_PRINTER:
                    PrinterInfo seikoData = printerData.getSeikoPrinterData();
                    if (null != seikoData) {
                        startPrintOnSeiko(seikoData.getBluetoothAddress());
                    } else {
                        Log.e("PrinterData.print", "Error trying to retrieve seiko printer data for mac: " + mac);
                    }
                    break;
                default:
                    break;
            }
        } else {
            Log.e("PrinterData.print", "Error trying to retrieve printer data for mac: " + mac);
        }
    }

    /**
     * printStarted is sent on the calling thread. Connecting, sending and disconnecting then run
     * in an AsyncTask, which ends in printEnded, or, on any PrinterException, in a disconnect
     * attempt followed by printError.
     */
    private static void startPrintOnSeiko(String bluetooth_address) {

        Log.d("PrinterData.startPrintOnSeiko", bluetooth_address);

        selected_printer_type = PrinterType.SEIKO_PRINTER;
        selected_printer_info = bluetooth_address;


        printStarted();

        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... voids) {
                boolean result = true;
                try {
                    seiko_printer_manager.connect(PrinterManager.PRINTER_MODEL_DPU_S445, bluetooth_address);
                    // Sends four text lines: product, color, base and quantity separated by seven
                    // spaces, then date. With product "P", color "C", base "B", quantity "2" and
                    // date "D", the text sent is "P\nC\nB       2\nD\n".
                    seiko_printer_manager.sendText(String.format("%s\n%s\n%s       %s\n%s\n", print_info.getProduct(),
                                                    print_info.getColor(), print_info.getBase(),
                                                    print_info.getQuantity(), print_info.getDate()
                                                    )
                                                    );
                    seiko_printer_manager.disconnect();
                    result = true;
                    printEnded();
                } catch (PrinterException e) {
                    e.printStackTrace();
                    try {
                        seiko_printer_manager.disconnect();
                    } catch (PrinterException closed) {
                        closed.printStackTrace();
                    }
                    result = false;
                    printError();
                }
                return result;
            }
        }.execute();

    }

    /**
     * Queries the printer and starts the print in an AsyncTask. This method itself sends
     * printError only when the tape width is 0; all other progress is reported through
     * EpsonDataProvider and EpsonPrintCallback.
     */
    private static void startPrintOnEpson(final Map<String, String> printer_info) {
        logEpsonPrinterData("PrinterData.startPrintOnEpson", printer_info);
        selected_printer_type = PrinterType.EPSON_PRINTER;
        selected_printer_info = printer_info.toString();

        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... voids) {
                // lwprint is used only for printing; epsonPrinterFound checks a found printer
                // through an LWPrint of its own.
                lwprint.setPrinterInformation(printer_info);

                // fetch the printer status
                Map<String, Integer> printer_status = lwprint.fetchPrinterStatus();

                // determining the right tape width for the data
                int tape_width = lwprint.getTapeWidthFromStatus(printer_status);
                // A tape width of 0 in the fetched status stops the print before doPrint, and
                // printError is sent.
                if (tape_width == 0) {
                    printError();
                    return false;
                }

                Log.d("PrinterData.startPrintOnEpson", "Tape Width:" + String.valueOf(tape_width));

                // Option map for doPrint, which includes one copy and the tape width just read
                // from the printer.
                Map<String, Object> options = new HashMap<String, Object>();
                options.put("ParameterKeyCopies", new Integer(1));
                options.put("ParameterKeyTapeCut", new Integer(0));
                options.put("ParameterKeyHalfCut", new Boolean(true));
                options.put("ParameterKeyPrintSpeed", new Boolean(false));
                options.put("ParameterKeyDensity", new Integer(0));
                options.put("ParameterKeyTapeWidth", new Integer(tape_width));


                // doPrint takes the form and the field strings from epson_data_provider, which is
                // why setColorInfo must have run. true is returned right after this call, whatever
                // the print outcome.
                lwprint.doPrint(epson_data_provider, options);
                return true;
            }
        }.execute();

    }

    /**
     * These are implemented outside Java through JNI and are called from AsyncTask workers and SDK
     * callbacks as well as from the caller's thread.
     */
    public static native void printEnded();
    public static native void printStarted();
    public static native void printError();
    private static native void usbAuthorized();
    private static native void printerFound(String name, String mac);
    private static native void printerRemoved(String name, String mac);


    /**
     * Handles the answer to askDevicePermission; a denial is only logged.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (null != device && call_load_file_on_confirm) {
                            usbAuthorized();
                        }
                    } else {
                        Log.d("cc", "permission denied for device " + device);
                    }
                }
            }
        }
    };



    // Create a BroadcastReceiver for ACTION_FOUND.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Registered in onCreate for classic Bluetooth discovery results; it only logs each
        // device's name and address and adds nothing to printersData.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d("22222222", device.getName() + device.getAddress());
            }
        }
    };

    /**
     * The entry is stored before the status check below, so a printer that reports a device error
     * can still be printed through print(key), even though native code never hears of it. The
     * status fetch runs on the thread that delivers onFindPrinter.
     */
    public static void epsonPrinterFound(Map<String, String> map) {


        Log.d("PrinterData.epsonPrinterFound", "Name: " + map.get("name") + "MAC: " + map.get("Serial Number"));


        PrinterData printerData = new PrinterData();
        printerData.setEpsonPrinterData(map);
        printersData.put(map.get("Serial Number"), printerData);

        // the printer is notified only if it reports no device error
        LWPrint status_lwprint = new LWPrint(s_activity);
        status_lwprint.setPrinterInformation(map);

        // fetch the printer status
        Map<String, Integer> printer_status = status_lwprint.fetchPrinterStatus();


        if (status_lwprint.getDeviceErrorFromStatus(printer_status) == 0) {
            Log.d("PrinterData.epsonPrinterFound", "No errors, notify");
            printerFound(map.get("name"), map.get("Serial Number"));
        }

    }

    /**
     * Native code is told before the entry is removed; removing an unknown key changes nothing.
     */
    public static void epsonPrinterRemoved(Map<String, String> map) {
        Log.d("PrinterData.epsonPrinterRemoved", "Name: " + map.get("name") + "MAC: " + map.get("Serial Number"));
        printerRemoved(map.get("name"), map.get("Serial Number"));
        printersData.remove(map.get("Serial Number"));
    }

    /**
     * Unlike the Epson path, no status is checked here: every printer passed in is stored and
     * announced. The model filter in SeikoSearchServiceCallback.finishEvent decides which printers
     * arrive here.
     */
    public static void seikoPrinterFound(PrinterInfo map) {
        Log.d("PrinterData.seikoPrinterFound", "Name: " + map.getPrinterModelName() + "MAC: " + map.getBluetoothAddress());

        PrinterData printerData = new PrinterData();
        printerData.setSeikoPrinterData(map);
        printersData.put(map.getBluetoothAddress(), printerData);

        printerFound(map.getPrinterModelName(), map.getBluetoothAddress());
    }


}
