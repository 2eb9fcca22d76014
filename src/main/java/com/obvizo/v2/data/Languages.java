package com.obvizo.v2.data;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;

/**
 * The app's texts (string resources).
 */
public class Languages {

	private static String get(int resId) {
		return GBApplication.getAppResources().getString(resId);
	}

	public static String getSuccessTitle() { return get(R.string.lang_success_title); }
	public static String getErrorTitle() { return get(R.string.lang_error_title); }
	public static String getChangeWillTakeEffect() { return get(R.string.lang_change_will_take_effect); }
	public static String getEventDescriptionTitle() { return get(R.string.lang_event_description_title); }
	public static String getEventInfostrip() { return get(R.string.lang_event_infostrip); }
	public static String getEventMapTitle() { return get(R.string.lang_event_map_title); }
	public static String getEventWebsite() { return get(R.string.lang_event_website); }
	public static String getFollow() { return get(R.string.lang_follow); }
	public static String getFollowers() { return get(R.string.lang_followers); }
	public static String getFollowing() { return get(R.string.lang_following); }
	public static String getTweetsString() { return get(R.string.lang_tweets); }
	public static String getPluginAlertTelTitle() { return get(R.string.lang_plugin_alert_tel_title); }
	public static String getPluginAlertSMSTitle() { return get(R.string.lang_plugin_alert_sms_title); }
}
