package com.obvizo.v2.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.fragments.live.LivePlusRadioNewClassic;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.views.cells.LivePlusNewClassicCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the live's last tracks, oldest first: one {@link LivePlusNewClassicCell} cover per
 * track, the last page being the current song, which holds the play button. Without history only
 * the current song is shown; without items one page without cover keeps the play button.
 */
public class LiveplusNewClassicInfosCellAdapter extends PagerAdapter {

	private LivePlusRadioNewClassic mFragment;
	private int mPlayerColor;
	private int mTextSize;
	private Typeface mTypeface;
	private boolean mHistoryEnabled;
	private String mDefaultThumb;

	private List<GBLivePlus> mItems = new ArrayList<GBLivePlus>();
	private LivePlusNewClassicCell mCurrentSongCell;
	private boolean mPlaying, mLoading;

	public LiveplusNewClassicInfosCellAdapter(LivePlusRadioNewClassic fragment, int playerColor, int textSize,
			Typeface typeface, boolean historyEnabled, String defaultThumb) {
		mFragment = fragment;
		mPlayerColor = playerColor;
		mTextSize = textSize;
		mTypeface = typeface;
		mHistoryEnabled = historyEnabled;
		mDefaultThumb = defaultThumb;
	}

	/** Takes a copy of the tracks; the caller then calls notifyDataSetChanged. */
	public void refresh(List<GBLivePlus> items) {
		// A copy, so changes to the caller's list cannot change the page count before
		// notifyDataSetChanged.
		mItems = new ArrayList<GBLivePlus>(items);
	}

	/** Shows the player state on the current song's cell. */
	public void refreshCurrentSongCellUI(boolean playing, boolean loading) {
		// Kept so a current song cell made later starts in the same state.
		mPlaying = playing;
		mLoading = loading;
		if (mCurrentSongCell != null)
			mCurrentSongCell.refreshUI(playing, loading);
	}

	@Override
	public int getCount() {
		// With history, 0 tracks give 1 page and 5 give 5; without history there is always 1 page.
		return mHistoryEnabled ? Math.max(1, mItems.size()) : 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GBLivePlus item = null;
		if (!mItems.isEmpty())
			item = mHistoryEnabled ? mItems.get(position) : mItems.get(mItems.size() - 1);

		LivePlusNewClassicCell cell = new LivePlusNewClassicCell(container.getContext());
		cell.initUI(Color.TRANSPARENT, mPlayerColor, mPlayerColor, mTextSize, mTypeface, item, this, mDefaultThumb);

		// The last page is the current song; only its play button is shown.
		if (position == getCount() - 1) {
			mCurrentSongCell = cell;
			cell.getPlayButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFragment.onPlayClicked();
				}
			});
			cell.refreshUI(mPlaying, mLoading);
		} else {
			cell.getPlayButton().setVisibility(View.INVISIBLE);
		}
		container.addView(cell);
		return cell;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Cleared so refreshCurrentSongCellUI no longer updates a removed cell.
		if (object == mCurrentSongCell)
			mCurrentSongCell = null;
	}

	/** The tracks change on every refresh, so all pages are rebuilt. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The cell itself is the page key returned by instantiateItem.
		return view == object;
	}
}
