package com.obvizo.v2.models;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

/** An agenda event; sorted by its start date. */
public class GBEvent extends GBItem implements Comparable<GBEvent> {

	public static final Creator<GBEvent> CREATOR = creator(GBEvent.class);

	/**
	 * Every field is "" when its key is absent or null, never null.
	 */
	private final String mDate, mEndDate, mAddress, mEventUrl, mLatitude, mLongitude, mPhoneNumber;

	GBEvent(JSONObject o) {
		super(o);
		mDate = str(o, "date");
		mEndDate = str(o, "endDate");
		mAddress = str(o, "address");
		mEventUrl = str(o, "eventUrl");
		mLatitude = str(o, "latitude");
		mLongitude = str(o, "longitude");
		mPhoneNumber = str(o, "phoneNumber");
	}

	public String getDate() { return mDate; }

	/** The end date; the start date for an event without one. */
	public String getEndDate() { return mEndDate.length() > 0 ? mEndDate : mDate; }

	public String getAddress() { return mAddress; }
	public String getEventUrl() { return mEventUrl; }
	public String getLatitude() { return mLatitude; }
	public String getLongitude() { return mLongitude; }
	public String getPhoneNumber() { return mPhoneNumber; }

	public String getPhoneNumberUrl() {
		// Keeps only digits and '+', so "+33 (1) 23-45" becomes "tel:+3312345".
		return "tel:" + mPhoneNumber.replaceAll("[^0-9+]", "");
	}

	/** A "yyyy-MM-dd HH:mm:ss" date; the epoch when it does not parse. */
	public Date getDateObject(String date) {
		Date d = parseDate(date);
		// An unparsable date becomes the epoch, so such events sort first and show as that date.
		return d != null ? d : new Date(0);
	}

	/** "From <start> to <end>", or just the start when both are the same. */
	public String getDates() {
		// Medium date and short time, in the device's default locale.
		DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		Date start = getDateObject(mDate);
		Date end = getDateObject(getEndDate());
		// An event without endDate has end equal to start, so it shows a single date. So does one
		// whose two dates both fail to parse.
		return end.equals(start) ? f.format(start) : "From " + f.format(start) + " to " + f.format(end);
	}

	@Override
	public int compareTo(GBEvent another) {
		// Events with the same start compare as 0 whatever their ids, while equals compares ids.
		return getDateObject(mDate).compareTo(another.getDateObject(another.mDate));
	}
}
