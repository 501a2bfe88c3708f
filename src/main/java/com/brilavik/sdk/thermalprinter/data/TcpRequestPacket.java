/*
 * Builds a fixed 13-byte request for a thermal printer over TCP. The constructor picks a two-byte
 * response-length field from the command byte, and getPacketData lays out every field in a fixed
 * order into a new array on each call.
 */
package com.brilavik.sdk.thermalprinter.data;

public class TcpRequestPacket {

    /**
     * Sum of all field widths: 3 + 2 + 1 + 1 + 2 + 2 + 2.
     */
    private static final int PACKET_SIZE = 13;
    
    private static final int REQUEST_COMMAND_SIZE = 1;
    
    public static final byte COMMAND_PRINTER_STATUS = 0x00;
    public static final byte COMMAND_PRINTER_RESET = 0x40;
    public static final byte COMMAND_BASE_INFO = (byte)0x88;
    
    /**
     * Each pair is copied as-is into the last two bytes of the packet, first byte then second.
     */
    private static final byte[] LENGTH_PRINTER_STATUS = {8, 0};
    private static final byte[] LENGTH_PRINTER_RESET = {8, 0};
    private static final byte[] LENGTH_BASE_INFO = {(byte) 128 ,0};
    
    private byte[] mIdentificationCode = {'S', 'I', 'I'};
    private byte[] mReserve1 = new byte[2];
    private byte[] mFixed = {(byte)0xc0};
    private byte[] mRequestCommand = new byte[REQUEST_COMMAND_SIZE];
    private byte[] mResponseDataLength;
    private byte[] mReserve2 = new byte[2];
    private byte[] mReserve3 = new byte[2];
    
    
    public TcpRequestPacket(byte command)
    {
        mRequestCommand[0] = command;
        if(command == COMMAND_PRINTER_STATUS)
        {
            mResponseDataLength = LENGTH_PRINTER_STATUS;
        }
        else if(command ==  COMMAND_PRINTER_RESET)
        {
            mResponseDataLength = LENGTH_PRINTER_RESET;
        }
        else if(command == COMMAND_BASE_INFO)
        {
            mResponseDataLength = LENGTH_BASE_INFO;
        }
        else
        {
            // For an unknown command this field copies nothing, so the last two bytes of the
            // packet stay zero.
            mResponseDataLength = new byte[0];
        }
    }
    
    public byte[] getPacketData()
    {
        int index = 0;
        // Fields are copied back to back, so the order of these copies sets the byte offsets: the
        // command lands at offset 6 and the length pair at offsets 11 and 12.
        byte[] result = new byte[PACKET_SIZE];

        System.arraycopy(mIdentificationCode, 0, result, index, mIdentificationCode.length);
        index += mIdentificationCode.length;

        System.arraycopy(mReserve1, 0, result, index, mReserve1.length);
        index += mReserve1.length;

        System.arraycopy(mFixed, 0, result, index, mFixed.length);
        index += mFixed.length;
        
        System.arraycopy(mRequestCommand, 0, result, index, mRequestCommand.length);
        index += mRequestCommand.length;

        System.arraycopy(mReserve2, 0, result, index, mReserve2.length);
        index += mReserve2.length;

        System.arraycopy(mReserve3, 0, result, index, mReserve3.length);
        index += mReserve3.length;
        
        System.arraycopy(mResponseDataLength, 0, result, index, mResponseDataLength.length);
        index += mResponseDataLength.length;
        
        return result;
    }
}
