/*
 * Static helpers for Android UI and storage tasks. They set view backgrounds across API levels,
 * scale, capture and save bitmaps, open assets, and style NavigationView separators and text. They
 * also toggle fullscreen mode, resolve app storage paths, share image files, and load images
 * through the ImageLoader library. Path helpers prefer the app's external files directory and fall
 * back to internal storage when it is missing. The methods share no state except the SDK level
 * read once at class load.
 */
package com.lorvotor.doll.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import androidx.annotation.ColorInt;
import androidx.annotation.RequiresApi;
import com.google.android.material.internal.NavigationMenuPresenter;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.hss01248.image.ImageLoader;
import com.hss01248.image.config.SingleConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class Utils {
    /**
     * Read once when the class loads; setBackground and getColor branch on it.
     */
    private static int currentapiVersion = android.os.Build.VERSION.SDK_INT;


    /**
     * 设置背景
     *
     * @param aContext
     * @param aView
     * @param aDraw
     */
    public static void setBackground(Context aContext, View aView, Bitmap aDraw) {
        Utils.setBackground(aView, new BitmapDrawable(aContext.getResources(), aDraw));
    }

    @SuppressLint("NewApi")
    public static void setBackground(View aView, Drawable aDraw) {
        // View.setBackground exists from API 16; older devices use setBackgroundDrawable instead.
        if (currentapiVersion < 16)
            aView.setBackgroundDrawable(aDraw);
        else
            aView.setBackground(aDraw);
    }

    /**
     * 缩放图片
     *
     * @param bmp
     * @param aW
     * @param aH
     * @return
     */
    public static Bitmap zoomBitmap(Bitmap bmp, int aW, int aH) {
        if (bmp == null)
            return null;
        // Scales each axis on its own, without keeping the aspect ratio; 200x100 to 100x100 gives
        // 0.5 and 1.0.
        float vSW = aW * 1f / bmp.getWidth();
        float vSH = aH * 1f / bmp.getHeight();
        Matrix vMatrix = new Matrix();
        vMatrix.postScale(vSW, vSH);
        Bitmap vBM = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), vMatrix, true);

        // When createBitmap returns a different bitmap, the source is recycled, so callers must
        // not use bmp afterwards.
        if (vBM.hashCode() != bmp.hashCode())
            bmp.recycle();
        return vBM;
    }

    /**
     * 获取资源流
     *
     * @param aContext
     * @param aName
     * @return
     */
    public static InputStream getAssetInputStream(android.content.Context aContext, String aName) {
        InputStream vInputStream = null;
        try {
            AssetManager vAsset = aContext.getAssets();
            try {
                // Tries an asset first, then treats the name as a file system path. If both fail,
                // the exception is caught and null is returned.
                vInputStream = vAsset.open(aName);
            } catch (IOException e) {
                vInputStream = new FileInputStream(aName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vInputStream;
    }

    public static void toRating(Context aContext) {
        try {
            // The market: scheme opens the store page for this package. If no app handles it,
            // startActivity throws, and the catch shows a toast instead.
            final Uri vUri = Uri.parse("market://details?id=" + aContext.getPackageName());
            final Intent vIntent = new Intent(Intent.ACTION_VIEW, vUri);
            vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            aContext.startActivity(vIntent);
        } catch (Exception aExp) {
            Toast.makeText(aContext, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            aExp.printStackTrace();
        }
    }

    public static String getAssetsString(Context aContext, String aName) {
        String vStr = null;
        try {
            // Returns null when the asset cannot be read.
            vStr = AssetUtils.getStringFromAssets(aContext, aName);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return vStr;
    }

    /**
     * 回收view背景里的bitmap
     *
     * @param aIv
     */
    public static void recycleView(View aIv) {
        aIv.setTag(false);

        // The background must be a BitmapDrawable or null, or the cast throws ClassCastException.
        BitmapDrawable vDrawable = (BitmapDrawable) aIv.getBackground();
        // The background is removed before the bitmap is recycled, so the view never draws a
        // recycled bitmap.
        aIv.setBackgroundResource(0);
        if (vDrawable != null) {
            vDrawable.setCallback(null);
            Bitmap vB = vDrawable.getBitmap();
            if (vB != null && !vB.isRecycled())
                vB.recycle();
        }
        System.gc();
    }

    @RequiresApi(api = 23)
    public static int getColor(Context context, int id) {
        if (currentapiVersion < 23) {
            return context.getResources().getColor(id);
        } else {
            return context.getColor(id);
        }
    }

    public static void setNavigationMenuLineStyle(NavigationView navigationView, @ColorInt final int color, final int height) {
        try {
            // Reaches the private fields mPresenter and mMenuView by reflection. If either name or
            // type differs, the catch below swallows the error and no styling is applied.
            Field field = navigationView.getClass().getDeclaredField("mPresenter");
            field.setAccessible(true);
            final NavigationMenuPresenter presenter = (NavigationMenuPresenter) field.get(navigationView);

            field = presenter.getClass().getDeclaredField("mMenuView");
            field.setAccessible(true);
            final NavigationMenuView mMenuView = (NavigationMenuView) field.get(presenter);
            // Styles separators as they attach, so rows that are recycled or scrolled in later are
            // covered too.
            mMenuView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    RecyclerView.ViewHolder vh = mMenuView.getChildViewHolder(view);
                    // Separators are found by the simple class name of their holder; the line
                    // itself is the FrameLayout's first child.
                    if (vh != null && "SeparatorViewHolder".equals(vh.getClass().getSimpleName()) &&
                            vh.itemView != null && (vh.itemView instanceof FrameLayout)) {
                        View v = ((FrameLayout) vh.itemView).getChildAt(0);
                        v.setBackgroundColor(color);
                        // Layout params heights are in pixels, so the caller converts from dp
                        // first.
                        v.getLayoutParams().height = height;
                        v.setLayoutParams(v.getLayoutParams());
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置侧边栏字体颜色
     *
     * @param aNav
     * @param aNColor  未选中颜色
     * @param aCColor
     */
    public static void setNavigationMenuTextColor(NavigationView aNav, @ColorInt int aNColor, @ColorInt int aCColor) {
        // ColorStateList takes the first state set that matches, so -state_checked (unchecked)
        // maps to aNColor and checked maps to aCColor.
        int[][] vStates = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
        };
        int[] vColor = new int[]{
                aNColor,
                aCColor
        };
        ColorStateList vStateList = new ColorStateList(vStates, vColor);
        aNav.setItemTextColor(vStateList);
    }

    /**
     * 全屏显示与取消全屏显示切换
     */
    public void fullScreenChange(Activity aAc) {
        // Unlike the other helpers this is an instance method, so it needs a Utils object to call.
        SharedPreferences vShared = PreferenceManager.getDefaultSharedPreferences(aAc);
        boolean vBoo = vShared.getBoolean("fullScreen", false);
        WindowManager.LayoutParams vAttrs = aAc.getWindow().getAttributes();
        L.i(getClass().getName(), "fullScreen的值:" + vBoo);
        // The stored flag records the current mode: true means fullscreen is on, so this branch
        // turns it off. commit saves the new value at once, before the method returns.
        if (vBoo) {
            vAttrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            aAc.getWindow().setAttributes(vAttrs);
            aAc.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            vShared.edit().putBoolean("fullScreen", false).commit();
        } else {
            vAttrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            aAc.getWindow().setAttributes(vAttrs);
            aAc.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            vShared.edit().putBoolean("fullScreen", true).commit();
        }

    }

    public static String getSDPath() {
        File sdDir = null;
        // Returns null when external storage is not mounted.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        return sdDir == null ? null : sdDir.toString();

    }

    public static File getFilesDir(Context vContext) {
        // External app files dir when available, otherwise internal files dir.
        return vContext.getExternalFilesDir(null) == null ? vContext.getFilesDir() : vContext.getExternalFilesDir(null);
    }

    public static Boolean saveView(View aV, String aPath) {
        Boolean vFlag = false;
        // Uses the drawing cache to capture the view. It returns false when the cache is null or
        // the save fails, and the cache is destroyed after the JPEG is written.
        aV.setDrawingCacheEnabled(true);
        Bitmap vBM = aV.getDrawingCache();
        if (vBM != null && saveImageJPEG(vBM, aPath))
            vFlag = true;
        aV.destroyDrawingCache();
        aV.setDrawingCacheEnabled(false);
        return vFlag;
    }

    public static Bitmap getBitmapFromView(View aV) {
        // Destroys and re-enables the cache to force a fresh snapshot. The returned bitmap belongs
        // to the view's cache and is invalidated on the next call.
        aV.destroyDrawingCache();
        aV.setDrawingCacheEnabled(false);
        aV.setDrawingCacheEnabled(true);
        Bitmap vBM = aV.getDrawingCache();
        return vBM;
    }

    /**
     * save a bitmap to path
     *
     * @param aM
     * @param aPath
     * @return
     */
    public static Boolean saveImagePNG(Bitmap aM, String aPath) {
        // Overwrites the file (append false); any exception, including a missing directory,
        // returns false.
        try (BufferedOutputStream vOStream = new BufferedOutputStream(new FileOutputStream(aPath,
                false))) {
            aM.compress(Bitmap.CompressFormat.PNG, 100, vOStream);
            vOStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * save a bitmap to path
     *
     * @param aM
     * @param aPath
     * @return
     */
    public static Boolean saveImageJPEG(Bitmap aM, String aPath) {
        try (BufferedOutputStream vOStream = new BufferedOutputStream(new FileOutputStream(aPath,
                false))) {
            aM.compress(Bitmap.CompressFormat.JPEG, 100, vOStream);
            vOStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * save bitmap to path and add height
     *
     * @param aM
     * @param aHeight
     * @param aPath
     * @return
     */
    public static Boolean saveImagePNG(Bitmap aM, int aHeight, String aPath) {
        try {
            int vW = aM.getWidth();
            int vH = aM.getHeight();
            Canvas vCanvas = new Canvas();

            // Adds half the height difference; for vH 100 and aHeight 200 the canvas is 150 high.
            // aM is drawn at the top, and the extra rows stay transparent.
            Bitmap vImage = Bitmap.createBitmap(vW, vH != aHeight ? (aHeight - vH) / 2 + vH : aHeight,
                    Bitmap.Config.ARGB_8888);
            vCanvas.setBitmap(vImage);
            vCanvas.drawBitmap(aM, new Matrix(), new Paint());
            vCanvas.save();
            vCanvas.restore();

            try (BufferedOutputStream vOStream = new BufferedOutputStream(new FileOutputStream(aPath,
                    false))) {
                vImage.compress(Bitmap.CompressFormat.PNG, 100, vOStream);
                vOStream.flush();
            }
            // Only the temporary image is recycled; aM stays owned by the caller.
            vImage.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void share(Context aCon, String path) {
        File f = new File(path);
        if (f.exists()) {
            Intent vInt = new Intent(Intent.ACTION_SEND);
            vInt.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            vInt.setType("image/jpeg");
            aCon.startActivity(Intent.createChooser(vInt, "photo"));
        }
    }

    /**
     * 打开分享页面
     *
     * @param aPath
     */
    public static void sharePhoto(String aPath, Activity ac) {
        sharePhoto(new File(aPath), ac);
    }

    /**
     * 打开分享页面
     *
     * @param aFile
     */
    public static void sharePhoto(File aFile, Activity ac) {
        final Intent vIntent = new Intent(Intent.ACTION_SEND);
        // Above API 23 it uses a FileProvider with the authority packageName.fileprovider, which
        // must match a provider in the manifest.
        vIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT > 23 ? FileProvider
                .getUriForFile(ac, ac.getPackageName() + ".fileprovider", aFile)
                : Uri.fromFile(aFile));
        vIntent.setType("image/jpeg");
        ac.startActivity(Intent.createChooser(vIntent, "share"));
    }

    public static String getRootPath(Context context) {
        // Same directory choice as getFilesDir, with /icon/ appended, trailing slash included.
        return (context.getExternalFilesDir(null) == null ?
                context.getFilesDir().getPath() : context.getExternalFilesDir(null).getPath()) + "/icon/";
    }

    public static String getFilesDirPath(Context vContext) {
        return getFilesDir(vContext).getPath();
    }

    public static void DisplayImage(String source, ImageView view) {
        SingleConfig.ConfigBuilder c = ImageLoader.with(view.getContext());
        if (source.startsWith("http://") || source.startsWith("https://")) {
            c.url(source);
        } else {
            if (source.contains(view.getContext().getPackageName())) {
                c.file(source);
            } else {
                c.content("file:///android_asset/" + source);
            }
        }
        c.into(view);
    }

    public static String getMyBgPath(Context vC) {
        // Concatenates the File's path string with /icon/icon/bg.
        return getFilesDir(vC) + "/icon/icon/bg";
    }

    public static void DisplayImageCircle(String source, ImageView view) {
        SingleConfig.ConfigBuilder c = ImageLoader.with(view.getContext());
        if (source.startsWith("http://") || source.startsWith("https://")) {
            c.url(source);
        } else {
            if (source.contains(view.getContext().getPackageName())) {
                c.file(source);
            } else {
                c.content("file:///android_asset/" + source);
            }
        }
        // Resolves the source the same way as DisplayImage, then asks the loader for a circular
        // crop.
        c.asCircle(0);
        c.into(view);
    }
}
