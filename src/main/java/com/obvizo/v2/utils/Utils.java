package com.obvizo.v2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;

import java.util.Locale;

/**
 * Helpers: CSS of the settings' fonts, player times, API levels, alerts.
 */
public class Utils {

	/**
	 * @return the CSS declarations of a font (family when named, size in px, colour)
	 */
	public static String fontCss(String fontName, int size, int color) {
		String family = fontName != null ? "font-family: '" + fontName + "'; " : "";
		// Alpha is dropped and the RGB printed as six hex digits, so 0xFF336699 gives "#336699".
		// fontName is inserted as is, inside quotes.
		return String.format(Locale.US, "%sfont-size: %dpx; color: #%06X;", family, size, color & 0xFFFFFF);
	}

	public static String fontCss(String fontName, int size, int color, String align) {
		return fontCss(fontName, size, color) + (align != null ? " text-align: " + align + ";" : "");
	}

	/**
	 * @return the @font-face rule of a downloaded font file, "" without one
	 */
	public static String fontFaceCss(String fontName, String fontPath) {
		if (fontName == null || fontPath == null) return "";
		return "@font-face { font-family: '" + fontName + "'; src: url('file://" + fontPath + "'); }";
	}

	/**
	 * @return the played percentage (0..100)
	 */
	public static int getProgressPercentage(long currentDuration, long totalDuration) {
		// A total of 0 gives 0 instead of dividing by zero. The result is not clamped, so a
		// position past the total exceeds 100; 30000 of 120000 gives 25.
		return totalDuration <= 0 ? 0 : (int) (currentDuration * 100 / totalDuration);
	}

	/**
	 * @return the position in ms of a percentage of the total duration (ms)
	 */
	public static int progressToTimer(int progress, int totalDuration) {
		// The long product avoids int overflow, which would start near 21 474 837 ms at 100%. 50%
		// of 3 600 000 gives 1 800 000.
		return (int) ((long) progress * totalDuration / 100);
	}

	/**
	 * @return "m:ss" or "h:mm:ss"
	 */
	public static String milliSecondsToTimer(long milliseconds) {
		// Truncates to whole seconds: 3 725 999 ms gives "1:02:05" and 65 000 ms gives "1:05".
		// Minutes are unpadded below an hour.
		long s = milliseconds / 1000;
		long h = s / 3600, m = (s % 3600) / 60;
		s = s % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
	}

	public static String secondsToTimer(long seconds) {
		return milliSecondsToTimer(seconds * 1000);
	}

	/**
	 * @return the property's value, or the default when it is missing or empty
	 */
	public static String getValidSectionProperty(String value, String defaultValue) {
		// Returns the trimmed value; whitespace alone counts as missing.
		return value == null || value.trim().length() == 0 ? defaultValue : value.trim();
	}

	public static boolean hasHoneycomb_API11() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean_API16() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * Shows an alert; a button is added only when its text is given.
	 */
	public static void showAlert(Activity activity, String title, String message, View view,
			DialogInterface.OnClickListener okListener, String okText,
			DialogInterface.OnClickListener cancelListener, String cancelText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
		if (view != null) builder.setView(view);
		// A null listener still shows the button, which then only dismisses.
		if (okText != null) builder.setPositiveButton(okText, okListener);
		if (cancelText != null) builder.setNegativeButton(cancelText, cancelListener);
		builder.show();
	}

	/**
	 * Tells the user that the feature is off in a sandbox (preview) app
	 */
	public static void showSandboxDisableFeatureToast() {
		// Uses the application context, so no Activity is needed.
		Toast.makeText(GBApplication.getAppContext(), R.string.lang_sandbox_feature_disabled, Toast.LENGTH_SHORT).show();
	}
}
