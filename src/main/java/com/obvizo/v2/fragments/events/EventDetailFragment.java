/*
 * Shows one event of a section on a scrolling detail page. The constructor stores the section id,
 * the event and the ad flag as arguments, and onCreate reads them back with the right-to-left flag
 * and the bar heights. onCreateView styles each view from the section's Settings and renders the
 * description as HTML in a WebView. The website, phone, route and map blocks appear only when the
 * event has those values. A child EventMapFragment places the marker and writes the user's
 * position into userLocation, which the route button reads; scrolling is forwarded to the host
 * activity, and onAdRetrieved widens the top padding.
 */
package com.obvizo.v2.fragments.events;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableScrollView;
import com.obvizo.v2.views.ObservableWebView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.regex.Pattern;

public class EventDetailFragment extends Fragment implements GBLinksManager.DeepLinkListener, ObservableWebView.OnScrollChangedCallback {

	final static String TAG = EventDetailFragment.class.getSimpleName();
	private GBEvent mEvent;
	private String mSectionId;
	private ObservableScrollView scrollView;
	private boolean mHasAdView;
	/**
	 * Pixel heights read once in onCreate; the scroll view's top padding is navbarHeight, plus
	 * adviewHeight when an ad is shown.
	 */
	private int navbarHeight, adviewHeight;
	private GoogleMap mMap;
	/**
	 * When true, texts and titles are right-aligned and the HTML text alignment is forced to
	 * right.
	 */
	private boolean mIsRtl = false;
	
	/**
	 * Last known user location, used to build the route url.
	 */
	protected Location userLocation;
	
	/**
	 * Used by the framework to recreate the fragment; onCreate reads the arguments back.
	 */
	public EventDetailFragment() {
	}

	/**
	 * Values go into the arguments Bundle rather than fields, so they are still there when the
	 * framework rebuilds the fragment through the no-argument constructor.
	 */
	public EventDetailFragment(String sectionId, GBEvent event, boolean hasAdView){
	
		Bundle b = new Bundle();
		b.putBoolean("hasAdView", hasAdView);
		b.putString("section_id", sectionId);
		b.putParcelable("event", event);
		setArguments(b);

	}

	protected void recoverBundle(Bundle b){
		// Keys must match the constructor's; a missing ad flag reads as false.
		mHasAdView = b.getBoolean("hasAdView", false);
		mSectionId=b.getString("section_id");
		mEvent=b.getParcelable("event");
		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mEvent and mSectionId are only set here, so every later callback depends on onCreate
		// having run first.
		recoverBundle(getArguments());
		
		mIsRtl=Settings.getGbsettingsSectionsIsrtl(mSectionId);

		Resources r = getResources();
		navbarHeight = r.getDimensionPixelSize(R.dimen.titlebar_height);
		adviewHeight =r.getDimensionPixelSize(R.dimen.banner_default_height);

	}

	/**
	 *
	 * Fill layout with item values.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.event_detail_layout, container, false);

		scrollView = (ObservableScrollView) v.findViewById(R.id.event_scrollview);
		LinearLayout eventRoot =  ((LinearLayout) v.findViewById(R.id.event_root));
		eventRoot.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId), Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)));
		scrollView.setOnScrollChangedCallback(this);

		Resources r = getResources();
		int paddingTop=navbarHeight;
		GBLog.d(TAG, "!!! onCreateView mHasAdView = " + mHasAdView);
		// For example, a 48 px title bar and a 50 px banner give a top padding of 98 px, or 48 px
		// with no ad.
		paddingTop+=(mHasAdView? adviewHeight : 0);
		
		scrollView.setPadding(0, paddingTop, 0, 0);
		// Without this, content would be clipped at the padding edge instead of scrolling through
		// the area under the bars.
		scrollView.setClipToPadding(false);
		int margin=Settings.getGbsettingsSectionsMarginLeft(mSectionId,true);
		// The left margin setting is applied to the left, top and right sides; the bottom stays 0.
		v.findViewById(R.id.event_holder).setPadding(margin, margin, margin, 0);

		
		
		//BORDER
		int borderColor=Settings.getGbsettingsSectionsBordercolor(mSectionId);
		v.findViewById(R.id.event_top_divider).setBackgroundColor(borderColor);
		v.findViewById(R.id.event_divider).setBackgroundColor(borderColor);
		v.findViewById(R.id.event_bottom_divider).setBackgroundColor(borderColor);
		v.findViewById(R.id.line_time).setVisibility(View.GONE);
		
		Bitmap defaultIcon;
		//ICON
		ImageView mIcon=((ImageView) v.findViewById(R.id.event_icon));
		if (Settings.getGbsettingsSectionsShowthumb(mSectionId)){
			// The section's default thumbnail is handed to the loader as the fallback image for
			// the event's thumbnail.
			defaultIcon=DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId));
			DataManager.instance().loadItemImage(mEvent.getThumbnail(),mIcon, defaultIcon);
		}
		else{
			mIcon.setVisibility(View.GONE);
		}
		
		//TITLE
		TextView mTitle=((TextView) v.findViewById(R.id.event_title));
		mTitle.setText(mEvent.getTitle());
		mTitle.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
		mTitle.setTextSize(Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId));
		mTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));

		//SUBTITLE
		int subTitleColor=Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		int subTitleSize=Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
		// One subtitle style, shared by the address, the dates and the website link.
		Typeface	subTitleTypeface=DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));
		
		TextView mAddress=((TextView) v.findViewById(R.id.event_address));
		mAddress.setText(mEvent.getAddress());
		mAddress.setTextColor(subTitleColor);
		mAddress.setTextSize(subTitleSize);
		mAddress.setTypeface(subTitleTypeface);
		
		TextView mDates=((TextView) v.findViewById(R.id.event_dates));
		mDates.setText(mEvent.getDates());
		mDates.setTextColor(subTitleColor);
		mDates.setTextSize(subTitleSize);
		mDates.setTypeface(subTitleTypeface);

		//DESCRIPTION TITLE
		
		int sectionTitleColor=Settings.getGbsettingsSectionsTimelinefontColor(mSectionId);
		int sectionTitleSize=Settings.getGbsettingsSectionsTimelinefontSize(mSectionId);
		// One section-title style, shared by the description title and the map title, which also
		// reuses descriptionDrawable.
		Typeface sectionTitleTf =DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTimelinefontFonturl(mSectionId));
		
		TextView mDescriptionTitle = (TextView) v.findViewById(R.id.event_description_title);
		mDescriptionTitle.setText(Languages.getEventDescriptionTitle());
		mDescriptionTitle.setTextColor(sectionTitleColor);
		mDescriptionTitle.setTextSize(sectionTitleSize);
		mDescriptionTitle.setTypeface(sectionTitleTf);
		Drawable descriptionDrawable =DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsTimelinebackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsTimelinebackgroundcolor(mSectionId));
		mDescriptionTitle.setBackgroundDrawable(descriptionDrawable);


		//DESCRIPTION TEXT

		String content = mEvent.getContent();

		// The WebView is only set up for non-empty content; the description title above is styled
		// either way.
		if(content != null && content.length() > 0) {
			WebView mDescriptionText = (WebView) v.findViewById(R.id.event_description_text);

			// HTML ignores raw newlines, so they become explicit line breaks before the text is
			// inserted at the template's [CONTENT] placeholder.
			content = content.replace("\n", "<br />");
			String PrefixHtml = formatHtml().replace("[CONTENT]", content);
			// Transparent, so the root's configured background color shows through the text.
			mDescriptionText.setBackgroundColor(Color.TRANSPARENT);
			mDescriptionText.setVisibility(View.VISIBLE);

			mDescriptionText.setWebViewClient(new CustomWebViewClient(){

				@Override
				public void onPageFinished(WebView view, String url) {
					// Runs after the page has loaded, so the iframes exist and have real sizes
					// when the overlay script measures them.
					handleIframes(view);
					super.onPageFinished(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					if (url != null && url.length() > 0) {
						GBLog.d(TAG,"override url: " + url);
						try {
							// Tries in-app deep linking first, with this fragment as the listener;
							// only when that returns false is the URL handed to an external view
							// action. Any exception is logged and swallowed.
							if(!GBLinksManager.instance().launchInternalLinkChecking(getActivity(), EventDetailFragment.this, url,mSectionId,false))
							{
								IntentUtils.doActionView(getActivity(), url);
							}
						} catch (Exception e) {
							GBLog.w(TAG,e.getMessage());	
						}
					}
					// Always true, so the WebView never navigates away from the rendered
					// description, even for an empty URL.
					return true;
				}


			});

			// Load HTML.
			mDescriptionText.loadDataWithBaseURL(null, PrefixHtml, "text/html", "utf-8", null);
		}
		
		// Final because the click listener below reads it.
		final String websiteUrl=mEvent.getEventUrl();

		if(websiteUrl != null && websiteUrl.length() > 0) {
			TextView website=(TextView) v.findViewById(R.id.event_website);
			
			website.setText(Languages.getEventWebsite());
			website.setTextColor(subTitleColor);
			website.setTextSize(subTitleSize);
			website.setTypeface(subTitleTypeface);
			
			website.setVisibility(View.VISIBLE);
			website.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Send an intent to open the event website.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
					startActivity(browserIntent);
				}
			});
		}

		String phoneNumberStr = mEvent.getPhoneNumber();



		if(phoneNumberStr != null && phoneNumberStr.length() > 0) {
			// Phone number.
			Button telBtn = (Button)v.findViewById(R.id.event_phonenumber);
			telBtn.setText(phoneNumberStr);

			// Gives the button its themed background and tinted phone icon and makes it visible.
			initButton(R.drawable.gb_icon_list_phone, telBtn);
			
			telBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Send an intent to launch phone call app.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(mEvent.getPhoneNumberUrl()));
					startActivity(callIntent);
				}
			});
		}

		String latitude = mEvent.getLatitude();
		String longitude = mEvent.getLongitude();

		// Both coordinates must be non-empty, and neither may be the exact string "0"; this check
		// gates the route button, the map title and the map.
		if(latitude != null && longitude != null
				&& latitude.length() > 0 && longitude.length() > 0
				&& !latitude.equals("0") && !longitude.equals("0"))
		{


			Button tripBtn = (Button) v.findViewById(R.id.event_trip);
			tripBtn.setText(Languages.getEventInfostrip());
			initButton(R.drawable.arrow_trip, tripBtn);
			
			tripBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Send an intent to show the route from the user location to the event.
					if(userLocation != null){
						// userLocation stays null until the map reports a position, so clicks
						// before then do nothing. The route string gets the user's latitude and
						// longitude, then the event's.
						String routeUrl = getString(R.string.url_route,String.valueOf(userLocation.getLatitude()),String.valueOf(userLocation.getLongitude()),mEvent.getLatitude(),mEvent.getLongitude());
						GBLog.d(null, "!!! routeUrl = " + routeUrl);
						Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(routeUrl));
						startActivity(browseIntent);
					}
				}
			});


			//MAP TITLE

			TextView mapTitle = (TextView) v.findViewById(R.id.event_map_title);
			mapTitle.setVisibility(View.VISIBLE);
			mapTitle.setText(Languages.getEventMapTitle());
			mapTitle.setTextColor(sectionTitleColor);
			mapTitle.setTextSize(sectionTitleSize);
			mapTitle.setTypeface(sectionTitleTf);
			mapTitle.setBackgroundDrawable(descriptionDrawable);
			
			if(mIsRtl){
				mapTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
			
			// Map
			RelativeLayout map = (RelativeLayout) v.findViewById(R.id.event_map);
			map.setVisibility(View.VISIBLE);
			//USE THE MARGIN
			int viewsize=r.getDisplayMetrics().widthPixels-(margin*2);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(viewsize,viewsize);
			map.setLayoutParams(params);
			addMap(map);
		}
		
		if(mIsRtl){
			eventRoot.setGravity(Gravity.RIGHT);
			mTitle.setGravity(Gravity.RIGHT);
			mAddress.setGravity(Gravity.RIGHT);
			mDates.setGravity(Gravity.RIGHT);
			mDescriptionTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}

		return v;

	}

	/**
	 *
	 * Get the base html from resource and apply theme's settings.
	 * @return String
	 */
	private String formatHtml() {

		// Loads the raw HTML template and fills its placeholders from the section's detail text
		// settings.
		String html = DataManager.instance().getStringFromResources(R.raw.detail_base);


		// Fixes the page width to the device width and disables zooming.
		html = html.replace("[VIEWPORT]", String.format(
				"width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

		// Text font.
		String fontType = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
		int fontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
		String align = (mIsRtl)? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
		String fontCss = Utils.fontCss(fontType, Settings.getGbsettingsSectionDetailTextfontSize(mSectionId), fontColor, align);
		String fontFaceCss = Utils.fontFaceCss(fontType, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));

		html = html.replace("[FONT-FACE]", String.format("%s\n", fontFaceCss));
		// Pattern.quote is needed because the square brackets would otherwise be read as a regex
		// character class; replaceAll swaps every occurrence.
		html = html.replaceAll(Pattern.quote("[TEXTFONT]"), fontCss);

		// Font size.
		html = html.replaceAll(Pattern.quote("[FONTSIZE]"), Settings.getGbsettingsSectionDetailTextfontSize(mSectionId) + "px");


		return html;
	}
	/**
	 *
	 * Handle iframes on webview.
	 * @param webV webview used to display html.
	 */
	private void handleIframes(WebView webV) {
		// The script first hides any anchors of class 'labonnette' left by an earlier run, then
		// covers each iframe with an invisible absolutely positioned div of the same size, wrapped
		// in a link to the iframe's src. A tap on the iframe therefore follows that link and goes
		// through shouldOverrideUrlLoading.
		String javascript = "javascript:" +
				"var listLaBonnette = document.getElementsByClassName('labonnette');" +
				"for (var i = 0, l = listLaBonnette.length; i < l; i++) {" +
				"   var labonnette = listLaBonnette[i];" +
				"   labonnette.style.display = 'none';" +
				"}" +
				"var iframes = document.getElementsByTagName('iframe');" +
				"for (var i = 0, l = iframes.length; i < l; i++) {" +
				"   var iframe = iframes[i]," +
				"   a = document.createElement('a');" +
				"   a.setAttribute('href', iframe.src);" +
				"   a.setAttribute('class', 'labonnette');" +
				"   d = document.createElement('div');" +
				"   d.style.width = iframe.offsetWidth + 'px';" +
				"   d.style.height = iframe.offsetHeight + 'px';" +
				"   d.style.top = iframe.offsetTop + 'px';" +
				"   d.style.left = iframe.offsetLeft + 'px';" +
				"   d.style.position = 'absolute';" +

				"   d.style.opacity = '0';" +
				"   d.style.filter = 'alpha(opacity=0)';" +
				"   d.style.background = 'black';" +


				"   a.appendChild(d);" +
				"   iframe.offsetParent.appendChild(a);" +
				"}";

		// A javascript: URL runs the script in the page already loaded instead of replacing it.
		webV.loadUrl(javascript);
	}

	/**
	 * The background is the bundled button bitmap, textured or filled with the section's button
	 * color; the given icon is tinted with the icon color, which is also used for the text.
	 */
	private void initButton(int ressource,Button btn){
		int bgColor=Settings.getGbsettingsSectionDetailButtonbackgroundcolor(mSectionId);
		String texturl=Settings.getGbsettingsSectionDetailButtonbackgroundtextureImageurl(mSectionId);
		
		Bitmap btnBg = DataManager.instance().getBitmapFromResources(R.drawable.gb_backgroun_button);
		Bitmap textureBtnBg = DataManager.instance().getSettingsBitmap(texturl);
		Bitmap bmpBtnBg=UiUtils.createTexturedOrColoredBitmap(btnBg, textureBtnBg, bgColor);
		Resources r=getResources();
		BitmapDrawable dBtnBg = new BitmapDrawable(r,bmpBtnBg);
		btn.setBackgroundDrawable(dBtnBg);

		int iconColor=Settings.getGbsettingsSectionDetailButtoniconcolor(mSectionId);
		Bitmap icon = DataManager.instance().getBitmapFromResources(ressource);
		Bitmap coloredIcon=UiUtils.createColoredBitmap(icon, iconColor);
		BitmapDrawable iconDrawable = new BitmapDrawable(r,coloredIcon);
		int iconW = r.getDimensionPixelSize(R.dimen.event_button_icon_width);
		int iconH = r.getDimensionPixelSize(R.dimen.event_button_icon_height);

		// setCompoundDrawables draws nothing unless the drawable has bounds, so the icon is sized
		// from dimension resources first.
		iconDrawable.setBounds(0,0, iconW, iconH);
		btn.setCompoundDrawables(iconDrawable, null, null, null);
		btn.setVisibility(View.VISIBLE);
		btn.setTextColor(iconColor);
	}
	/**
	 *
	 * Add map to the layout.
	 * @param mapContainer
	 */
	private void addMap(RelativeLayout mapContainer) {

		// The container gets this fragment's hash code as its id, which the child transaction
		// targets; the same value makes the tag.
		mapContainer.setId(this.hashCode());
		SupportMapFragment mapFragment = new EventMapFragment();
		// Added through the child manager, so EventMapFragment's getParentFragment returns this
		// fragment.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(mapContainer.getId(), mapFragment, "map" + this.hashCode());
		ft.commit();
	}

	/**
	 * Assumes the host is an EventDetailActivity; any other host makes the cast throw.
	 */
	@Override
	public void onScroll(int l, int t) {

		((EventDetailActivity)getActivity()).onScroll(l, t);
	}

	/**
	 * A static class, so the framework can recreate it; it reads mEvent and writes mMap and
	 * userLocation of the event fragment it is a child of. The map is configured in onResume, so
	 * the marker, camera and location listener are set up again each time it resumes.
	 */
	public static class EventMapFragment extends SupportMapFragment{

		@Override
		public void onResume() {

			final EventDetailFragment owner = (EventDetailFragment) getParentFragment();
			// getMap can return null when the map is not ready; the else branch then only logs.
			owner.mMap = this.getMap();

			if(owner.mMap!=null){
				// The my-location layer must be on for the location change callback below to fire.
				owner.mMap.setMyLocationEnabled(true);

				owner.mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

					@Override
					public void onMyLocationChange(Location newLocation) {
						// Keeps the newest position in the parent, where the route button reads
						// it.
						owner.userLocation = newLocation;
					}


				});

				// Parses the string coordinates; the parent only adds this map after checking that
				// both are non-empty and not "0".
				float longitude = Float.valueOf(owner.mEvent.getLongitude());
				float latitude = Float.valueOf(owner.mEvent.getLatitude());
				String title = owner.mEvent.getTitle();
				String adress = owner.mEvent.getAddress();

				LatLng POI = new LatLng(latitude,longitude);
				Marker marker=owner.mMap.addMarker(new MarkerOptions()
				.position(POI)
				.title(title)
				.snippet(adress));
				
				marker.showInfoWindow();
				
				// Centers on the event at zoom level 14.
				owner.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(POI, 14));
			}
			else{
				GBLog.w(TAG, "Map is null");
			}

			super.onResume();
		}

	}

	public void onAdRetrieved() {
		// Ads may arrive before the view exists, so the padding is only changed once the scroll
		// view has been created.
		if(scrollView != null)
			scrollView.setPadding(0, navbarHeight + adviewHeight, 0, 0);
	}


	@Override
	public void onDeepLinkingFailed(String url) {
		IntentUtils.doActionView(getActivity(), url);
	}
}
