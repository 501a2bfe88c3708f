package commandwrappers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 13-byte command status wrapper of bulk-only transport: signature "USBS", the tag of the
 * command it answers, the data residue and the status (0 passed, 1 failed, 2 phase error).
 * All numbers are little-endian.
 */
public class CommandStatusWrapper {

    public static final int CSW_SIZE = 13;
    public static final int SIGNATURE = 0x53425355;

    private final int dCSWSignature;
    private final int dCSWTag;
    private final int dCSWDataResidue;
    private final byte bCSWStatus;

    public CommandStatusWrapper(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data, 0, CSW_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        dCSWSignature = buffer.getInt();
        dCSWTag = buffer.getInt();
        dCSWDataResidue = buffer.getInt();
        bCSWStatus = buffer.get();
    }

    public int getdCSWSignature() {
        return dCSWSignature;
    }

    public int getdCSWTag() {
        return dCSWTag;
    }

    public int getdCSWDataResidue() {
        return dCSWDataResidue;
    }

    public byte getbCSWStatus() {
        return bCSWStatus;
    }

    /** True for a valid wrapper that answers tag and reports the command passed. */
    public boolean passed(int tag) {
        return dCSWSignature == SIGNATURE && dCSWTag == tag && bCSWStatus == 0;
    }
}
