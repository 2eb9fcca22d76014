/*
 * Animates a row of five equal-width bars whose heights change at random every 150 ms while it
 * runs, between start() and stop(). A runnable on the view's own Handler resizes every bar and
 * then reposts itself. Both stop() and detaching from the window remove that runnable, and stop()
 * also drops the bars to their rest height. Heights are fractions of the inner height, so they are
 * worked out again after each size change.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Random;

/**
 * A row of bars whose heights change at random while the sound plays (between start() and stop()).
 */
public class EqualizatorLayout extends LinearLayout {

	private static final int BARS = 5;
	private static final int FRAME_DELAY = 150;
	private static final float REST_HEIGHT = 0.15f;

	private final Handler mHandler = new Handler();
	private final Random mRandom = new Random();
	private boolean mRunning;

	private final Runnable mAnimate = new Runnable() {
		@Override
		public void run() {
			setBarHeights(false);
			mHandler.postDelayed(this, FRAME_DELAY);
		}
	};

	public EqualizatorLayout(Context context) {
		super(context);
		init(context);
	}

	public EqualizatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.BOTTOM);
		// Each bar gets two density-scaled pixels of margin on each side, never less than 1; at
		// density 1.5 that is 3 px.
		int gap = Math.max(1, (int) (getResources().getDisplayMetrics().density * 2));
		for (int i = 0; i < BARS; i++) {
			View bar = new View(context);
			// A zero width with weight 1 splits the row evenly among the bars; setBarHeights later
			// replaces the zero height.
			LayoutParams params = new LayoutParams(0, 0, 1);
			params.leftMargin = gap;
			params.rightMargin = gap;
			addView(bar, params);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posting puts the resize and its layout request after the current size change; a stopped
		// row shows its rest heights.
		post(new Runnable() {
			@Override
			public void run() {
				setBarHeights(!mRunning);
			}
		});
	}

	public void setColorEqualizator(int color) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundColor(color);
		}
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mHandler.post(mAnimate);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mAnimate);
		setBarHeights(true);
	}

	private void setBarHeights(boolean rest) {
		int max = getHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View bar = getChildAt(i);
			// At rest a bar takes 0.15 of the inner height; otherwise it takes a random part from
			// 0.15 up to just under 1. For example, nextFloat 0.5 gives 0.15 + 0.5 * 0.85 = 0.575.
			float part = rest ? REST_HEIGHT : REST_HEIGHT + mRandom.nextFloat() * (1 - REST_HEIGHT);
			// A bar is never below 1 px, even while the view has no height yet.
			bar.getLayoutParams().height = Math.max(1, (int) (max * part));
		}
		requestLayout();
	}

	@Override
	protected void onDetachedFromWindow() {
		mRunning = false;
		mHandler.removeCallbacks(mAnimate);
		super.onDetachedFromWindow();
	}
}
