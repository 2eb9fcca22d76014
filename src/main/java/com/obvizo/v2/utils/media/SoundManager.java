/*
 * Keeps one lazily created MediaPlayer behind a process-wide singleton and tracks it with two
 * flags: prepareAsync sets loading, onPrepared turns that into prepared, and stop or an error
 * clears both. Start, seek, duration and position act only when prepared. One listener, replaced
 * by each setMediaPlayerListener call, hears the ready, completion, buffering and error events.
 */
package com.obvizo.v2.utils.media;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obvizo.v2.utils.GBLog;

/**
 * The app's one audio player (over android.media.MediaPlayer), shared by every player view.
 */
public class SoundManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

	private static final String TAG = SoundManager.class.getSimpleName();

	public interface MediaPlayerListener {
		void onError(String errorMessage);
		void onReadyToPlay();
		void onCompletion();
		void onBufferingStart();
		void onBufferingEnd();
	}

	private static SoundManager sInstance;

	/** The url that the player is loaded with (or loading) */
	public String dataSource;
	private MediaPlayer mPlayer;
	private MediaPlayerListener mListener;
	/**
	 * True from onPrepared until the next prepareAsync, stop or error; each playback call checks
	 * it first.
	 */
	private boolean mPrepared;
	private boolean mLoading;

	public static synchronized SoundManager instance() {
		if (sInstance == null) sInstance = new SoundManager();
		return sInstance;
	}

	public void setMediaPlayerListener(MediaPlayerListener listener) {
		mListener = listener;
	}

	public String getDataSource() {
		return dataSource;
	}

	/**
	 * Loads the url; the listener's onReadyToPlay tells when it can start
	 */
	public void prepareAsync(String url) {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnInfoListener(this);
		} else {
			// A reused player must be reset back to the idle state before a new data source can be
			// set.
			mPlayer.reset();
		}
		dataSource = url;
		mPrepared = false;
		mLoading = true;
		try {
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(url);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			// The player is reset so the next prepareAsync starts from idle, and the listener gets
			// the exception's message.
			GBLog.e(TAG, "Cannot load " + url, e);
			mPlayer.reset();
			mLoading = false;
			if (mListener != null) mListener.onError(e.getMessage());
		}
	}

	public boolean isLoading() {
		return mLoading;
	}

	public boolean isPrepared(String url) {
		// Comparing the url tells a caller whether the shared player holds its stream rather than
		// another one.
		return mPrepared && url != null && url.equals(dataSource);
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	public boolean isPlaying(String url) {
		return isPlaying() && url != null && url.equals(dataSource);
	}

	public void start() {
		if (mPrepared) mPlayer.start();
	}

	public void pause() {
		if (isPlaying()) mPlayer.pause();
	}

	/**
	 * Stops the playing or the loading; the next play loads the url again
	 */
	public void stop() {
		// A stopped player has to be prepared again before playing, so both flags are cleared; a
		// player still loading is reset to abandon the load.
		if (mPrepared) mPlayer.stop();
		else if (mLoading) mPlayer.reset();
		mPrepared = false;
		mLoading = false;
	}

	public void seekTo(int milliseconds) {
		if (mPrepared) mPlayer.seekTo(milliseconds);
	}

	public int getDuration() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mLoading = false;
		if (mListener != null) mListener.onReadyToPlay();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		GBLog.w(TAG, "Error " + what + "/" + extra + " on " + dataSource);
		// Resetting returns the player to idle; returning true marks the error handled, so
		// MediaPlayer does not go on to call onCompletion.
		mp.reset();
		mPrepared = false;
		mLoading = false;
		if (mListener != null) mListener.onError("MediaPlayer error " + what + " (" + extra + ")");
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mListener != null) mListener.onCompletion();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Always returns false, leaving the info unhandled; only buffering start and end are
		// passed to the listener.
		if (mListener == null) return false;
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) mListener.onBufferingStart();
		else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) mListener.onBufferingEnd();
		return false;
	}
}
