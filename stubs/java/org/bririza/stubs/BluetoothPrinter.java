package org.bririza.stubs;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a DPU-S445 Bluetooth thermal printer (a device, not to be had here), on
 * Robolectric's Bluetooth. A running discovery finds it (and an optional second device under
 * another name) after one second, then ends. Its RFCOMM socket reads ESC/POS bytes: it answers
 * the function-setting request with a CPU ID and ROM ID, follows the code table selection, and
 * prints each line of text, decoded from the code page in use, as "DPU-S445 printed: <line>".
 * With refuse set, it refuses the connection.
 */
public final class BluetoothPrinter {

    public static final int CPU_ID = 0x10;
    public static final int ROM_ID = 0x00;

    static volatile String printerName = "DPU-S445";
    static volatile String printerAddress;
    static volatile String otherName;
    static volatile String otherAddress;
    static volatile boolean refuse;
    private static long discoveryStart = -1;

    /** The lines printed so far. */
    public static final List<String> PRINTED = new ArrayList<String>();

    private BluetoothPrinter() {
    }

    public static void configure(String name, String address, String other, String otherAddr, boolean refuseConnection) {
        printerName = name;
        printerAddress = address;
        otherName = other;
        otherAddress = otherAddr;
        refuse = refuseConnection;
        discoveryStart = -1;
    }

    /** Run often on the main thread: answers a discovery that has run for a second. */
    public static void tick() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isDiscovering()) {
            discoveryStart = -1;
            return;
        }
        long now = System.currentTimeMillis();
        if (discoveryStart < 0) {
            discoveryStart = now;
        }
        if (now - discoveryStart < 1000) {
            return;
        }
        discoveryStart = -1;
        Application app = RuntimeEnvironment.getApplication();
        String[][] devices = {{printerName, printerAddress}, {otherName, otherAddress}};
        for (String[] found : devices) {
            if (found[0] != null && found[1] != null) {
                BluetoothDevice device = adapter.getRemoteDevice(found[1]);
                shadowOf(device).setName(found[0]);
                app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            }
        }
        adapter.cancelDiscovery();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    /** Hands the printer the sockets opened to its address. */
    @Implements(BluetoothDevice.class)
    public static class ShadowPrinterDevice extends ShadowBluetoothDevice {

        @RealObject
        private BluetoothDevice realDevice;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Each connection gets a socket of its own, as each label opens a new one.
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ShadowBluetoothSocket shadow = shadowOf(socket);
            if (!realDevice.getAddress().equals(printerAddress) || refuse) {
                // A closed socket fails to connect with an IOException.
                socket.close();
                return socket;
            }
            final InputStream fromApp = shadow.getOutputStreamSink();
            final OutputStream toApp = shadow.getInputStreamFeeder();
            Thread printer = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        serve(fromApp, toApp);
                    } catch (IOException e) {
                        // the app closed the connection
                    }
                }
            }, "DPU-S445");
            printer.setDaemon(true);
            printer.start();
            return socket;
        }
    }

    static void serve(InputStream in, OutputStream out) throws IOException {
        Charset charset = Charset.forName("Cp1252");
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == 0x1B || b == 0x12 || b == 0x1C || b == 0x1D) {
                int command = in.read();
                if (b == 0x1B && command == 't') {
                    int table = in.read();
                    charset = Charset.forName(table == 1 ? "SJIS" : "Cp1252");
                } else if (!(b == 0x1B && command == '@') && !(b == 0x1C && command == '.')) {
                    in.read();
                }
            } else if (b == 0x11) {
                in.skip(20);
                out.write(functionSettings());
                out.flush();
            } else if (b == '\n') {
                String text = new String(line.toByteArray(), charset);
                line.reset();
                synchronized (PRINTED) {
                    PRINTED.add(text);
                }
                synchronized (System.out) {
                    System.out.println("DPU-S445 printed: " + text);
                    System.out.flush();
                }
            } else if (b >= 0x20) {
                line.write(b);
            }
        }
    }

    /** 254 function-setting values, each sent as two bytes, low nibble first. */
    static byte[] functionSettings() {
        int[] values = new int[254];
        values[248] = ROM_ID;
        values[253] = CPU_ID;
        byte[] data = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            data[2 * i] = (byte) (values[i] & 0x0F);
            data[2 * i + 1] = (byte) ((values[i] >> 4) & 0x0F);
        }
        return data;
    }
}
