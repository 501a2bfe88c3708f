package com.brilavik.sdk.thermalprinter.port;

import com.brilavik.sdk.thermalprinter.PrinterException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A link to a printer over a byte stream. The kind argument of send and receive names the
 * operation the printer classes are doing; the link itself treats every kind alike.
 */
public abstract class PortManager {

    protected InputStream mInputStream;
    protected OutputStream mOutputStream;

    /** Opens the link; the streams are set once this returns. */
    public abstract void openConnection(int timeout) throws PrinterException;

    protected abstract void closePort() throws IOException;

    public boolean isOpen() {
        return mOutputStream != null;
    }

    public void closeConnection() throws PrinterException {
        try {
            closePort();
        } catch (IOException e) {
            throw new PrinterException(-13, "Failed to close port.");
        } finally {
            mInputStream = null;
            mOutputStream = null;
        }
    }

    public void send(int kind, byte[] data, int timeout) throws PrinterException {
        send(kind, data, 0, data.length, timeout);
    }

    public void send(int kind, byte[] data, int offset, int length, int timeout) throws PrinterException {
        if (!isOpen()) {
            throw new PrinterException(-12, "Port closed.");
        }
        try {
            mOutputStream.write(data, offset, length);
            mOutputStream.flush();
        } catch (IOException e) {
            throw new PrinterException(-102, "Failed to send data.");
        }
    }

    /**
     * Returns the bytes that arrive within timeout milliseconds, as soon as there are any.
     * Nothing within the time is an error.
     */
    public byte[] receive(int kind, int timeout) throws PrinterException {
        if (!isOpen()) {
            throw new PrinterException(-12, "Port closed.");
        }
        long end = System.currentTimeMillis() + Math.max(timeout, 0);
        try {
            do {
                int available = mInputStream.available();
                if (available > 0) {
                    byte[] data = new byte[available];
                    int read = mInputStream.read(data);
                    return java.util.Arrays.copyOf(data, Math.max(read, 0));
                }
                Thread.sleep(5);
            } while (System.currentTimeMillis() < end);
        } catch (IOException e) {
            throw new PrinterException(-103, "Failed to receive data.");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new PrinterException(-104, "Receive timeout.");
    }

    /** Drops whatever the printer has sent and nobody has read. */
    public void clearReceived() throws PrinterException {
        try {
            if (isOpen() && mInputStream.available() > 0) {
                mInputStream.skip(mInputStream.available());
            }
        } catch (IOException e) {
            throw new PrinterException(-103, "Failed to receive data.");
        }
    }

    /** A port-level reset of the printer; only ports that have one override this. */
    public void reset(int timeout) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }
}
