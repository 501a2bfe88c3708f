package com.felhr.usbmassstorageforandroid.bulkonly;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;

/**
 * The bulk transfers of a mass storage device on its UsbDeviceConnection. Each stage reports its
 * result through UsbFacadeInterface before the call returns.
 */
public class UsbFacade {

    private static final int TIMEOUT = 5000;

    private final UsbDeviceConnection mConnection;
    private final UsbInterface mInterface;
    private UsbEndpoint mIn;
    private UsbEndpoint mOut;
    private UsbFacadeInterface mCallback;

    public UsbFacade(UsbDevice device, UsbDeviceConnection connection) {
        mConnection = connection;
        mInterface = device.getInterface(0);
        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = mInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    mIn = endpoint;
                } else {
                    mOut = endpoint;
                }
            }
        }
    }

    public void setCallback(UsbFacadeInterface callback) {
        mCallback = callback;
    }

    public boolean openDevice() {
        return mConnection != null && mIn != null && mOut != null && mConnection.claimInterface(mInterface, true);
    }

    /** Sends a command block wrapper; cbwResponse gets the bytes sent, or -1. */
    public void sendCbw(byte[] cbw) {
        mCallback.cbwResponse(mConnection.bulkTransfer(mOut, cbw, cbw.length, TIMEOUT));
    }

    /** Reads length data bytes, in packets, and hands them to dataToHost. */
    public void requestData(int length) {
        byte[] data = new byte[length];
        int received = 0;
        while (received < length) {
            int n = mConnection.bulkTransfer(mIn, data, received, length - received, TIMEOUT);
            if (n <= 0) {
                break;
            }
            received += n;
        }
        mCallback.dataToHost(Arrays.copyOf(data, received));
    }

    /** Writes data to the device; dataFromHost gets the bytes written. */
    public void sendData(byte[] data) {
        mCallback.dataFromHost(mConnection.bulkTransfer(mOut, data, data.length, TIMEOUT));
    }

    /** Reads the 13-byte command status wrapper and hands it to cswData. */
    public void requestCsw() {
        byte[] csw = new byte[13];
        int n = mConnection.bulkTransfer(mIn, csw, csw.length, TIMEOUT);
        mCallback.cswData(n == csw.length ? csw : null);
    }
}
