/*
 * Wraps android.util.Log so callers may pass a null tag, which becomes the default tag, and a null
 * message, which String.valueOf turns into "null"; bigString splits long text into pieces.
 */
package com.obvizo.v2.utils;

import android.util.Log;

/**
 * The app's log (a null tag is allowed).
 */
public class GBLog {

	private static final String DEFAULT_TAG = "Obvizo";
	private static final int CHUNK = 4000;

	private static String tag(String tag) {
		return tag != null ? tag : DEFAULT_TAG;
	}

	public static void d(String tag, String msg) { Log.d(tag(tag), String.valueOf(msg)); }
	public static void i(String tag, String msg) { Log.i(tag(tag), String.valueOf(msg)); }
	public static void w(String tag, String msg) { Log.w(tag(tag), String.valueOf(msg)); }
	public static void e(String tag, String msg) { Log.e(tag(tag), String.valueOf(msg)); }
	public static void e(String tag, String msg, Throwable t) { Log.e(tag(tag), String.valueOf(msg), t); }

	/**
	 * Logs a long text in pieces (logcat cuts long lines)
	 */
	public static void bigString(String tag, StringBuilder sb) {
		// Example: 9000 characters are logged as pieces 0–4000, 4000–8000 and 8000–9000; an empty
		// builder logs nothing.
		for (int i = 0; i < sb.length(); i += CHUNK) {
			Log.d(tag(tag), sb.substring(i, Math.min(sb.length(), i + CHUNK)));
		}
	}
}
