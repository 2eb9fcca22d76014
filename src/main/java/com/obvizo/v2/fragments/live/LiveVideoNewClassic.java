/*
 * Shows a live video section inside a bordered frame. In the on state it shows a title and a
 * centered play button that opens the stream in a separate player activity; in the off state it
 * shows a background image and an HTML description in a WebView. The section constructor reads the
 * per-section settings once and saveBundle copies them into the fragment arguments, which
 * recoverBundle reads back, so a recreated fragment keeps the same values. onCreateView applies
 * these values to the views. manageIsLiveUI and enablePlayButton switch between the two states.
 * Images in the description are requested asynchronously and injected into the page through
 * JavaScript when imageRetrieved is called.
 */
package com.obvizo.v2.fragments.live;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.activities.TabBarRootActivity;
import com.obvizo.v2.activities.VideoPlayerActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.CryptoHelper;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.SCProgressCircle;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Live video section with the classic layout
 */
public class LiveVideoNewClassic extends LiveNewClassic implements IDataManager.ImageListener {
	
    private static final String TAG = LiveVideoNewClassic.class.getSimpleName();
	
	private WebView mLiveDescription;
	private ImageView mOffImage;
	private SCProgressCircle mProgressCircle;
	private TextView mTitle;
	private RelativeLayout borderContainer;
	
	// Live borders margins
	private int mMarginLeft = 0;
	/**
	 * Holds the section's top margin plus the video_player_height dimension, which the section
	 * constructor adds. saveBundle stores the sum, so recoverBundle restores it without adding the
	 * height a second time.
	 */
	private int mMarginTop = 0;
	private int mMarginRight = 0;
	private int mMarginBottom = 0;
	
	protected ImageButton playButton;
    private View mLivePlayer;
    
    private int mPlayerTintColor;
    private int mListBackgroundColor;
    private float mListBackgroundOpacity;
    private int mBorderColor;
    
    protected int mTitleColor;
    protected int mTitleSize;
    protected String mTitlefont;
    protected String mTitleFontName;
    
    private String mLiveTitle;
    private String mLiveOffDescription;
    private String mLiveOffBackgroundImage;
    
    /**
     * Saved and restored under the key isLivePLus, with that exact casing. It is false when the
     * key is absent.
     */
    protected boolean mIsLivePlus = false;
	
	/**
	 * Default constructor
	 */
	public LiveVideoNewClassic() {
		super();
		// recoverBundle only reads fields when the bundle is non-null, so a null from getArguments
		// leaves the defaults in place.
		recoverBundle(getArguments());
	}
	
	public LiveVideoNewClassic(String pSectionId) {
		super(pSectionId);
		
		mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(pSectionId, true);
		mMarginTop = Settings.getGbsettingsSectionsMarginTop(pSectionId, true);
		mMarginRight = Settings.getGbsettingsSectionsMarginRight(pSectionId, true);
		mMarginBottom = Settings.getGbsettingsSectionsMarginBottom(pSectionId, true);
		
		mPlayerTintColor = Settings.getGbsettingsSectionsPlayertintcolor(pSectionId);
		mListBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId);
		mListBackgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId);
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionId);
		
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(pSectionId);
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(pSectionId);
		mTitlefont = Settings.getGbsettingsSectionsTitlefontUrl(pSectionId);
		mTitleFontName = Settings.getGbsettingsSectionsTitlefontFonttype(pSectionId);
		
		mLiveTitle = Settings.getGbsettingsSectionsLivetitle(pSectionId);
		mLiveOffDescription = Settings.getGbsettingsSectionsLiveoffdescription(pSectionId);
		mLiveOffBackgroundImage = Settings.getGbsettingsSectionsLiveoffBackgroundimageImageurl(pSectionId);
		
		// Moves the content below the player area. For example, a top margin of 10 px and a player
		// height of 200 px give a top padding of 210 px.
		mMarginTop += GBApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.video_player_height);
		
		// Stores every setting in the arguments so the no-argument constructor path can restore
		// them.
		saveBundle();
	}
	
	// ====================================required calls====================================
	
	 @Override
	protected void recoverBundle(Bundle pSavedInstance) {
		super.recoverBundle(pSavedInstance);
		
		if(pSavedInstance != null) {
			// These keys must match the ones written in saveBundle. Margins and playerTintColor
			// fall back to 0 when absent.
			mMarginBottom = pSavedInstance.getInt("margin-bottom");
			mMarginTop = pSavedInstance.getInt("margin-top");
			mMarginRight = pSavedInstance.getInt("margin-right");
			mMarginLeft = pSavedInstance.getInt("margin-left");
			mIsLivePlus = pSavedInstance.getBoolean("isLivePLus", false);
			
			// Fallbacks when a key is missing are a transparent list background, opacity 1, a
			// transparent border, title size 16 and a black title.
			mListBackgroundColor = pSavedInstance.getInt("listBackgroundColor", Color.TRANSPARENT);
			mListBackgroundOpacity = pSavedInstance.getFloat("listBackgroundOpacity", 1);
			mBorderColor = pSavedInstance.getInt("borderColor", Color.TRANSPARENT);
			mTitlefont = pSavedInstance.getString("titleFont");
			mTitleSize = pSavedInstance.getInt("titleSize", 16);
			mTitleColor = pSavedInstance.getInt("titleColor", Color.BLACK);
			mTitleFontName = pSavedInstance.getString("titleFontName");
			
			mLiveTitle = pSavedInstance.getString("liveTitle");
			mLiveOffDescription = pSavedInstance.getString("liveOffDescription");
			mPlayerTintColor = pSavedInstance.getInt("playerTintColor");
			
			mLiveOffBackgroundImage = pSavedInstance.getString("liveOffBackgroundImage");
		}
	}
	
	@Override
	protected void saveBundle() {
		super.saveBundle();
		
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
		
		this.setArguments(args);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Let the superclass inflate his views
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		//Apply margins
		getContentView().setPadding(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
				
		//Inflate the layout defined for this class
		inflater.inflate(R.layout.fragment_live_video_new_classic, getContentView());
		
		//Get the borders Container
		borderContainer = (RelativeLayout) view.findViewById(R.id.borderContainer);
		// Merges the list background colour with its separate opacity value to produce the frame's
		// fill.
		borderContainer.setBackgroundColor(UiUtils.addOpacity(mListBackgroundColor, mListBackgroundOpacity));
		
		//Setup the UI
		mUnderNavbar.setImageDrawable(null);
		
		// All four border strips share one colour.
		view.findViewById(R.id.topBorder).setBackgroundColor(mBorderColor);
		view.findViewById(R.id.bottomBorder).setBackgroundColor(mBorderColor);
		view.findViewById(R.id.leftBorder).setBackgroundColor(mBorderColor);
		view.findViewById(R.id.rightBorder).setBackgroundColor(mBorderColor);
		
		//View Live title
		mTitle = (TextView) view.findViewById(R.id.titleText);
		mTitle.setTextColor(mTitleColor);
		mTitle.setTextSize(mTitleSize);
		mTitle.setTypeface(DataManager.instance().getTypeface(mTitlefont));
		mTitle.setText(mLiveTitle);
		
		//Off image
		mOffImage = (ImageView) view.findViewById(R.id.imageOff);
		mOffImage.setImageDrawable(DataManager.instance().getSettingsDrawable(mLiveOffBackgroundImage));
		
		// Play Button (center)
		playButton = (ImageButton) view.findViewById(R.id.centerPlayButton);
		// MULTIPLY keeps the button's shape and shading while tinting it with the player colour.
		playButton.setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
		
		//Fetch progress circle
		mProgressCircle = (SCProgressCircle) view.findViewById(R.id.progressCircle);
		
		mLiveDescription = (WebView) view.findViewById(R.id.liveDescription);
		mLiveDescription.setWebChromeClient(new CustomWebChromeClient());
		// JavaScript must stay enabled, because imageRetrieved calls the page's fadeIn function
		// through a javascript: URL.
		mLiveDescription.getSettings().setJavaScriptEnabled(true);
		mLiveDescription.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		//Display a transparent webview background
        mLiveDescription.setBackgroundColor(Color.TRANSPARENT);
        
		// The circle uses the tint colour at 15% and 40% opacity for its lighter parts and at full
		// strength for the third colour, with the stroke width taken from resources.
		mProgressCircle.initUI(UiUtils.addOpacity(mPlayerTintColor,0.15f), 
				UiUtils.addOpacity(mPlayerTintColor,0.4f), 
				mPlayerTintColor, 
				getResources().getDimensionPixelSize(R.dimen.progressCircleStroke));
		
		if (Utils.hasHoneycomb_API11()) {
			// setLayerType exists only from API 11 onward, which is why the call is guarded.
			mLiveDescription.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		
		mLivePlayer = view.findViewById(R.id.live_player);
		
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stream URL is read from Settings when the button is clicked, not from the
				// saved arguments.
				Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
				i.putExtra("player_url", 
						Settings.getGbsettingsSectionsStreamurlandroid(mSectionId));
				startActivity(i);
			}
		});
		
		// Loads the composed page from a string with no base URL. Images are pointed at their ids
		// first and filled in later by imageRetrieved.
		mLiveDescription.loadDataWithBaseURL (null, formatOffDescription(), "text/html", "UTF-8", null);
		
		final float scale = getResources().getDisplayMetrics().density;
		float den = scale;
		
		// den converts pixels to dp. A density of 0 is replaced by 1 to avoid dividing by zero.
		if (scale == 0) den = 1;
		
		//Reduce progressCircle size if height < 530dp
		Point p = UiUtils.getScreenDimensions(getActivity());
		// For example, 1920 px at density 3 gives 640 dp and keeps the normal size, while 1280 px
		// at density 2.75 gives 465 dp and shrinks the circle.
		int displayHeight = (int)(p.y / den);
		
		if (displayHeight < 530) {
			//Adjust progress circle size
			final int diameter = getResources().getDimensionPixelOffset(R.dimen.progressCircleWrap);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mProgressCircle.getLayoutParams();
			// The wrap dimension is read in pixels.
			lp.height = diameter;
			lp.width = diameter;
			mProgressCircle.setLayoutParams(lp);
			
		}
		
		//Adjust the layout for tabBar mode
		if (getActivity() instanceof TabBarRootActivity) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLivePlayer.getLayoutParams();
			// Passing 0 removes CENTER_IN_PARENT, so the player is centered only horizontally and
			// sits 20 dp from the top (60 px at density 3).
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lp.topMargin = (int)(20*den);
		}
		
		refreshUI();
		
		return view;
	}

	/**
	 * Nothing to refresh in this layout; it is called from onCreateView and onResume.
	 */
	@Override
	protected void refreshUI() {
		
	}
	
	/**
	 * Builds the HTML page for the off-state description. It fills the template's viewport,
	 * font-face and title-font placeholders, rewrites each img src to an MD5 id while requesting
	 * the real image, and inserts the result at [CONTENT]. It returns an empty string when the
	 * description is null.
	 */
	private String formatOffDescription() {
		String offDescription = mLiveOffDescription;
		
		// Escape the description when HTML is not allowed
		if (!mLiveOffDescriptionEnabled) {
			// Escaping runs before the image scan. Once < becomes &lt;, escaped img tags no longer
			// match the regex, so no images are requested for them.
			offDescription = StringEscapeUtils.escapeHtml4(offDescription);
		}
		
		if (offDescription != null) {
			String htmlStr;
			
			// The item_html template contains the placeholders [VIEWPORT], [FONT-FACE],
			// [TITLEFONT] and [CONTENT] that are replaced below.
			htmlStr = DataManager.instance().getStringFromResources(R.string.item_html);
			htmlStr = htmlStr.replace("[VIEWPORT]", 
				String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));
			
			String fontCss = Utils.fontCss(mTitleFontName, mTitleSize, mTitleColor);
        	String fontFace = Utils.fontFaceCss(mTitleFontName, DataManager.instance().getItemsAbsoluteUrl(mTitlefont));
        	
        	htmlStr = htmlStr.replace("[FONT-FACE]", String.format("%s\n", fontFace));
        	htmlStr = htmlStr.replaceAll(Pattern.quote("[TITLEFONT]"), fontCss);
			
			//
			// Handle images
			//
			
			final String HTML_REGEX = "(<img.*?src=\")(.+?)(\")";
			
			// Group 1 is everything from <img up to src=", group 2 is the URL and group 3 is the
			// closing quote. DOTALL lets a tag span several lines.
			Pattern p1 = Pattern.compile(HTML_REGEX, Pattern.DOTALL | Pattern.MULTILINE);
			Matcher m = p1.matcher(offDescription);
			
			String src;
			String replaced;
			
			// The matcher walks the unmodified text while offDescription is rewritten. Each
			// replaceFirst replaces the first remaining copy of the matched tag, so repeated
			// identical tags are rewritten one per match. For example, <img src="a.png"> becomes
			// <img src="H" id="H">, where H is the MD5 of a.png.
			while (m.find()) {
				//we found an image
				replaced = m.group(0);
				src = m.group(2);
				// Equal URLs yield equal ids. This id is passed to getItemPhoto with this object
				// as the listener, and the element id lets fadeIn find the tag.
				String id = CryptoHelper.toMD5(src);
				
				//we want the image details
				DataManager.instance().getItemPhoto(id, src, this, -1, -1);
				
				// Replace the src with the id, and add this img id=<uid>
				offDescription = offDescription.replaceFirst(Pattern.quote(replaced),
						Matcher.quoteReplacement(m.group(1) + id + m.group(3) + " id=\"" + id + "\""));
			}
			
			//
			// Apply layout params
			//
			offDescription = htmlStr.replace("[CONTENT]", offDescription);
			
	    	// Logs the whole composed page.
	    	GBLog.bigString(TAG, new StringBuilder(offDescription));
		}
		
		return offDescription != null ? offDescription : "";
	}
	
	/**
	 * Loads a retrieved image into the description webview
	 */
	@Override
	public void imageRetrieved(String uid, String absoluteUrl) {
		// The uid is used as the element id that formatOffDescription added to the img tag.
		GBLog.i(TAG, "Image retrieved " + absoluteUrl);
		
		if (mLiveDescription != null) {
			// Locale.US keeps the two integer arguments in ASCII digits, as JavaScript needs. The
			// -1 is passed unchanged to the page's fadeIn function.
			final String jsCommand = String.format(Locale.US, 
					"javascript:fadeIn('%s', '%s', %d, %d);",
					uid,
					"file://" + absoluteUrl,
					FADE_IN_TIME,
					-1);
			
	        	GBLog.d(TAG, "Load image in Webview : " + jsCommand);
	        // A javascript: URL runs fadeIn inside the already loaded page instead of reloading
	        // it.
	        mLiveDescription.loadUrl(jsCommand);
	        }
	}
	
	@Override
	public void onResume() {
		// refreshUI runs before super.onResume.
		refreshUI();
		super.onResume();
	}

	/**
	 * Sets the actual status of the playButton
	 * @param pEnabled The status of the play-button.
	 */
	@Override
	protected void enablePlayButton(boolean pEnabled) {
		playButton.setEnabled(pEnabled);
	}
	
	/**
	 * Set the UI accordingly with the status of the live
	 * @param pIsLiveOn true if the live is On
	 */
	@Override
	protected void manageIsLiveUI (boolean pIsLiveOn) {
		// INVISIBLE rather than GONE keeps each view's layout space, so switching states does not
		// shift the layout.
		if (pIsLiveOn) { //Show Live UI
			mLivePlayer.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.VISIBLE);
			
			mLiveDescription.setVisibility(View.INVISIBLE);
			mOffImage.setVisibility(View.INVISIBLE);
			
		} else { //Display Off Live UI
			mLivePlayer.setVisibility(View.INVISIBLE);
			mTitle.setVisibility(View.INVISIBLE);
			
			mLiveDescription.setVisibility(View.VISIBLE);
			mOffImage.setVisibility(View.VISIBLE);
			
			//Pause the video if playing
			if (isPlaying()) {
				// Leaving the live state stops playback only when something is playing.
				pause();
			}
		}
	}
}
