/*
 * Draws a horizontal bar. The whole view is filled with the background colour, and a rectangle in
 * the progress colour covers the left share given by progress, a fraction from 0 to 1.
 */
package com.zalrelin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ColorProgressView extends View {

	public ColorProgressView(Context context) {
		super(context);
		createView();
	}

	public ColorProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createView();
	}

	public ColorProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createView();
	}

	private int progressColor;
	private int bgColor;

	private float progress = 0;

	/**
	 * Every constructor passes through here, so a new view starts half filled with these two
	 * colours.
	 */
	private void createView() {
		progressColor = Color.parseColor("#55c717");
		bgColor = Color.parseColor("#6aaf44");
		progress = 0.5f;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(bgColor);
		Rect r = new Rect();
		// A width of 200 with progress 0.5 gives a rectangle from 0 to 100 pixels, and the int
		// cast truncates any fraction.
		r.right = (int) (this.getWidth() * progress);
		r.bottom = this.getHeight();
		Paint paint = new Paint();
		paint.setColor(progressColor);
		canvas.drawRect(r, paint);
	}

	/**
	 * Clamps the value into 0..1, so -0.2 becomes 0 and 1.3 becomes 1, then requests a redraw.
	 */
	public void setProgress(float progress) {
		if (progress < 0)
			progress = 0f;
		this.progress = progress > 1 ? 1 : progress;
		invalidate();
	}

	/**
	 * The colour setters do not invalidate, so a new colour appears only at the next redraw.
	 */
	public void setProgressColor(int color) {
		progressColor = color;
	}

	public void setBgColor(int color) {
		bgColor = color;
	}
}
