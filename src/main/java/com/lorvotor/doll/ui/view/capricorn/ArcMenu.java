/*
 * The hub is always the last child. addItem inserts each item just before it, and onLayout and
 * switchState both rely on that order and on the hub being the only child that is not an item. The
 * state lives in expanded. switchState shows or hides every item, turns the hub and requests
 * layout. onLayout then places the items on the arc, or stacks them all at the centre. Words are
 * drawn in dispatchDraw after the children, so they lie on top.
 */
package com.lorvotor.doll.ui.view.capricorn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 弧形菜单 (arc menu): the hub sits in the middle of the setMove area; a tap on it opens or closes the items.
 * Open, the items lie on an arc from fromDegrees to toDegrees, counted counter-clockwise from straight down
 * (270 = left of the hub, 360 = below it), at radius% of the area's width; the open hub turns by gravityDegree.
 * An item's content description is its word, written over it.
 */
public class ArcMenu extends ViewGroup {

    public interface onArcLayoutClick {
        void onClick();
    }

    private ImageView hub;
    private boolean expanded = false;
    private int moveW, moveH;
    private float fromDegrees = 270, toDegrees = 360;
    private int radius = 38;
    private float gravityDegree = 45;
    private onArcLayoutClick onClick;
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ArcMenu(Context context) {
        super(context);
        hub = new ImageView(context);
        hub.setImageResource(android.R.drawable.ic_input_add);
        hub.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The state flips before the optional callback runs, so the callback sees the new
                // state.
                switchState(!expanded);
                if (onClick != null) onClick.onClick();
            }
        });
        addView(hub);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        wordPaint.setTypeface(Typeface.DEFAULT_BOLD);
        wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setMove(int w, int h) {
        moveW = w;
        moveH = h;
        requestLayout();
    }

    public void setDegrees(float fromDegrees, float toDegrees, int radius) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.radius = radius;
        requestLayout();
    }

    public void setGravityDegree(float gravityDegree) {
        this.gravityDegree = gravityDegree;
    }

    public void setOnClick(onArcLayoutClick onClick) {
        this.onClick = onClick;
    }

    public void addItem(View item, final OnClickListener listener) {
        item.setVisibility(INVISIBLE);
        item.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                // The item's own listener runs first, then the menu closes.
                switchState(false);
            }
        });
        // Inserting at getChildCount() - 1 keeps the hub last, so the items keep indices 0 to n-1
        // in the order they were added.
        addView(item, getChildCount() - 1);
    }

    private void switchState(boolean open) {
        expanded = open;
        for (int i = 0; i < getChildCount(); i++) {
            // Items are hidden with INVISIBLE rather than GONE, so they are still measured and
            // laid out. While the menu is closed they sit stacked at the centre under the hub,
            // which is drawn last.
            if (getChildAt(i) != hub) getChildAt(i).setVisibility(open ? VISIBLE : INVISIBLE);
        }
        hub.setRotation(open ? gravityDegree : 0);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured at the size they want, without limits from this view.
        measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // A size given through setMove wins over the parent's spec; without one, the default size
        // from the spec is used.
        setMeasuredDimension(moveW > 0 ? moveW : getDefaultSize(0, widthMeasureSpec),
                moveH > 0 ? moveH : getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = moveW > 0 ? moveW : r - l;
        int h = moveH > 0 ? moveH : b - t;
        int cx = w / 2, cy = h / 2;
        int items = getChildCount() - 1;
        // radius is a percentage of the width: with a width of 400 and the default of 38, items
        // lie 152 pixels from the centre.
        double rad = w * radius / 100.0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = cx, y = cy;
            if (expanded && child != hub) {
                // Items are spread evenly, with the first and last on the two ends of the arc.
                // Three items over 270 to 360 land at 270, 315 and 360, and a single item sits at
                // fromDegrees. Using i as the position only works because the hub is last.
                double degrees = items > 1 ? fromDegrees + (toDegrees - fromDegrees) * i / (items - 1) : fromDegrees;
                // Using sin for x and cos for y measures the angle from straight down. For
                // example, 270 gives sin -1 and cos 0, which puts the item rad pixels to the left
                // of the centre.
                x = (int) Math.round(cx + rad * Math.sin(Math.toRadians(degrees)));
                y = (int) Math.round(cy + rad * Math.cos(Math.toRadians(degrees)));
            }
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            // Each child is centred on its point, the hub included, which always stays at the
            // centre.
            child.layout(x - cw / 2, y - ch / 2, x - cw / 2 + cw, y - ch / 2 + ch);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Ascent is negative and descent positive, so half their sum is the offset from the
        // baseline to the text's middle. Subtracting it centres each word vertically on its item.
        float middle = (wordPaint.ascent() + wordPaint.descent()) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            if (item.getVisibility() == VISIBLE && item.getContentDescription() != null) {
                canvas.drawText(item.getContentDescription().toString(), (item.getLeft() + item.getRight()) / 2f,
                        (item.getTop() + item.getBottom()) / 2f - middle, wordPaint);
            }
        }
    }
}
