package com.obvizo.v2.models;

import org.json.JSONObject;

/** An article with a summary. */
public class GBArticle extends GBItem {

	public static final Creator<GBArticle> CREATOR = creator(GBArticle.class);

	private final String mSummary, mSubtitle;

	GBArticle(JSONObject o) {
		super(o);
		mSummary = str(o, "summary");
		mSubtitle = str(o, "subtitle");
	}

	/** The subtitle, else the posting date. */
	public String formatSubtitle(String sectionId) {
		return mSubtitle.length() > 0 ? mSubtitle : getPostedOnString();
	}

	/** The summary cut at the last word before offset characters, with "..." (offset <= 0: whole). */
	public String getSummaryWithCesure(int offset) {
		// A non-positive offset, or a summary that already fits, returns the whole text with no
		// "...".
		if (offset <= 0 || mSummary.length() <= offset) return mSummary;
		// Searches backward from offset. For "the quick fox" with offset 7, the last space at or
		// before 7 is at index 3, giving "the...".
		int cut = mSummary.lastIndexOf(' ', offset);
		// With no space (-1) or a space only at index 0, the text is cut hard at offset.
		return mSummary.substring(0, cut > 0 ? cut : offset) + "...";
	}
}
