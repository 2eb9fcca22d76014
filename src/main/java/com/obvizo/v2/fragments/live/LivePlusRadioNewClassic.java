/*
 * Runs a radio live screen: a carousel of recent-track covers, the selected track's author and
 * title, purchase and share buttons, a volume bar and an equalizer. Settings come from section
 * settings, from a Properties set, or from the fragment arguments, and saveBundle and
 * recoverBundle keep them in the arguments. onCreateView builds and tints the views. onStart posts
 * a runnable that fetches the track list, and both fetch callbacks post it again every 30 seconds
 * until onStop removes it. Page changes and fetch results go through setSelection, and refreshUI
 * records the playing params file in shared preferences.
 */
package com.obvizo.v2.fragments.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.adapters.LiveplusNewClassicInfosCellAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CustomViewPager;
import com.obvizo.v2.views.EqualizatorLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

/**
 * Serves as its own seek-bar listener, turning bar progress into the music stream volume, and as
 * the items listener that receives the fetch results started by the runnable.
 */
public class LivePlusRadioNewClassic extends LiveNewClassic implements SeekBar.OnSeekBarChangeListener, IDataManager.ItemsListener {

    private static final String TAG = LivePlusRadioNewClassic.class.getSimpleName();
    private TextView mAuthor;
    private TextView mTitle;

    // UI
    @SuppressWarnings("deprecation")
    private ImageView mBlurredBackground, mPurchaseButton, mShareButton, mOffImage;

    private WebView liveDescription;
    private EqualizatorLayout mEqualizatorLayout;

    // Player tintcolor and color of the text
    private int mPlayerTintColor, mTextFontColor;

    // Volume
    private SeekBar mVolumeBar;
    private AudioManager mAudioManager;
    private CustomViewPager pager;
    /**
     * Set to true in onCreateView so that the first successful fetch jumps the pager to the last
     * item; itemsRetrieved sets it back to false.
     */
    private boolean isTheFirstDataUpdate;
    private LiveplusNewClassicInfosCellAdapter pagerAdapter;

    // specific to this Live
    private int mMaxItemsAllowedInSlidePager = 5;
    /**
     * Holds the kept items in reversed fetch order; the pager adapter and setSelection both index
     * into this list.
     */
    private ArrayList<GBLivePlus> mLiveItems = new ArrayList<GBLivePlus>();
    /**
     * Pager index last passed to setSelection; later fetches reselect it so the shown track text
     * stays on the same page.
     */
    public int currentIndex = 0;
    /**
     * Fetch-and-refresh task created in onStart; null after onStop, which stops the fetch
     * callbacks from posting it again.
     */
    private Runnable mRunnable;
    private Handler h = new Handler();
    /**
     * Name written to shared preferences while this live is playing and came from a plugin; an
     * empty string or null clears that entry instead.
     */
    private String mParamsFilename = "";

    // params of Settings
    private int mMarginLeft = 0, mMarginTop = 0, mMarginRight = 0, mMarginBottom = 0;
    private String mSubtitlefont;
    private int mSubtitleSize, mSubtitleColor;
    private String mTextfont;
    private int mTextSize;
    private String mContentUrl;
    /**
     * Saved and restored under the key "isLivePLus"; both bundle methods must keep that exact
     * spelling for the value to survive.
     */
    protected boolean mIsLivePlus = false;

    private int mOverlayColor;
    private String mLiveDefaultThumb;
    private boolean mHistoryEnabled;
    private float mEquilizerOpacity;
    private int mEquilizerColor;
    private boolean mEquilizerEnabled;
    protected int mTitleColor;
    protected int mTitleSize;
    protected String mTitlefont;
    protected String mTitleFontName;
    private String mLiveTitleString;
    private String mLiveOffDescription;
    private String mLiveOffBackgroundImage;

    /**
     * Used when the framework recreates the fragment; the fields are restored from the arguments
     * that saveBundle stored.
     */
    public LivePlusRadioNewClassic() {
        super();
        recoverBundle(getArguments());

    }

    /**
     * Reads every field from the section settings of pSectionId, then calls saveBundle so the
     * values survive recreation.
     */
    public LivePlusRadioNewClassic(String pSectionId) {
        super(pSectionId);

        // subtitle
        mMaxItemsAllowedInSlidePager = Settings.getGbsettingsSectionsNbitems(pSectionId);
        mSubtitlefont = Settings.getGbsettingsSectionsSubtitlefontUrl(pSectionId);
        mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(pSectionId);
        mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(pSectionId);

        // text
        mTextfont = Settings.getGbsettingsSectionsTextfontUrl(pSectionId);
        mTextFontColor = Settings.getGbsettingsSectionsTextfontColor(pSectionId);
        mTextSize = Settings.getGbsettingsSectionsTextfontSize(pSectionId);

        // contentUrl & local margins
        mContentUrl = Settings.getGbsettingsSectionsContentUrl(pSectionId);
        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(pSectionId, true);
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(pSectionId, true);
        mMarginRight = Settings.getGbsettingsSectionsMarginRight(pSectionId, true);
        mMarginBottom = Settings.getGbsettingsSectionsMarginBottom(pSectionId, true);

        // properties
        mPlayerTintColor = Settings.getGbsettingsSectionsPlayertintcolor(pSectionId);
        mOverlayColor = Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId);
        // The list background colour is passed through UiUtils.addOpacity with 0.6 before it is
        // used as the overlay colour.
        mOverlayColor = UiUtils.addOpacity(mOverlayColor, 0.6f);
        mLiveDefaultThumb = Settings.getGbsettingsSectionsLivedefaultthumbImageUrl(pSectionId);
        mHistoryEnabled = Settings.getGbsettingsSectionsHistoryenabled(pSectionId);
        mEquilizerOpacity = Settings.getGbsettingsSectionsEqualizerOpacity(pSectionId);
        mEquilizerColor = Settings.getGbsettingsSectionsEqualizerColor(pSectionId);
        mEquilizerEnabled = Settings.getGbsettingsSectionsEqualizerEnabled(pSectionId);
        mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(pSectionId);
        mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(pSectionId);
        mTitlefont = Settings.getGbsettingsSectionsTitlefontUrl(pSectionId);
        mTitleFontName = Settings.getGbsettingsSectionsTitlefontFonttype(pSectionId);
        mLiveTitleString = Settings.getGbsettingsSectionsLivetitle(pSectionId);
        mLiveOffDescription = Settings.getGbsettingsSectionsLiveoffdescription(pSectionId);
        mLiveOffBackgroundImage = Settings.getGbsettingsSectionsLiveoffBackgroundimageImageurl(pSectionId);
        // Only this constructor adds the resource offset to the top margin; the Properties
        // constructor uses the margin-top value as given.
        mMarginTop = mMarginTop + GBApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.radio_new_classic_cover_margintop_diff_settings_api);
        // Must come after all fields are set, because saveBundle copies their current values into
        // the arguments.
        saveBundle();
    }

    /**
     * Each value goes through Utils.getValidSectionProperty with a default string, then
     * Integer.parseInt or Color.parseColor, which throw on text they cannot parse. Unlike the
     * settings constructor, this one leaves the history flag, the equalizer opacity and the
     * equalizer enable flag at their field defaults.
     */
    public LivePlusRadioNewClassic(String pSectionId, Properties params) {
        super(pSectionId, params);
        // With the default "5", at most five items are shown; a value such as "abc" makes parseInt
        // throw NumberFormatException.
        mMaxItemsAllowedInSlidePager = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("nbItems"), "5"));
        mSubtitlefont = params.getProperty("subtitleFont", null);
        mSubtitleColor = Color.parseColor(Utils.getValidSectionProperty(params.getProperty("subtitleColor"), "#000000"));
        mSubtitleSize = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("subtitleSize"), "14"));
        mTextfont = params.getProperty("textFont", null);
        mTextFontColor = Color.parseColor(Utils.getValidSectionProperty(params.getProperty("textColor"), "#000000"));
        mTextSize = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("textSize"), "13"));
        mContentUrl = params.getProperty("contentUrl", null);

        // Defaults to the empty string, which setParamsFilenameOfPlayingLive writes as is, so
        // nothing marks this live as playing.
        mParamsFilename = params.getProperty("paramsFilename", "");

        // layout margins
        mMarginLeft = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("margin-left"), "0"));
        mMarginTop = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("margin-top"), "0"));
        mMarginRight = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("margin-right"), "0"));
        mMarginBottom = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("margin-bottom"), "0"));
        mPlayerTintColor = Color.parseColor(Utils.getValidSectionProperty(params.getProperty("playerTintColor"), "#000000"));
        mOverlayColor = Color.parseColor(Utils.getValidSectionProperty(params.getProperty("listBackgroundColor"), "#00000000"));
        mLiveDefaultThumb = params.getProperty("liveDefaultThumb", null);
        mEquilizerColor = Color.parseColor(Utils.getValidSectionProperty(params.getProperty("equalizerColor"), "#000000"));

        mTitleColor = Color.parseColor(Utils.getValidSectionProperty(params.getProperty("titleColor"), "#000000"));
        mTitleSize = Integer.parseInt(Utils.getValidSectionProperty(params.getProperty("titleSize"), "16"));
        mTitlefont = params.getProperty("titleFont");
        mTitleFontName = params.getProperty("titleFontName");
        mLiveTitleString = params.getProperty("liveTitle");
        mLiveOffDescription = params.getProperty("liveOffDescription");
        mLiveOffBackgroundImage = params.getProperty("liveOffBackgroundImage");

        // is Scheduling ?
        String isSchedulingEnabled = params.getProperty("schedulingEnabled", "false");
        String isHtmlEnabledString = params.getProperty("liveOffDescriptionHtmlEnabled", "false");
        // Scheduling is on when schedulingEnabled is exactly "true" or
        // liveOffDescriptionHtmlEnabled is exactly "1"; any other text counts as off.
        mSchedulingEnabled = (isSchedulingEnabled.contentEquals("true") || isHtmlEnabledString.contentEquals("1")) ? true : false;

        saveBundle();
    }

    @Override
    protected void recoverBundle(Bundle bundle) {
        super.recoverBundle(bundle);
        if (bundle != null) {
            mMaxItemsAllowedInSlidePager = bundle.getInt("nbItems", 5);
            mSubtitlefont = bundle.getString("subtitleFont");
            mSubtitleSize = bundle.getInt("subtitleSize", 16);
            mSubtitleColor = bundle.getInt("subtitleColor", Color.BLACK);
            mTextfont = bundle.getString("textFont");
            mTextSize = bundle.getInt("textSize", 16);
            mTextFontColor = bundle.getInt("textColor", Color.BLACK);
            mContentUrl = bundle.getString("contentUrl");
            mParamsFilename = bundle.getString("paramsFilename");
            mMarginBottom = bundle.getInt("margin-bottom");
            mMarginTop = bundle.getInt("margin-top");
            mMarginRight = bundle.getInt("margin-right");
            mMarginLeft = bundle.getInt("margin-left");
            mIsLivePlus = bundle.getBoolean("isLivePLus", false);
            mTitlefont = bundle.getString("titleFont");
            mTitleSize = bundle.getInt("titleSize", 16);
            mTitleColor = bundle.getInt("titleColor", Color.BLACK);
            mTitleFontName = bundle.getString("titleFontName");
            mLiveTitleString = bundle.getString("liveTitle");
            mLiveOffDescription = bundle.getString("liveOffDescription");
            mLiveOffBackgroundImage = bundle.getString("liveOffBackgroundImage");
            mPlayerTintColor = bundle.getInt("playerTintColor");
            mOverlayColor = bundle.getInt("listBackgroundColor");
            mLiveDefaultThumb = bundle.getString("liveDefaultThumb");
            mHistoryEnabled = bundle.getBoolean("historyEnabled");
            mEquilizerOpacity = bundle.getFloat("equalizerOpacity");
            mEquilizerColor = bundle.getInt("equalizerColor");
            mEquilizerEnabled = bundle.getBoolean("equalizerEnabled");
        }
    }

    @Override
    protected void saveBundle() {
        super.saveBundle();
        Bundle args = createOrGetBundle();

        args.putInt("nbItems", mMaxItemsAllowedInSlidePager);
        args.putString("subtitleFont", mSubtitlefont);
        args.putInt("subtitleSize", mSubtitleSize);
        args.putInt("subtitleColor", mSubtitleColor);
        args.putString("textFont", mTextfont);
        args.putInt("textSize", mTextSize);
        args.putInt("textColor", mTextFontColor);
        args.putString("contentUrl", mContentUrl);
        args.putString("paramsFilename", mParamsFilename);
        args.putInt("margin-bottom", mMarginBottom);
        args.putInt("margin-top", mMarginTop);
        args.putInt("margin-left", mMarginLeft);
        args.putInt("margin-right", mMarginRight);
        // Key spelling must match the one read in recoverBundle.
        args.putBoolean("isLivePLus", mIsLivePlus);
        args.putString("titleFont", mTitlefont);
        args.putInt("titleSize", mTitleSize);
        args.putInt("titleColor", mTitleColor);
        args.putString("titleFontName", mTitleFontName);
        args.putString("liveTitle", mLiveTitleString);
        args.putString("liveOffDescription", mLiveOffDescription);
        args.putString("liveOffBackgroundImage", mLiveOffBackgroundImage);
        args.putInt("playerTintColor", mPlayerTintColor);
        args.putInt("listBackgroundColor", mOverlayColor);
        args.putString("liveDefaultThumb", mLiveDefaultThumb);
        args.putBoolean("historyEnabled", mHistoryEnabled);
        args.putFloat("equalizerOpacity", mEquilizerOpacity);
        args.putInt("equalizerColor", mEquilizerColor);
        args.putBoolean("equalizerEnabled", mEquilizerEnabled);
        setArguments(args);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Inflates the radio layout into the content view of the superclass, so the views looked
        // up below must exist in that layout.
        inflater.inflate(R.layout.radio_new_classic_layout, getContentView());
        isTheFirstDataUpdate = true;

        // Clears the image set by the superclass under the navigation bar.
        mUnderNavbar.setImageDrawable(null);
        v.findViewById(R.id.stream_tintcolor_container).setBackgroundColor(mPlayerTintColor);
        ((ImageView) v.findViewById(R.id.stream_volume)).setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
        ((ImageView) v.findViewById(R.id.stream_volume_grayed_back)).setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
        mAuthor = (TextView) v.findViewById(R.id.liveplus_newcl_author);
        mAuthor.setTextColor(mSubtitleColor);
        mAuthor.setTypeface(DataManager.instance().getTypeface(mSubtitlefont));
        mAuthor.setTextSize(mSubtitleSize);
        mTitle = (TextView)  v.findViewById(R.id.liveplus_newcl_title);
        mTitle.setTextColor(mTextFontColor);
        mTitle.setTypeface(DataManager.instance().getTypeface(mTextfont));
        mTitle.setTextSize(mTextSize);
        mBlurredBackground = ((ImageView)  v.findViewById(R.id.liveplus_newcl_blurred_background));
        mPurchaseButton = (ImageView) v.findViewById(R.id.liveplus_newcl_purchase);
        mPurchaseButton.setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
        mShareButton = (ImageView) v.findViewById(R.id.liveplus_newcl_share);
        mShareButton.setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
        mOffImage = (ImageView) v.findViewById(R.id.liveplus_newcl_off_image);
        mOffImage.setImageDrawable(DataManager.instance().getSettingsDrawable(mLiveOffBackgroundImage));
        final View overlay = v.findViewById(R.id.liveplus_newcl_overlay_view);
        overlay.setBackgroundColor(mOverlayColor);

        // webview
        liveDescription = (WebView) v.findViewById(R.id.liveplus_webview);
        liveDescription.setWebChromeClient(new CustomWebChromeClient());

        WebSettings webSettings = liveDescription.getSettings();
        // JavaScript is enabled for the description WebView, so any script in the loaded content
        // runs.
        webSettings.setJavaScriptEnabled(true);
        liveDescription.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        liveDescription.setBackgroundColor(Color.TRANSPARENT);

        // On API 11 and above the WebView renders in software, which lets its transparent
        // background show the layers behind it.
        if (Utils.hasHoneycomb_API11())
            liveDescription.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mVolumeBar = (SeekBar) v.findViewById(R.id.stream_volume_bar);

        // The thumb and the progress layers are tinted with MULTIPLY, so their colour is the
        // drawable colour multiplied by the player tint.
        Drawable thumb = getResources().getDrawable(R.drawable.stream_handle_bg);
        thumb.setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
        mVolumeBar.setThumb(thumb);

        LayerDrawable ld = (LayerDrawable) mVolumeBar.getProgressDrawable();
        ld.setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Bar range matches the music stream range, so progress maps one to one onto volume steps
        // in onProgressChanged.
        mVolumeBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mVolumeBar.setOnSeekBarChangeListener(this);

        // get display dimens
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        // Height in dp, for example 1280 px at density 2.0 gives 640 dp, which is large enough for
        // big covers.
        int dpHeight = (int) (outMetrics.heightPixels / density);
        // Three quarters of the free width beside one cover, for example (1080 − 600) × 0.75 = 360
        // px.
        int pageMargin = (int) ((outMetrics.widthPixels - getResources().getDimensionPixelOffset(R.dimen.radio_new_classic_covers_width)) * 0.75f);

        // pager management
        pager = (CustomViewPager) v.findViewById(R.id.song_images_pager);
        // A negative page margin pulls neighbouring pages inward so that their covers show beside
        // the centred one.
        pager.setPageMargin(-pageMargin);
        // Keeps up to five pages on each side built, which matches the default item cap, so
        // swiping does not rebuild covers.
        pager.setOffscreenPageLimit(5);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pagerAdapter = new LiveplusNewClassicInfosCellAdapter(LivePlusRadioNewClassic.this, mPlayerTintColor, mTextSize, DataManager.instance().getTypeface(mTextfont), mHistoryEnabled, mLiveDefaultThumb);

        // if layout is too small for big covers
        if (dpHeight < 530) {
            int newHeight = getResources().getDimensionPixelOffset(R.dimen.radio_new_classic_covers_width_small_screen);
            pageMargin = (int) ((outMetrics.widthPixels - getResources().getDimensionPixelOffset(R.dimen.radio_new_classic_covers_width_small_screen)) * 0.75f);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();
            // newHeight is already a pixel offset from resources.
            params.height = newHeight;
            pager.setLayoutParams(params);

            pager.setPageMargin(-pageMargin);
        }

        // Placeholder until the first fetch result calls setSelection or itemsNotRetrieved.
        mTitle.setText("Getting tracks...");
        pager.setAdapter(pagerAdapter);

        // Only page selection matters: each selected page updates the text, buttons and background
        // through setSelection.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelection(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // When nothing is playing at view creation, the stored playing params name is cleared.
        if (!isPlaying()) {
            resetParamsFilenameOfPlayingLive();
        }

        mEqualizatorLayout = (EqualizatorLayout) v.findViewById(R.id.eq);
        // The equalizer colour, opacity and visibility are read from the section settings here
        // rather than from the fields.
        mEqualizatorLayout.setColorEqualizator(UiUtils.addOpacity(Settings
                .getGbsettingsSectionsEqualizerColor(mSectionId), Settings.getGbsettingsSectionsEqualizerOpacity(mSectionId)));

        if (!Settings.getGbsettingsSectionsEqualizerEnabled(mSectionId)) {
            mEqualizatorLayout.setVisibility(View.GONE);
        }
        refreshUI();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void refreshUI() {
        pagerAdapter.refreshCurrentSongCellUI(isPlaying(), isLoading());
        mVolumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        if (isPlaying()) {
            // Writes only when the fragment came from a plugin; otherwise the preference is left
            // as it is.
            setParamsFilenameOfPlayingLive();
            if (Settings.getGbsettingsSectionsEqualizerEnabled(mSectionId)) {
                mEqualizatorLayout.start();
            }
        } else {
            if (Settings.getGbsettingsSectionsEqualizerEnabled(mSectionId)) {
                mEqualizatorLayout.stop();
            }

            if (isLoading()) {
                GBLog.d(TAG, "Is loading");
            } else {
                GBLog.d(TAG, "Not loading");
                resetParamsFilenameOfPlayingLive();
            }
        }
    }

    @Override
    public void onStart() {
        // Created anew on each start so that onStop can cancel exactly this instance.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mVolumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                // Fetches only when the content URL starts with the base URL followed by
                // "/apiv3/getLastItems/". A null, empty or other URL goes straight to
                // itemsNotRetrieved, which still reschedules the task.
                if (mContentUrl == null || mContentUrl.length() == 0 || !mContentUrl.startsWith(Settings.getBaseUrl() + "/apiv3/getLastItems/")) {
                    itemsNotRetrieved();
                } else {
                    DataManager.instance().getItems(LivePlusRadioNewClassic.this, mContentUrl, mSectionId, -1, false, false, true);
                }
            }
        };

        // A zero delay runs the first fetch on the next handler pass rather than inside onStart.
        h.postDelayed(mRunnable, 0);
        super.onStart();
    }

    @Override
    public void onResume() {
        refreshUI();
        super.onResume();
    }

    @Override
    public void onStop() {
        // Shows the current cell as neither playing nor loading while the fragment is stopped.
        pagerAdapter.refreshCurrentSongCellUI(false, false);
        h.removeCallbacks(mRunnable);
        // A fetch still running must not post it again; onStart makes a new one.
        mRunnable = null;
        super.onStop();
    }

    @SuppressLint("NewApi")
    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
        if (container.items.size() != 0) {
            pager.setVisibility(View.VISIBLE);
            mLiveItems.clear();
            int j = 0;
            // Stops once the cap of kept items is reached, however many items remain.
            for (int i = 0; i < container.items.size() && j < mMaxItemsAllowedInSlidePager; i++) {

                // Skips any item whose author or title has length 0 or 1. For example, with eight
                // items, a cap of 5 and an empty author on item 2, the kept items are 0, 1, 3, 4
                // and 5.
                if (!(((GBLivePlus) container.items.get(i)).getAuthor().length() == 1 || ((GBLivePlus) container.items.get(i)).getAuthor().length() == 0 || ((GBLivePlus) container.items.get(i)).getTitle().length() == 1 || ((GBLivePlus) container.items.get(i)).getTitle().length() == 0)) {
                    mLiveItems.add((GBLivePlus) container.items.get(i));
                    j++;
                }
            }

            // After the reversal the first kept item is last; in the example the list becomes 5,
            // 4, 3, 1, 0.
            Collections.reverse(mLiveItems);
            pagerAdapter.refresh(mLiveItems);
            pagerAdapter.notifyDataSetChanged();
            // Each successful fetch re-posts the same runnable, giving a 30-second refresh loop
            // that lasts until onStop removes the pending callback and drops the runnable.
            if (mRunnable != null) h.postDelayed(mRunnable, 30000);

            // The first result selects the last index, which is the first fetched item, and
            // scrolls the pager there. Later results keep the current page instead.
            if (isTheFirstDataUpdate) {
                setSelection(mLiveItems.size() - 1);
                pager.setCurrentItem(mLiveItems.size() - 1);
                isTheFirstDataUpdate = false;
            } else
                setSelection(currentIndex);
        } else
            itemsNotRetrieved();
    }

    /**
     * Also resyncs the volume bar with the system volume. The index must be valid for mLiveItems
     * whenever the list is not empty.
     */
    public void setSelection(int newIndex) {
        mVolumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        currentIndex = newIndex;
        // With no items both buttons become INVISIBLE, so they still take up layout space.
        if (mLiveItems == null || mLiveItems.size() == 0) {
            mPurchaseButton.setVisibility(View.INVISIBLE);
            mShareButton.setVisibility(View.INVISIBLE);
        } else {
            // The song is captured as final so that the click listeners below use this item even
            // after the list is rebuilt.
            final GBLivePlus song = mLiveItems.get(newIndex);

            mAuthor.setText(song.getAuthor());
            mTitle.setText(song.getTitle());

            final String url = song.getPurchaseUrl();
            if (url == null || (!url.startsWith("http://") && !url.startsWith("https://"))) {
                mPurchaseButton.setVisibility(View.GONE);
            } else {
                mPurchaseButton.setVisibility(View.VISIBLE);
                mPurchaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(browserIntent);
                    }
                });
            }

            // The share text is the author and title joined by a space, passed with the song URL
            // and id to the sharing screen.
            if (Settings.getGbsettingsSectionsShowshare(mSectionId)) {
                mShareButton.setVisibility(View.VISIBLE);
                mShareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharingManagerActivity.startActivity(getActivity(), mSectionId, song.getAuthor() + " " + song.getTitle(), song.getUrl(), song.getId());
                    }
                });
            } else {
                mShareButton.setVisibility(View.GONE);
            }

            // Loads the selected song image into the background view; the flags are those of
            // DataManager.loadItemImage.
            DataManager.instance().loadItemImage(mLiveItems.get(newIndex).getSongImage(), mBlurredBackground, null, true, false, true);
        }
    }

    @Override
    public void itemsNotRetrieved() {
        mLiveItems.clear();
        pagerAdapter.refresh(mLiveItems);
        pagerAdapter.notifyDataSetChanged();
        mAuthor.setText(Settings.getGbsettingsSectionsLivetitle(mSectionId));
        mTitle.setText("");
        // After onStop the runnable is null, so a result arriving late does not restart polling.
        if (mRunnable != null) h.postDelayed(mRunnable, 30000);

        // Needs a non-empty default thumb and an attached activity before building the blurred
        // drawable from the settings image.
        if (mLiveDefaultThumb != null && mLiveDefaultThumb.length() != 0 && this.getActivity() != null) {
            mBlurredBackground.setImageDrawable(DataManager.instance().getSettingsDrawableWithBlur(getActivity(), mLiveDefaultThumb, 20, 0, 0, 1, 1));
        }

        mPurchaseButton.setVisibility(View.INVISIBLE);
        mShareButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores an empty string under the current-playing key, in a private preferences file named
     * from the sandbox prefix.
     */
    private void resetParamsFilenameOfPlayingLive() {
        SharedPreferences.Editor e = getActivity().getSharedPreferences(GBApplication.getSandboxDirPrefix() + "GB_CURRENT_PLAYER_PLAYING", Context.MODE_PRIVATE).edit();
        e.putString(CommonConstants.CURRENT_PLAYING_SHARED_PREFERENCES, "");

        // commit writes synchronously, so the value is stored before the method returns.
        e.commit();

    }

    /**
     * Only for fragments from a plugin; a null params name clears the entry, while an empty string
     * is written as is.
     */
    private void setParamsFilenameOfPlayingLive() {
        if (mIsFromPlugin) {
            if (mParamsFilename != null) {
                SharedPreferences.Editor e = getActivity().getSharedPreferences(GBApplication.getSandboxDirPrefix() + "GB_CURRENT_PLAYER_PLAYING", Context.MODE_PRIVATE).edit();
                e.putString(CommonConstants.CURRENT_PLAYING_SHARED_PREFERENCES, mParamsFilename);
                e.commit();
            } else
                resetParamsFilenameOfPlayingLive();
        }
    }

    /**
     * Left empty so that the superclass's play-button and live-state updates do nothing on this
     * layout.
     */
    @Override
    protected void enablePlayButton(boolean enabled) {

    }

    @Override
    protected void manageIsLiveUI(boolean isLiveOn) {

    }

    /**
     * Toggles playback: starts it when stopped and pauses it when playing.
     */
    public void onPlayClicked() {
        if (!isPlaying())
            play();
        else
            pause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
