/*
 * Runs one mass-storage command over a UsbFacade. transfer builds a 31-byte command block wrapper,
 * sends it, moves the data in the direction given and then reads the status wrapper, while the
 * facade's callbacks pass each stage on to BulkOnlyStatusInterface.
 */
package com.felhr.usbmassstorageforandroid.bulkonly;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import commandwrappers.CommandStatusWrapper;

/**
 * Bulk-only transport: a command block wrapper out, the data stage, then the command status
 * wrapper in. The stages report through BulkOnlyStatusInterface.
 */
public class BulkOnlyTransport implements UsbFacadeInterface {

    private static final int CBW_SIGNATURE = 0x43425355;

    private final UsbFacade mFacade;
    private final BulkOnlyStatusInterface mStatus;
    private int mTag = 0;
    private boolean mCbwSent;

    public BulkOnlyTransport(UsbFacade facade, BulkOnlyStatusInterface status) {
        mFacade = facade;
        mStatus = status;
        facade.setCallback(this);
    }

    public int getTag() {
        return mTag;
    }

    /**
     * Runs one command: cdb for LUN 0, with dataInLength bytes to read or dataOut to write.
     */
    public void transfer(byte[] cdb, int dataInLength, byte[] dataOut) {
        // Each command gets the next tag, starting at 1.
        mTag++;
        int length = dataOut != null ? dataOut.length : dataInLength;
        // The wrapper is zero-filled and little-endian: signature, tag and data length, then the
        // flags (0x80 for data in, else 0), LUN 0, the CDB length and the CDB. A CDB longer than
        // 16 bytes overflows the buffer.
        ByteBuffer cbw = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN);
        cbw.putInt(CBW_SIGNATURE).putInt(mTag).putInt(length);
        cbw.put((byte) (dataOut == null && dataInLength > 0 ? 0x80 : 0x00));
        cbw.put((byte) 0).put((byte) cdb.length).put(cdb);
        mFacade.sendCbw(cbw.array());
        // cbwResponse has already run inside sendCbw, so mCbwSent tells whether this wrapper went
        // out whole; if it did not, no data or status stage follows.
        if (!mCbwSent) {
            return;
        }
        if (dataOut != null) {
            mFacade.sendData(dataOut);
        } else if (dataInLength > 0) {
            mFacade.requestData(dataInLength);
        }
        mFacade.requestCsw();
    }

    @Override
    public void cbwResponse(int resultCode) {
        mCbwSent = resultCode == 31;
        mStatus.onOperationStarted(mCbwSent);
    }

    @Override
    public void dataToHost(byte[] inData) {
        mStatus.onDataToHost(inData);
    }

    @Override
    public void dataFromHost(int inLength) {
    }

    @Override
    public void cswData(byte[] inData) {
        // The status is null when the wrapper did not arrive as exactly 13 bytes.
        mStatus.onOperationCompleted(inData == null ? null : new CommandStatusWrapper(inData));
    }
}
