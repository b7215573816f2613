/*
 * Turns a horizontal fling into a scroll of the wrapped HorizontalScrollView.
 */
package com.lorvotor.doll.listeber;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 滑动标签栏: a fling scrolls the tab strip on
 */
public class BouncyGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final HorizontalScrollView scrollView;

    public BouncyGestureListener(HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The velocity is negated because a swipe to the left gives a negative velocityX but must
        // move the scroll position forward. Vertical velocity is ignored, and returning true marks
        // the fling as consumed.
        scrollView.fling((int) -velocityX);
        return true;
    }
}
