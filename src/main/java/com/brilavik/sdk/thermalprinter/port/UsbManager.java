/*
 * Talks to a USB printer-class device through Android's USB host API instead of streams. send and
 * receive use bulk transfers on endpoints found in interface 0, and reset sends a class control
 * request. The base streams are never set, so isOpen, send, receive and clearReceived are
 * overridden. openConnection must succeed before any of them work.
 */
package com.brilavik.sdk.thermalprinter.port;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.brilavik.sdk.thermalprinter.PrinterException;

import java.io.IOException;
import java.util.Arrays;

/**
 * USB printer-class link: bulk OUT for data to the printer, bulk IN for its answers, and the
 * class request SOFT_RESET for a port-level reset.
 */
public class UsbManager extends PortManager {

    /**
     * In the USB setup packet, 0x21 means a host-to-device class request addressed to an
     * interface; request 2 is SOFT_RESET.
     */
    private static final int SOFT_RESET_REQUEST_TYPE = 0x21;
    private static final int SOFT_RESET_REQUEST = 2;

    private final android.hardware.usb.UsbManager mUsbManager;
    private final UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mEndpointIn;
    private UsbEndpoint mEndpointOut;

    public UsbManager(android.hardware.usb.UsbManager usbManager, UsbDevice device) {
        mUsbManager = usbManager;
        mDevice = device;
    }

    @Override
    public void openConnection(int timeout) throws PrinterException {
        mInterface = mDevice.getInterface(0);
        // Only bulk endpoints count. When there are several in one direction, the last one scanned
        // wins.
        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = mInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    mEndpointIn = endpoint;
                } else {
                    mEndpointOut = endpoint;
                }
            }
        }
        mConnection = mUsbManager.openDevice(mDevice);
        // An OUT endpoint is required but an IN endpoint is not; without IN the port still opens
        // and every receive fails with -104. claimInterface is asked to force, which takes the
        // interface from any kernel driver holding it.
        if (mConnection == null || mEndpointOut == null || !mConnection.claimInterface(mInterface, true)) {
            mConnection = null;
            throw new PrinterException(-11, "Failed to open port.");
        }
    }

    @Override
    public boolean isOpen() {
        // Open state follows the connection rather than the streams, which this class never sets.
        return mConnection != null;
    }

    @Override
    protected void closePort() throws IOException {
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
    }

    @Override
    public void send(int kind, byte[] data, int offset, int length, int timeout) throws PrinterException {
        if (!isOpen()) {
            throw new PrinterException(-12, "Port closed.");
        }
        // A short transfer counts as a failure: sending 64 bytes and getting 32 back throws -102,
        // and so does the negative result of an error or timeout.
        if (mConnection.bulkTransfer(mEndpointOut, data, offset, length, timeout) != length) {
            throw new PrinterException(-102, "Failed to send data.");
        }
    }

    @Override
    public byte[] receive(int kind, int timeout) throws PrinterException {
        if (!isOpen()) {
            throw new PrinterException(-12, "Port closed.");
        }
        // Each call reads at most one packet of the endpoint's maximum size, so a longer response
        // takes several receive calls.
        byte[] buffer = new byte[mEndpointIn == null ? 0 : mEndpointIn.getMaxPacketSize()];
        int read = mEndpointIn == null ? -1 : mConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, timeout);
        if (read <= 0) {
            throw new PrinterException(-104, "Receive timeout.");
        }
        return Arrays.copyOf(buffer, read);
    }

    @Override
    public void clearReceived() {
    }

    @Override
    public void reset(int timeout) throws PrinterException {
        if (!isOpen()) {
            throw new PrinterException(-12, "Port closed.");
        }
        int result = mConnection.controlTransfer(SOFT_RESET_REQUEST_TYPE, SOFT_RESET_REQUEST, 0,
                mInterface.getId(), null, 0, timeout);
        if (result < 0) {
            throw new PrinterException(-102, "Failed to send data.");
        }
    }
}
