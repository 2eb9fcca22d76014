package com.obvizo.v2.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The live covers' pager (a ViewPager that layouts can name).
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	/**
	 * The two-argument constructor is the one layout inflation calls.
	 */
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
