/*
 * Base of the media detail screens. Subclasses give the layout, and this class reads the item
 * list, index and section from the intent, shows the current item's title and thumbnail, and
 * manages its download. The download button starts a download through GBDownloadManager and keeps
 * its reference. A task on the main-thread handler then polls the progress every 500 ms until it
 * reaches 100 or turns negative. Subclasses change mIndex and call showItem to move to another
 * item, which stops the old polling and picks up the new item's state.
 */
package com.obvizo.v2.activities;

import java.util.ArrayList;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBItem;

/**
 * Common part of the podcast and video detail screens: the extras, the item's title and
 * thumbnail, and its download with the progress polled by reference.
 */
public abstract class MediaDetailActivity extends FragmentActivity {

	protected ArrayList<GBItem> mItems;
	protected int mIndex;
	protected String mSectionId;
	/**
	 * Reference of the current item's download in the manager, or -1 when the item is not queued.
	 */
	private long mDownloadRef;
	private TextView mProgressText;
	private Handler mHandler = new Handler();

	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		mItems = getIntent().getParcelableArrayListExtra("items");
		mIndex = getIntent().getIntExtra("selectedItem", 0);
		mSectionId = getIntent().getStringExtra("sectionIndex");
		mProgressText = (TextView) findViewById(R.id.detail_progress);
		findViewById(R.id.detail_download).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				mDownloadRef = GBDownloadManager.instance().downloadItem(getItem(), mSectionId);
				// The first poll runs at once, and then the task reschedules itself.
				mPollTask.run();
			}
		});
		showItem();
	}

	protected GBItem getItem() {
		return mItems.get(mIndex);
	}

	/**
	 * Shows the current item and its download state.
	 */
	protected void showItem() {
		GBItem item = getItem();
		((TextView) findViewById(R.id.detail_title)).setText(item.getTitle());
		DataManager.instance().loadItemImage(item.getThumbnail(), (ImageView) findViewById(R.id.detail_thumbnail), null);
		// Stops polling the previously shown item before reading the new item's state.
		mHandler.removeCallbacks(mPollTask);
		mProgressText.setText(null);
		mDownloadRef = GBDownloadManager.instance().getReferenceOfItemIfInQueue(item);
		boolean downloaded = GBDownloadManager.instance().getLocalPath(item) != null;
		// The button is enabled only when the item is neither queued nor already downloaded.
		findViewById(R.id.detail_download).setEnabled(mDownloadRef == -1 && !downloaded);
		if (mDownloadRef != -1)
			mPollTask.run();
		else if (downloaded)
			mProgressText.setText(R.string.act_download_done);
	}

	/**
	 * The downloaded file when there is one, else the stream URL.
	 */
	protected String getPlayUrl(String streamUrl) {
		String path = GBDownloadManager.instance().getLocalPath(getItem());
		return path != null ? path : streamUrl;
	}

	private Runnable mPollTask = new Runnable() {
		public void run() {
			int progress = GBDownloadManager.instance().getDownloadProgress(mDownloadRef);
			// For example, 42 shows the progress text with 42 and polls again in 500 ms, while 100
			// shows the done text and stops.
			if (progress == 100) {
				mProgressText.setText(R.string.act_download_done);
			} else if (progress >= 0) {
				mProgressText.setText(getString(R.string.act_download_progress, progress));
				mHandler.postDelayed(this, 500);
			} else {
				// Failed or cancelled: the download is offered again.
				mProgressText.setText(null);
				findViewById(R.id.detail_download).setEnabled(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes the pending poll so it does not run after the activity is destroyed.
		mHandler.removeCallbacks(mPollTask);
		super.onDestroy();
	}
}
