package com.obvizo.v2.models;

import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A feed item. Keeps its source JSON (parcelled and persisted as is) and parses the common fields;
 * subclasses read their own fields in their constructor.
 */
public class GBItem implements Parcelable {

	/**
	 * Names must equal the upper-cased "type" strings, or valueOf throws.
	 */
	public enum ItemType {EVENT, VIDEO, SOUND, SOUNDCLOUD, TWITTER, PHOTO, ARTICLE, LIVEPLUS}

	public static final Creator<GBItem> CREATOR = creator(GBItem.class);

	/**
	 * The only state written to a Parcel; every other field is rebuilt from it.
	 */
	private final String mJson;
	private final ItemType mItemType;
	private final String mId, mTitle, mUrl, mContent, mThumbnail;
	private final Date mPostedOn;

	protected GBItem(JSONObject o) {
		mJson = o.toString();
		// Locale.US keeps the upper-casing independent of the device language, e.g. the Turkish
		// dotless i. valueOf throws IllegalArgumentException for a type outside ItemType.
		mItemType = ItemType.valueOf(o.optString("type").toUpperCase(Locale.US));
		mId = str(o, "id");
		mTitle = str(o, "title");
		mUrl = str(o, "url");
		mContent = str(o, "content");
		mThumbnail = str(o, "thumbnail");
		// Null when postedOn is absent or not in the expected format; the date getters check for
		// it.
		mPostedOn = parseDate(str(o, "postedOn"));
	}

	/** Builds the model matching the item's "type"; null for an unknown type. */
	public static GBItem fromJson(JSONObject o) {
		// Matched case-sensitively, so "Event" falls to default and yields null.
		switch (o.optString("type")) {
		case "event": return new GBEvent(o);
		case "video": return new GBVideo(o);
		case "sound": return new GBSound(o);
		case "soundcloud": return new GBSoundCloud(o);
		case "twitter": return new GBTwitter(o);
		case "photo": return new GBPhoto(o);
		case "article": return new GBArticle(o);
		case "liveplus": return new GBLivePlus(o);
		default: return null;
		}
	}

	public JSONObject toJson() {
		try {
			// Each call parses anew, so changes to the returned object leave the item unchanged.
			return new JSONObject(mJson);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A string field, "" when absent or null. */
	protected static String str(JSONObject o, String key) {
		// isNull covers both a missing key and JSON null; this keeps the text "null" out of the
		// fields.
		return o.isNull(key) ? "" : o.optString(key);
	}

	/** Parses "yyyy-MM-dd HH:mm:ss"; null when it is not a date. */
	protected static Date parseDate(String s) {
		try {
			// A new SimpleDateFormat per call, since instances are not thread-safe. Parsing uses
			// the device's default time zone, and "" throws, so it gives null.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public String getId() { return mId; }
	public String getTitle() { return mTitle; }
	public ItemType getItemType() { return mItemType; }
	public String getUrl() { return mUrl; }
	public String getContent() { return mContent; }
	public String getThumbnail() { return mThumbnail; }
	public Date getPostedOn() { return mPostedOn; }

	/** The posting date, readable ("" without one). */
	public String getPostedOnString() {
		return mPostedOn == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(mPostedOn);
	}

	/** "5 minutes ago"-style text from the posting date. */
	public String getAgoString() {
		// Checked first because getSecondsAgo dereferences mPostedOn.
		if (mPostedOn == null) return "";
		long s = getSecondsAgo();
		if (s < 60) return "just now";
		String[] units = {"minute", "hour", "day", "month", "year"};
		// A month counts as 30 days and a year as 365. For example, 7200 s gives "2 hours ago" and
		// 90 s gives "1 minute ago".
		long[] secs = {60, 3600, 86400, 2592000, 31536000};
		int i = secs.length - 1;
		while (s < secs[i]) i--;
		long n = s / secs[i];
		return n + " " + units[i] + (n > 1 ? "s" : "") + " ago";
	}

	protected long getSecondsAgo() {
		// Clamped at 0, so a date in the future reads as "just now" or "now". Callers must check
		// that mPostedOn is non-null.
		return Math.max(0, (System.currentTimeMillis() - mPostedOn.getTime()) / 1000);
	}

	@Override
	public boolean equals(Object o) {
		// Identity is the id alone, across subclasses; hashCode must use the same field.
		return o instanceof GBItem && mId.equals(((GBItem) o).mId);
	}

	@Override
	public int hashCode() {
		return mId.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the JSON is written; createFromParcel re-parses it and picks the subclass from
		// "type".
		dest.writeString(mJson);
	}

	/** A CREATOR that rebuilds the item from its parcelled JSON. */
	protected static <T extends GBItem> Creator<T> creator(final Class<T> c) {
		return new Creator<T>() {
			@Override
			public T createFromParcel(Parcel p) {
				try {
					// An unknown type gives null, which the cast lets through. A type naming
					// another subclass makes cast throw ClassCastException.
					return c.cast(fromJson(new JSONObject(p.readString())));
				} catch (JSONException e) {
					return null;
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public T[] newArray(int size) {
				// The element type is c, so the unchecked cast to T[] holds.
				return (T[]) Array.newInstance(c, size);
			}
		};
	}
}
