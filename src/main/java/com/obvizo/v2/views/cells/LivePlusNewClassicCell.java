/*
 * A player panel for a live item: initUI inflates the layout, tints the play button, loading
 * indicator and progress circle from one player colour, shrinks views on short screens, and fills
 * the duration and cover image when an item is given. Afterwards the owner drives the panel's look
 * by calling refreshUI with the playing and loading flags, and getPlayButton exposes the button to
 * it.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.adapters.LiveplusNewClassicInfosCellAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;
import com.obvizo.v2.views.SCProgressCircle;

public class LivePlusNewClassicCell extends RelativeLayout {

	ImageButton playButton;
	ProgressBar loadingIndicator;
	SCProgressCircle mProgressCircle;
	
	public LivePlusNewClassicCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LivePlusNewClassicCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LivePlusNewClassicCell(Context context) {
		super(context);
	}
    
	public void initUI(int backgroundColor, 
			int playerColor, 
			int infosColor, 
			int infosSize,
			Typeface infosTypeface, 
			GBLivePlus liveItem, 
			LiveplusNewClassicInfosCellAdapter container,
			String defaultThumb) {

		// Inflation happens here, not in the constructors, so the view fields stay null until
		// initUI has run.
		LayoutInflater.from(getContext()).inflate(R.layout.livepplus_new_classic_player_view, this, true);
		
		setBackgroundColor(backgroundColor);
		setGravity(Gravity.CENTER);
		
		playButton = (ImageButton) findViewById(R.id.liveplus_player_play);
		playButton.setColorFilter(playerColor, PorterDuff.Mode.MULTIPLY);
	    
		mProgressCircle = (SCProgressCircle) findViewById(R.id.liveplus_player_spinner);
		
		
		loadingIndicator = (ProgressBar) findViewById(R.id.liveplus_player_loading_indicator);
		// mutate() gives this indicator its own drawable state, so the tint does not reach other
		// users of the same drawable.
		loadingIndicator.getIndeterminateDrawable().mutate().setColorFilter(playerColor,PorterDuff.Mode.MULTIPLY);
		
		//init progressCircle
		mProgressCircle.initUI(	UiUtils.addOpacity(playerColor, 0.15f),
		    					UiUtils.addOpacity(playerColor, 0.4f), 
		    					playerColor, 
		    					getResources().getDimensionPixelSize(R.dimen.livepplus_new_classic_spinner_display_padding));
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Screen height in dp; below 530 the spinner and cover get a smaller fixed height.
		// Example: 1280 px at density 2.75 gives 465 dp and shrinks them, 1920 px at density 3
		// gives 640 dp and does not.
		int dpHeight = (int)( displayMetrics.heightPixels / displayMetrics.density );
		
		if (dpHeight < 530){
			
			int newHeight = getResources().getDimensionPixelSize(R.dimen.livepplus_new_classic_low_scale_cover_height);
			LayoutParams spinnerParams = (LayoutParams) mProgressCircle.getLayoutParams();
			// The dimension is already in pixels.
			spinnerParams.height = newHeight;
			mProgressCircle.setLayoutParams(spinnerParams);

		}

		if (liveItem != null) {

			TextView duration = (TextView) findViewById(R.id.player_coverflow_duration);
			
			duration.setText(Utils.secondsToTimer(liveItem.getDuration()));
			duration.setTextColor(infosColor);
			duration.setTypeface(infosTypeface);
			duration.setTextSize(infosSize);
			
			RoundedImageView mImage = (RoundedImageView) findViewById(R.id.player_coverflow_cover_image);
			mImage.setImageRadius(1);
			mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

			
			if (dpHeight < 530){
				
				int newHeight = getResources().getDimensionPixelSize(R.dimen.livepplus_new_classic_low_scale_cover_height);
				LayoutParams relativeParams = (LayoutParams) mImage.getLayoutParams();
				// The cover becomes a square of the same low-scale height given to the spinner
				// above.
				relativeParams.height = newHeight;
				relativeParams.width = newHeight;
				
				mImage.setLayoutParams(relativeParams);

			}

			// defaultThumb is resolved to a Bitmap through the settings before being passed with
			// the song image URL to the image loader.
			Bitmap mDefaultThumb = DataManager.instance()
					.getSettingsBitmap(
							defaultThumb);
			DataManager.instance().loadItemImage(
					liveItem.getSongImage(),
					mImage,
					mDefaultThumb, true,false,false);

		}
	}
	
	public View getPlayButton(){
	    return playButton;
	}
	
	/**
	 * Playing spins the circle only if it is not already spinning, selects and enables the button
	 * and hides the indicator; not playing stops the circle and deselects the button, then loading
	 * disables the button and shows the indicator, otherwise the button is enabled and the
	 * indicator hidden.
	 */
	public void refreshUI(final boolean isPlaying, final boolean isLoading){
	    	    
	    if (isPlaying){
	    if (!mProgressCircle.isSpinning())	mProgressCircle.spin();
	    	    playButton.setSelected(true);
	    	    playButton.setEnabled(true);
	    	    loadingIndicator.setVisibility(View.INVISIBLE);
	    }else{
	    	mProgressCircle.stopSpinning();
	    	    playButton.setSelected(false);
	    
	    	if (isLoading){
	    	    playButton.setEnabled(false);
	    	    loadingIndicator.setVisibility(View.VISIBLE);
	    	} else { 	
	    	    playButton.setEnabled(true);
	    	    loadingIndicator.setVisibility(View.INVISIBLE);
	    	}
	    }
	}
	
	
	
	public void stopSpinning()
	{	mProgressCircle.stopSpinning();
	}
	
}
