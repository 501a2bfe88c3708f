/*
 * Reads files from a FAT32 partition over SCSI. mount reads block 0 as an MBR, takes the chosen
 * partition's start sector from its table entry, reads the boot sector there and works out where
 * the FAT and the data area begin. Directory contents come from following cluster chains through
 * the FAT (readChain with nextCluster) and decoding 32-byte entries in parseDirectory. The current
 * directory is a stack of entries: listing uses the top entry's first cluster, or the root cluster
 * when the stack is empty. changeDir pushes, changeDirBack pops and getPath joins the names. mount
 * must succeed before any listing or reading, since every sector offset comes from fields it sets.
 */
package com.felhr.usbmassstorageforandroid.filesystems;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.felhr.usbmassstorageforandroid.scsi.SCSICommunicator;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A FAT32 partition of a USB mass storage device, read through SCSI: the MBR partition table,
 * the boot sector, cluster chains in the FAT, and directory entries with long (VFAT) names and
 * 8.3 names. Paths start at "/" and each directory adds its name and "/".
 */
public class VirtualFileSystem {

    /**
     * A cluster value at or above this, after masking to 28 bits, ends a chain; readChain stops on
     * it.
     */
    private static final long END_OF_CHAIN = 0x0FFFFFF8L;

    private final SCSICommunicator mScsi;
    /**
     * Device block size from READ CAPACITY(10); every read10 counts in these units.
     */
    private int mBlockLength;
    /**
     * Zero until a boot sector is parsed; while it is zero, readSectorsAt scales sector numbers by
     * mBlockLength instead.
     */
    private int mBytesPerSector;
    private int mSectorsPerCluster;
    /**
     * Sector numbers measured from the start of the device, since they include the partition
     * start.
     */
    private long mFatStart;
    private long mDataStart;
    private long mRootCluster;
    /**
     * Directories entered from the root, outermost first; the last one is the current directory.
     */
    private final ArrayList<VFSFile> mDirStack = new ArrayList<VFSFile>();

    public VirtualFileSystem(UsbDevice device, UsbDeviceConnection connection) {
        mScsi = new SCSICommunicator(device, connection);
    }

    /** Mounts partition (0 to 3) of the MBR; false when it holds no FAT32 file system. */
    public boolean mount(int partition) {
        if (!mScsi.openDevice()) {
            return false;
        }
        // The block length must be known before the MBR read, because read10 needs the byte size
        // of a block.
        mBlockLength = mScsi.readCapacity10().getBlockLength();
        byte[] mbr = mScsi.read10(0, 1, mBlockLength);
        // MBR partition entries are 16 bytes each, starting at byte 446, so partition 1 starts at
        // 462; bytes 8 to 11 of an entry hold the start sector, little-endian.
        int entry = 446 + 16 * partition;
        long start = le(mbr, entry + 8, 4);
        // On the first mount mBytesPerSector is still 0, so the start sector is scaled by the
        // device block length.
        byte[] boot = readSectorsAt(start, 512);
        // Boot sector fields: bytes per sector at 11, sectors per cluster at 13, number of FATs at
        // 16 and the FAT32 sectors-per-FAT count at 36.
        mBytesPerSector = (int) le(boot, 11, 2);
        mSectorsPerCluster = boot[13] & 0xFF;
        int numberOfFats = boot[16] & 0xFF;
        long sectorsPerFat = le(boot, 36, 4);
        // nextCluster divides by mBytesPerSector and cluster addressing multiplies by
        // mSectorsPerCluster, so zeros make mount fail here.
        if (mBytesPerSector == 0 || mSectorsPerCluster == 0 || sectorsPerFat == 0) {
            return false;
        }
        // The reserved sector count at byte 14 puts the first FAT right after the reserved area; a
        // start of 2048 with 32 reserved sectors gives a FAT at 2080.
        mFatStart = start + le(boot, 14, 2);
        // The data area follows all FAT copies: with 2 FATs of 1000 sectors each, 2080 + 2000 =
        // 4080.
        mDataStart = mFatStart + numberOfFats * sectorsPerFat;
        // First cluster of the root directory, stored at byte 44 of a FAT32 boot sector.
        mRootCluster = le(boot, 44, 4);
        // A new mount starts at the root.
        mDirStack.clear();
        return true;
    }

    /** Reads length bytes from the start of the given sector of the partition's sector size. */
    private byte[] readSectorsAt(long sector, int length) {
        // Sectors are in partition sector units, which may differ from device blocks, so the byte
        // offset is converted to a first block plus a number of leading bytes to skip.
        int sectorSize = mBytesPerSector == 0 ? mBlockLength : mBytesPerSector;
        long offset = sector * sectorSize;
        long firstBlock = offset / mBlockLength;
        int skip = (int) (offset % mBlockLength);
        // Rounds up so a partial last block is still read: with 512-byte blocks, skip 100 and
        // length 512 need (100 + 512 + 511) / 512 = 2 blocks.
        int blocks = (skip + length + mBlockLength - 1) / mBlockLength;
        byte[] data = mScsi.read10(firstBlock, blocks, mBlockLength);
        return Arrays.copyOfRange(data, skip, skip + length);
    }

    /**
     * Each FAT32 entry is 4 bytes, so cluster 200 sits at byte 800, which is sector mFatStart + 1,
     * offset 288, with 512-byte sectors. The whole sector is read and only the low 28 bits are
     * kept, because the top 4 bits of a FAT32 entry are reserved.
     */
    private long nextCluster(long cluster) {
        long offset = cluster * 4;
        byte[] entry = readSectorsAt(mFatStart + offset / mBytesPerSector, mBytesPerSector);
        return le(entry, (int) (offset % mBytesPerSector), 4) & 0x0FFFFFFFL;
    }

    /**
     * Appends whole clusters until it meets an end marker, a cluster below 2 (free or reserved) or
     * a total of at least maxLength bytes.
     */
    private byte[] readChain(long cluster, long maxLength) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int clusterSize = mBytesPerSector * mSectorsPerCluster;
        while (cluster >= 2 && cluster < END_OF_CHAIN && out.size() < maxLength) {
            // Data clusters are numbered from 2, so cluster n starts at mDataStart + (n - 2) *
            // mSectorsPerCluster.
            byte[] data = readSectorsAt(mDataStart + (cluster - 2) * mSectorsPerCluster, clusterSize);
            out.write(data, 0, data.length);
            cluster = nextCluster(cluster);
        }
        byte[] all = out.toByteArray();
        // Whole clusters overshoot a file's size: a 5000-byte file with 4096-byte clusters reads
        // 8192 bytes, cut back to 5000. A maxLength of 0 reads nothing, because the loop test
        // fails first.
        return all.length > maxLength ? Arrays.copyOf(all, (int) maxLength) : all;
    }

    private long currentCluster() {
        return mDirStack.isEmpty() ? mRootCluster : mDirStack.get(mDirStack.size() - 1).getFirstCluster();
    }

    /** The entries of the current directory, without "." and "..", deleted entries and labels. */
    public ArrayList<VFSFile> listFiles() {
        // Directory entries carry no usable size, so the chain is read to its end.
        return parseDirectory(readChain(currentCluster(), Long.MAX_VALUE));
    }

    /**
     * Walks the 32-byte entries, gathering long-name pieces until the short entry they belong to.
     * A first byte of 0 ends the directory. A first byte of 0xE5 marks a deleted entry and drops
     * any pending long name.
     */
    static ArrayList<VFSFile> parseDirectory(byte[] dir) {
        ArrayList<VFSFile> files = new ArrayList<VFSFile>();
        char[] longName = new char[0];
        for (int pos = 0; pos + 32 <= dir.length; pos += 32) {
            int first = dir[pos] & 0xFF;
            if (first == 0x00) {
                break;
            }
            int attributes = dir[pos + 11] & 0xFF;
            if (first == 0xE5) {
                longName = new char[0];
                continue;
            }
            if (attributes == 0x0F) {
                // A long-name entry (attribute 0x0F) holds 13 UTF-16 characters. The low 5 bits
                // give its sequence number, and bit 0x40 marks the last piece, which comes first
                // on disk and so sizes the buffer: 0x42 means 2 pieces, or 26 characters.
                int order = first & 0x1F;
                if ((first & 0x40) != 0) {
                    longName = new char[13 * order];
                }
                // Piece n fills characters (n - 1) * 13 onward; its 13 characters sit at these
                // byte offsets, 2 bytes each.
                int base = (order - 1) * 13;
                int[] offsets = {1, 3, 5, 7, 9, 14, 16, 18, 20, 22, 24, 28, 30};
                // The length check stops writes past the buffer when a piece arrives without a
                // preceding last-piece entry large enough for it.
                for (int i = 0; i < 13 && base + i < longName.length; i++) {
                    longName[base + i] = (char) le(dir, pos + offsets[i], 2);
                }
                continue;
            }
            String name;
            if (longName.length > 0) {
                int end = 0;
                // The name ends at the first 0x0000 terminator or 0xFFFF padding.
                while (end < longName.length && longName[end] != 0 && longName[end] != 0xFFFF) {
                    end++;
                }
                name = new String(longName, 0, end);
            } else {
                name = shortName(dir, pos);
            }
            // Reset so that a long name applies only to the short entry that directly follows it.
            longName = new char[0];
            // Attribute 0x08 marks a volume label.
            if ((attributes & 0x08) != 0 || name.equals(".") || name.equals("..")) {
                continue;
            }
            // The first cluster is split into a high 16 bits at byte 20 and a low 16 bits at byte
            // 26; the 32-bit size is at byte 28.
            long cluster = (le(dir, pos + 20, 2) << 16) | le(dir, pos + 26, 2);
            files.add(new VFSFile(name, attributes, cluster, le(dir, pos + 28, 4)));
        }
        return files;
    }

    /** The 8.3 name, with the lower-case flags of byte 12 (0x08 base, 0x10 extension). */
    private static String shortName(byte[] dir, int pos) {
        // Base and extension are padded with spaces, which trim removes.
        String base = new String(dir, pos, 8, StandardCharsets.ISO_8859_1).trim();
        String ext = new String(dir, pos + 8, 3, StandardCharsets.ISO_8859_1).trim();
        int flags = dir[pos + 12];
        if ((flags & 0x08) != 0) {
            base = base.toLowerCase();
        }
        if ((flags & 0x10) != 0) {
            ext = ext.toLowerCase();
        }
        // A first byte of 0x05 stands for a real 0xE5 first character, because 0xE5 in that
        // position means the entry is deleted.
        if ((dir[pos] & 0xFF) == 0x05) {
            base = (char) 0xE5 + base.substring(1);
        }
        // A name with an empty extension gets no dot, so "README" stays "README".
        return ext.isEmpty() ? base : base + "." + ext;
    }

    /**
     * Returns the first exact, case-sensitive match. It reads the directory again from the device
     * on each call.
     */
    private VFSFile find(String name) {
        for (VFSFile file : listFiles()) {
            if (file.getFileName().equals(name)) {
                return file;
            }
        }
        return null;
    }

    /** Enters the named subdirectory; false, staying put, when there is none. */
    public boolean changeDir(String name) {
        VFSFile file = find(name);
        // The short-circuit keeps a missing name from reaching changeDir(VFSFile).
        return file != null && changeDir(file);
    }

    public boolean changeDir(VFSFile file) {
        // Only directory entries are pushed; after that, currentCluster and getPath use this
        // entry.
        if (!file.isDirectory()) {
            return false;
        }
        mDirStack.add(file);
        return true;
    }

    /** Goes back to the parent directory; false at the root. */
    public boolean changeDirBack() {
        if (mDirStack.isEmpty()) {
            return false;
        }
        mDirStack.remove(mDirStack.size() - 1);
        return true;
    }

    public String getPath() {
        // The root alone gives "/"; after entering docs and then a, the path is "/docs/a/".
        StringBuilder path = new StringBuilder("/");
        for (VFSFile dir : mDirStack) {
            path.append(dir.getFileName()).append('/');
        }
        return path.toString();
    }

    /** The content of the named file in the current directory, or null when there is none. */
    public byte[] readFile(String name) {
        VFSFile file = find(name);
        // Returns null both for a missing name and for a directory.
        if (file == null || file.isDirectory()) {
            return null;
        }
        return readChain(file.getFirstCluster(), file.getSize());
    }

    /**
     * Little-endian: builds the value from the highest byte down, so the bytes 0x00, 0x02 read as
     * 0x0200 = 512.
     */
    private static long le(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
