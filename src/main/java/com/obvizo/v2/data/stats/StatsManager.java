/*
 * Builds backend URLs from Settings.getBaseUrl and hands each request to one daemon worker thread,
 * so push registrations and favorite hits run one at a time, in submission order, without blocking
 * the caller. The push calls POST the device's push token, while favorite tracking sends a GET to
 * a query-string URL.
 */
package com.obvizo.v2.data.stats;

import android.net.Uri;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import push.PushTokenService;

/**
 * Sends push registrations and stat hits to the backend, off the main thread.
 */
public class StatsManager {

	private static StatsManager sInstance;

	/**
	 * Marked daemon so that queued stats requests do not keep the JVM from exiting.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "stats");
		t.setDaemon(true);
		return t;
	});

	public static synchronized StatsManager getInstance() {
		if (sInstance == null)
			sInstance = new StatsManager();
		return sInstance;
	}

	public void registerDeviceForPush() {
		sendPushToken("/apiv3/push/register");
	}

	public void unregisterDeviceForPush() {
		sendPushToken("/apiv3/push/unregister");
	}

	/** Tells the backend that item was added to the favorites. */
	public void trackItemFavorite(GBItem item, String sectionId, String url) {
		// Each parameter passes through encode, so a null becomes empty; a null sectionId, for
		// example, gives "sectionId=&url=...".
		final String hit = Settings.getBaseUrl() + "/apiv3/stats/hit?type=favorite&itemId=" + encode(item.getId())
				+ "&sectionId=" + encode(sectionId) + "&url=" + encode(url);
		mExecutor.execute(() -> DataManager.instance().getData(hit));
	}

	private void sendPushToken(String path) {
		final String url = Settings.getBaseUrl() + path;
		final String body = "token=" + encode(PushTokenService.getToken(GBApplication.getAppContext()));
		mExecutor.execute(() -> DataManager.instance().postData(url, body));
	}

	private static String encode(String s) {
		return s == null ? "" : Uri.encode(s);
	}
}
