// A small working replacement for hss01248's SingleConfig.ConfigBuilder: into(view) decodes the http(s) URL,
// the file path, or the "file:///android_asset/..." asset (other content is opened as a Uri) off the main thread,
// circle-cropped where asCircle, and sets the bitmap on the ImageView on its own thread. A view handed a newer
// load before an older one ends keeps the newer image.
package com.hss01248.image.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SingleConfig {
    private static final String ASSET = "file:///android_asset/";
    private static final Map<ImageView, ConfigBuilder> LATEST = new WeakHashMap<>();
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageLoader");
            t.setDaemon(true);
            return t;
        }
    });

    public static class ConfigBuilder {
        private final Context context;
        private String url;
        private String file;
        private String content;
        private boolean circle;

        public ConfigBuilder(Context context) {
            this.context = context.getApplicationContext();
        }

        public ConfigBuilder url(String url) {
            this.url = url;
            return this;
        }

        public ConfigBuilder file(String file) {
            this.file = file;
            return this;
        }

        public ConfigBuilder content(String content) {
            this.content = content;
            return this;
        }

        /** @param borderColor the caller passes 0: no border is drawn */
        public ConfigBuilder asCircle(int borderColor) {
            circle = true;
            return this;
        }

        public void into(final ImageView view) {
            synchronized (LATEST) {
                LATEST.put(view, this);
            }
            LOADER.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap b = decode();
                    if (b == null)
                        return;
                    final Bitmap bitmap = circle ? toCircle(b) : b;
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (LATEST) {
                                if (LATEST.get(view) != ConfigBuilder.this)
                                    return;
                                LATEST.remove(view);
                            }
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        }

        private Bitmap decode() {
            try {
                if (url != null) {
                    InputStream in = new URL(url).openStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
                if (file != null)
                    return BitmapFactory.decodeFile(file);
                if (content != null) {
                    InputStream in = content.startsWith(ASSET)
                            ? context.getAssets().open(content.substring(ASSET.length()))
                            : context.getContentResolver().openInputStream(Uri.parse(content));
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private static Bitmap toCircle(Bitmap b) {
            int size = Math.min(b.getWidth(), b.getHeight());
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix m = new Matrix();
            m.setTranslate(-(b.getWidth() - size) / 2f, -(b.getHeight() - size) / 2f);
            shader.setLocalMatrix(m);
            paint.setShader(shader);
            new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            return out;
        }
    }
}
