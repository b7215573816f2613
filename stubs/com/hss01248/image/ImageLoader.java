// A small working replacement for hss01248's ImageLoader: with(context) starts a load (see SingleConfig.ConfigBuilder).
package com.hss01248.image;

import android.content.Context;

import com.hss01248.image.config.SingleConfig;

public class ImageLoader {

    public static SingleConfig.ConfigBuilder with(Context context) {
        return new SingleConfig.ConfigBuilder(context);
    }
}
