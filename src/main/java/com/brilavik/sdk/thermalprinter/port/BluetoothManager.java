/*
 * Opens an RFCOMM socket to the SPP service of the device at mAddress and sets the streams that
 * PortManager's send and receive use. A malformed address, a missing adapter, an I/O failure or a
 * missing permission all end in -11. closePort closes the socket, and with it the streams.
 */
package com.brilavik.sdk.thermalprinter.port;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.brilavik.sdk.thermalprinter.PrinterException;

import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth SPP (RFCOMM serial port) link to a printer by its address.
 */
public class BluetoothManager extends PortManager {

    /**
     * The standard Serial Port Profile service UUID.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String mAddress;
    private BluetoothSocket mSocket;

    public BluetoothManager(String address) {
        mAddress = address;
    }

    @Override
    public void openConnection(int timeout) throws PrinterException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mAddress)) {
            throw new PrinterException(-11, "Failed to open port.");
        }
        try {
            // Stops any running discovery first, because discovery slows a Bluetooth connection.
            adapter.cancelDiscovery();
            mSocket = adapter.getRemoteDevice(mAddress).createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket.connect();
            mInputStream = mSocket.getInputStream();
            mOutputStream = mSocket.getOutputStream();
        } catch (IOException | SecurityException e) {
            // The output stream is set only after connect succeeds, so after any failure isOpen
            // stays false.
            mSocket = null;
            throw new PrinterException(-11, "Failed to open port.");
        }
    }

    @Override
    protected void closePort() throws IOException {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }
}
