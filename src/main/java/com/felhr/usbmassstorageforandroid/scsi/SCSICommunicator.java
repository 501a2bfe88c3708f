/*
 * Sends SCSI commands through a bulk-only transport and gets the results back through the three
 * callbacks here. onOperationStarted records whether sending began, onDataToHost keeps the data
 * phase and onOperationCompleted keeps the status wrapper. run clears the data and status, starts
 * the transfer and then checks what the callbacks left, so it depends on transfer having called
 * them by the time it returns. Because the fields are shared, commands have to run one at a time.
 */
package com.felhr.usbmassstorageforandroid.scsi;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.felhr.usbmassstorageforandroid.bulkonly.BulkOnlyStatusInterface;
import com.felhr.usbmassstorageforandroid.bulkonly.BulkOnlyTransport;
import com.felhr.usbmassstorageforandroid.bulkonly.UsbFacade;

import commandwrappers.CommandStatusWrapper;

/**
 * The SCSI commands that reading a disk needs, sent through bulk-only transport. A command that
 * cannot be sent or whose status is not "passed" throws IllegalStateException.
 */
public class SCSICommunicator implements BulkOnlyStatusInterface {

    private static final byte READ_CAPACITY_10 = 0x25;
    private static final byte READ_10 = 0x28;

    private final BulkOnlyTransport mTransport;
    private final UsbFacade mFacade;
    private boolean mStarted;
    private byte[] mData;
    private CommandStatusWrapper mCsw;

    public SCSICommunicator(UsbDevice device, UsbDeviceConnection connection) {
        mFacade = new UsbFacade(device, connection);
        mTransport = new BulkOnlyTransport(mFacade, this);
    }

    public boolean openDevice() {
        return mFacade.openDevice();
    }

    public SCSIReadCapacity10Response readCapacity10() {
        byte[] cdb = new byte[10];
        cdb[0] = READ_CAPACITY_10;
        // The READ CAPACITY(10) answer is 8 bytes long.
        return SCSIReadCapacity10Response.getResponse(run(cdb, 8));
    }

    /** Reads count blocks of blockLength bytes from lba. */
    public byte[] read10(long lba, int count, int blockLength) {
        byte[] cdb = new byte[10];
        cdb[0] = READ_10;
        // The block address is big-endian in bytes 2 to 5 and the block count in bytes 7 and 8, so
        // one command covers at most 65535 blocks and the low 32 bits of lba.
        cdb[2] = (byte) (lba >> 24);
        cdb[3] = (byte) (lba >> 16);
        cdb[4] = (byte) (lba >> 8);
        cdb[5] = (byte) lba;
        cdb[7] = (byte) (count >> 8);
        cdb[8] = (byte) count;
        // The expected byte count is count times blockLength; run fails if fewer bytes arrive.
        return run(cdb, count * blockLength);
    }

    private byte[] run(byte[] cdb, int length) {
        // Cleared so that the data or status of a previous command is never taken for this one.
        mData = new byte[0];
        mCsw = null;
        mTransport.transfer(cdb, length, null);
        if (!mStarted) {
            throw new IllegalStateException("SCSI command 0x" + Integer.toHexString(cdb[0]) + " not sent");
        }
        // Passes only with a status wrapper that matches the transport's tag and reports success,
        // and with at least the expected number of data bytes.
        if (mCsw == null || !mCsw.passed(mTransport.getTag()) || mData.length < length) {
            throw new IllegalStateException("SCSI command 0x" + Integer.toHexString(cdb[0]) + " failed");
        }
        return mData;
    }

    @Override
    public void onOperationStarted(boolean inSuccess) {
        mStarted = inSuccess;
    }

    @Override
    public void onDataToHost(byte[] inData) {
        mData = inData;
    }

    @Override
    public void onOperationCompleted(CommandStatusWrapper inCsw) {
        mCsw = inCsw;
    }
}
