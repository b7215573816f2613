package com.lorvotor.doll.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * copies {@code src} to {@code dest}; false (and no {@code dest} left) when the copy failed
     */
    public static boolean copyFile(File dest, File src) {
        // Both streams are closed before the catch runs, so dest can be deleted there.
        try (InputStream vIn = new FileInputStream(src);
             OutputStream vOut = new FileOutputStream(dest)) {
            byte[] vBuffer = new byte[8192];
            int vLen;
            while ((vLen = vIn.read(vBuffer)) != -1) {
                vOut.write(vBuffer, 0, vLen);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Runs even when src couldn't be opened, so a dest that already existed is removed as
            // well.
            dest.delete();
            return false;
        }
    }
}
