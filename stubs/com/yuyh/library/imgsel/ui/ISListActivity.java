// A small working replacement for yuyh's image selector list screen, built in code: a title bar (the config's
// title and colours), the config's "all images" label, and a grid of the .jpg/.jpeg/.png files in the device's
// Pictures and DCIM folders and their direct subfolders, newest first. A tap returns RESULT_OK with the extra
// "result" (ArrayList<String>) holding the picked path; where needCrop, the image is first centre-cropped and
// scaled to the config's outputX x outputY into the app's cache dir and that file's path is returned.
package com.yuyh.library.imgsel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ISListActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_CONFIG = "config";
    private ISListConfig config;
    private final List<String> paths = new ArrayList<>();
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ISListConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        getWindow().setStatusBarColor(config.statusBarColor);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(config.title);
        title.setTextColor(config.titleColor);
        title.setBackgroundColor(config.titleBgColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);
        TextView all = new TextView(this);
        all.setText(config.allImagesText);
        all.setPadding(pad, pad / 2, pad, pad / 2);
        root.addView(all);

        cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        // Only the Pictures and DCIM folders and their direct subfolders are scanned here. The
        // library's screen lists images from the device's media store, so pictures stored
        // elsewhere would show there but not in this grid.
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), true);
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), true);
        Collections.sort(paths, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new File(b).lastModified(), new File(a).lastModified());
            }
        });
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ImagesAdapter());
        grid.setOnItemClickListener(this);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void addImages(File dir, boolean withSubfolders) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                if (withSubfolders)
                    addImages(f, false);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                paths.add(f.getPath());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = paths.get(position);
        // The crop here is automatic: a centre crop to outputX x outputY, saved as a JPEG in the
        // cache dir. The library instead sends the image to the system crop activity, where the
        // user chooses the region.
        if (config.needCrop)
            path = crop(path);
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", result));
        }
        finish();
    }

    /** Centre-crops the image to outputX:outputY, scales it to that size, saves it in the cache dir; null if it cannot be read or saved. */
    private String crop(String path) {
        int w = config.outputX, h = config.outputY;
        Bitmap src = decode(path, w, h);
        if (src == null)
            return null;
        float scale = Math.max(w / (float) src.getWidth(), h / (float) src.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((w - src.getWidth() * scale) / 2f, (h - src.getHeight() * scale) / 2f);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }

    /** Decodes the file sampled down to no less than w x h. */
    private static Bitmap decode(String path, int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = Math.max(1, Math.min(o.outWidth / w, o.outHeight / h));
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }

    private class ImagesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(ISListActivity.this);
                image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            image.setImageBitmap(decode(paths.get(position), cellSize, cellSize));
            return image;
        }
    }
}
