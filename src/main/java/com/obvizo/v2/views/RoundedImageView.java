package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn clipped to a rounded rectangle.
 */
public class RoundedImageView extends ImageView {

	private float mRadius;
	private final Path mClip = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param radius corner radius as a part of half the smaller side: 0 keeps square corners, 1 gives a circle
	 */
	public void setImageRadius(float radius) {
		mRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without rounding the path clip is skipped.
		if (mRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		// mRadius times half the smaller side: 0.5 on a 200x100 view gives 25 px.
		float r = mRadius * Math.min(getWidth(), getHeight()) / 2f;
		mRect.set(0, 0, getWidth(), getHeight());
		mClip.reset();
		mClip.addRoundRect(mRect, r, r, Path.Direction.CW);
		// Save and restore keep the clip to this draw, so nothing drawn afterwards is clipped.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
