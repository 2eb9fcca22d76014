/*
 * Shows a live radio section: the section constructor reads the section's styling from Settings
 * and stores it in the fragment arguments, and the no-argument constructor reads it back through
 * recoverBundle. onCreateView pads the content view, inflates the radio layout, applies colors and
 * fonts, and loads an HTML off-air description whose images are requested by download here and
 * faded in through JavaScript when imageRetrieved reports them. refreshUI keeps the play button,
 * progress circle, loading spinner and equalizer in step with isPlaying and isLoading.
 * manageIsLiveUI switches between the on-air player and the off-air description, pausing playback
 * when the section goes off air.
 */
package com.obvizo.v2.fragments.live;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.CryptoHelper;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.EqualizatorLayout;
import com.obvizo.v2.views.SCProgressCircle;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Fragment that represents a Live Radio Sections
 * 
 */
public class LiveRadioNewClassic extends LiveNewClassic implements IDataManager.ImageListener{

	private static final String TAG = LiveRadioNewClassic.class.getSimpleName();

	/*
	 * Radio UI
	 */

	protected ProgressBar mLoadingIndicator;
	protected ImageButton playButton;
	/**
	 * Padding in pixels applied to the content view; the top value already includes the subtitle
	 * text size added in the section constructor.
	 */
	private int mMarginLeft = 0;
	private int mMarginTop = 0;
	private int mMarginRight = 0;
	private int mMarginBottom = 0;
	/**
	 * Saved and restored under the key "isLivePLus"; both methods must keep that exact spelling.
	 */
	protected boolean mIsLivePlus = false;
	private int mPlayerTintColor;
	private int mListBackgroundColor;
	/**
	 * Alpha from 0 to 1 combined with mListBackgroundColor by UiUtils.addOpacity; it defaults to 1
	 * when restored without a stored value.
	 */
	private float mListBackgroundOpacity;
	private int mBorderColor;
	
	private RelativeLayout borderContainer;
	private EqualizatorLayout equalizatorLayout;
	private TextView mTitle;
	protected int mTitleColor;
	protected int mTitleSize;
	protected String mTitlefont;
	protected String mTitleFontName;
	private View mLivePlayer;
	private String mLiveTitle;
	private SCProgressCircle mProgressCircle;
	private ImageView mOffImage;
	private String mLiveOffBackgroundImage;
	private String mLiveOffDescription;
	private WebView mLiveDescription;

	/**
	 * Constructor
	 */
	public LiveRadioNewClassic() {
		// For the fields of this class, recoverBundle does nothing on a null Bundle, so they keep
		// their declared defaults.
		recoverBundle(getArguments());
	}

	/**
	 * Constructor
	 */
	public LiveRadioNewClassic(String pSectionId) {
		super(pSectionId);
		mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(pSectionId, true);
		mMarginTop = Settings.getGbsettingsSectionsMarginTop(pSectionId, true);
		mMarginRight = Settings.getGbsettingsSectionsMarginRight(pSectionId, true);
		mMarginBottom = Settings.getGbsettingsSectionsMarginBottom(pSectionId, true);
		mPlayerTintColor = Settings.getGbsettingsSectionsPlayertintcolor(pSectionId);
		mListBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId);
		mListBackgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId);
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionId);
		mTitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(pSectionId);
		mTitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(pSectionId);
		mTitlefont = Settings.getGbsettingsSectionsSubtitlefontUrl(pSectionId);
		mTitleFontName = Settings.getGbsettingsSectionsTitlefontFonttype(pSectionId);
		mLiveTitle = Settings.getGbsettingsSectionsLivetitle(pSectionId);
		mLiveOffDescription = Settings.getGbsettingsSectionsLiveoffdescription(pSectionId);
		mLiveOffBackgroundImage = Settings.getGbsettingsSectionsLiveoffBackgroundimageImageurl(pSectionId);
		// Top padding gains the subtitle text size, e.g. a setting of 10 plus a dimension of 20
		// gives 30; this is done only here, and recoverBundle reads back the sum without adding it
		// again.
		mMarginTop += GBApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.subtitle_text_size);

		// Runs after every field is set so the arguments hold the final values, including the
		// adjusted top margin.
		saveBundle();
	}
	
	/*
	 * ---------
	 * LIFECYCLE
	 * ---------
	 */
	
	@Override
	protected void recoverBundle(Bundle b) {
		// Missing keys fall back to titleSize 16, titleColor black and opacity 1, while margins
		// and tint default to 0 and strings to null.
		super.recoverBundle(b);
		if (b != null) {
			mMarginBottom = b.getInt("margin-bottom");
			mMarginTop = b.getInt("margin-top");
			mMarginRight = b.getInt("margin-right");
			mMarginLeft = b.getInt("margin-left");
			mIsLivePlus = b.getBoolean("isLivePLus", false);
			mListBackgroundColor = b.getInt("listBackgroundColor", 0);
			mListBackgroundOpacity = b.getFloat("listBackgroundOpacity", 1f);
			mBorderColor = b.getInt("borderColor", 0);
			mTitlefont = b.getString("titleFont");
			mTitleSize = b.getInt("titleSize", 16);
			mTitleColor = b.getInt("titleColor", Color.BLACK);
			mTitleFontName = b.getString("titleFontName");
			mLiveTitle = b.getString("liveTitle");
			mLiveOffDescription = b.getString("liveOffDescription");
			mPlayerTintColor = b.getInt("playerTintColor");
			mLiveOffBackgroundImage = b.getString("liveOffBackgroundImage");
		}
	}

	@Override
	protected void saveBundle() {
		super.saveBundle();
		// Each key must match the one read in recoverBundle, or that value comes back as its
		// default.
		Bundle args = createOrGetBundle();
		args.putInt("margin-bottom", mMarginBottom);
		args.putInt("margin-top", mMarginTop);
		args.putInt("margin-left", mMarginLeft);
		args.putInt("margin-right", mMarginRight);
		args.putBoolean("isLivePLus", mIsLivePlus);
		args.putInt("listBackgroundColor", mListBackgroundColor);
		args.putFloat("listBackgroundOpacity", mListBackgroundOpacity);
		args.putInt("borderColor", mBorderColor);
		args.putString("titleFont", mTitlefont);
		args.putInt("titleSize", mTitleSize);
		args.putInt("titleColor", mTitleColor);
		args.putString("titleFontName", mTitleFontName);
		args.putString("liveTitle", mLiveTitle);
		args.putString("liveOffDescription", mLiveOffDescription);
		args.putInt("playerTintColor", mPlayerTintColor);
		args.putString("liveOffBackgroundImage", mLiveOffBackgroundImage);

		setArguments(args);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The superclass view contains getContentView(); the radio layout is inflated into it, so
		// findViewById on v reaches the new children.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		getContentView().setPadding(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
		inflater.inflate(R.layout.fragment_live_radio_new_classic, getContentView());
		
		borderContainer = (RelativeLayout) v.findViewById(R.id.live_borders_container);
		borderContainer.setBackgroundColor(UiUtils.addOpacity(mListBackgroundColor, mListBackgroundOpacity));
		// Clears the superclass image shown under the navigation bar.
		mUnderNavbar.setImageDrawable(null);
		v.findViewById(R.id.live_border_top).setBackgroundColor(mBorderColor);
		v.findViewById(R.id.live_border_bottom).setBackgroundColor(mBorderColor);
		v.findViewById(R.id.live_border_right).setBackgroundColor(mBorderColor);
		v.findViewById(R.id.live_border_left).setBackgroundColor(mBorderColor);
		mTitle = (TextView) v.findViewById(R.id.live_title_text);
		mTitle.setTextColor(mTitleColor);
		mTitle.setTextSize(mTitleSize);
		mTitle.setTypeface(DataManager.instance().getTypeface(mTitlefont));
		mTitle.setText(mLiveTitle);
		mOffImage = (ImageView) v.findViewById(R.id.live_off_image);
		mOffImage.setImageDrawable(DataManager.instance().getSettingsDrawable(mLiveOffBackgroundImage));
		playButton = (ImageButton) v.findViewById(R.id.live_play_button);
		playButton.setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
		mProgressCircle = (SCProgressCircle) v.findViewById(R.id.live_progress);
		mLoadingIndicator = (ProgressBar) v.findViewById(R.id.live_loading);
		// mutate() gives this spinner its own drawable, so the tint does not reach other views
		// sharing the same drawable state.
		mLoadingIndicator.getIndeterminateDrawable().mutate().setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
		mLiveDescription = (WebView) v.findViewById(R.id.live_content);
		mLiveDescription.setWebChromeClient(new CustomWebChromeClient());
		// JavaScript is needed for the fadeIn calls that imageRetrieved sends once images arrive.
		mLiveDescription.getSettings().setJavaScriptEnabled(true);
		mLiveDescription.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Transparent so the tinted background of borderContainer shows through the description.
		mLiveDescription.setBackgroundColor(Color.TRANSPARENT);
		
		// Circle colors are the tint at 15% and 40% opacity plus the full tint.
		mProgressCircle.initUI(UiUtils.addOpacity(mPlayerTintColor, 0.15f), UiUtils.addOpacity(mPlayerTintColor, 0.4f), mPlayerTintColor, getResources().getDimensionPixelSize(R.dimen.radio_progress_width));
		
		if (Utils.hasHoneycomb_API11()){			
			// setLayerType exists only from API 11, hence the version check.
			mLiveDescription.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		mLivePlayer = v.findViewById(R.id.live_on_content);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The same button toggles between play and pause from the current state.
				if (!isPlaying())
					play();
				else
					pause();
			}

		});
		// Building the HTML also starts one image download per img tag found in the description.
		mLiveDescription.loadDataWithBaseURL(null, formatOffDescription(), "text/html", "UTF-8", null);
		equalizatorLayout = (EqualizatorLayout) v.findViewById(R.id.equalizator_layout);
		equalizatorLayout.setColorEqualizator(UiUtils.addOpacity(Settings.getGbsettingsSectionsEqualizerColor(mSectionId), Settings.getGbsettingsSectionsEqualizerOpacity(mSectionId)));

		if (!Settings.getGbsettingsSectionsEqualizerEnabled(mSectionId)) {
			// INVISIBLE keeps the equalizer's layout space; refreshUI checks the same setting
			// before start or stop.
			equalizatorLayout.setVisibility(View.INVISIBLE);
		}
		// Height is turned into dp, e.g. 800 px at density 2 gives 400 and the smaller circle,
		// while 1280 px gives 640 and keeps the default; a density of 0 is treated as 1 to avoid
		// dividing by zero.
		float density = getResources().getDisplayMetrics().density;
		if (density == 0) density = 1;
		Point dimen = UiUtils.getScreenDimensions(getActivity());
		int hauteurEcran = (int) (dimen.y / density);
		if (hauteurEcran < 530) { // On change le radius du cercle sur petits ecrans
			int newSize = getResources().getDimensionPixelOffset(R.dimen.radio_progress_width_small);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressCircle.getLayoutParams();
			// The small size is read in pixels.
			params.height = newSize;
			params.width = newSize;
			mProgressCircle.setLayoutParams(params);
		}
		// Brings the controls to the current playback state before the view is returned.
		refreshUI();
		
		return v;
	}
	
	@Override
	protected void refreshUI() {
		if (isPlaying()) {
			// The check avoids restarting a circle that is already spinning.
			if (!mProgressCircle.isSpinning())
				mProgressCircle.spin();
			playButton.setSelected(true);
			playButton.setEnabled(true);
			mLoadingIndicator.setVisibility(View.INVISIBLE);
			if (Settings.getGbsettingsSectionsEqualizerEnabled(mSectionId)) {
				equalizatorLayout.start();
			}
		} else {
			mProgressCircle.stopSpinning();
			playButton.setSelected(false);
			if (Settings.getGbsettingsSectionsEqualizerEnabled(mSectionId)) {
				equalizatorLayout.stop();
			}
			// While loading, the button is disabled and the spinner shown, so a second tap cannot
			// start another play request.
			if (isLoading()) {
				GBLog.d(TAG, "Is loading");
				playButton.setEnabled(false);
				mLoadingIndicator.setVisibility(View.VISIBLE);
			} else {
				GBLog.d(TAG, "Not loading");
				playButton.setEnabled(true);
				mLoadingIndicator.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Formate les données de description du live en html
	 */
	private String formatOffDescription() {
		// When mLiveOffDescriptionEnabled is false the text is HTML-escaped so tags show as
		// literal text; a null description yields an empty page.
		String mainContent = mLiveOffDescription;
		if (!mLiveOffDescriptionEnabled) {
			mainContent = StringEscapeUtils.escapeHtml4(mainContent);
		}
		if (mainContent == null) {
			return "";
		}
		// The template holds [VIEWPORT], [FONT-FACE], [TITLEFONT] and [CONTENT] placeholders,
		// filled in that order.
		String mainHtml = DataManager.instance().getStringFromResources(R.string.template_html_content_new_template);
		mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

		String titleCssFont = Utils.fontCss(mTitleFontName, mTitleSize, mTitleColor);

		String titleFontFaceCss = Utils.fontFaceCss(mTitleFontName, DataManager.instance().getItemsAbsoluteUrl(mTitlefont));

		mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n", titleFontFaceCss));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleCssFont);

		/**
		 * La regex recherche les images dans le contenu html et assigne un Identifiant unique
		 * afin de pouvoir remplacer l'url de l'image par une image placeholder puis modifier cette image par javascript ensuite.
		 * 
		 */
		Pattern p = Pattern.compile("(<img.*?src=\")(.+?)(\")", Pattern.DOTALL + Pattern.MULTILINE);
		// The matcher walks the unmodified content while mainContent is rewritten below. Groups: 1
		// is the tag up to src=", 2 is the URL (lazy), 3 is the closing quote.
		Matcher m = p.matcher(mainContent);
		while (m.find()) {
			// For src="a.png" the tag becomes src="<md5>" id="<md5>"; the same URL used twice
			// gives two tags with one id and two requests for the same MD5.
			String wholeImage = m.group(0);
			String imageUrl = m.group(2);
			String imageUrlMD5 = CryptoHelper.toMD5(imageUrl);
			DataManager.instance().getItemPhoto(imageUrlMD5, imageUrl, this, -1, -1);
			// Swaps the tag's URL for its MD5 and appends id="<md5>" after the src attribute's
			// closing quote. That MD5 is both the element id and the photoId that imageRetrieved
			// later passes to fadeIn. quote/quoteReplacement keep regex and $ characters in URLs
			// literal.
			mainContent = mainContent.replaceFirst(Pattern.quote(wholeImage), Matcher.quoteReplacement(m.group(1) + imageUrlMD5 + m.group(3) + " id=\"" + imageUrlMD5 + "\""));
		}

		// Content is inserted last, so placeholder-like text inside the description is not
		// replaced by the template steps above.
		mainHtml = mainHtml.replace("[CONTENT]", mainContent);
		GBLog.bigString(TAG, new StringBuilder(mainHtml));
		return mainHtml;
	}
	
	@Override
	public void imageRetrieved(String photoId, String absoluteUrl) {
		/**
		 * Notifie la webview qu'une image a été téléchargée afin qu'elle modifie l'image placeholder et lance une apparition avec fadein.
		 */
		GBLog.i(TAG,"Image retrieved " + absoluteUrl);
		// Without an assigned WebView the notification is dropped, and the image keeps its
		// placeholder.
		if (mLiveDescription != null) {
			// The photo id and file path are put inside single quotes in a JavaScript call, so a
			// quote in either would break the command. Locale.US keeps the %d numbers in ASCII
			// digits, as JavaScript needs.
			String jsCommand = String.format(Locale.US,"javascript:fadeIn('%s', '%s', %d, %d);", photoId, "file://" + 
			absoluteUrl, FADE_IN_TIME, -1);
			GBLog.d(TAG, "Load image in Webview : " + jsCommand);
			mLiveDescription.loadUrl(jsCommand);
		}
	}

	/*
	 * ------------
	 * PLAY CONTROL
	 * ------------
	 */
	
	
	@Override
	public void onResume() {
		// The controls are updated before the superclass resume logic runs.
		refreshUI();
		super.onResume();
	}

	@Override
	protected void enablePlayButton(boolean enable) {
		this.playButton.setEnabled(enable);
	}

	@Override
	protected void manageIsLiveUI(boolean isOn) {
		// When on air, the player and title show and the description and off image hide; off air
		// reverses this, and any playback is paused since the player is no longer visible.
		if (isOn) {
			mLivePlayer.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.VISIBLE);
			mLiveDescription.setVisibility(View.INVISIBLE);
			mOffImage.setVisibility(View.INVISIBLE);
		} else {
			mLivePlayer.setVisibility(View.INVISIBLE);
			mTitle.setVisibility(View.INVISIBLE);		
			mLiveDescription.setVisibility(View.VISIBLE);
			mOffImage.setVisibility(View.VISIBLE);
			if (isPlaying()) {
				pause();
			}
		}
	}
}
