/*
 * Tests two byte helpers: hex formatting in HexUtil, and the parsing of a SCSI REPORT LUNS
 * response into its length and its 8-byte big-endian LUN entries.
 */
package com.felhr.usbmassstorageforandroid;

import com.felhr.usbmassstorageforandroid.scsi.SCSIReportLunsResponse;
import com.felhr.usbmassstorageforandroid.utilities.HexUtil;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HelpersTest {

    @Test
    public void hexToStringShowsEveryByteMaskedAndNullStaysNull() {
        // Each byte is masked to 0..255 before formatting, so (byte) 0x80 shows as 0x80 and not as
        // a negative value; each entry ends with a space.
        assertEquals("0x00 0x7F 0x80 0xFF ", HexUtil.hexToString(new byte[]{0, 0x7F, (byte) 0x80, (byte) 0xFF}));
        assertNull(HexUtil.hexToString(null));
    }

    @Test
    public void reportLunsResponseReadsBigEndianEntries() {
        // An 8-byte header whose first four bytes hold the length, followed by two 8-byte entries.
        byte[] data = {0, 0, 0, 2, 0, 0, 0, 0,
                0, 1, 0, 0, 0, 0, 0, 0,
                (byte) 0x81, 2, 3, 4, 5, 6, 7, (byte) 0x88};

        SCSIReportLunsResponse response = SCSIReportLunsResponse.getResponse(data);

        // Each entry is read big-endian, and the top bit of 0x81 becomes the sign bit of the long.
        assertArrayEquals(new long[]{0x0001000000000000L, 0x8102030405060788L}, response.getLunList());
        // The length is read as unsigned, so the byte 0x80 gives 128 rather than -128; four bytes
        // are enough for this.
        assertEquals(0x80, SCSIReportLunsResponse.getResponse(new byte[]{0, 0, 0, (byte) 0x80}).getLunListLength());
        // A header followed by a single further byte holds no complete entry, so the list is
        // empty.
        assertArrayEquals(new long[0], SCSIReportLunsResponse.getResponse(new byte[]{0, 0, 0, 5, 0, 0, 0, 0, 1}).getLunList());
    }
}
