package com.brilavik.sdk.thermalprinter;

/**
 * A printer found by the Bluetooth discovery: its model name (the device name) and address.
 */
public class PrinterInfo {

    private final String mPrinterModelName;
    private final String mBluetoothAddress;

    public PrinterInfo(String printerModelName, String bluetoothAddress) {
        mPrinterModelName = printerModelName;
        mBluetoothAddress = bluetoothAddress;
    }

    public String getPrinterModelName() {
        return mPrinterModelName;
    }

    public String getBluetoothAddress() {
        return mBluetoothAddress;
    }
}
