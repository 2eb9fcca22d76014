/*
 * Holds a slide-out menu behind a content view and slides the content sideways to show or hide the
 * menu. The four-argument constructor adds both views and shifts the content left by the collapsed
 * menu width. animateToggle runs a 300 ms translation. The animation callbacks flip the open flag,
 * move the content for real through its left margin, enable or disable menu touches and notify the
 * listener. The other constructors leave the views null, so the toggle methods need the
 * four-argument one.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.DataManager;

/**
 * The SwipeLayout animates the slide-out menu.
 */
public class SwipeLayout extends RelativeLayout implements
		Animation.AnimationListener {

	private View mContentView;
	private SwipeMenu mMenuView;
	private int mMenuWidth;
	/**
	 * Left margin of the closed content: minus the collapsed menu width, so the content starts
	 * that many pixels left of the layout's edge.
	 */
	private int originX;
	/**
	 * Signed shift of the last toggle, +mMenuWidth to open and -mMenuWidth to close, applied again
	 * in onAnimationEnd.
	 */
	private int delta;
	private boolean isAnimating = false;
	private boolean isMenuCurrentlyOpen = false;
	private SwipeAnimationListener swipeAnimationListener;

	public void setSwipeAnimationListener(SwipeAnimationListener swipeAnimationListener) {
		this.swipeAnimationListener = swipeAnimationListener;
	}
	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwipeLayout(SwipeActivity swipeActivity, Context context, SwipeMenu pMenuView, View pContentView, int pMenuWidth) {
		super(context);

		mContentView = pContentView;
		mMenuView = pMenuView;
		mMenuWidth = pMenuWidth;

		addView(pMenuView);

		originX = -getResources().getDimensionPixelSize(R.dimen.swipe_menu_collapsed_width);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
		lp.setMargins(originX, 0, 0, 0);
		addView(mContentView, lp);

		mContentView.setOnTouchListener(new View.OnTouchListener() {

			// Returning true while sliding consumes the touch; otherwise false leaves the touch to
			// the content's own handling.
			public boolean onTouch(View v, MotionEvent event) {
				// swallow touches while sliding
				return isAnimating;
			}
		});
	}

	/**
	 * Close the slide-out menu if it's already open
	 */
	public void closeMenu() {
		// only animate if the side-menu is OPEN
		if (isMenuCurrentlyOpen && !isAnimating) {
			animateToggle();
		}
	}

	/**
	 * Slides the content view to open or close the menu.
	 */
	public void animateToggle() {
		if (!isAnimating) {
			int from = 0;
			int to;

			if (isMenuCurrentlyOpen) {
				to = -mMenuWidth;
			} else {
				to = mMenuWidth;
			}
			delta = to - from;

			// The move runs in absolute pixels from 0 to delta.
			Animation anim = new TranslateAnimation(Animation.ABSOLUTE, from, Animation.ABSOLUTE, to, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
			
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			
			anim.setDuration(300);
			anim.setAnimationListener(this);

			mContentView.startAnimation(anim);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Implements AnimationListener
	// ////////////////////////////////////////////////////////////////////////////

	public void onAnimationEnd(Animation animation) {
		isAnimating = false;
		isMenuCurrentlyOpen = !isMenuCurrentlyOpen; //toggle the state.
		// A TranslateAnimation moves only the drawing. After clearing it, the view is laid out
		// delta pixels over and its margin updated, so a later layout keeps that place. With a
		// collapsed width of 40 and a menu width of 200, the margin is -40 closed and 160 open.
		mContentView.clearAnimation();
		
		mContentView.layout(
			mContentView.getLeft() + delta,
			mContentView.getTop(), 
			mContentView.getRight() + delta,
			mContentView.getBottom());
		
		LayoutParams lp = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
		int margin = isMenuCurrentlyOpen ? originX + mMenuWidth: originX;
		lp.setMargins(margin, 0, 0, 0);

		mContentView.setLayoutParams(lp);
		// SwipeMenu intercepts every touch while DISABLED, so its entries respond only while the
		// menu is open.
		mMenuView.DISABLED = !isMenuCurrentlyOpen; //disabled while the menu is closed.
		if (swipeAnimationListener != null) {
			swipeAnimationListener.onSwipeAnimationEnd(isMenuCurrentlyOpen);
		}
		// Clears the DataManager flag raised in onAnimationStart, so it stays set only for the
		// length of the slide.
		DataManager.instance().setPauseWork(false);
		
	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {
		DataManager.instance().setPauseWork(true);
		isAnimating = true;
		if (swipeAnimationListener != null) {
			swipeAnimationListener.onSwipeAnimationStart(isMenuCurrentlyOpen);
		}
	}

    public interface SwipeAnimationListener {
			public void onSwipeAnimationStart(boolean isCurrentlyOpen);
			public void onSwipeAnimationEnd(boolean isCurrentlyOpen);
		}
}
