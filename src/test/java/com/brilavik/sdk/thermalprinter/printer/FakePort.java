/*
 * Test port. send appends to sent, receive hands out queued answers in order and fails with error
 * -104 once the queue is empty, and the open flag follows only openConnection and closePort.
 * clearReceived does nothing, so queued answers survive it.
 */
package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.port.PortManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Queue;

/** A port that records what is sent and answers receives from a queue. */
class FakePort extends PortManager {

    final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    /**
     * First in, first out: answer adds chunks in argument order, and receive takes from the head.
     */
    final Queue<byte[]> answers = new ArrayDeque<byte[]>();
    private boolean open;

    FakePort answer(byte[]... chunks) {
        for (byte[] chunk : chunks) {
            answers.add(chunk);
        }
        return this;
    }

    @Override
    public void openConnection(int timeout) {
        open = true;
    }

    @Override
    protected void closePort() {
        open = false;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void send(int kind, byte[] data, int offset, int length, int timeout) {
        sent.write(data, offset, length);
    }

    @Override
    public byte[] receive(int kind, int timeout) throws PrinterException {
        if (answers.isEmpty()) {
            throw new PrinterException(-104, "Receive timeout.");
        }
        return answers.poll();
    }

    @Override
    public void clearReceived() {
    }

    /** The function-setting answer: 254 values sent as low and high nibbles. */
    static byte[] functionSettings(int cpuId, int romId) {
        // 254 values of two bytes each make 508 bytes. Value 248 holds romId and value 253 holds
        // cpuId, low nibble first; romId 0x08 gives the bytes 0x08, 0x00 at positions 496 and 497.
        byte[] data = new byte[508];
        data[2 * 248] = (byte) (romId & 0x0F);
        data[2 * 248 + 1] = (byte) (romId >> 4);
        data[2 * 253] = (byte) (cpuId & 0x0F);
        data[2 * 253 + 1] = (byte) (cpuId >> 4);
        return data;
    }
}
