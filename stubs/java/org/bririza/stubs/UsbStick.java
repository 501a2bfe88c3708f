/*
 * Registers a fake mass storage stick with Robolectric's UsbManager and shadows the permission
 * request and the device connection, so code can open the stick and read image blocks over
 * bulk-only transport.
 */
package org.bririza.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a USB stick (a device, not to be had here): a mass storage device (class 8,
 * SCSI, bulk-only) with a bulk IN and a bulk OUT endpoint, whose connection answers bulk-only
 * SCSI commands from a disk image file in 512-byte blocks. Also the stand-in for the system's
 * USB permission dialog, which answers with a grant or a denial.
 */
public final class UsbStick {

    /** The image file that the next connection reads, and whether the dialog grants. */
    static volatile String imagePath;
    static volatile boolean grant = true;

    private UsbStick() {
    }

    /** Attaches a stick serving the image, without permission yet. */
    public static UsbDevice attach(String image, boolean grantPermission) {
        imagePath = image;
        grant = grantPermission;
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 0x50);
        usbInterface.setEndpoints(new UsbEndpoint[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0,
                "Stand-in", "USB stick", "1.0", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, false);
        return device;
    }

    /** The permission dialog: it answers at once, as the user would, through the PendingIntent. */
    @Implements(UsbManager.class)
    public static class ShadowPermissionDialog extends ShadowUsbManager {

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
            if (grant) {
                grantPermission(device);
            }
            Intent answer = new Intent();
            answer.putExtra(UsbManager.EXTRA_DEVICE, device);
            answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, grant);
            try {
                pendingIntent.send(RuntimeEnvironment.getApplication(), 0, answer);
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The stick's side of the connection: bulk-only transport and SCSI block commands. */
    @Implements(UsbDeviceConnection.class)
    public static class ShadowStickConnection extends ShadowUsbDeviceConnection {

        private static final int BLOCK = 512;
        /** Connections that claimed the stick and are not closed, as the system holds them open. */
        private static final java.util.Set<ShadowStickConnection> OPEN = java.util.concurrent.ConcurrentHashMap.newKeySet();
        private byte[] pendingData = new byte[0];
        private int pendingOffset;
        private byte[] pendingCsw;

        /**
         * Unlike the platform method, which can return false when the interface cannot be claimed,
         * this always returns true and ignores both arguments; it only records the connection for
         * openConnections.
         */
        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            OPEN.add(this);
            return true;
        }

        @Implementation
        protected void close() {
            OPEN.remove(this);
        }

        public static int openConnections() {
            return OPEN.size();
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        /**
         * The timeout is ignored: when no data or status is pending, an IN transfer returns -1 at
         * once, where a real transfer would wait up to the timeout.
         */
        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                return command(buffer, offset, length);
            }
            if (pendingOffset < pendingData.length) {
                int n = Math.min(length, pendingData.length - pendingOffset);
                System.arraycopy(pendingData, pendingOffset, buffer, offset, n);
                pendingOffset += n;
                return n;
            }
            if (pendingCsw != null && length >= 13) {
                System.arraycopy(pendingCsw, 0, buffer, offset, 13);
                pendingCsw = null;
                return 13;
            }
            return -1;
        }

        private int command(byte[] buffer, int offset, int length) {
            ByteBuffer cbw = ByteBuffer.wrap(buffer, offset, length).order(ByteOrder.LITTLE_ENDIAN);
            if (length != 31 || cbw.getInt() != 0x43425355) {
                return -1;
            }
            int tag = cbw.getInt();
            int transferLength = cbw.getInt();
            byte[] cdb = new byte[16];
            System.arraycopy(buffer, offset + 15, cdb, 0, 16);
            byte status = 0;
            byte[] data = new byte[0];
            try (RandomAccessFile image = new RandomAccessFile(imagePath, "r")) {
                // Only these three commands succeed; any other, such as INQUIRY or REQUEST SENSE,
                // which a real stick answers, gets failed status 1 with no data.
                switch (cdb[0]) {
                    case 0x00: // TEST UNIT READY
                        break;
                    case 0x25: // READ CAPACITY(10)
                        data = ByteBuffer.allocate(8).putInt((int) (image.length() / BLOCK - 1)).putInt(BLOCK).array();
                        break;
                    case 0x28: { // READ(10)
                        long lba = ByteBuffer.wrap(cdb, 2, 4).getInt() & 0xFFFFFFFFL;
                        int blocks = ByteBuffer.wrap(cdb, 7, 2).getShort() & 0xFFFF;
                        data = new byte[blocks * BLOCK];
                        if ((lba + blocks) * BLOCK > image.length()) {
                            status = 1;
                            data = new byte[0];
                        } else {
                            image.seek(lba * BLOCK);
                            image.readFully(data);
                        }
                        break;
                    }
                    default:
                        status = 1;
                        break;
                }
            } catch (IOException e) {
                status = 1;
                data = new byte[0];
            }
            pendingData = data;
            pendingOffset = 0;
            pendingCsw = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN).putInt(0x53425355).putInt(tag)
                    .putInt(transferLength - data.length).put(status).array();
            return length;
        }
    }
}
