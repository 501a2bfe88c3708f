/*
 * Builds a 40 MiB stick image in a new temporary folder with one FAT32 partition, then adds
 * folders and files to it through mtools, for tests that attach it as a USB stick. The constructor
 * must run first, since it writes the mtoolsrc file that dir and file point mtools at. Those two
 * return this so calls chain, and any program that exits non-zero raises an IOException holding
 * its combined output.
 */
package org.bririza.qt;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Makes FAT32 stick images with Debian's sfdisk, mkfs.vfat and mtools. */
final class UsbImage {

    private final File dir;
    final File image;

    UsbImage() throws IOException {
        dir = Files.createTempDirectory("stick").toFile();
        image = new File(dir, "stick.img");
        try (RandomAccessFile file = new RandomAccessFile(image, "rw")) {
            // 40L << 20 is 41,943,040 bytes, that is 40 MiB.
            file.setLength(40L << 20);
        }
        // The partition starts at sector 2048, which at 512 bytes a sector is byte 1,048,576;
        // mkfs.vfat and the mtoolsrc line must use the same offset.
        run("sh", "-c", "echo 'start=2048, type=c' | /usr/sbin/sfdisk -q " + image);
        run("/usr/sbin/mkfs.vfat", "-F", "32", "-s", "1", "--offset", "2048", image.getPath());
        Files.write(new File(dir, "mtoolsrc").toPath(),
                ("drive s: file=\"" + image + "\" offset=1048576\n").getBytes());
    }

    UsbImage dir(String path) throws IOException {
        return mtools("mmd", "s:/" + path);
    }

    UsbImage file(String path, byte[] content) throws IOException {
        File source = new File(dir, "content");
        Files.write(source.toPath(), content);
        return mtools("mcopy", "-o", source.getPath(), "s:/" + path);
    }

    private UsbImage mtools(String... command) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put("MTOOLSRC", new File(dir, "mtoolsrc").getPath());
        return start(builder);
    }

    private void run(String... command) throws IOException {
        start(new ProcessBuilder(command));
    }

    private UsbImage start(ProcessBuilder builder) throws IOException {
        builder.redirectErrorStream(true);
        Process process = builder.start();
        // All output is read before waitFor, so a program that fills the pipe cannot block.
        byte[] output = process.getInputStream().readAllBytes();
        try {
            if (process.waitFor() != 0) {
                throw new IOException(builder.command() + ": " + new String(output));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return this;
    }

    static byte[] bytes(int length, int seed) {
        byte[] data = new byte[length];
        new java.util.Random(seed).nextBytes(data);
        return data;
    }

    static List<String> sorted(String[] items) {
        String[] copy = items.clone();
        Arrays.sort(copy);
        return Arrays.asList(copy);
    }
}
