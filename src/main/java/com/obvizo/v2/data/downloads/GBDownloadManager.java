package com.obvizo.v2.data.downloads;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.GBLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Downloads media items (GBSound, GBVideo) over HTTP into the app's files/downloads, with progress by
 * reference. The downloads (item JSON, section id, finished or not) persist in the SharedPreferences
 * "downloads"; those unfinished at start are started again.
 */
public class GBDownloadManager {
	private static final String TAG = GBDownloadManager.class.getSimpleName();

	/**
	 * Created by the first instance() call; that call also restarts every unfinished download in
	 * its constructor.
	 */
	private static GBDownloadManager sInstance;

	/** A download: its item, the section it came from, and whether the file is complete. */
	private static class Download {
		GBItem item;
		String sectionId;
		boolean done;
	}

	/** Downloads by item id, in the order they were started. */
	private final LinkedHashMap<String, Download> mDownloads = new LinkedHashMap<String, Download>();
	/** Reference of each running download, by item id. */
	private final Map<String, Long> mQueue = new HashMap<String, Long>();
	/** Progress by reference: 0..100, -2 once removed. */
	private final Map<Long, Integer> mProgress = new HashMap<Long, Integer>();
	/**
	 * References start at 1 and only grow, so they are never reused and never negative. This keeps
	 * -1 from getReferenceOfItemIfInQueue unambiguous.
	 */
	private long mNextReference = 1;

	public static synchronized GBDownloadManager instance() {
		if (sInstance == null)
			sInstance = new GBDownloadManager();
		return sInstance;
	}

	/**
	 * If an entry's JSON cannot be read, reading stops there; entries read before it are kept.
	 */
	private GBDownloadManager() {
		try {
			JSONArray list = new JSONArray(prefs().getString("list", "[]"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				Download d = new Download();
				d.item = GBItem.fromJson(o.getJSONObject("item"));
				d.sectionId = o.optString("sectionId");
				d.done = o.optBoolean("done");
				mDownloads.put(d.item.getId(), d);
			}
		} catch (JSONException e) {
			GBLog.e(TAG, "Cannot read the downloads", e);
		}
		// Restarted downloads get new references; references from an earlier process are not kept.
		for (Download d : mDownloads.values()) {
			if (!d.done)
				start(d);
		}
	}

	/**
	 * Starts downloading the item's media (kept as from the section sectionId).
	 * @return the download's reference (that of the running one when it is already queued)
	 */
	public synchronized long downloadItem(GBItem item, String sectionId) {
		// Only a running download is in mQueue. A finished item is replaced by a new, unfinished
		// entry and downloaded again.
		Long queued = mQueue.get(item.getId());
		if (queued != null)
			return queued;
		Download d = new Download();
		d.item = item;
		d.sectionId = sectionId;
		mDownloads.put(item.getId(), d);
		save();
		return start(d);
	}

	/** A new map of the items downloaded or queued, to their section id. */
	public synchronized Map<GBItem, String> getMediasDownloaded() {
		Map<GBItem, String> map = new LinkedHashMap<GBItem, String>();
		for (Download d : mDownloads.values())
			map.put(d.item, d.sectionId);
		return map;
	}

	/** The reference of the item's running download, else -1. */
	public synchronized long getReferenceOfItemIfInQueue(GBItem item) {
		Long ref = mQueue.get(item.getId());
		return ref == null ? -1 : ref;
	}

	/** 0..100 (100: done), -2 when the download was removed, -1 for an unknown reference. */
	public synchronized int getDownloadProgress(long reference) {
		Integer progress = mProgress.get(reference);
		return progress == null ? -1 : progress;
	}

	/** Cancels the item's download if running, deletes its file and forgets it. */
	public synchronized void deleteItemFromDownloadsDirectory(GBItem item) {
		remove(item.getId());
		getFile(item).delete();
	}

	/** The downloaded file's path, or null while it is not complete. */
	public synchronized String getLocalPath(GBItem item) {
		Download d = mDownloads.get(item.getId());
		return d != null && d.done ? getFile(item).getAbsolutePath() : null;
	}

	private long start(final Download d) {
		final long ref = mNextReference++;
		mQueue.put(d.item.getId(), ref);
		mProgress.put(ref, 0);
		// The item must be a GBSound or a GBVideo; any other type fails on the cast.
		final String url = d.item instanceof GBSound ? ((GBSound) d.item).getStreamUrl() : ((GBVideo) d.item).getStreamUrl();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				download(ref, d, url);
			}
		}, "download");
		t.setDaemon(true);
		t.start();
		return ref;
	}

	/**
	 * Runs on the download thread. Bytes go to a ".part" file, which gets the final name only once
	 * it is complete, so getLocalPath never returns a partial file.
	 */
	private void download(long ref, Download d, String url) {
		File file = getFile(d.item);
		File part = new File(file.getPath() + ".part");
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// This is -1 when the server sends no length; progress then stays 0 until the download
			// is done.
			int length = c.getContentLength();
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			long total = 0;
			// Stops when the stream ends, or when this reference is no longer the item's running
			// one (removed or started again). A stale thread therefore never writes over a newer
			// download.
			for (int n; (n = in.read(buf)) > 0 && isRunning(ref, d);) {
				out.write(buf, 0, n);
				total += n;
				if (length > 0)
					setProgress(ref, (int) Math.min(99, total * 100 / length));
			}
			in.close();
			out.close();
			synchronized (this) {
				// The check, rename and state change happen under one lock. A concurrent delete
				// therefore comes either before the rename or after it.
				if (isRunning(ref, d) && part.renameTo(file)) {
					d.done = true;
					mQueue.remove(d.item.getId());
					mProgress.put(ref, 100);
					save();
				}
			}
		} catch (IOException e) {
			GBLog.e(TAG, "Download failed: " + url, e);
			synchronized (this) {
				// A download already removed or replaced leaves the newer state untouched.
				if (isRunning(ref, d))
					remove(d.item.getId());
			}
		}
		// After a successful rename no ".part" file is left, so this only drops partial data.
		part.delete();
	}

	private synchronized boolean isRunning(long ref, Download d) {
		Long queued = mQueue.get(d.item.getId());
		return queued != null && queued == ref;
	}

	private synchronized void setProgress(long ref, int progress) {
		mProgress.put(ref, progress);
	}

	/**
	 * Callers hold the lock. The -2 lets a caller polling the reference tell removal from an
	 * unknown reference (-1).
	 */
	private void remove(String itemId) {
		mDownloads.remove(itemId);
		Long ref = mQueue.remove(itemId);
		if (ref != null)
			mProgress.put(ref, -2);
		save();
	}

	/**
	 * Called under the lock; commit() writes synchronously. If an entry fails to serialize, the
	 * loop stops and only the entries before it are written.
	 */
	private void save() {
		JSONArray list = new JSONArray();
		try {
			for (Download d : mDownloads.values())
				list.put(new JSONObject().put("item", d.item.toJson()).put("sectionId", d.sectionId).put("done", d.done));
		} catch (JSONException e) {
			GBLog.e(TAG, "Cannot write the downloads", e);
		}
		prefs().edit().putString("list", list.toString()).commit();
	}

	private static File getFile(GBItem item) {
		File dir = new File(GBApplication.getAppContext().getFilesDir(), "downloads");
		dir.mkdirs();
		// Characters other than letters, digits, "_", "." and "-" become "_"; for example, "a/b:c"
		// becomes "a_b_c".
		return new File(dir, item.getId().replaceAll("[^\\w.-]", "_"));
	}

	private static SharedPreferences prefs() {
		return GBApplication.getAppContext().getSharedPreferences("downloads", Context.MODE_PRIVATE);
	}
}
