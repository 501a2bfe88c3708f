package com.felhr.usbmassstorageforandroid.filesystems;

/**
 * One entry of a FAT directory: its name (the long name when it has one), attributes, first
 * cluster and size.
 */
public class VFSFile {

    static final int ATTR_HIDDEN = 0x02;
    static final int ATTR_DIRECTORY = 0x10;

    private final String fileName;
    private final int attributes;
    private final long firstCluster;
    private final long size;

    VFSFile(String fileName, int attributes, long firstCluster, long size) {
        this.fileName = fileName;
        this.attributes = attributes;
        this.firstCluster = firstCluster;
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isDirectory() {
        return (attributes & ATTR_DIRECTORY) != 0;
    }

    public boolean isHidden() {
        return (attributes & ATTR_HIDDEN) != 0;
    }

    long getFirstCluster() {
        return firstCluster;
    }

    long getSize() {
        return size;
    }
}
