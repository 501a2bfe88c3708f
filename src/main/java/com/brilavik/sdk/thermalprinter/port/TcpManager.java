/*
 * Opens a plain TCP socket to mHost and mPort and sets the streams that PortManager's send and
 * receive use. closePort closes the socket, and with it the streams.
 */
package com.brilavik.sdk.thermalprinter.port;

import com.brilavik.sdk.thermalprinter.PrinterException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP link to a network printer.
 */
public class TcpManager extends PortManager {

    private final String mHost;
    private final int mPort;
    private Socket mSocket;

    public TcpManager(String host, int port) {
        mHost = host;
        mPort = port;
    }

    @Override
    public void openConnection(int timeout) throws PrinterException {
        try {
            mSocket = new Socket();
            // timeout bounds only the connect, in milliseconds. A refused, unreachable or
            // timed-out connect becomes -11.
            mSocket.connect(new InetSocketAddress(mHost, mPort), timeout);
            mInputStream = mSocket.getInputStream();
            mOutputStream = mSocket.getOutputStream();
        } catch (IOException e) {
            // The output stream stays unset on failure, so isOpen stays false.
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
