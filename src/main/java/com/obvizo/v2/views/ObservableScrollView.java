/*
 * Forwards each scroll change, after ScrollView has handled it, to one optional callback with the
 * new horizontal and vertical offsets, using the callback interface declared in ObservableWebView.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position.
 */
public class ObservableScrollView extends ScrollView {

	private ObservableWebView.OnScrollChangedCallback mOnScrollChangedCallback;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passing null stops the reports.
	 */
	public void setOnScrollChangedCallback(ObservableWebView.OnScrollChangedCallback callback) {
		mOnScrollChangedCallback = callback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null) {
			mOnScrollChangedCallback.onScroll(l, t);
		}
	}
}
