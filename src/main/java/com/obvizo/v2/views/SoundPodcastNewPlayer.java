/*
 * A podcast player bar that drives the shared SoundManager player for one shown sound. songChanged
 * sets the sound. The play button, play() and pause() call the player. The player answers through
 * the MediaPlayerListener callbacks, and each of these ends in refreshUI. refreshUI compares the
 * player's data source with the shown sound's URL: it either mirrors the player's state or resets
 * the controls. While that sound plays, mUpdateTimeTask reposts itself on mHandler to move the
 * seek bar and the time labels, and seek-bar drags stop and restart that chain. initUI must run
 * before anything that touches the child views.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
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
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

public class SoundPodcastNewPlayer extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener{

	/**
	 * The player returned by SoundManager.instance(). It may hold a sound other than
	 * currentlyShownSound, which is why the code keeps comparing its data source with the shown
	 * URL.
	 */
	private SoundManager mp;
	private ImageButton btnPlay, btnForward, btnBackward;
	private ProgressBar loadingIndicator;
	private EqualizatorLayout equalizatorLayout;
    private TextView mCurrentDuration, mTotalDuration;
    private SeekBar songProgressBar;
    /**
     * Set only by songChanged. Until then play() logs a warning and does nothing.
     */
    private GBSound currentlyShownSound;
	private SoundPodcastPlayer.PodcastPlayerListener listener;
	/**
	 * The handler belongs to the thread that builds the view. mUpdateTimeTask runs on that thread,
	 * where it updates the seek bar and the labels.
	 */
	private Handler mHandler = new Handler();
	private final static String TAG = SoundPodcastNewPlayer.class.getSimpleName();
	
	
	 public SoundPodcastNewPlayer(Context context) {
	        super(context);
			mp = SoundManager.instance();
	    }

	    public SoundPodcastNewPlayer(Context context, AttributeSet attrs) {
	        super(context, attrs);
			mp = SoundManager.instance();
	    }

	    public SoundPodcastNewPlayer(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
			mp = SoundManager.instance();
	    }
	    
	    /**
	     * Consumes every touch that reaches the layout itself, so taps on empty parts of the
	     * player never pass to views beneath it.
	     */
	    public boolean onTouchEvent(MotionEvent event) {
	        return true;
	    }


		public void setListener(SoundPodcastPlayer.PodcastPlayerListener listener) {
			this.listener = listener;
		}
	    
		/**
		 * Must run once before any other method that uses the child views, since it inflates the
		 * layout and finds them; until then they are null. mainColor tints the labels, buttons,
		 * seek bar and spinner, and eqLayout may be null.
		 */
		public void initUI(Context context, int mainColor, EqualizatorLayout eqLayout) {
							
			equalizatorLayout = eqLayout;
			
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.view_sound_podcast_newplayer, this, true);
			btnPlay = (ImageButton) findViewById(R.id.btn_newSoundPlayer_Play);
			btnForward = (ImageButton) findViewById(R.id.btn_newSoundPlayer_Forward);
			btnBackward = (ImageButton) findViewById(R.id.btn_newSoundPlayer_Rewind);
			songProgressBar = (SeekBar) findViewById(R.id.newSoundPodcast_player_seekbar);
			loadingIndicator = (ProgressBar) findViewById(R.id.progressBarSongStream);
			mTotalDuration = (TextView) findViewById(R.id.player_songTotalDurationLabel);
	        mCurrentDuration = (TextView) findViewById(R.id.player_songCurrentDurationLabel);

	        mTotalDuration.setTextColor(mainColor);
	        mCurrentDuration.setTextColor(mainColor);
	        songProgressBar.setOnSeekBarChangeListener(this);

	        manageButtonsColor(context, mainColor);
			
			// mutate() keeps this tint off any other spinner sharing the same indeterminate
			// drawable.
			loadingIndicator.getIndeterminateDrawable().mutate().setColorFilter(mainColor, Mode.MULTIPLY);
	       	    		    					
			// Next and previous are only reported to the listener, so the shown sound changes only
			// when songChanged is called.
			btnForward.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener!=null) {
						listener.clickOnNext();
					}					
				}
			});
			
			btnBackward.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener!=null) {
						listener.clickOnPrevious();
					}
					
				}
			});
			
			btnPlay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					GBLog.i(TAG, "SoundPodcastNewPlayer onClick Play");
					// Asks whether this sound's URL is playing, not whether anything is. If
					// another sound plays, the tap goes to play(), which pauses that sound and
					// prepares this one.
					if (mp.isPlaying(currentlyShownSound.getStreamUrl())){
						pause();
					} else {
						play();
					}
				}
			});

			refreshUI();
			
		}
	    
		public void setRewindEnabled(boolean pEnabled) {
			btnBackward.setEnabled(pEnabled);
		}
		public void setForwardEnabled(boolean pEnabled) {
			btnForward.setEnabled(pEnabled);
		}
		
		/**
		 * True only when the shown URL and the player's data source are both non-null and equal.
		 * Both refresh methods branch on this to mirror the player or reset the controls.
		 */
		public boolean isCurrentSongTheSongDisplayed(){
			return ((currentlyShownSound!=null)&&
					(currentlyShownSound.getStreamUrl()!=null)&&
					(mp.dataSource!=null)&&
					(currentlyShownSound.getStreamUrl().equals(mp.dataSource)));
		}
		
		/**
		 * When the player holds this sound, the button is selected while it plays. While it loads,
		 * the button is disabled and the spinner shown; otherwise the update chain is posted. When
		 * the player holds anything else, the chain is removed and the bar is reset to 0 of 100
		 * and disabled.
		 */
		public void refreshUI() {

			if (isCurrentSongTheSongDisplayed()){
				if(mp.isPlaying()) {
					btnPlay.setSelected(true);
					if (equalizatorLayout!=null) {
							equalizatorLayout.start();
					}
		        }else {
		        	btnPlay.setSelected(false);
					if (equalizatorLayout!=null) {
						equalizatorLayout.stop();
					}
		        }
				
		        if (mp.isLoading()) {
		        	btnPlay.setEnabled(false);
		        	loadingIndicator.setVisibility(View.VISIBLE);
		        } else {
					// Each call posts the runnable once more. It reposts itself only while
					// playing, so a paused sound gets a single update of its position and labels.
					mHandler.post(mUpdateTimeTask);
		        	btnPlay.setEnabled(true);
		        	loadingIndicator.setVisibility(View.INVISIBLE);
					songProgressBar.setEnabled(true);
		        }
		        
			}else{
				// Stops updates so another sound's position is never drawn on this bar.
				mHandler.removeCallbacks(mUpdateTimeTask);
				songProgressBar.setMax(100);
				songProgressBar.setProgress(0);
				btnPlay.setSelected(false);
				btnPlay.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
				songProgressBar.setEnabled(false);
				if (equalizatorLayout!=null) {
					equalizatorLayout.stop();
				}
			}
		}
		
		/**
		 * Runs the same checks as refreshUI but never posts mUpdateTimeTask, so the controls are
		 * synced without starting progress updates.
		 */
		public void refreshUIWithoutPostingRunnable() {

			if (isCurrentSongTheSongDisplayed()){
				if(mp.isPlaying()) {
					btnPlay.setSelected(true);
					if (equalizatorLayout!=null) {
							equalizatorLayout.start();
					}
		        }else {
		        	btnPlay.setSelected(false);
					if (equalizatorLayout!=null) {
						equalizatorLayout.stop();
					}
		        }
				
		        if (mp.isLoading()) {
		        	btnPlay.setEnabled(false);
					GBLog.e(TAG, "VISIBLE");
		        	loadingIndicator.setVisibility(View.VISIBLE);
		        } else {
		        	btnPlay.setEnabled(true);
		        	loadingIndicator.setVisibility(View.INVISIBLE);
					songProgressBar.setEnabled(true);
		        	if (mp.isPlaying()) {
						GBLog.i(TAG, "SoundPodcastNewPlayer refreshUI onClick Play");
		        		if (equalizatorLayout!=null) {
							equalizatorLayout.start();
		        		}
		        	} else {
			        	if (equalizatorLayout!=null) {
							equalizatorLayout.stop();
			        	}
		        	}
		        }
		        
			}else{
				mHandler.removeCallbacks(mUpdateTimeTask);
				songProgressBar.setMax(100);
				songProgressBar.setProgress(0);
				btnPlay.setSelected(false);
				btnPlay.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
				songProgressBar.setEnabled(false);
				if (equalizatorLayout!=null) {
					equalizatorLayout.stop();
				}
			}
		
		}
		
		/**
		 * Registers this view as the player's listener, so onReadyToPlay, onCompletion and onError
		 * below receive its events. There are three cases. An idle player already prepared with
		 * this URL resumes at once. A playing player, whatever its sound, is paused and this URL
		 * prepared. Anything else prepares this URL. In both prepare cases playback starts in
		 * onReadyToPlay.
		 */
		public void play() {
			mp.setMediaPlayerListener(this);
			if (currentlyShownSound==null){
				GBLog.w(TAG, "No sound to play");
			}else{
				if (!mp.isPlaying()&&mp.isPrepared(currentlyShownSound.getStreamUrl())){
					mp.start();
				} else if (mp.isPlaying()){
					mp.pause();
					mp.prepareAsync(currentlyShownSound.getStreamUrl());
				} else {
					mp.prepareAsync(currentlyShownSound.getStreamUrl());
				}
				refreshUI();
			}
		}
		
		/**
		 * Pauses whatever the player holds. refreshUI then deselects the button, and the runnable,
		 * finding nothing playing, stops reposting.
		 */
		public void pause() {
			mp.pause();
			refreshUI();
			if (equalizatorLayout!=null) {
				equalizatorLayout.stop();			
			}
		}
		
		/**
		 * Updates the seek bar and the duration labels while the displayed sound plays
		 * */
		private Runnable mUpdateTimeTask = new Runnable() {
		   public void run() {
			   
			   // Uses contains rather than equals, so any data source holding the stream URL
			   // counts. Utils turns position and duration into the bar's progress value and into
			   // the label text.
			   if (mp.getDataSource()!=null&&mp.getDataSource().contains(currentlyShownSound.getStreamUrl())) {
				   long totalDuration = mp.getDuration();
				   long currentDuration = mp.getCurrentPosition();

				   // Updating progress bar
				  int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
				  songProgressBar.setProgress(progress);

				  mTotalDuration.setText(""+Utils.milliSecondsToTimer(totalDuration));
				  mCurrentDuration.setText(""+Utils.milliSecondsToTimer(currentDuration));
				  // Run again after 100 milliseconds
				  if(mp.isPlaying())
					  mHandler.postDelayed(this, 100);
			   }
		   }
		};

		/**
		 * The view is gone with its screen: the update chain stops so it no longer holds it.
		 */
		@Override
		protected void onDetachedFromWindow() {
			mHandler.removeCallbacks(mUpdateTimeTask);
			super.onDetachedFromWindow();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// remove message Handler from updating progress bar
			mHandler.removeCallbacks(mUpdateTimeTask);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The chain is removed again before seeking. refreshUI then posts it afresh if the
			// shown sound is current and not loading.
			mHandler.removeCallbacks(mUpdateTimeTask);
			int totalDuration = mp.getDuration();
			// Maps the bar position back to milliseconds within totalDuration for seekTo.
			int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);

			// forward or backward to certain seconds
			mp.seekTo(currentPosition);

			refreshUI();
		}

		/**
		 * With autoplay the new sound starts only if nothing is playing. A sound already playing
		 * keeps going, and the controls show reset state unless it is this sound.
		 */
		public void songChanged(GBSound pSound, boolean autoplay) {
			this.currentlyShownSound = pSound;
			if (autoplay&&!mp.isPlaying()) {
				play();
			}
			refreshUI();
		}

		@Override
		public void onError(String errorMessage) {
			// An error re-enables the play button and hides the spinner. The other controls keep
			// their state until the next refresh.
			btnPlay.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onBufferingStart() {
		}

		@Override
		public void onBufferingEnd() {
		}

		@Override
		public void onReadyToPlay() {
			// Called once prepareAsync has finished, so playback begins as soon as the sound is
			// ready and the controls leave the loading state.
			mp.start();
			refreshUI();
		}

		@Override
		public void onCompletion() {
			// Stopping at the end makes isPlaying false, so refreshUI deselects the button and the
			// update chain does not repost.
			mp.stop();
			refreshUI();
		}


		/**
		 * Builds per-state drawables from the resource bitmaps and tints each button with
		 * mainColor by multiplying. Each bitmap is copied into a mutable ARGB_8888 bitmap before
		 * addOpacity, so the half-transparent variants are made from separate bitmaps.
		 */
		private void manageButtonsColor(Context context, int mainColor) {

			Resources res = context.getResources();
			StateListDrawable stateListDrawable;

			// Play
			Drawable playBtnHighlighted = res.getDrawable(R.drawable.btn_newplayer_play_highlight);
			BitmapDrawable bitmapDrawable;
			BitmapDrawable bitmapDrawablePressed;
			bitmapDrawable = new BitmapDrawable(res, ((BitmapDrawable) playBtnHighlighted).getBitmap().copy(Bitmap.Config.ARGB_8888, true));

			stateListDrawable = new StateListDrawable();
			// A StateListDrawable uses the first state that matches, so selected with pressed comes
			// before selected alone, and pressed is checked before disabled.
			stateListDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, UiUtils.addOpacity(bitmapDrawable, 0.5f));
			// The button is selected while its sound plays, so this image shows then. The last,
			// empty state list covers the unselected case.
			stateListDrawable.addState(new int[]{android.R.attr.state_selected}, playBtnHighlighted);
			Drawable playBtn = res.getDrawable(R.drawable.btn_newplayer_play_unpressed);
			bitmapDrawablePressed = new BitmapDrawable(res, ((BitmapDrawable) playBtn).getBitmap().copy(Bitmap.Config.ARGB_8888, true));			
			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(bitmapDrawablePressed, 0.5f));
			// refreshUI disables the play button while loading, and this entry makes it
			// transparent so only the spinner shows in its place.
			stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},	new ColorDrawable(Color.TRANSPARENT));
			stateListDrawable.addState(new int[]{}, playBtn);
			btnPlay.setImageDrawable(stateListDrawable);
			btnPlay.setColorFilter(mainColor, Mode.MULTIPLY);

			// Forward
			stateListDrawable = new StateListDrawable();
			Drawable forwardBtn = res.getDrawable(R.drawable.btn_newplayer_forward_unpressed);
			bitmapDrawable = new BitmapDrawable(res, ((BitmapDrawable) forwardBtn).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(bitmapDrawable, 0.5f));
			// Forward and rewind, disabled through setForwardEnabled and setRewindEnabled, show
			// the same half-opacity image as when pressed.
			stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},	UiUtils.addOpacity(bitmapDrawable, 0.5f));
			stateListDrawable.addState(new int[]{},	forwardBtn);
			btnForward.setImageDrawable(stateListDrawable);
			btnForward.setColorFilter(mainColor, Mode.MULTIPLY);

			// Backward
			stateListDrawable = new StateListDrawable();
			Drawable rewindBtn = res.getDrawable(R.drawable.btn_newplayer_rewind_unpressed);
			bitmapDrawable = new BitmapDrawable(res, ((BitmapDrawable) rewindBtn).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(bitmapDrawable, 0.5f));
			stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, UiUtils.addOpacity(bitmapDrawable, 0.5f));
			stateListDrawable.addState(new int[]{}, rewindBtn);
			btnBackward.setImageDrawable(stateListDrawable);
			btnBackward.setColorFilter(mainColor, Mode.MULTIPLY);

			// Seek bar
			// mutate() keeps the tint off other bars using the same thumb resource.
			Drawable seekbarThumb = res.getDrawable(R.drawable.thumb_sound_seekbar).mutate();
			seekbarThumb.setColorFilter(mainColor, Mode.MULTIPLY);
			songProgressBar.setThumb(seekbarThumb);

			LayerDrawable ld = (LayerDrawable) songProgressBar.getProgressDrawable();
			// Multiplies mainColor into every layer of the bar's progress drawable.
			ld.setColorFilter(mainColor, Mode.MULTIPLY);
			
		}

	
}
