package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;

/**
 * Holds a list that reloads when pulled down from its top (pull to refresh: the fragment's
 * onPullToRefresh) and asks for the next page when scrolled to its end (release to load more: the
 * fragment's onLoadMore). The fragment hides each indicator when its items arrive.
 */
public class PullToRefreshLayout extends RelativeLayout implements AbsListView.OnScrollListener {

	public enum AbsListViewType {
		LISTVIEW
	}

	private static final int HIDE_DELAY = 800;

	private SimpleMulticatListFragment mFragment;
	private ListView mList;
	private TextView mHeader;
	private View mFooter;
	private int mHeaderHeight;
	/**
	 * The smallest move that counts as a drag, so taps and small jitters never start a pull.
	 */
	private final int mTouchSlop;

	private float mStartY;
	private float mPull;
	private boolean mPulling;
	private boolean mPtrRefreshing;
	/**
	 * True from reaching the list's end until hideReleaseToLoadMore(); blocks further onLoadMore
	 * calls meanwhile.
	 */
	private boolean mRtlmRefreshing;
	private boolean mNoMore;

	/**
	 * Puts the list back in place and hides the header; run at once on success or cancel, or after
	 * HIDE_DELAY on failure.
	 */
	private final Runnable mHideHeader = new Runnable() {
		@Override
		public void run() {
			mList.setTranslationY(0);
			mHeader.setVisibility(View.INVISIBLE);
		}
	};

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Builds the refresh header, the list and the load-more indicator.
	 * @return the list, a child of this layout with RelativeLayout params
	 */
	public AbsListView initUI(Activity activity, SimpleMulticatListFragment fragment, AbsListViewType type, int marginTop,
			ImageView underNavbar, View underNavBarRef, String categoryTemplate, String sectionId,
			SimpleNavbarPagerFragment pager, IDataManager.ItemsListener listener) {
		mFragment = fragment;
		int textColor = Settings.getGbsettingsSectionsTextfontColor(sectionId);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_height);

		mHeader = newIndicator(activity, textColor, R.string.pull_to_refresh_pull);
		mHeader.setVisibility(View.INVISIBLE);
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		headerParams.topMargin = marginTop;
		addView(mHeader, headerParams);

		// No header or footer rows: the fragments cast the list's adapter to their own, so the
		// leading row is the adapter's and the load-more indicator sits over the list's bottom.
		mList = new ListView(activity);
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mFooter = newIndicator(activity, textColor, R.string.pull_to_refresh_loading);
		// opaque, so that the last row's texts do not show through it
		mFooter.setBackgroundColor(Settings.getGbsettingsSectionsListbackgroundcolor(sectionId) | 0xFF000000);
		mFooter.setVisibility(View.GONE);
		LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		footerParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(mFooter, footerParams);
		mList.setOnScrollListener(this);
		return mList;
	}

	private TextView newIndicator(Context context, int textColor, int textRes) {
		TextView v = new TextView(context);
		v.setGravity(Gravity.CENTER);
		v.setTextColor(textColor);
		v.setText(textRes);
		return v;
	}

	public boolean isPtrRefreshed() {
		return mPtrRefreshing;
	}

	public boolean isRtlmRefreshed() {
		return mRtlmRefreshing;
	}

	/** Ends a pull to refresh; a failed one says so for a moment first. */
	public void hidePullToRefresh(boolean success) {
		mPtrRefreshing = false;
		// Drops any pending delayed hide, so an earlier one cannot cut a new failure message
		// short.
		removeCallbacks(mHideHeader);
		if (success) {
			mHideHeader.run();
		} else {
			mHeader.setText(R.string.pull_to_refresh_failed);
			postDelayed(mHideHeader, HIDE_DELAY);
		}
	}

	public void hideReleaseToLoadMore() {
		mRtlmRefreshing = false;
		mFooter.setVisibility(View.GONE);
	}

	/** True when the list has no further page to load. */
	public void setNoMore(boolean noMore) {
		mNoMore = noMore;
	}

	private boolean isListAtTop() {
		// An empty list counts as at the top, so it can still be pulled to reload.
		return mList.getChildCount() == 0
				|| (mList.getFirstVisiblePosition() == 0 && mList.getChildAt(0).getTop() >= mList.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing no new pull starts and touches stay with the list.
		if (mList == null || mPtrRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startPullIfNeeded(ev);
			break;
		}
		// Once a pull has started, the layout takes the rest of the gesture from the list.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mList == null || mPtrRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPulling = false;
			// Claiming the down makes the gesture's later moves come here.
			return true;
		case MotionEvent.ACTION_MOVE:
			startPullIfNeeded(ev);
			if (mPulling) {
				// Half the finger's travel, never negative: a 240 px drag moves the list 120 px.
				mPull = Math.max(0, (ev.getY() - mStartY) / 2);
				mList.setTranslationY(mPull);
				mHeader.setText(mPull >= mHeaderHeight ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// Only a release past the header height refreshes; a cancel or a shorter pull
				// springs back.
				if (mPull >= mHeaderHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					mHideHeader.run();
				}
			}
			return true;
		}
		return true;
	}

	private void startPullIfNeeded(MotionEvent ev) {
		if (!mPulling && ev.getY() - mStartY > mTouchSlop && isListAtTop()) {
			mPulling = true;
			// Measuring restarts here, so the touch slop is not added to the pull.
			mStartY = ev.getY();
			mPull = 0;
			removeCallbacks(mHideHeader);
			mHeader.setText(R.string.pull_to_refresh_pull);
			mHeader.setVisibility(View.VISIBLE);
			if (getParent() != null) {
				// Keeps ancestors from intercepting the rest of this drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void startRefresh() {
		mPtrRefreshing = true;
		// The list stays pushed down by the header's height while the fragment reloads.
		mList.setTranslationY(mHeaderHeight);
		mHeader.setText(R.string.pull_to_refresh_refreshing);
		mFragment.onPullToRefresh();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires once per reach of the end: not while a page or a refresh loads, not after
		// setNoMore(true), not on an empty list.
		if (!mNoMore && !mRtlmRefreshing && !mPtrRefreshing && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			mRtlmRefreshing = true;
			mFooter.setVisibility(View.VISIBLE);
			mFragment.onLoadMore();
		}
	}
}
