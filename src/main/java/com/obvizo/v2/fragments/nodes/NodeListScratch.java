/*
 * Shows a section's HTML page in a WebView and turns each link the page follows into an app
 * action. onCreateView fetches the page for the section, appends a script that defines
 * gbGoToSection so page code can reach the AndroidFunction bridge, and loads it. Every navigation
 * is caught by the WebView client: a well-formed section request goes straight to the bridge, and
 * anything else goes through interpretUrl, which picks a handler by prefix. The handlers pull
 * query values with findParam and start intents, dialogs or other screens, and section moves end
 * in NodeScratchJavaScriptInterface.gbGoToSection.
 */
package com.obvizo.v2.fragments.nodes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.activities.FromScratchHomeActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NodeListScratch extends SimpleNavbarFragment{
	
	private String data;
	private static final String TAG = FromScratchHomeActivity.class.getSimpleName();
	/**
	 * Bridge object shared by page JavaScript and by the native link handlers; it is created in
	 * onCreateView, so no handler may run before that.
	 */
	private NodeScratchJavaScriptInterface mJavaScriptInterface;
	
	public NodeListScratch() {
		super();
	}

	public NodeListScratch(String sectionId) {
		super(sectionId,-1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflates the WebView layout into the parent's content area; the WebView is then found
		// through v, the root returned by the parent.
		inflater.inflate(R.layout.view_webview_layout, getContentView() ,true);
		
		mJavaScriptInterface = new NodeScratchJavaScriptInterface(getActivity());
		
		data = DataManager.instance().getHTML(Settings.getGbsettingsSectionsControllerurl(mSectionId));
		// replaceAll treats "</body>" as a regex and puts the script before every closing body
		// tag; a page with none gets no script, and gbGoToSection calls in it then find no
		// function.
		data = data.replaceAll("</body>", getJavascriptForScratchHome() + "</body>");
        
		GBLog.d(TAG, data);
		
		final WebView webView = (WebView) v.findViewById(R.id.main_view);
        // The name AndroidFunction must match the object the injected script calls.
        webView.addJavascriptInterface(mJavaScriptInterface, "AndroidFunction");
        webView.getSettings().setJavaScriptEnabled(true);
        
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        
        webView.setWebViewClient(new CustomWebViewClient(){
        	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		Pattern p = Pattern.compile("(\\d+)");
				Matcher m = p.matcher(url);
				if(m.find()){
					String sectionId = m.group(1);
					if(isRequestFormatCorrect(sectionId, url)){
						mJavaScriptInterface.gbGoToSection(sectionId);
					}
					else{
						interpretUrl(url);
					}
				}
				else{
					interpretUrl(url);
				}
	        	// Returning true each time keeps the WebView from loading any link itself; only
	        	// the handlers decide what opens.
	        	return true;
        	}
        	
        });
        
        
		return v;
	}

	
	private String getJavascriptForScratchHome(){
		return "<script language=\"javascript\">function gbGoToSection(id_section) {AndroidFunction.gbGoToSection(id_section);}</script>";
	}
	
	private boolean isRequestFormatCorrect(String sectionId, String url){
		return url.contentEquals("gbGoToSection('"+sectionId+"')") || url.contentEquals("obvizo://gotosection?id="+sectionId);
	}
	
	/**
	 * Returns false only when no prefix matched and the internal link check declined or threw. The
	 * decoded URL picks the branch, but mailto and openExternal receive the raw URL because their
	 * handlers parse it and decode it themselves. If decoding fails, the raw URL is used
	 * throughout.
	 */
	private boolean interpretUrl(String url) {
		String nonDecodedUrl = url;
		
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			GBLog.e(TAG,"Impossible to decode URL",e);
		}
		
		if (url.startsWith("http")) {
			startCustomBrowser(url);
		} else if (url.contains("market://")) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		} else if (url.startsWith("mailto:")) {
			startMail(nonDecodedUrl);
		} else if (url.startsWith("tel:")) {
			startTel(url);
		} else if (url.startsWith("sms:")) {
			startSMS(url);
		} else if(url.startsWith("obvizo://maps")){
			startMap(url);
		} else if(url.startsWith("obvizo://openapp")){
			startApp(url);
		} else if(url.startsWith("obvizo://gotosection")){
			startSection(url);
		} else if(url.startsWith("obvizo://share")){
			share(url);
		} else if(url.startsWith("obvizo://openExternal")){
			startExternalBrowser(nonDecodedUrl);
		} else {
			try {
				if(GBLinksManager.instance().launchInternalLinkChecking(getActivity(), null, url, null, false)){
					return true;
				}
			} catch (Exception e) {
				GBLog.w(TAG, e.getMessage());
			}
			
			return false;
		}

		return true;
	}
	
	private void startExternalBrowser(String url){
		String targetUrl = findParam(url, ".*[?&]urlAndroid=([^&]+)", findParam(url,".*[?&]url=([^&]+)",null));
		
		if(targetUrl != null){
			try {
				targetUrl = URLDecoder.decode(targetUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				GBLog.e(TAG,"Impossible to decode URL",e);
			}
			Intent send = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
			// Starts the intent only when some app can handle it; otherwise the link is dropped
			// without notice.
			if (send.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivity(send);
			}
		}		
	}
	
	private void share(String url) {
		String text = findParam(url, ".*[?&]text=([^&]+)","");
		String link = findParam(url, ".*[?&]link=([^&]+)","");
		
		SharingManagerActivity.startActivity(getActivity(), null, text, link, "");
	}
	
	private String findParam(String url, String pattern, String defaultValue){
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(url);
		if(m.find()){
			return m.group(1);
		}
		return defaultValue;
	}
	
	private void startSection(String url){
		String id = findParam(url, ".*[?&]id=([^&]+)", null);
		
		if(id != null){
			mJavaScriptInterface.gbGoToSection(id);
		}
	}
	
	private void startApp(String url) {
		String scheme = findParam(url, ".*[?&]scheme=([^&]+)","");
		String urlDefault = findParam(url,".*[?&]url=([^&]+)","");
		
		// Tries the scheme as a URI first; if no activity handles it, the url parameter opens in
		// the in-app browser instead, as an empty string when it was absent.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
		try{
			startActivity(i);
		}
		catch(ActivityNotFoundException e){
			startCustomBrowser(urlDefault);
		}
		
	}

	private void startMap(String url) {		
		String urlFormatted = url.replaceFirst("obvizo://", "http://maps.google.com/");
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFormatted));
		startActivity(i);
			
	}
	
	private void startTel(final String url){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				startActivity(callIntent);			
			}
		};
		
		// Nothing is dialed until the user presses OK in the alert, which shows the tel: URL as
		// its message.
		Utils.showAlert(getActivity(), Languages.getPluginAlertTelTitle(),url, null, listener,"OK" ,null,null);
	}
	
	private void startSMS(final String url){
		// The address runs from sms: to the first ? or &. Example: "sms:0612?body=Hi" gives
		// address "0612" and body "Hi"; the body is decoded once more below and stays as found if
		// that fails.
		String address = findParam(url, "sms:([^&\\?]+)", "");
		String body = findParam(url, ".*[?&]body=([^&]+)", "");

		try {
			body = URLDecoder.decode(body, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		final Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
		// This type targets the messaging app, and the address and sms_body extras prefill
		// recipient and text.
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("address",address);
		smsIntent.putExtra("sms_body", body);
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(smsIntent);
			}
		};
		
		Utils.showAlert(getActivity(), Languages.getPluginAlertSMSTitle(), address, null, listener, "OK",null,null);
	}
	
	private void startMail(String url){
		MailTo mt = MailTo.parse(url);
		// Missing parts are left empty; the decoded values are encoded again for the rebuilt link.
		String uriText = String.format("mailto:%s?subject=%s&body=%s", mt.getTo(), Uri.encode(mt.getSubject() != null ? mt.getSubject() : ""), Uri.encode(mt.getBody() != null ? mt.getBody() : ""));
		Uri uri = Uri.parse(uriText);
		
		Intent send = new Intent(Intent.ACTION_SENDTO);
		send.setData(uri);
		
		startActivity(Intent.createChooser(send, null));
	}
	
	private void startCustomBrowser(String url){
		Intent intent = new Intent(getActivity(), CustomBrowserActivity.class);
		// Opens the in-app browser with section_id 0 and the target url, then applies the slide
		// animation right after the start.
		intent.putExtra("section_id", 0);
		intent.putExtra("url", url);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_from_right, 0);
	}
	
	/**
	 * Static, so it holds the Activity rather than the fragment; page JavaScript and the native
	 * handlers both call gbGoToSection.
	 */
	public static class NodeScratchJavaScriptInterface {
	    public Activity mActivity;
	    
	    NodeScratchJavaScriptInterface(Activity activity) {
	    	mActivity = activity;
	    }
	    
	    /**
	     * The annotation exposes this method to page JavaScript; such calls arrive on a WebView
	     * background thread, while the native handlers call it on the UI thread.
	     */
	    @JavascriptInterface
	    public void gbGoToSection(String sectionId){
	    	GBLog.d(TAG, "Going to section " + sectionId);
	    	
	    	// Sections of type CLICKTO go to the links manager; any other type opens
	    	// HomeRootActivity with the id under "sectionId".
	    	if(Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO){
	    		GBLinksManager.instance().manageClickToCallLink(mActivity, sectionId);
	    	}else{
	    		Intent intent = new Intent(mActivity,HomeRootActivity.class);
	    		intent.putExtra("sectionId", sectionId);
	    		mActivity.startActivity(intent);
	    		
	    	    mActivity.overridePendingTransition(R.anim.slide_out_to_top, R.anim.slide_in_from_top);
	    	}
	    }
	}
}
