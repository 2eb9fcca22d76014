/*
 * Passes each scroll change of the WebView, after the superclass has handled it, to one optional
 * callback with the new left and top offsets; ObservableScrollView uses the same interface.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll position.
 */
public class ObservableWebView extends WebView {

	/**
	 * It gets only the new offsets; the old ones are not passed on.
	 */
	public interface OnScrollChangedCallback {
		void onScroll(int l, int t);
	}

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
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
