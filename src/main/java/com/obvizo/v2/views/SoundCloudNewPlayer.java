/*
 * Shows playback controls for one SoundCloud track on top of the shared SoundManager singleton.
 * initUI must run first: it inflates the layout, finds and tints the controls and wires the
 * buttons. songChanged sets the shown sound, play and pause drive the manager, and refreshUI
 * brings buttons, labels and seek bar in line with whether the manager's data source is the shown
 * sound's stream URL. While the track plays, mUpdateTimeTask reposts itself on mHandler to move
 * the labels and seek bar. The listener hears about next and previous clicks and, through
 * refreshUI, about starts and stops.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

public class SoundCloudNewPlayer extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener {
	
	private static final String TAG = SoundCloudNewPlayer.class.getSimpleName();

	private ImageButton btnPlay;
	private ImageButton btnForward;
	private ImageButton btnBackward;

	private ProgressBar loadingIndicator;
	private SeekBar songProgressBar;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;

	/**
	 * A Handler built without arguments binds to the looper of the thread that creates this view,
	 * so mUpdateTimeTask runs there and can touch the views.
	 */
	private Handler mHandler = new Handler();
	private SoundCloudNewPlayerListener listener;

	/**
	 * The manager is shared, so its current data source may belong to a different sound than the
	 * one this view shows.
	 */
	private SoundManager mp = SoundManager.instance();
	private GBSoundCloud currentlyShownSound;

	/**
	 * clickOnStart and clickOnStop are also called from refreshUI and the media callbacks, so they
	 * report state changes as well as clicks.
	 */
	public interface SoundCloudNewPlayerListener {
		public void clickOnPrevious();
		public void clickOnNext();
		public void clickOnStart();
		public void clickOnStop();
	}

	public SoundCloudNewPlayer(Context context) {
		super(context);
	}

	public SoundCloudNewPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoundCloudNewPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Returning true consumes every touch that reaches this layout.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//Consume touches on this view so that they don't pass through to the views below
		return true;
	}

	public void setListener(SoundCloudNewPlayerListener listener) {
		this.listener = listener;
	}

	@SuppressLint("NewApi")
	public void initUI(Context c, int mainColor) {
		LayoutInflater.from(c).inflate(R.layout.player_soundcloud_new, this, true);

		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnForward = (ImageButton) findViewById(R.id.btnForward);
		btnBackward = (ImageButton) findViewById(R.id.btnBackward);
		songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
		loadingIndicator = (ProgressBar)findViewById(R.id.soundCloudRowLoading);
		
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
		songCurrentDurationLabel.setTextColor(mainColor);
		songTotalDurationLabel.setTextColor(mainColor);

		songProgressBar.setOnSeekBarChangeListener(this);
		
		// Must come after the findViewById calls, since it sets drawables on the buttons and the
		// seek bar.
		manageButtonsColor(c, mainColor);
		
		loadingIndicator.getIndeterminateDrawable().setColorFilter(mainColor,android.graphics.PorterDuff.Mode.MULTIPLY);

		// Next button - go to next soundcloud
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null) listener.clickOnNext();
			}
		});

		// Previous button - go to previous soundcloud
		btnBackward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null) listener.clickOnPrevious();
			}
		});
		
		// Play( start ) button
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Requires songChanged to have set currentlyShownSound first, since the click
				// reads its stream URL to choose between pause and play.
				if (mp.isPlaying(currentlyShownSound.getStreamUrl())) {
					pause();
				} else {
					play();
				}
			}
		});
		
		// Brings the freshly built controls in line with the manager's current state.
		this.refreshUI();
		
	}
	
	public void setRewindEnabled(boolean enabled) {
		btnBackward.setEnabled(enabled);
	}
	
	
	public void setForwardEnabled(boolean enabled) {
		btnForward.setEnabled(enabled);
	}
	
	
	/**
	 * True only when both URLs exist and are equal; a shown URL "a" with a loaded "b" gives false,
	 * and refreshUI then resets the controls to idle.
	 */
	public boolean isCurrentSongTheSongDisplayed() {
		return currentlyShownSound != null &&
				currentlyShownSound.getStreamUrl() != null && 
				mp.dataSource != null &&
				currentlyShownSound.getStreamUrl().equals(mp.dataSource)
				;
	}
	
	// Update the UI according to the underlying MediaPlayer state
	public void refreshUI() {

		if( isCurrentSongTheSongDisplayed() ){
			
			// The selected state swaps the play icon for the pause icon through the state list
			// built in manageButtonsColor.
			if (mp.isPlaying()) {
				btnPlay.setSelected(true);
			} else {
				btnPlay.setSelected(false);
			}
			
			if (mp.isLoading()) {
				// A disabled play button shows the transparent entry, so the spinner takes its
				// place while loading.
				btnPlay.setEnabled(false);
				GBLog.e("JDOE", "VISIBLE");
				loadingIndicator.setVisibility(View.VISIBLE);
				listener.clickOnStop();
			} else {
				// Starts the periodic update; it stops on its own once playback is no longer
				// running.
				mHandler.post(mUpdateTimeTask);
				btnPlay.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
				songProgressBar.setEnabled(true);
				if (mp.isPlaying()) 
					listener.clickOnStart();
			}
			
		} else {
			// Stops updates and shows the shown sound's stored duration, with the position at
			// 00:00 and seeking disabled.
			mHandler.removeCallbacks(mUpdateTimeTask);
			songProgressBar.setMax(100);
			songProgressBar.setProgress(0);
			if (currentlyShownSound != null) {
				songTotalDurationLabel.setText("" + Utils.milliSecondsToTimer(currentlyShownSound.getDuration()));
			}
			songCurrentDurationLabel.setText("00:00");
			btnPlay.setSelected(false);
			btnPlay.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);
			songProgressBar.setEnabled(false);
			listener.clickOnStop();
		}
	}

	/**
	 * Start playing : first try to start/resume playing, then continue player preparation
	 */
	public void play() {
		// Registers this view for the media callbacks each time, so they reach the player that
		// last called play.
		mp.setMediaPlayerListener(this);
		if (currentlyShownSound == null) {
			GBLog.w(TAG, "No sound to play");
		} else {
			// If this sound is prepared and nothing is playing, resume it
			if (!mp.isPlaying() && mp.isPrepared(currentlyShownSound.getStreamUrl())) {
				mp.start();
			
			// If something is playing, pause it
			// and prepare this sound
			} 
			else if (mp.isPlaying()) {
				// Pauses the other sound first, then prepares this one; onReadyToPlay starts it
				// once prepared.
				mp.pause();
				mp.prepareAsync(currentlyShownSound.getStreamUrl());
			} else { // otherwise load and play it
				mp.prepareAsync(currentlyShownSound.getStreamUrl());
			}
			// Refreshing here shows the loading state while preparation runs.
			this.refreshUI();
		}
	}

	/**
	 * Pause the track of the current object
	 */
	public void pause() {
		mp.pause();
		this.refreshUI();
		listener.clickOnStop();
	}

	/**
	 * Updates the duration labels and the seek bar, repeating while playing
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			// Updates only while the manager's source contains the shown URL, so another sound's
			// progress never appears here.
			if( mp.getDataSource() != null && mp.getDataSource().contains(currentlyShownSound.getStreamUrl())) {
				long totalDuration = mp.getDuration();
				long currentDuration = mp.getCurrentPosition();
	
				// Displaying Total Duration time
				songTotalDurationLabel.setText("" + Utils.milliSecondsToTimer(totalDuration));
				// Displaying time completed playing
				songCurrentDurationLabel.setText("" + Utils.milliSecondsToTimer(currentDuration));
	
				// Updating progress bar
				int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
				songProgressBar.setProgress(progress);
	
				// Running this again after 100 milliseconds
				if (mp.isPlaying())
					mHandler.postDelayed(this, 100);
			}
		}
	};


	// Seek bar change events

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// do nothing
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops updates during a drag so the task does not move the thumb under the user's finger.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mp.getDuration();
		// Converts the seek bar progress back to a position in milliseconds using the track's
		// total duration.
		int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);

		// forward or backward to certain seconds
		mp.seekTo(currentPosition);

		// update timer progress again
		this.refreshUI();
	}

	/**
	 * Notifies that the displayed sound has changed. 
	 * Basic behavior, keep playing... 
	 * @param pSoundCloud
	 */
	public void songChanged(GBSoundCloud pSoundCloud, boolean autoPlay) {
		currentlyShownSound = pSoundCloud;
		// Auto-play starts only when nothing is playing; otherwise the view just switches display
		// to the new sound.
		if (autoPlay && !mp.isPlaying()) {
			play();
		} 
		this.refreshUI();
		
	}
	
	/////////// InternalMediaPlayer listener management
	@Override
	public void onError(String errorMessage) {
		// Re-enables play and hides the spinner so the user can try again.
		btnPlay.setEnabled(true);
		loadingIndicator.setVisibility(View.INVISIBLE);

	}
	
	
	@Override
	public void onReadyToPlay() {
		mp.start();
		
		//TODO: Only if this is the playing one, should not be done if the player is playing another sound
		this.refreshUI();
	}
	
	@Override
	public void onCompletion() {
		// Stops the manager, resets the controls and tells the listener playback ended.
		mp.stop(); 
		this.refreshUI();
		listener.clickOnStop();
	}
	
	@Override
	public void onBufferingStart() {
		//do nothing
	}
	
	@Override
	public void onBufferingEnd() {
		//do nothing
	}
	
	
	/**
	 * Builds state lists for the three buttons, then tints each button, the thumb and the progress
	 * layers with mainColor. Each half-opacity variant is made from a mutable ARGB_8888 copy of
	 * the resource bitmap, kept apart from the resource drawable used for the plain states.
	 */
	private void manageButtonsColor(Context c, int mainColor) {
		Resources res = c.getResources();

		StateListDrawable playButtonIcon = new StateListDrawable();
		Drawable iconOnDrawable = res.getDrawable(R.drawable.button_pause_listen_list);
		BitmapDrawable playButtonIconOn = new BitmapDrawable(res, ((BitmapDrawable) iconOnDrawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		// The first matching entry wins, so selected-and-pressed comes before plain selected, which
		// shows the unchanged pause icon.
		playButtonIcon.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_pressed }, UiUtils.addOpacity(playButtonIconOn, 0.5f));
		playButtonIcon.addState(new int[] {android.R.attr.state_selected }, iconOnDrawable);

		Drawable iconOffDrawable = res.getDrawable(R.drawable.button_play_listen_list);
		BitmapDrawable playButtonIconOff = new BitmapDrawable(res, ((BitmapDrawable) iconOffDrawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		// Listed after the selected entries, so a press on an unselected button fades the play
		// icon.
		playButtonIcon.addState(new int[] { android.R.attr.state_pressed }, UiUtils.addOpacity(playButtonIconOff, 0.5f));
		// While disabled, such as during loading, the icon is hidden; the selected entries above
		// still win if the button is selected too.
		playButtonIcon.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(Color.TRANSPARENT));
		playButtonIcon.addState(new int[] { /* Default, no state */ }, iconOffDrawable);

		btnPlay.setImageDrawable(playButtonIcon);
		// The MULTIPLY filter tints whichever state entry is showing.
		btnPlay.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

		StateListDrawable forwardButtonIcon = new StateListDrawable();
		Drawable iconForwardDrawable = res.getDrawable(R.drawable.button_forward);
		BitmapDrawable iconForwardBMD = new BitmapDrawable(res, ((BitmapDrawable) iconForwardDrawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		forwardButtonIcon.addState(new int[] { android.R.attr.state_pressed }, UiUtils.addOpacity(iconForwardBMD, 0.5f));
		// Forward and back show the half-opacity icon both when pressed and when disabled.
		forwardButtonIcon.addState(new int[] { -android.R.attr.state_enabled }, UiUtils.addOpacity(iconForwardBMD, 0.5f));
		forwardButtonIcon.addState(new int[] { /* Default, no state */ }, iconForwardDrawable);
		btnForward.setImageDrawable(forwardButtonIcon);
		btnForward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

		StateListDrawable backwardButtonIcon = new StateListDrawable();
		Drawable iconBackwardDrawable = res.getDrawable(R.drawable.button_back);
		BitmapDrawable iconBackwardBMD = new BitmapDrawable(res, ((BitmapDrawable) iconBackwardDrawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		backwardButtonIcon.addState(new int[] { android.R.attr.state_pressed }, UiUtils.addOpacity(iconBackwardBMD, 0.5f));
		backwardButtonIcon.addState(new int[] { -android.R.attr.state_enabled }, UiUtils.addOpacity(iconBackwardBMD, 0.5f));
		backwardButtonIcon.addState(new int[] { /* Default, no state */ }, iconBackwardDrawable);
		btnBackward.setImageDrawable(backwardButtonIcon);
		btnBackward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

		Drawable thumb = res.getDrawable(R.drawable.seekbar_thumb);
		thumb.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
		songProgressBar.setThumb(thumb);

		// The cast relies on the seek bar's progress drawable being a LayerDrawable; the filter
		// tints all its layers.
		LayerDrawable layer = (LayerDrawable) songProgressBar.getProgressDrawable();
		layer.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
	}
		

}
