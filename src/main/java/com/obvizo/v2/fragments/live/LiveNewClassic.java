package com.obvizo.v2.fragments.live;

import android.os.Bundle;
import android.os.Handler;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.media.SoundManager;

import java.util.Calendar;
import java.util.Properties;

/**
 * Base of the live sections: plays the section's stream through the shared SoundManager and asks
 * the subclass to refresh its UI when the player or the live state changes.
 */
public abstract class LiveNewClassic extends SimpleNavbarFragment implements SoundManager.MediaPlayerListener {

	/** Duration (ms) of the fade-in of the images of the off description. */
	protected static final int FADE_IN_TIME = 500;

	protected boolean mIsFromPlugin = false;
	protected boolean mSchedulingEnabled = false;
	protected boolean mLiveOffDescriptionEnabled = false;
	private String mStreamUrl;
	/** Daily slots of the live, "HH:mm-HH:mm" separated by commas (used when scheduling is on). */
	private String mSchedule;
	/**
	 * null means the state is unknown, so the next check always calls manageIsLiveUI.
	 */
	private Boolean mIsLiveOn;
	private final Handler mScheduleHandler = new Handler();
	/**
	 * Re-runs every minute while the fragment is resumed; the subclass is told only when the live
	 * state changes.
	 */
	private final Runnable mScheduleCheck = new Runnable() {
		@Override
		public void run() {
			boolean on = isLiveOn();
			if (mIsLiveOn == null || mIsLiveOn != on) {
				mIsLiveOn = on;
				manageIsLiveUI(on);
			}
			// 60,000 ms is one minute. Slot bounds are in whole minutes, so a change shows within
			// a minute.
			mScheduleHandler.postDelayed(this, 60000);
		}
	};

	public LiveNewClassic() {
	}

	public LiveNewClassic(String pSectionId) {
		super(pSectionId, -1);
		mStreamUrl = Settings.getGbsettingsSectionsStreamurlandroid(pSectionId);
		mSchedulingEnabled = Settings.getGbsettingsSectionsSchedulingenabled(pSectionId);
		mLiveOffDescriptionEnabled = Settings.getGbsettingsSectionsLiveoffdescriptionhtmlenabled(pSectionId);
		mSchedule = Settings.getGbsettingsSectionsSchedule(pSectionId);
	}

	/**
	 * Live built by a plug-in from its own parameters instead of the settings.
	 */
	public LiveNewClassic(String pSectionId, Properties params) {
		super(pSectionId, -1);
		mIsFromPlugin = true;
		mStreamUrl = params.getProperty("streamUrl");
		// Only "1" enables it. Plug-in lives leave mSchedulingEnabled false, so isLiveOn always
		// returns true for them.
		mLiveOffDescriptionEnabled = "1".equals(params.getProperty("liveOffDescriptionHtmlEnabled"));
		mSchedule = params.getProperty("schedule");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-arg path (recreation) gets its fields back from the arguments here.
		recoverBundle(getArguments());
	}

	/**
	 * Reads the fields back from a bundle written by saveBundle().
	 */
	protected void recoverBundle(Bundle b) {
		// Keys missing from the bundle reset their fields to false or null.
		if (b != null) {
			mIsFromPlugin = b.getBoolean("isFromPlugin", false);
			mSchedulingEnabled = b.getBoolean("schedulingEnabled", false);
			mLiveOffDescriptionEnabled = b.getBoolean("liveOffDescriptionEnabled", false);
			mStreamUrl = b.getString("streamUrl");
			mSchedule = b.getString("schedule");
		}
	}

	/**
	 * Writes the fields into the fragment arguments.
	 */
	protected void saveBundle() {
		Bundle args = createOrGetBundle();
		args.putBoolean("isFromPlugin", mIsFromPlugin);
		args.putBoolean("schedulingEnabled", mSchedulingEnabled);
		args.putBoolean("liveOffDescriptionEnabled", mLiveOffDescriptionEnabled);
		args.putString("streamUrl", mStreamUrl);
		args.putString("schedule", mSchedule);
		setArguments(args);
	}

	/**
	 * @return the fragment arguments, or a new bundle when there are none yet
	 */
	protected Bundle createOrGetBundle() {
		Bundle args = getArguments();
		return args != null ? args : new Bundle();
	}

	@Override
	public void onResume() {
		super.onResume();
		SoundManager mp = SoundManager.instance();
		// The listener is taken back only when the player holds this section's stream, so another
		// section keeps its own listener.
		if (mStreamUrl != null && mStreamUrl.equals(mp.getDataSource())) {
			mp.setMediaPlayerListener(this);
		}
		// Reset so that the first check after a resume always pushes the state to the UI.
		mIsLiveOn = null;
		mScheduleCheck.run();
		enablePlayButton(!isLoading());
	}

	@Override
	public void onPause() {
		// Stopped so that the handler never calls the UI of a paused fragment.
		mScheduleHandler.removeCallbacks(mScheduleCheck);
		super.onPause();
	}

	/**
	 * @return true when scheduling is off or the time of day is inside one of the schedule's slots
	 */
	protected boolean isLiveOn() {
		if (!mSchedulingEnabled) return true;
		Calendar c = Calendar.getInstance();
		// Minutes since midnight; for example, 14:30 gives 870.
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		// A null or empty schedule gives one empty slot, which is skipped, so the live is off all
		// day when scheduling is on.
		for (String slot : (mSchedule == null ? "" : mSchedule).split(",")) {
			// "08:00-10:30" splits into 08, 00, 10 and 30. Slots with any other number of parts
			// are skipped, and a part that is not a number throws NumberFormatException.
			String[] t = slot.trim().split("[-:]");
			if (t.length != 4) continue;
			// The start is inclusive and the end exclusive. "08:00-10:30" is on from 480 to 629
			// minutes; "22:00-02:00" is on at 23:00 and at 01:00. A slot whose start equals its
			// end is never on.
			int start = Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
			int end = Integer.parseInt(t[2]) * 60 + Integer.parseInt(t[3]);
			// A slot ending before it starts runs past midnight.
			if (start <= end ? now >= start && now < end : now >= start || now < end) return true;
		}
		return false;
	}

	/*
	 * PLAY CONTROL
	 */

	public void play() {
		SoundManager mp = SoundManager.instance();
		mp.setMediaPlayerListener(this);
		// A prepared stream of this section that is not playing is resumed. Otherwise whatever is
		// playing is paused and this stream is prepared again.
		if (!mp.isPlaying() && mp.isPrepared(mStreamUrl)) {
			mp.start();
		} else {
			if (mp.isPlaying()) {
				mp.pause();
			}
			// Asynchronous: playback starts in onReadyToPlay.
			mp.prepareAsync(mStreamUrl);
		}
		refreshUI();
	}

	public void pause() {
		SoundManager.instance().pause();
		refreshUI();
	}

	public boolean isPlaying() {
		return SoundManager.instance().isPlaying(mStreamUrl);
	}

	public boolean isLoading() {
		SoundManager mp = SoundManager.instance();
		// Loading counts only when it is this section's stream that is loading.
		return mp.isLoading() && mStreamUrl != null && mStreamUrl.equals(mp.getDataSource());
	}

	protected abstract void refreshUI();

	protected abstract void enablePlayButton(boolean enable);

	protected abstract void manageIsLiveUI(boolean isOn);

	/*
	 * SoundManager listener
	 */

	@Override
	public void onError(String errorMessage) {
		refreshUI();
	}

	@Override
	public void onReadyToPlay() {
		SoundManager.instance().start();
		refreshUI();
	}

	@Override
	public void onCompletion() {
		SoundManager.instance().stop();
		refreshUI();
	}

	@Override
	public void onBufferingStart() {
		refreshUI();
	}

	@Override
	public void onBufferingEnd() {
		refreshUI();
	}
}
