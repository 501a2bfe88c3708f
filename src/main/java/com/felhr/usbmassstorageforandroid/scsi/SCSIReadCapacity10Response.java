/*
 * Decodes the 8-byte READ CAPACITY(10) answer into the last block address and the block length,
 * and offers both through getters or as a Bundle.
 */
package com.felhr.usbmassstorageforandroid.scsi;

import android.os.Bundle;

/**
 * READ CAPACITY(10) data: the last logical block address and the block length, big-endian.
 */
public class SCSIReadCapacity10Response extends SCSIResponse {

    private long returnedLba;
    private int blockLength;

    public static SCSIReadCapacity10Response getResponse(byte[] data) {
        SCSIReadCapacity10Response response = new SCSIReadCapacity10Response();
        // Masked to unsigned so that addresses above 0x7FFFFFFF stay positive.
        response.returnedLba = readInt(data, 0) & 0xFFFFFFFFL;
        response.blockLength = readInt(data, 4);
        return response;
    }

    private static int readInt(byte[] data, int offset) {
        // Big-endian: the bytes 00 00 02 00 read as 512.
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    @Override
    public Bundle getReadableResponse() {
        Bundle bundle = new Bundle();
        bundle.putLong("returnedLba", returnedLba);
        bundle.putInt("blockLength", blockLength);
        return bundle;
    }

    public long getReturnedLba() {
        return returnedLba;
    }

    public int getBlockLength() {
        return blockLength;
    }
}
