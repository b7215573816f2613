/*
 * Loads bitmaps from the app's assets or from the file system, and lists a folder's pictures.
 * readBitMap tries a real file first and falls back to the asset at the same path. decodeFile
 * samples a big image down in two decode passes. getImagePaths sorts a folder's images by
 * modification time.
 */
package com.lorvotor.doll.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片读取
 */
public class CmecyTools {

    public static Bitmap readBitmapFromAsset(Context context, String path) {
        try {
            // Any IOException, such as a missing asset, is printed and becomes a null result, so
            // callers must check for null.
            InputStream vStream = context.getAssets().open(path);
            Bitmap vBitmap = BitmapFactory.decodeStream(vStream);
            vStream.close();
            return vBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param path a file path, or else an asset path
     */
    public static Bitmap readBitMap(Context context, String path) {
        // A path that names an existing file wins over an asset with the same relative path.
        if (new File(path).exists()) {
            return BitmapFactory.decodeFile(path);
        }
        return readBitmapFromAsset(context, path);
    }

    /**
     * @return the image, sampled down so that its width is about {@code width}
     */
    public static Bitmap decodeFile(String path, int width) {
        BitmapFactory.Options vOptions = new BitmapFactory.Options();
        // The first pass decodes only the bounds, which fills outWidth without allocating pixels.
        vOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, vOptions);
        // Integer division picks the factor: a 2000-wide image asked for 480 gives 4. A narrower
        // image gives 1, and so does a failed bounds read, which leaves outWidth at -1. The width
        // must be above zero. The decoder may round the factor down to a power of two.
        vOptions.inSampleSize = Math.max(1, vOptions.outWidth / width);
        vOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, vOptions);
    }

    /**
     * @return the full paths of the folder's .png and .jpg files, newest first (none when the folder is missing)
     */
    public static String[] getImagePaths(String dir) {
        File[] vFiles = new File(dir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                String vName = name.toLowerCase();
                return vName.endsWith(".png") || vName.endsWith(".jpg");
            }
        });
        // listFiles returns null when the folder is missing or is not a directory.
        if (vFiles == null) {
            return new String[0];
        }
        Arrays.sort(vFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b to a puts the larger lastModified, the newest file, first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        String[] vPaths = new String[vFiles.length];
        for (int i = 0; i < vFiles.length; i++) {
            vPaths[i] = vFiles[i].getPath();
        }
        return vPaths;
    }
}
