/*
 * Shows a detail card for one SoundCloud sound inside a section. The section id and the sound
 * travel in the fragment arguments, are read back in onCreate, and then drive onCreateView.
 * Section settings give colors, fonts, the background and the overlay, while the sound gives
 * counts, duration, age, cover and title. Subtitle styling is shared by every info label and also
 * tints the two count icons, while the title uses its own title settings.
 */
package com.obvizo.v2.fragments.sound;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;

public class SoundCloudNewDetailFragment extends Fragment {

    static final String TAG = SoundCloudNewDetailFragment.class.getSimpleName();
	
	/**
	 * Sound to display; null until the arguments are read, and onCreateView needs it set or its
	 * first getter call throws a NullPointerException.
	 */
	private GBSoundCloud mSound;
	/**
	 * Key for every settings lookup in onCreateView.
	 */
	private String mSectionId;
	
	private void recoverBundle(Bundle bundle) {
		// Arguments are not set yet when the framework uses the empty constructor
		if (bundle == null) {
			return;
		}
		mSectionId = bundle.getString("section_id");
		mSound = bundle.getParcelable("sound");
	}

    /**
     * The arguments are read for real in onCreate, after the framework has restored them.
     */
    public SoundCloudNewDetailFragment() {
        recoverBundle(getArguments());
    }

	/**
	 * Stores both values as arguments, not fields, so they come back when the framework rebuilds
	 * the fragment through the empty constructor.
	 */
	public SoundCloudNewDetailFragment(String sectionId, GBSoundCloud sound){
		
		// METTRE LES ARGUMENTS
		Bundle args = new Bundle();
		args.putString("section_id", sectionId);
		args.putParcelable("sound", sound);

		setArguments(args);
	}
	
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so both fields are set for a new fragment and for one rebuilt
        // by the framework.
        recoverBundle(getArguments());
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment_soundcloud_detail, container, false);

		
		// Mapping
		
		ImageView background = (ImageView) v.findViewById(R.id.sc_detail_background);
		ImageView coverBackground = (ImageView)v.findViewById(R.id.sc_detail_cover_background);
		TextView title = (TextView)v.findViewById(R.id.sc_detail_details_title);
		RoundedImageView thumbnail = (RoundedImageView)v.findViewById(R.id.sc_detail_details_thumbnail);
		View overlayView = v.findViewById(R.id.fragment_soundcloud_detail_superview);

		TextView playCount = (TextView)v.findViewById(R.id.sc_detail_playcount);
		TextView separator1 = (TextView)v.findViewById(R.id.sc_detail_sep1);
		TextView likeCount = (TextView)v.findViewById(R.id.sc_detail_likecount);
		TextView separator2 = (TextView)v.findViewById(R.id.sc_detail_sep2);
		TextView duration = (TextView)v.findViewById(R.id.sc_detail_duration);
		TextView separator3 = (TextView)v.findViewById(R.id.sc_detail_sep3);
		TextView ago = (TextView)v.findViewById(R.id.sc_detail_ago);
		
		ImageView mPlayIcon = (ImageView) v.findViewById(R.id.sc_detail_playbacks_icon);
		ImageView mLikeIcon = (ImageView) v.findViewById(R.id.sc_detail_playcount_icon);
		
		// Subtitle color and font style every info label and separator, while the size is fixed at
		// 14 instead of coming from settings.
		int infosColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		Typeface infosTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));
		
		// Styles
		int titleColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
		int titleSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
		Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId));
		
		//Second label
		int infosSize = 14;
		separator1.setTextColor(infosColor);
		separator1.setTypeface(infosTypeface);
		// setTextSize without a unit takes scaled pixels, so 14 follows the user's font scale.
		separator1.setTextSize(infosSize);
		separator2.setTextColor(infosColor);
		separator2.setTypeface(infosTypeface);
        separator2.setTextSize(infosSize);
		separator3.setTextColor(infosColor);
		separator3.setTypeface(infosTypeface);
        separator3.setTextSize(infosSize);

		playCount.setTextColor(infosColor);
		playCount.setTypeface(infosTypeface);
        playCount.setTextSize(infosSize);
		likeCount.setTextColor(infosColor);
		likeCount.setTypeface(infosTypeface);
        likeCount.setTextSize(infosSize);
		duration.setTextColor(infosColor);
		duration.setTypeface(infosTypeface);
        duration.setTextSize(infosSize);

		ago.setTextColor(infosColor);
		ago.setTypeface(infosTypeface);
        ago.setTextSize(infosSize);

		// Counts are shown as plain integers with no grouping or abbreviation.
		playCount.setText(Integer.toString(mSound.getPlaybackCount()));
		likeCount.setText(Integer.toString(mSound.getNbFavoritings()));
		duration.setText(Utils.milliSecondsToTimer(mSound.getDuration()));
		ago.setText(mSound.getAgoString());
		
		// Both icons are resource bitmaps tinted with the subtitle color, so they match the text
		// beside them.
		Bitmap nbLikesDrawable = UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.res_section_soundcloud_nblikes),infosColor);
		Bitmap nbPlaybacksDrawable = UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.res_section_soundcloud_nbplayback),infosColor);
		
		mPlayIcon.setImageBitmap(nbPlaybacksDrawable);
		mLikeIcon.setImageBitmap(nbLikesDrawable);

		// Background
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);
		
		// The same cover URL feeds the cover background here and the thumbnail below; only the
		// thumbnail call passes a default bitmap.
		String blurredCover = mSound.getCover300();
		
		DataManager.instance().loadItemImage(blurredCover, coverBackground, null ,false,true,true);

		
		// The overlay color joins the list background color with its separate opacity setting.
		overlayView.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId), Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)));
		
		thumbnail.setImageRadius(1f);

		DataManager.instance().loadItemImage(mSound.getCover300(), thumbnail, DataManager.instance().getBitmapFromResources(R.drawable.res_section_soundcloud_sound_default));
		
		
		// Title styling comes from the title settings, unlike the fixed-size info labels.
		title.setTextSize(titleSize);
		title.setTypeface(titleTypeface);
		title.setTextColor(titleColor);
        title.setText(mSound.getTitle());
		
		

		return v;
	}

}
