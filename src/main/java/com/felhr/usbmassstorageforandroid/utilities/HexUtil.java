/*
 * Formats byte arrays as display text, one "0x"-prefixed two-digit uppercase hex token per byte.
 */
package com.felhr.usbmassstorageforandroid.utilities;

public class HexUtil
{
    private static final String HEXES = "0123456789ABCDEF";

    private static final String SPACE = " ";

    private static final String HEX_INDICATOR = "0x";

    private HexUtil()
    {
    }

    /**
     * Get a readable String of bytes
     */
    public static String hexToString(byte[] bytes)
    {
        // A null array yields null, while an empty one yields an empty string.
        if(bytes!=null)
        {
            StringBuilder hex = new StringBuilder(2 * bytes.length);
            for ( int i = 0; i <= bytes.length - 1; i++)
            {
                byte b = bytes[i];
                // Masking keeps both digit indexes within 0 to 15 even for negative bytes, so -1
                // becomes "0xFF ", and every token, the last included, ends with a space.
                hex.append(HEX_INDICATOR).append(HEXES.charAt((b & 0xF0) >> 4))
                        .append(HEXES.charAt((b & 0x0F))).append(SPACE);
            }
            return hex.toString();
        }
        else
        {
            return null;
        }
    }
}
