package com.brilavik.sdk.thermalprinter.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * Counts the styles of a style sheet file, one style a non-empty line. Returns -1 when the
     * file cannot be read.
     */
    public static int countStyleNum(File file) {
        int count = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    count++;
                }
            }
        } catch (IOException e) {
            return -1;
        }
        return count;
    }
}
