package com.lorvotor.doll.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 调试用的Toast: like L, it shows only while L.isDebug is on.
 */
public class T {

    public static void showShort(Context context, String msg) {
        // Nothing shows while L.isDebug is off, so messages users must see can't go through here.
        if (L.isDebug) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
