/*
 * Composes a face from stacked image layers into one fixed 600x600 ARGB bitmap, which is redrawn
 * after every change and passed to a DrawListener. Callers add, replace or delete layers
 * (ViewDate). Each layer is keyed by a draw position sencePos and a tab position tabPos, and takes
 * its image from a file path, the app assets or ibdec. onDraw paints the background, or clears to
 * transparent, then draws layers in ascending sencePos. Each layer is tinted by a per-channel
 * ColorMatrix shift or a shader, chosen by the static sencePos lists that setInitSencePos fills. A
 * Handler loop, started when an eyeball layer is added, swaps the eye layers between their normal
 * and companion images.
 */
package com.lorvotor.doll.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import co.ib.ttt.ibdec;

import com.lorvotor.doll.app.BaseApplication;
import com.lorvotor.doll.data.ImageInfo;
import com.lorvotor.doll.data.PeopleInfo;
import com.lorvotor.doll.utils.AssetUtils;
import com.lorvotor.doll.utils.L;
import com.lorvotor.doll.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * One instance owns a single canvas bitmap, and every public mutator ends with onDraw. Because the
 * class creates a plain Handler, it must be constructed on a thread that has a Looper.
 */
@SuppressLint("WrongCall")
public class FaceChangView {
    /*** 宽度*/
    private static int wantW = 600;
    /*** 高度*/
    private static int wantH = 600;
    /*** 原图宽度*/
    public static final int imageYuanW = 600;
    /*** 原图高度*/
    public static final int imageYuanH = 600;
    /*** 背景高度为wantH + moveY*/
    public static final int moveY = 0;
    /*** 眼白sencePos*/
    private static int YanBaiSencePos = 9;
    /** 眼珠sencePos*/
    public static int YanZhuSencePos = 10;
    /*** 有_f1第二张图的sencePos*/
    protected static List<Integer> coloursImageSencePos = new ArrayList<>();
    /*** 改色1的*/
    protected static ArrayList<Integer> listFairbChange = new ArrayList<>();
    /*** 改色2的（HSB调整后改色）*/
    protected static ArrayList<Integer> listFairbChangeHsb = new ArrayList<>();
    /**
     * bitmap is the output the canvas draws into. bitmapBg is reused as the inBitmap target when
     * the background is reloaded.
     */
    private Bitmap bitmap, bitmapBg;
    private Canvas canvas;
    private Context context;
    /**
     * Zero-filled buffer, allocated once, that initBitmap writes over the whole output to make it
     * fully transparent.
     */
    private int[] pixels;
    /**
     * Shared by getBitmap, getNoBgBitmap and the blink handler, so a timed redraw cannot run
     * between their flag flips.
     */
    private Object lock = new Object();
    /**
     * Upper bound of the sencePos draw loop. It only grows, in addSence.
     */
    private int SenceMax = 25;
    /**
     * Colouring per sencePos, kept so that layers added after setColors still receive it.
     */
    private HashMap<Integer, ColorDate> colorTabMap = new HashMap<>();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<ViewDate> list = new ArrayList<>();
    private Boolean bitmapBgIsShow = true;
    private Boolean bitmapSave = false;
    /**
     * Blink phase: 0 shows the normal eye images, 1 shows the eye-white companion and hides the
     * eyeball. It also indexes deley.
     */
    private int deleyPos = 0;
    /**
     * Delay in ms before the next phase change, indexed by the phase just entered: 2000 ms after
     * returning to 0, 300 ms after entering 1.
     */
    private long[] deley = new long[]{2000, 300};
    private Handler handler = new MyHandler();
    /**
     * Fixed false, so only listFairbChange and listFairbChangeHsb decide whether a layer goes
     * through the shader tint.
     */
    private final Boolean userShader = false;
    private ViewDate drawTemp = null;
    private final Boolean userSrcDrc = true;
    /**
     * Reused by the template tint path in drawBitmap so each draw does not allocate new
     * rectangles.
     */
    private final RectF saveRectF = new RectF();
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    /**
     * Bitmap height divided by ImageView height, set on the first display in setShowView. Until
     * then it is 0, so every drag offset draws as zero.
     */
    private float scale = 0;

    public FaceChangView(Context context) {
        this.context = context;
        // The statics are reset on every construction, so getWantW and getWantH report 600 after
        // any instance exists.
        wantW = 600;
        wantH = 600;
        bitmap = Bitmap.createBitmap(wantW, wantH, Bitmap.Config.ARGB_8888);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        canvas = new Canvas(bitmap);
    }

    /***
     * @param eyesPos  眼白sencePos
     * @param eyePos 眼珠sencePos
     * @param colorsPos 需要染色的list
     * @param changeFair 改色1的list
     * @param changeFairHsb 改色2的list
     */
    public static void setInitSencePos(int eyesPos, int eyePos, List<Integer> colorsPos,
                                       List<Integer> changeFair, List<Integer> changeFairHsb) {
        // The values are copied into the shared static lists, so every instance sees the latest
        // configuration.
        YanBaiSencePos = eyesPos;
        YanZhuSencePos = eyePos;
        listFairbChange.clear();
        listFairbChange.addAll(changeFair);
        listFairbChangeHsb.clear();
        listFairbChangeHsb.addAll(changeFairHsb);
        coloursImageSencePos.clear();
        coloursImageSencePos.addAll(colorsPos);
    }

    public interface DrawListener {
        void onDraw(Bitmap bitmap);
    }

    private DrawListener drawListener;

    /**
     * Flips bitmapSave for one draw so the blink frame is skipped and both eye layers show their
     * normal images. It then flips it back and returns the shared output bitmap, which later draws
     * overwrite.
     */
    public synchronized Bitmap getBitmap() {
        synchronized (lock) {
            bitmapSave = !bitmapSave;
            onDraw();
            bitmapSave = !bitmapSave;
        }
        return bitmap;
    }

    /**
     * Flips bitmapBgIsShow for one draw so the output starts transparent instead of with the
     * background, then restores the flag.
     */
    public synchronized Bitmap getNoBgBitmap() {
        synchronized (lock) {
            bitmapBgIsShow = !bitmapBgIsShow;
            onDraw();
            bitmapBgIsShow = !bitmapBgIsShow;
        }
        return bitmap;
    }

    public void setBackground(String path) {
        // The old background is passed in as inBitmap reuse. A result whose size differs from
        // wantW by wantH + moveY is then rescaled, e.g. 300x300 becomes 600x600.
        this.bitmapBg = getBitmap(bitmapBg, path, false);
        if (bitmapBg != null && (bitmapBg.getWidth() != wantW || bitmapBg.getHeight() != wantH + moveY)) {
            bitmapBg = Utils.zoomBitmap(bitmapBg, wantW, wantH + moveY);
        }
        onDraw();
    }

    /**
     * Returns true if any layer's sencePos equals any value in sences. The break only leaves the
     * inner loop, but the result stays true once set.
     */
    public Boolean containsSences(List<Integer> sences) {
        Boolean is = false;
        for (int i = 0; i < list.size(); i++) {
            for (int k = 0; k < sences.size(); k++) {
                if (list.get(i).sencePos == sences.get(k)) {
                    is = true;
                    break;
                }
            }
        }
        return is;
    }

    public void addSenceDraw(String path, List<Integer> listFrom, int fairbPos, int tabPos, long times) {
        // fairbPos is used as the layer's sencePos.
        addSence(path, listFrom, fairbPos, tabPos, times);
        onDraw();
    }

    /**
     * @param color 目标颜色RGB
     * @param colorVlaue    三段渐变的RGB
     * @param clsPath   表情染色模版
     * @param senceList 需要改颜色的图层list
     */
    public void setColors(List<Integer> color,List<List<Integer> > colorVlaue, String clsPath, List<Integer> senceList, int fairbPos, int times) {
        L.e("setColors", "listTo：" + (color == null) + "," + clsPath + "," + (senceList == null));
        // Building ColorDate loads the template bitmaps once. The same object is shared by every
        // listed sencePos and by the matching layers below.
        ColorDate date = new ColorDate(color,colorVlaue, clsPath);
        for (int i = 0; i < senceList.size(); i++) {
            colorTabMap.put(senceList.get(i), date);
        }
        for (int i = 0; i < list.size(); i++) {
            if ((senceList != null && senceList.contains(list.get(i).sencePos))) {
                list.get(i).listTo = color;
                list.get(i).listTos = colorVlaue;
                list.get(i).clsBit = date.clsBit;
                list.get(i).clsBit2 = date.clsBit2;
                // The ColorMatrix shift is only possible with both a source and a target colour.
                // Otherwise any earlier shift is dropped.
                if (list.get(i).listFrom != null && list.get(i).listTo != null) {
                    list.get(i).colors = getColors(list.get(i).listFrom, list.get(i).listTo);
                } else {
                    list.get(i).colors = null;
                }
            }
        }
        onDraw();
    }

    /**
     * Copies committed offsets out to PeopleInfo by sencePos. When several layers share a
     * sencePos, the last one in the list wins.
     */
    public void getMoveInfo(ArrayList<PeopleInfo> listP) {
        for (int i = 0; i < listP.size(); i++) {
            PeopleInfo info = listP.get(i);
            for (int j = 0; j < list.size(); j++) {
                ViewDate date = list.get(j);
                if (info.sencePos == date.sencePos) {
                    info.movedX = date.movedX;
                    info.movedY = date.movedY;
                }
            }
        }
    }

    /**
     * Writes saved offsets back into every layer with a matching sencePos, whatever its tabPos.
     * The next redraw shows them.
     */
    public void setMoveInfo(ArrayList<PeopleInfo> listP) {
        for (int i = 0; i < listP.size(); i++) {
            PeopleInfo info = listP.get(i);
            for (int j = 0; j < list.size(); j++) {
                ViewDate date = list.get(j);
                if (info.sencePos == date.sencePos) {
                    date.movedX = info.movedX;
                    date.movedY = info.movedY;
                }
            }
        }
    }


    /**
     * Tries the path as a file first. When that decodes to null, it falls back to ibdec when
     * BaseApplication.isDec is set, or to the assets otherwise. It returns null if every source
     * fails.
     */
    private Bitmap getBitmap(String path) {
        Bitmap bitmapTemp = null;
        bitmapTemp = BitmapFactory.decodeFile(path);
        if (bitmapTemp == null) {
            if (BaseApplication.isDec) {
                bitmapTemp = ibdec.getTrustBitmap(context, path);
            } else {
                try (InputStream is = context.getAssets().open(path)) {
                    bitmapTemp = BitmapFactory.decodeStream(is);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmapTemp;
    }

    /**
     * Decodes into bit's memory through inBitmap for real files, and for assets when isasert is
     * false. The asset/ibdec path with isasert true ignores opts. On a failed asset read it
     * returns bit unchanged.
     */
    private Bitmap getBitmap(Bitmap bit, String path, Boolean isasert) {
        Bitmap bitmapTemp = bit;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inBitmap = bit;
        opts.inSampleSize = 1;
        if(new File(path).exists()){
            bitmapTemp = BitmapFactory.decodeFile(path,opts);
        }else{
            if (isasert) {
                if (BaseApplication.isDec) {
                    bitmapTemp = ibdec.getTrustBitmap(context, path);
                } else {
                    try (InputStream is = context.getAssets().open(path)) {
                        bitmapTemp = BitmapFactory.decodeStream(is);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try (InputStream is = context.getAssets().open(path)) {
                    bitmapTemp = BitmapFactory.decodeStream(is, null, opts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmapTemp;
    }

    @SuppressLint("WrongCall")
    public void deleteSence(int sencePos, int tabPos) {
        // Matches go into temp and are removed afterwards, so removal does not shift indexes
        // during the scan. Both the layer image and its companion image are recycled.
        ArrayList<ViewDate> temp = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).sencePos == sencePos && list.get(i).tabPos == tabPos) {
                list.get(i).imgInf = null;
                list.get(i).colors = null;
                recycleBitmap(list.get(i).bitmap);
                if (list.get(i).nextData != null) {
                    recycleBitmap(list.get(i).nextData.bitmap);
                }
                temp.add(list.get(i));
            }
        }
        for (int i = 0; i < temp.size(); i++) {
            list.remove(temp.get(i));
        }
        // Removing the eyeball stops the blink loop and returns to phase 0, so the eye white is
        // not left on its companion frame.
        if (sencePos == YanZhuSencePos) {
            handler.removeMessages(1);
            deleyPos = 0;
        }
        onDraw();
    }

    /**
     * Lists the sencePos of layers in tabPos whose time differs from times, so a caller can find
     * layers set by another action.
     */
    public ArrayList<Integer> getSence(int sencePos, int tabPos, long times) {
        ArrayList<Integer> list2 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).tabPos == tabPos && list.get(i).time != times) {
                list2.add(list.get(i).sencePos);
            }
        }
        return list2;
    }

    private void addSence(String path, List<Integer> listFrom, int sencePos, int tabPos, long times) {
        // Grows the draw range to cover this layer. For example, SenceMax 25 and sencePos 30 set
        // SenceMax to 30. Layers with sencePos 0 or below are never drawn, because the loop starts
        // at 1.
        if (sencePos > SenceMax - 1) {
            SenceMax = sencePos;
        }
        L.e("addSence", "inf.color==null_2:  " + sencePos + " : " + (listFrom == null));
        Boolean isAdd = false;
        for (int i = 0; i < list.size(); i++) {
            // A layer with the same tabPos and sencePos is replaced in place. Its old bitmap is
            // offered for reuse, and scale is reset so the next draw reruns ZoomBitmap and
            // rebuilds imgInf.
            if (list.get(i).tabPos == tabPos && list.get(i).sencePos == sencePos) {
                list.get(i).imgInf = null;

                teShu(list.get(i), path, sencePos);

                Bitmap newBitmap = getBitmap(list.get(i).bitmap, path, true);

                list.get(i).fileName = path;
                list.get(i).bitmap = newBitmap;
                list.get(i).scale = false;
                list.get(i).time = times;
                list.get(i).listFrom = listFrom;
                // Without a colorTabMap entry the layer keeps its previous targets, and colors is
                // only recomputed when both lists are present.
                if (colorTabMap.get(sencePos) != null) {
                    list.get(i).listTo = colorTabMap.get(sencePos).listTo;
                    list.get(i).listTos = colorTabMap.get(sencePos).listTos;
                    list.get(i).clsBit = colorTabMap.get(sencePos).clsBit;
                    list.get(i).clsBit2 = colorTabMap.get(sencePos).clsBit2;
                }
                if (list.get(i).listTo != null && list.get(i).listFrom != null) {
                    list.get(i).colors = getColors(list.get(i).listFrom, list.get(i).listTo);
                }

                L.e("onItemClick4", "setColor_colorTab:" + (colorTabMap.get(tabPos) == null));
                isAdd = true;
                break;
            }
        }
        // A new layer starts with scale false and imgInf null, so its first draw positions it
        // through ZoomBitmap.
        if (!isAdd) {
            ViewDate viewDate = new ViewDate();

            teShu(viewDate, path, sencePos);

            viewDate.sencePos = sencePos;
            viewDate.tabPos = tabPos;
            viewDate.fileName = path;
            viewDate.bitmap = getBitmap(path);
            viewDate.time = times;

            if (colorTabMap.get(sencePos) != null) {
                viewDate.listTo = colorTabMap.get(sencePos).listTo;
                viewDate.listTos = colorTabMap.get(sencePos).listTos;
                viewDate.clsBit = colorTabMap.get(sencePos).clsBit;
                viewDate.clsBit2 = colorTabMap.get(sencePos).clsBit2;
            }
            viewDate.listFrom = listFrom;
            if (viewDate.listTo != null && viewDate.listFrom != null) {
                viewDate.colors = getColors(viewDate.listFrom, viewDate.listTo);
            }
            L.e("onItemClick4", "setColor_colorTab:" + (colorTabMap.get(tabPos) == null));
            list.add(viewDate);
        }
    }

    /**
     * Loads the companion image into nextData. Layers in coloursImageSencePos use the path with
     * _f0 swapped for _f1. The eye white uses b.png swapped for c.png. The eyeball uses _f0.png
     * swapped for _f1.png.
     */
    private void teShu(ViewDate info, String path, int sencePos) {
        if (coloursImageSencePos.contains(sencePos)) {
            init2Bitmap(info, path.replace("_f0", "_f1"));
        } else if (sencePos == YanZhuSencePos || sencePos == YanBaiSencePos) {
            L.e("teShu", "YanZhuSencePos:" + YanZhuSencePos + ",YanBaiSencePos:" + YanBaiSencePos);
            String YanPath = path.replace("_f0.png", "_f1.png");
            // Any eye layer cancels the pending blink message. Only the eyeball restarts it, at
            // phase 0 with the first change after 1500 ms.
            handler.removeMessages(1);
            if (sencePos == YanBaiSencePos) {
                YanPath = path.replace("b.png", "c.png");
                L.e("teShu", "YanBaiSencePos:" + YanPath);
            } else {
                L.e("teShu", "YanZhuSencePos:" + YanPath);
                deleyPos = 0;
                handler.sendEmptyMessageDelayed(1, 1500);
            }
            init2Bitmap(info, YanPath);
        }
    }

    private void init2Bitmap(ViewDate info, String path) {
        // Accepts either a real file or an asset name. If neither exists, nextData keeps its
        // object but loses its bitmap, so onDraw falls back to the layer's own image.
        if (new File(path).exists() || isFileExists(path)) {
            if (info.nextData == null) {
                info.nextData = new ViewDate();
            }
            info.nextData.fileName = path;
            info.nextData.bitmap = getBitmap(info.nextData.bitmap, path, true);
        } else {
            if (info.nextData != null) {
                recycleBitmap(info.nextData.bitmap);
                info.nextData.bitmap = null;
                System.gc();
            }
        }
    }

    /**
     * Splits the path and lists that asset folder. For example, "face/eye_b.png" lists "face" and
     * looks for "eye_b.png"; a path without "/" lists the asset root. Any exception from the
     * listing counts as not found.
     */
    private boolean isFileExists(String path) {
        String dir = path.contains("/") ? path.substring(0, path.lastIndexOf("/")) : "";
        String filname = path.substring(path.lastIndexOf("/") + 1);
        if (!path.contains("/")) {
            dir = "";
        } else {
            path = filname;
        }

        AssetManager am = context.getAssets();
        try {
            String[] str = am.list(dir + "");
            for (int i = 0; i < str.length; i++) {
                L.e(str[i]);
                if (str[i].equals(path.trim())) {
                    Log.e("isFileExists", path + "存在");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("isFileExists", path + "不存在");
            return false;
        }
        return false;
    }

    /**
     * Recycles every layer image and companion image, forgets all colourings and stops the blink
     * loop. The final draw leaves only the background, or transparency.
     */
    public void clear() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).imgInf = null;
            list.get(i).colors = null;
            recycleBitmap(list.get(i).bitmap);
            list.get(i).bitmap = null;
            if (list.get(i).nextData != null) {
                recycleBitmap(list.get(i).nextData.bitmap);
                list.get(i).nextData.bitmap = null;
            }
        }
        colorTabMap.clear();
        handler.removeMessages(1);
        list.clear();
        onDraw();
    }

    /**
     * Marks the layer as positioned and copies its ImageInfo, taken by file name, into a new
     * object, so later scaling does not change AssetUtils' data. viewW and viewH are only logged.
     */
    private Bitmap ZoomBitmap(Bitmap oldbit, int viewW, int viewH, ViewDate info) {

        if (oldbit == null) {
            return null;
        }

        info.scale = true;

        ImageInfo inf = AssetUtils.getImgInfo(info.fileName);
        info.imgInf = new ImageInfo(inf.x, inf.y, inf.w, inf.h);

        // With both factors at 1, jiSuan leaves the offsets unchanged and the matrix is the
        // identity.
        float scaX = 1;
        float scaY = 1;

        jiSuan(info.imgInf, scaX, scaY);

        Matrix matrix = new Matrix();
        matrix.postScale(scaX, scaY); // 长和宽放大缩小的比例
        Bitmap newbit = Bitmap.createBitmap(oldbit, 0, 0, oldbit.getWidth(), oldbit.getHeight(), matrix, true);
        L.e("ZoomBitmap:" + wantW + "," + wantH + "," + viewW + "," + viewH + "," + oldbit.getWidth() + "," + oldbit.getHeight() + "," + newbit.getWidth() + "," + newbit.getHeight() + "," + info.imgInf.x + "," + info.imgInf.y + "," + info.imgInf.w + "," + info.imgInf.h + "," + scaX + "," + scaY);
        // createBitmap may return the source itself for an identity matrix. The source is recycled
        // only when a different object came back.
        if (newbit.hashCode() != oldbit.hashCode()) {
            oldbit.recycle();
        }
        return newbit;
    }

    /**
     * Scales position and size in place with truncation, e.g. x 101 with scaX 1.5 becomes 151.
     */
    private void jiSuan(ImageInfo info, float scaX, float scaY) {
        info.x = (int) (info.x * scaX);
        info.y = (int) (info.y * scaY);
        info.w = (int) (info.w * scaX);
        info.h = (int) (info.h * scaY);
    }

    /**
     * Colouring for one sencePos: the single target colour, the three gradient stops, and the two
     * template bitmaps loaded from clsPath and from clsPath with ".png" replaced by "_.png".
     */
    private class ColorDate {
        List<Integer> listTo;/**需要染成什么色*/
        List<List<Integer> > listTos;
        Bitmap clsBit;/**单色图*/
        Bitmap clsBit2;/**单色图*/
        String clsPath;

        public ColorDate(List<Integer> listTo ,List<List<Integer> > listTos, String clsPath) {
            super();
            this.listTo = listTo;
            this.listTos = listTos;
            this.clsPath = clsPath;
            if (!TextUtils.isEmpty(clsPath)) {
                clsBit = getBitmap(clsPath);
                clsBit2 = getBitmap(clsPath.replace(".png", "_.png"));
            }
        }

    }

    /**
     * One drawn layer. nextData holds its companion image and offsets, and imgInf holds its draw
     * position inside the 600x600 output.
     */
    private class ViewDate {
        Bitmap bitmap;
        ImageInfo imgInf;
        Bitmap clsBit;/**单色图*/
        Bitmap clsBit2;/**单色图*/
        String fileName;
        long time;
        List<Integer> listFrom;
        List<Integer> listTo;/**需要染成什么色*/
        List<List<Integer> >listTos;
        ViewDate nextData;
        int sencePos;
        int tabPos;
        /**
         * False until ZoomBitmap has run for the current image.
         */
        Boolean scale = false;
        /**
         * 4x5 ColorMatrix values from getColors, or null when the layer has no shift.
         */
        float[] colors;
        Boolean colorChange = true;
        /**
         * moveing is the drag in progress and moved is the committed sum. Both are in view pixels
         * and are multiplied by scale when drawn.
         */
        float moveingX = 0, moveingY = 0;
        float movedX = 0, movedY = 0;
    }

    private void recycleBitmap(Bitmap oldbit) {
        if (oldbit != null && !oldbit.isRecycled()) {
            oldbit.recycle();
        }
    }

    /**
     * Writes the zero-filled pixels over the whole bitmap, making every pixel transparent black.
     */
    private void initBitmap(Bitmap bitmap) {

        if (pixels == null) {
            pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private synchronized void onDraw() {
        if (bitmap == null) {
            return;
        }
        long l1 = System.currentTimeMillis();
        // The colour filter is cleared first because mPaint still carries the last layer's
        // ColorMatrix.
        if (bitmapBg != null && bitmapBgIsShow) {
            mPaint.setColorFilter(null);
            canvas.drawBitmap(bitmapBg, 0, 0, mPaint);
        } else {
            initBitmap(bitmap);
        }
        ColorMatrix mColorMatrix = new ColorMatrix();
        // Each pass draws only layers whose sencePos equals i, so lower sencePos values end up
        // underneath. Layers sharing a sencePos keep their list order.
        for (int i = 1; i <= SenceMax; i++) {//按sencePos从小到大逐层绘制
            for (int j = 0; j < list.size(); j++) {
                drawTemp = list.get(j);
                if (drawTemp.sencePos == i && drawTemp.bitmap != null) {
                    // Sets the layer's ColorMatrix filter on mPaint, positions the image on its
                    // first draw, and defaults imgInf to the full canvas.
                    intiViewData(mColorMatrix, j);
                    if (drawTemp.sencePos != YanBaiSencePos && drawTemp.sencePos != YanZhuSencePos) {
                        // Drag offsets converted to bitmap pixels. For example, moveingX 10,
                        // movedX 20 and scale 0.5 give 15.
                        float movedX = (drawTemp.moveingX + drawTemp.movedX) * scale;
                        float movedY = (drawTemp.moveingY + drawTemp.movedY) * scale;
                        if (drawTemp.nextData != null) {
                            Boolean hasNext = false;
                            // The companion image replaces the main one only when the layer also
                            // has a ColorMatrix shift.
                            if (drawTemp.nextData != null && drawTemp.nextData.bitmap != null && drawTemp.colors != null) {
                                hasNext = true;
                            }
                            if (userShader || listFairbChange.contains(drawTemp.sencePos) || listFairbChangeHsb.contains(drawTemp.sencePos)) {
                                //如果需要染色
                                drawBitmap((hasNext ? drawTemp.nextData : drawTemp).bitmap, mPaint, canvas,
                                        drawTemp.imgInf.x + movedX, drawTemp.imgInf.y + movedY, drawTemp.listTo, drawTemp.listTos,
                                        (listFairbChange.contains(drawTemp.sencePos) ? drawTemp.clsBit : drawTemp.clsBit2),listFairbChangeHsb.contains(drawTemp.sencePos));
                            } else {
                                //如果不需要
                                canvas.drawBitmap((hasNext ? drawTemp.nextData : drawTemp).bitmap,
                                        drawTemp.imgInf.x + movedX, drawTemp.imgInf.y + movedY, mPaint);
                            }
                            // The layer is fully drawn in this branch, so the plain path below is
                            // skipped.
                            continue;
                        }
                        if (userShader || listFairbChange.contains(drawTemp.sencePos) || listFairbChangeHsb.contains(drawTemp.sencePos)) {
                            //如果需要染色
                            drawBitmap(drawTemp.bitmap, mPaint, canvas,
                                    drawTemp.imgInf.x + movedX, drawTemp.imgInf.y + movedY, drawTemp.listTo, drawTemp.listTos,
                                    (listFairbChange.contains(drawTemp.sencePos) ? drawTemp.clsBit : drawTemp.clsBit2),listFairbChangeHsb.contains(drawTemp.sencePos));
                        } else {
                            //如果不需要
                            canvas.drawBitmap(drawTemp.bitmap,
                                    drawTemp.imgInf.x + movedX, drawTemp.imgInf.y + movedY, mPaint);
                        }
                    } else {
                        ViewDate colorDate = null;
                        // In blink phase 1 outside getBitmap, only an eye white with a companion
                        // image is drawn, using that companion image and the layer's committed
                        // offsets. The eyeball gets no image, so it is hidden for that frame.
                        if (deleyPos == 1 && !bitmapSave) {
                            if (list.get(j).sencePos == YanBaiSencePos && drawTemp.nextData != null && drawTemp.nextData.bitmap != null) {
                                colorDate = drawTemp.nextData;
                                colorDate.movedX = drawTemp.movedX;
                                colorDate.movedY = drawTemp.movedY;
                            }
                        } else if (drawTemp.sencePos == YanZhuSencePos && drawTemp.colors != null) {
                            colorDate = drawTemp.nextData != null ? drawTemp.nextData : drawTemp;
                        } else {
                            colorDate = drawTemp;
                        }
                        if (colorDate != null && colorDate.bitmap != null) {
                            float movedX = (colorDate.moveingX + colorDate.movedX) * scale;
                            float movedY = (colorDate.moveingY + colorDate.movedY) * scale;
                            // The tint choice and templates come from the layer itself, even when
                            // colorDate points to its companion image.
                            if (userShader || listFairbChange.contains(drawTemp.sencePos) || listFairbChangeHsb.contains(drawTemp.sencePos)) {
                                //如果需要染色
                                drawBitmap(colorDate.bitmap, mPaint, canvas,
                                        colorDate.imgInf.x + movedX, colorDate.imgInf.y + movedY, drawTemp.listTo, drawTemp.listTos,
                                        (listFairbChange.contains(drawTemp.sencePos) ? drawTemp.clsBit : drawTemp.clsBit2),listFairbChangeHsb.contains(drawTemp.sencePos));
                            } else {
                                //如果不需要
                                canvas.drawBitmap(colorDate.bitmap,
                                        colorDate.imgInf.x + movedX, colorDate.imgInf.y + movedY, mPaint);
                            }
                        }
                    }
                }
            }
        }
        long l2 = System.currentTimeMillis();

        L.d("FaceChangView :" + list.size(), "onDraw: " + (l2 - l1));
        canvas.save();
        canvas.restore();


        // The listener gets the same bitmap object on every draw.
        if (drawListener != null) {
            drawListener.onDraw(bitmap);
        }
    }

    private void drawBitmap(Bitmap bit, Paint paint, Canvas canvas, float movedX, float movedY, List<Integer> listTo,List<List<Integer> > listTos, Bitmap bitShader, boolean iscolorHsb) {//染色
        // Clears any ColorMatrix filter, so the shader tint replaces the shift instead of
        // combining with it.
        paint.setColorFilter(null);
        BitmapShader bitmapShader = new BitmapShader(bit, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // With no target colour, a plain bitmap shader fills a rect the size of the image, which
        // gives the same result as drawing the image.
        if (listTo == null || listTo.size() <= 1) {//该表情图不需要改色
            paint.setShader(bitmapShader);
        } else {
            // All three target values set to -1 select the three-stop colouring, which uses either
            // the template or listTos.
            if (listTo.get(0) == listTo.get(1) && listTo.get(2) == listTo.get(0)
                    && listTo.get(1) == listTo.get(2) && listTo.get(0) == -1) {//三色渐变
                // Draws the template stretched to the image size in an offscreen layer, then uses
                // DST_IN so the template stays only where the image has alpha. For example, a
                // 300x300 template over a 600x600 image is scaled by 2.
                if (userSrcDrc && bitShader != null && !bitShader.isRecycled()) {
                    //先画模板图，再用原图作为透明度遮罩
                    saveRectF.set(0, 0, bit.getWidth(), bit.getHeight());
                    srcRect.set(0, 0, bitShader.getWidth(), bitShader.getHeight());
                    dstRect.set(0, 0, bit.getWidth(), bit.getHeight());
                    // The shaders and the layer rectangle are anchored at 0,0, so the canvas is
                    // moved to the layer position and moved back afterwards.
                    canvas.translate(movedX, movedY);
                    int count = canvas.saveLayer(saveRectF, paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    canvas.drawBitmap(bitShader, srcRect, dstRect, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    canvas.drawBitmap(bit, 0, 0, paint);//画原本的图片色当成透明度
                    paint.setXfermode(null);
                    canvas.restoreToCount(count);
                    canvas.translate(-movedX, -movedY);
                    return;
                }
                // Without a usable template, a left-to-right gradient through the three listTos
                // colours is multiplied with the image.
                ComposeShader shader = getComposeShader(
                            iscolorHsb ? listGetColorHsb(listTos.get(0)) : listGetColor(listTos.get(0)),
                            iscolorHsb ? listGetColorHsb(listTos.get(1)) : listGetColor(listTos.get(1)),
                            iscolorHsb ? listGetColorHsb(listTos.get(2)) : listGetColor(listTos.get(2)),
                            bit);
                paint.setShader(shader);
            } else {//普通改色
                // All three stops are the same colour, so the gradient is flat. MULTIPLY then
                // scales each channel by it, e.g. pixel (200,200,200) under red (255,0,0) becomes
                // (200,0,0).
                int color = iscolorHsb ? listGetColorHsb(listTo) : listGetColor(listTo);
                int lisColor[] = new int[]{color, color, color};
                LinearGradient Shader2 = new
                        LinearGradient(0, bit.getHeight(), bit.getWidth(), bit.getHeight(), lisColor, null, android.graphics.Shader.TileMode.MIRROR);
                ComposeShader nComposeShader = new ComposeShader(bitmapShader, Shader2, PorterDuff.Mode.MULTIPLY);
                paint.setShader(nComposeShader);
            }
        }

        paint.setAntiAlias(true);
        canvas.translate(movedX, movedY);
        // The rect covers exactly the image, so the CLAMP or REPEAT tiling never shows.
        canvas.drawRect(0, 0, bit.getWidth(), bit.getHeight(), paint);
        canvas.translate(-movedX, -movedY);
    }

    /**
     * Round-trips through HSB so hsb2rgb can darken and saturate the colour by 0.1 each. For
     * example, white becomes (229,206,206).
     */
    private int listGetColorHsb(List<Integer> list) {
        float[] hsb = rgb2hsb(list.get(0), list.get(1), list.get(2));
        int[] rgb = hsb2rgb(hsb[0], hsb[1], hsb[2]);
        return Color.rgb(rgb[0], rgb[1], rgb[2]);
    }

    /**
     * The lazy ZoomBitmap runs once per new image for the layer and, for companion-carrying
     * sencePos values, for nextData too.
     */
    private void intiViewData(ColorMatrix mColorMatrix, int j) {
        if (list.get(j).colors != null) {
            setColorMatrixColors(mColorMatrix, list.get(j).colors);
            mPaint.setColorFilter(new ColorMatrixColorFilter(mColorMatrix));
        } else {
            mPaint.setColorFilter(null);
        }
        if (!list.get(j).scale) {
            list.get(j).bitmap = ZoomBitmap(list.get(j).bitmap, canvas.getWidth(), canvas.getHeight(), list.get(j));
            if ((coloursImageSencePos.contains(list.get(j).sencePos)||list.get(j).sencePos == YanBaiSencePos
                    || list.get(j).sencePos == YanZhuSencePos)
                    && list.get(j).nextData != null) {
                list.get(j).nextData.bitmap = ZoomBitmap(list.get(j).nextData.bitmap,
                        canvas.getWidth(), canvas.getHeight(), list.get(j).nextData);
            }
        }
        if (list.get(j).imgInf == null) {
            list.get(j).imgInf = new ImageInfo(0, 0, wantW, wantH);
        }
    }

    /**
     * Builds an identity ColorMatrix with per-channel offsets equal to target minus source. For
     * example, from (200,100,50) to (220,80,50) gives offsets +20, -20 and 0, and every pixel
     * shifts by the same amount, clamped to 0..255.
     */
    private float[] getColors(List<Integer> listFrom, List<Integer> listTo) {
        int colorR = listFrom.get(0);
        int colorG = listFrom.get(1);
        int colorB = listFrom.get(2);

        float centerBrightness = 1f;
        int translateR = listTo.get(0) - colorR;
        int translateG = listTo.get(1) - colorG;
        int translateB = listTo.get(2) - colorB;
        float[] finalColor2 = {
                centerBrightness, 0, 0, 0, translateR,
                0, centerBrightness, 0, 0, translateG,
                0, 0, centerBrightness, 0, translateB,
                0, 0, 0, 1, 0};
        return finalColor2;
    }

    private int listGetColor(List<Integer> list) {
        return Color.rgb(list.get(0), list.get(1), list.get(2));
    }

    private void setColorMatrixColors(ColorMatrix mColorMatrix, float[] colors) {
        mColorMatrix.set(colors);
    }

    /**
     * The bitmap shader supplies the image and the gradient runs horizontally across its width.
     * MULTIPLY tints light pixels most, while dark pixels stay dark.
     */
    private ComposeShader getComposeShader(int one, int two, int three, Bitmap bit) {
        BitmapShader bitmapShader = new BitmapShader(bit, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        int lisColor[] = new int[]{one, two, three};
        LinearGradient Shader2 = new
                LinearGradient(0, bit.getHeight(), bit.getWidth(), bit.getHeight(), lisColor, null, Shader.TileMode.MIRROR);
        ComposeShader nComposeShader = new ComposeShader(bitmapShader, Shader2, PorterDuff.Mode.MULTIPLY);
        return nComposeShader;
    }

    //rgb转hsb
    private static float[] rgb2hsb(int r, int g, int b) {
        // Sorting a copy gives max and min. For example, (0,0,255) has brightness 1, saturation 1
        // and takes the max == b branch, giving hue 240.
        int max, min;
        float brightness, saturation, hue = 0;
        float[] flag = {r, g, b};
        Arrays.sort(flag);//数组排序，从小到大
        max = (int) flag[2];
        min = (int) flag[0];
        brightness = (float) max / 255;//亮度
        saturation = (max == 0) ? 0 : (float) (max - min) / max;//饱和度

        // When max equals min, r is the max and this branch applies, so grey gets hue 0 without
        // dividing by zero.
        if (max == r && g >= b) {// 色调
            hue = max == min ? 0 : 0 + ((float) 60 * (g - b)) / (max - min);
        } else if (max == r && g < b) {
            hue = 360 + ((float) 60 * (g - b)) / (max - min);
        } else if (max == g) {
            hue = 120 + ((float) 60 * (b - r)) / (max - min);
        } else if (max == b) {
            hue = 240 + ((float) 60 * (r - g)) / (max - min);
        }
        return new float[]{hue, saturation, brightness};
    }

    //hsb转rgb
    private static int[] hsb2rgb(float h, float s, float v) {
        // Hue is split into six 60-degree sectors. For h 0, s 0 and v 1, the adjustments give v
        // 0.9 and s 0.1, so sector 0 yields (229,206,206).
        int r = 0, g = 0, b = 0;
        float hi, f;

        v = Math.max(v - 0.1f, 0);//调整亮度
        s = Math.min(s + 0.1f, 1);//调整饱和度
        hi = h / 60;
        f = h / 60 - (int) (hi % 6);
        float p = v * (1 - s);
        float q = v * (1 - f * s);
        float t = v * (1 - (1 - f) * s);
        switch ((int) (hi % 6)) {
            case 0:
                r = (int) (v * 255.0);
                g = (int) (t * 255.0);
                b = (int) (p * 255.0);
                break;
            case 1:
                r = (int) (q * 255.0);
                g = (int) (v * 255.0);
                b = (int) (p * 255.0);
                break;
            case 2:
                r = (int) (p * 255.0);
                g = (int) (v * 255.0);
                b = (int) (t * 255.0);
                break;
            case 3:
                r = (int) (p * 255.0);
                g = (int) (q * 255.0);
                b = (int) (v * 255.0);
                break;
            case 4:
                r = (int) (t * 255.0);
                g = (int) (p * 255.0);
                b = (int) (v * 255.0);
                break;
            case 5:
                r = (int) (v * 255.0);
                g = (int) (p * 255.0);
                b = (int) (q * 255.0);
                break;
        }
        return new int[]{r, g, b};
    }

    public static int getWantW() {
        return wantW;
    }

    public static int getWantH() {
        return wantH;
    }

    /**
     * Each draw posts the image to the view's thread. The first post with scale still 0 sets it,
     * e.g. bitmap height 600 over view height 1200 gives 0.5.
     */
    public void setShowView(ImageView img) {
        setDrawListener(new DrawListener() {
            @Override
            public void onDraw(final Bitmap bitmap) {
                img.post(new Runnable() {
                    @Override
                    public void run() {
                        img.setImageBitmap(bitmap);
                        if (scale == 0) {
                            scale = bitmap.getHeight() * 1.0f / img.getHeight();
                            L.e("scale为：(" + img.getHeight() + " , " + bitmap.getHeight() + " , " + scale + ")");
                        }
                    }
                });
            }
        });
    }

    /**
     * Non-positive eventDate values are ignored. All layers of the tab and their companion images
     * get the same in-progress offset. When the tab equals the eyeball's sencePos, the layer found
     * by getTabIndex(YanBaiSencePos) follows as well.
     */
    public void setLcationMove(int eventDate, int tabPos, float movedx, float movedy) {
        if (eventDate <= 0) {
            return;
        }
        int tempSenYan = getTabIndex(YanBaiSencePos);
        for (int i = 0; i < list.size(); i++) {
            ViewDate date = list.get(i);
            if (date.tabPos == tabPos) {
                date.moveingX = movedx;
                date.moveingY = movedy;

                if (YanZhuSencePos == tabPos && tempSenYan >= 0) {
                    list.get(tempSenYan).moveingX = movedx;
                    list.get(tempSenYan).moveingY = movedy;
                }

                if (date.nextData != null) {
                    date.nextData.moveingX = movedx;
                    date.nextData.moveingY = movedy;
                }

            }
        }
        onDraw();
    }

    /**
     * Adds the in-progress offset into the committed one and zeroes it, for the same layers that
     * setLcationMove changed. The movedOld arguments are not read.
     */
    public void setLcationEnd(int eventDate, int tabPos, float movedOldx, float movedOldy) {
        if (eventDate <= 0) {
            return;
        }
        int tempSenYan = getTabIndex(YanBaiSencePos);
        for (int i = 0; i < list.size(); i++) {
            ViewDate date = list.get(i);
            if (date.tabPos == tabPos) {
                date.movedX += date.moveingX;
                date.movedY += date.moveingY;

                date.moveingX = 0;
                date.moveingY = 0;

                if (YanZhuSencePos == tabPos && tempSenYan >= 0) {
                    list.get(tempSenYan).movedX += list.get(tempSenYan).moveingX;
                    list.get(tempSenYan).movedY += list.get(tempSenYan).moveingY;
                    list.get(tempSenYan).moveingX = 0;
                    list.get(tempSenYan).moveingY = 0;
                }
                if (date.nextData != null) {
                    date.nextData.movedX += date.nextData.moveingX;
                    date.nextData.movedY += date.nextData.moveingY;

                    date.nextData.moveingX = 0;
                    date.nextData.moveingY = 0;
                }

            }
        }
        onDraw();
    }

    /*** 最后一个tabPos为该值的图层的下标，没有则为-1*/
    private int getTabIndex(int tabPos) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).tabPos == tabPos) {
                index = i;
            }
        }
        return index;
    }

    public void setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    /**
     * Public entry for a redraw without changing any state.
     */
    public void Draw() {
        onDraw();
    }

    /**
     * Runs on the Looper of the thread that built the view and cycles the blink phase. For
     * example, the first message moves to phase 1 and reschedules after 300 ms, and the next
     * returns to 0 and waits 2000 ms.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            deleyPos++;
            if (deleyPos >= deley.length) {
                deleyPos = 0;
            }
            handler.sendEmptyMessageDelayed(1, deley[deleyPos]);
            // Takes the same lock as getBitmap, so a timed redraw cannot use that call's temporary
            // flag values.
            synchronized (lock) {
                onDraw();
            }
        }
    }

}
