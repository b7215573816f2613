package com.lorvotor.doll.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 屏幕适配: places views given in a 480x800 design space on the real screen.
 */
public class AdaptScreenUtils {
    /**
     * Design canvas size; every rect passed in is in these units.
     */
    private static final int DESIGN_W = 480;
    private static final int DESIGN_H = 800;
    private final int w;
    private final int h;

    /**
     * Reads the size once, so this instance never sees a later rotation or resize.
     */
    public AdaptScreenUtils(Context context) {
        DisplayMetrics vMetrics = context.getResources().getDisplayMetrics();
        w = vMetrics.widthPixels;
        h = vMetrics.heightPixels;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    /**
     * @param rect {w, h, x, y} in design units: x and widths by W/480, y and heights by H/800
     */
    public void addView(View view, int[] rect, RelativeLayout layout) {
        addView(view, screenTransformW(rect[0]), screenTransformH(rect[1]), screenTransformW(rect[2]),
                screenTransformH(rect[3]), layout);
    }

    /**
     * @param rect {w, h, x, y} in design units, all by W/480 (keeps the view's proportions)
     */
    public void addViewWidth(View view, int[] rect, RelativeLayout layout) {
        addView(view, screenTransformW(rect[0]), screenTransformW(rect[1]), screenTransformW(rect[2]),
                screenTransformW(rect[3]), layout);
    }

    private void addView(View view, int width, int height, int x, int y, RelativeLayout layout) {
        RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(width, height);
        vParams.leftMargin = x;
        vParams.topMargin = y;
        layout.addView(view, vParams);
    }

    public int screenTransformW(int value) {
        // Multiplies before dividing to keep precision, then floors: at w=1080, 120 becomes 270
        // and 1 becomes 2.
        return value * w / DESIGN_W;
    }

    public int screenTransformH(int value) {
        return value * h / DESIGN_H;
    }

    /**
     * @return px for {@code value} design units across
     */
    public double ZoomW(int value) {
        // Same scale without flooring: 1 unit at w=1080 is 2.25 px.
        return value * 1.0 * w / DESIGN_W;
    }
}
