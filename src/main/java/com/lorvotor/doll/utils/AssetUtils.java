package com.lorvotor.doll.utils;

import android.content.Context;

import com.lorvotor.doll.data.ImageInfo;
import com.lorvotor.doll.ui.view.FaceChangView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 图层位置: each piece image's place in the 600x600 face bitmap, read from an asset
 * with one line per image: {@code path,x,y,w,h} (blank lines ignored).
 */
public class AssetUtils {
    /**
     * Shared by every caller; setImgInfoMap swaps the whole map rather than merging.
     */
    private static Map<String, ImageInfo> imgInfoMap = new HashMap<>();

    /**
     * Nothing to prepare: the pieces are read from the assets as they ship.
     */
    public AssetUtils(Context context, String iconPath) {
    }

    public Map<String, ImageInfo> getArrayMapFromAssets(Context context, String file) throws IOException {
        Map<String, ImageInfo> vMap = new HashMap<>();
        // trim below also strips the "\r" that CRLF line ends leave after splitting on "\n".
        for (String vLine : getStringFromAssets(context, file).split("\n")) {
            if (vLine.trim().isEmpty()) {
                continue;
            }
            // Needs five fields; fewer throw ArrayIndexOutOfBoundsException, a non-number throws
            // NumberFormatException, and either stops the whole load. A repeated path keeps its
            // last line.
            String[] v = vLine.trim().split(",");
            vMap.put(v[0].trim(), new ImageInfo(Integer.parseInt(v[1].trim()), Integer.parseInt(v[2].trim()),
                    Integer.parseInt(v[3].trim()), Integer.parseInt(v[4].trim())));
        }
        return vMap;
    }

    public static void setImgInfoMap(Map<String, ImageInfo> map) {
        imgInfoMap = map;
    }

    public static Map<String, ImageInfo> getImgInfos() {
        return imgInfoMap;
    }

    /**
     * @return the image's place; one the map lacks sits at 0,0 at the face bitmap's full size
     */
    public static ImageInfo getImgInfo(String file) {
        ImageInfo vInfo = imgInfoMap.get(file);
        // The fallback is built anew each call, so changing it leaves the map untouched.
        return vInfo != null ? vInfo : new ImageInfo(0, 0, FaceChangView.imageYuanW, FaceChangView.imageYuanH);
    }

    public static String getStringFromAssets(Context context, String file) throws IOException {
        InputStream vStream = context.getAssets().open(file);
        try {
            ByteArrayOutputStream vOut = new ByteArrayOutputStream();
            byte[] vBuffer = new byte[4096];
            int vLen;
            while ((vLen = vStream.read(vBuffer)) != -1) {
                vOut.write(vBuffer, 0, vLen);
            }
            // Decoded as UTF-8 whatever the platform default.
            return vOut.toString("UTF-8");
        } finally {
            // Closed even when reading throws.
            vStream.close();
        }
    }
}
