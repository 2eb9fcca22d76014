/*
 * Draws a full ring in the rim colour inside the largest square that fits the padding. While
 * spinning, a 90-degree bar arc and a 20-degree head arc are drawn over the ring, both ending at
 * the current angle. Each spinning frame moves the angle on by 6 degrees and asks for another draw
 * 16 ms later, so the animation is driven from onDraw alone. initUI sets the three colours and the
 * one stroke width they all share.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring (rim) around a player button; while spinning a bar arc with a brighter head turns on it.
 */
public class SCProgressCircle extends View {

	private static final int BAR_SWEEP = 90;
	private static final int HEAD_SWEEP = 20;
	private static final int STEP = 6;
	private static final int FRAME_DELAY = 16;

	private final Paint mRimPaint = newPaint();
	private final Paint mBarPaint = newPaint();
	private final Paint mMainPaint = newPaint();
	private final RectF mBounds = new RectF();
	private int mWidth = 1;
	private int mAngle;
	private boolean mSpinning;

	public SCProgressCircle(Context context) {
		super(context);
	}

	public SCProgressCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SCProgressCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private static Paint newPaint() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		return p;
	}

	/** @param width the stroke width of the ring, in pixels */
	public void initUI(int rimColor, int barColor, int mainColor, int width) {
		// The width is at least 1; onDraw also uses it to move the ring in by half a stroke.
		mWidth = Math.max(1, width);
		mRimPaint.setColor(rimColor);
		mBarPaint.setColor(barColor);
		mMainPaint.setColor(mainColor);
		mRimPaint.setStrokeWidth(mWidth);
		mBarPaint.setStrokeWidth(mWidth);
		mMainPaint.setStrokeWidth(mWidth);
		invalidate();
	}

	public void spin() {
		mSpinning = true;
		invalidate();
	}

	public void stopSpinning() {
		mSpinning = false;
		invalidate();
	}

	public boolean isSpinning() {
		return mSpinning;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This is the side of the largest square inside the padding.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f + mWidth / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f + mWidth / 2f;
		// The square is centred, then moved in by half the stroke so that the whole stroke stays
		// inside it. For example, 100x80 with no padding and width 4 gives size 80, left 10 + 2 =
		// 12, top 2 and bounds 12..88 by 2..78.
		mBounds.set(left, top, left + size - mWidth, top + size - mWidth);
		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		if (mSpinning) {
			// Both arcs end at mAngle, so the head sits at the leading end of the bar; sweeps go
			// clockwise from the three o'clock position.
			canvas.drawArc(mBounds, mAngle - BAR_SWEEP, BAR_SWEEP, false, mBarPaint);
			canvas.drawArc(mBounds, mAngle - HEAD_SWEEP, HEAD_SWEEP, false, mMainPaint);
			// The angle moves 6 degrees per frame and wraps at 360, so a full turn takes 60
			// frames, or 960 ms of delays.
			mAngle = (mAngle + STEP) % 360;
			// Once stopSpinning clears the flag, the next onDraw posts no further frame and the
			// loop ends.
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
