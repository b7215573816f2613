/*
 * Draws a 400x200 palette scaled by the given factor and maps a touch to a colour. A touch sets
 * hue, saturation and value in the shared hsv array, and onDraw reads that same array to place the
 * marker circle. Each touch reports the colour as [r, g, b] to the listener, together with the
 * listener's own scene list.
 */
package com.lorvotor.doll.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.lorvotor.doll.interfaces.OnSelectColorChange;

import java.util.Arrays;

/**
 * 调色板：横向为色相，上半部由白到纯色，下半部由纯色到黑；点击处的颜色交给监听
 */
public class ColorPickerView extends View {
	private static final int W = 400;
	private static final int H = 200;
	private double scale;
	private OnSelectColorChange listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float[] hsv = new float[3];

	public ColorPickerView(Context context, int initColor, double scale, Object tag,
			OnSelectColorChange listener) {
		super(context);
		this.scale = scale;
		this.listener = listener;
		Color.colorToHSV(initColor, hsv);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored; the size is the fixed palette size times scale.
		setMeasuredDimension((int) (W * scale), (int) (H * scale));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			// Seven stops at 0, 60 and so on up to 360 degrees, so the hue bar ends on red, just
			// as it starts.
			hues[i] = Color.HSVToColor(new float[] { i * 60, 1, 1 });
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, paint);
		paint.setShader(new LinearGradient(0, 0, 0, h, new int[] { Color.WHITE, 0x00FFFFFF, 0x00000000,
				Color.BLACK }, new float[] { 0, 0.5f, 0.5f, 1 }, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, paint);
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		// This reverses the touch mapping. A saturation below 1 means the upper half, at y = s/2 ×
		// h. Otherwise the marker is in the lower half, at (1 - v/2) × h. For example, s = 1 and v
		// = 0.5 put the marker at three quarters of the height.
		float y = hsv[1] < 1 ? hsv[1] / 2 * h : (1 - hsv[2] / 2) * h;
		canvas.drawCircle(hsv[0] / 360 * w, y, h / 20f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			float x = Math.max(0, Math.min(event.getX() / getWidth(), 1));
			float y = Math.max(0, Math.min(event.getY() / getHeight(), 1));
			// The hue is capped at 359.9 so it stays below 360. Along the vertical axis, y = 0.25
			// gives saturation 0.5 and value 1, y = 0.5 gives full saturation and value, and y =
			// 0.75 gives saturation 1 and value 0.5.
			hsv[0] = Math.min(x * 360, 359.9f);
			hsv[1] = Math.min(y * 2, 1);
			hsv[2] = Math.min((1 - y) * 2, 1);
			int color = Color.HSVToColor(hsv);
			listener.setColorChange(Arrays.asList(Color.red(color), Color.green(color), Color.blue(color)),
					listener.getSenceValue());
			invalidate();
		}
		return true;
	}
}
