/*
 * Parses a REPORT LUNS reply buffer into a header length value and an array of 64-bit LUN entries;
 * getResponse is the only way to build an instance because the constructor is private.
 */
package com.felhr.usbmassstorageforandroid.scsi;

import android.os.Bundle;

public class SCSIReportLunsResponse extends SCSIResponse {

    private int lunListLength;
    private long[] lunList;

    private SCSIReportLunsResponse()
    {

    }

    public static SCSIReportLunsResponse getResponse(byte[] data)
    {
        SCSIReportLunsResponse response = new SCSIReportLunsResponse();

        // Bytes 0 to 3 are read big-endian; a buffer shorter than four bytes gives zero.
        if(data.length >= 4)
            response.setLunListLength(((data[0] & 0xFF) << 24) + ((data[1] & 0xFF) << 16) + ((data[2] & 0xFF) << 8) + (data[3] & 0xFF));
        else
            response.setLunListLength(0);

        // Entries start at offset 8, eight bytes each, and the header value is capped by what the
        // buffer holds, with a negative header giving zero; for example 24 bytes and a header of
        // 16 give min(16, 2) = 2 entries.
        int available = data.length >= 8 ? (data.length - 8) / 8 : 0;
        int count = Math.max(0, Math.min(response.getLunListLength(), available));
        response.setLunList(new long[count]);


        for(int i = 0; i < count; i++)
        {
            // Each entry is assembled big-endian; the long cast on the top four bytes keeps shifts
            // past 31 bits from being lost.
            long aux  = (long) (data[ (i * 8) + 8] & 0xFF)  << 56;
            aux = aux + ((long) (data[ (i * 8) + 9] & 0xFF)  << 48);
            aux = aux + ((long) (data[ (i * 8) + 10] & 0xFF)  << 40);
            aux = aux + ((long) (data[ (i * 8) + 11] & 0xFF)  << 32);
            aux = aux + ((long) (data[ (i * 8) + 12] & 0xFF)  << 24);
            aux = aux + ((data[ (i * 8) + 13] & 0xFF)  << 16);
            aux = aux + ((data[ (i * 8) + 14] & 0xFF)  << 8);
            aux = aux + (data[ (i * 8) + 15] & 0xFF);
            response.getLunList()[i] = aux;
        }

        return response;
    }

    @Override
    public Bundle getReadableResponse() {
        return new Bundle();
    }

    public int getLunListLength() {
        return lunListLength;
    }

    public void setLunListLength(int lunListLength) {
        this.lunListLength = lunListLength;
    }

    public long[] getLunList() {
        return lunList;
    }

    public void setLunList(long[] lunList) {
        this.lunList = lunList;
    }
}
