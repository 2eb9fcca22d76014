package com.obvizo.v2.data;

import android.graphics.Color;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Static getters over the shipped settings (res/raw/settings.json).
 * A getter's key is its name's end in lower case: getGbsettingsRoot* read "root",
 * getGbsettingsSections*(id) the section with that id, getGbsettingsSectionDetail*(id) its "detail".
 */
public class Settings {

	private static JSONObject sSettings;

	/**
	 * Loads the settings file (once)
	 */
	public static synchronized void load() {
		if (sSettings != null) return;
		try {
			sSettings = new JSONObject(DataManager.instance().getStringFromResources(R.raw.settings));
		} catch (Exception e) {
			throw new RuntimeException("Cannot read the settings", e);
		}
	}

	private static JSONObject settings() {
		load();
		return sSettings;
	}

	private static JSONObject root() {
		return obj(settings(), "root");
	}

	private static JSONObject section(String id) {
		JSONArray sections = settings().optJSONArray("sections");
		for (int i = 0; sections != null && i < sections.length(); i++) {
			JSONObject s = sections.optJSONObject(i);
			if (s.optString("id").equals(id)) return s;
		}
		return new JSONObject();
	}

	private static JSONObject detail(String id) {
		return obj(section(id), "detail");
	}

	private static JSONObject category(String id, int i) {
		JSONArray a = section(id).optJSONArray("categories");
		return a != null && i < a.length() ? a.optJSONObject(i) : new JSONObject();
	}

	private static JSONObject obj(JSONObject o, String key) {
		JSONObject r = o.optJSONObject(key);
		return r != null ? r : new JSONObject();
	}

	private static String str(JSONObject o, String key) {
		return o.isNull(key) ? null : o.optString(key);
	}

	private static int color(JSONObject o, String key, int def) {
		String c = str(o, key);
		return c == null || c.length() == 0 ? def : Color.parseColor(c);
	}

	private static int color(JSONObject o, String key) {
		return color(o, key, 0);
	}

	private static int num(JSONObject o, String key, int def) {
		return o.optInt(key, def);
	}

	private static float opacity(JSONObject o, String key) {
		return (float) o.optDouble(key, 1);
	}

	private static int margin(String id, String key, boolean inPixels) {
		int dp = num(section(id), key, 0);
		return inPixels ? UiUtils.convertDpToPixel(dp, GBApplication.getAppContext()) : dp;
	}

	private static <E extends Enum<E>> E enumValue(Class<E> type, String value) {
		return value == null ? null : Enum.valueOf(type, value.toUpperCase(Locale.US));
	}

	// Top level

	public static String getBaseUrl() { return str(settings(), "baseurl"); }
	public static boolean getGbsettingsIsrtl() { return settings().optBoolean("isrtl"); }

	public static String[] getGbsettingsSectionsIds() {
		JSONArray sections = settings().optJSONArray("sections");
		String[] ids = new String[sections.length()];
		for (int i = 0; i < ids.length; i++) ids[i] = sections.optJSONObject(i).optString("id");
		return ids;
	}

	// Root

	public static int getGbsettingsRootHeaderBackgroundcolor() { return color(root(), "headerbackgroundcolor"); }
	public static String getGbsettingsRootHeaderBackgroundimageImageurl() { return str(root(), "headerbackgroundimageimageurl"); }
	public static String getGbsettingsRootHeaderTitle() { return str(root(), "headertitle"); }
	public static int getGbsettingsRootHeaderTitlefontColor() { return color(root(), "headertitlefontcolor", Color.BLACK); }
	public static int getGbsettingsRootHeaderTitlefontShadowColor() { return color(root(), "headertitlefontshadowcolor"); }
	public static int getGbsettingsRootHeaderTitlefontShadowOrientationleft() { return num(root(), "headertitlefontshadoworientationleft", 0); }
	public static int getGbsettingsRootHeaderTitlefontShadowOrientationtop() { return num(root(), "headertitlefontshadoworientationtop", 0); }
	public static int getGbsettingsRootHeaderTitlefontShadowSize() { return num(root(), "headertitlefontshadowsize", 0); }
	public static int getGbsettingsRootHeaderTitlefontSize() { return num(root(), "headertitlefontsize", 18); }
	public static String getGbsettingsRootHeaderTitlefontUrl() { return str(root(), "headertitlefonturl"); }
	public static String getGbsettingsRootHeaderTitleimageImageurl() { return str(root(), "headertitleimageimageurl"); }
	public static int getGbsettingsRootMenuBackgroundcolor() { return color(root(), "menubackgroundcolor", Color.WHITE); }
	public static String getGbsettingsRootMenuBackgroundimageImageUrl() { return str(root(), "menubackgroundimageimageurl"); }
	public static int getGbsettingsRootMenuFontColor() { return color(root(), "menufontcolor", Color.BLACK); }
	public static int getGbsettingsRootMenuSelectedcolor() { return color(root(), "menuselectedcolor"); }

	// Sections

	public static SettingsConstants.ModuleType getGbsettingsSectionsType(String id) { return enumValue(SettingsConstants.ModuleType.class, str(section(id), "type")); }
	public static SettingsConstants.TemplateType getGbsettingsSectionsTemplate(String id) { return enumValue(SettingsConstants.TemplateType.class, str(section(id), "template")); }
	public static String getGbsettingsSectionsTitle(String id) { return str(section(id), "title"); }
	public static String getGbsettingsSectionsIconImageurl(String id) { return str(section(id), "iconimageurl"); }
	public static int getGbsettingsSectionsNavbarcolor(String id) { return color(section(id), "navbarcolor"); }
	public static int getGbsettingsSectionsNavbartitlecolor(String id) { return color(section(id), "navbartitlecolor", Color.BLACK); }
	public static int getGbsettingsSectionsCategoriesCount(String id) { JSONArray a = section(id).optJSONArray("categories"); return a == null ? 0 : a.length(); }
	public static String getGbsettingsSectionsCategoryTitle(String id, int i) { return str(category(id, i), "title"); }
	public static String getGbsettingsSectionsCategoryUrl(String id, int i) { return str(category(id, i), "url"); }
	public static String getGbsettingsSectionsClicktourl(String id) { return str(section(id), "clicktourl"); }
	public static String getGbsettingsSectionsControllerurl(String id) { return str(section(id), "controllerurl"); }
	public static String getGbsettingsSectionsContentUrl(String id) { return str(section(id), "contenturl"); }
	public static String getGbsettingsSectionsStreamurlandroid(String id) { return str(section(id), "streamurlandroid"); }
	public static boolean getGbsettingsSectionsIsrtl(String id) { return section(id).optBoolean("isrtl"); }

	public static int getGbsettingsSectionsMarginLeft(String id, boolean inPixels) { return margin(id, "marginleft", inPixels); }
	public static int getGbsettingsSectionsMarginTop(String id, boolean inPixels) { return margin(id, "margintop", inPixels); }
	public static int getGbsettingsSectionsMarginRight(String id, boolean inPixels) { return margin(id, "marginright", inPixels); }
	public static int getGbsettingsSectionsMarginBottom(String id, boolean inPixels) { return margin(id, "marginbottom", inPixels); }

	public static int getGbsettingsSectionsBackgroundcolor(String id) { return color(section(id), "backgroundcolor"); }
	public static String getGbsettingsSectionsBackgroundimageImageurl(String id) { return str(section(id), "backgroundimageimageurl"); }
	public static int getGbsettingsSectionsBordercolor(String id) { return color(section(id), "bordercolor"); }
	public static int getGbsettingsSectionsListbackgroundcolor(String id) { return color(section(id), "listbackgroundcolor"); }
	public static float getGbsettingsSectionsListbackgroundopacity(String id) { return opacity(section(id), "listbackgroundopacity"); }
	public static int getGbsettingsSectionsPlayertintcolor(String id) { return color(section(id), "playertintcolor", Color.BLACK); }
	public static boolean getGbsettingsSectionsShowthumb(String id) { return section(id).optBoolean("showthumb"); }
	public static String getGbsettingsSectionsDefaultthumbImageUrl(String id) { return str(section(id), "defaultthumbimageurl"); }
	public static int getGbsettingsSectionsNbitems(String id) { return num(section(id), "nbitems", 5); }
	public static boolean getGbsettingsSectionsShowinfos(String id) { return section(id).optBoolean("showinfos"); }
	public static SettingsConstants.ThumbFormat getGbsettingsSectionsThumbformat(String id) { return enumValue(SettingsConstants.ThumbFormat.class, str(section(id), "thumbformat")); }
	public static SettingsConstants.ThumbPosition getGbsettingsSectionsThumbposition(String id) { return enumValue(SettingsConstants.ThumbPosition.class, str(section(id), "thumbposition")); }
	public static SettingsConstants.SeparatorType getGbsettingsSectionsSeparatortype(String id) { return enumValue(SettingsConstants.SeparatorType.class, str(section(id), "separatortype")); }
	public static int getGbsettingsSectionsSeparatorcolor(String id) { return color(section(id), "separatorcolor"); }
	public static boolean getGbsettingsSectionsShowshare(String id) { return section(id).optBoolean("showshare"); }
	public static boolean getGbsettingsSectionsHistoryenabled(String id) { return section(id).optBoolean("historyenabled"); }

	public static int getGbsettingsSectionsTitlefontColor(String id) { return color(section(id), "titlefontcolor", Color.BLACK); }
	public static int getGbsettingsSectionsTitlefontSize(String id) { return num(section(id), "titlefontsize", 16); }
	public static String getGbsettingsSectionsTitlefontUrl(String id) { return str(section(id), "titlefonturl"); }
	public static String getGbsettingsSectionsTitlefontFonttype(String id) { return str(section(id), "titlefontfonttype"); }
	public static int getGbsettingsSectionsSubtitlefontColor(String id) { return color(section(id), "subtitlefontcolor", Color.BLACK); }
	public static int getGbsettingsSectionsSubtitlefontSize(String id) { return num(section(id), "subtitlefontsize", 14); }
	public static String getGbsettingsSectionsSubtitlefontUrl(String id) { return str(section(id), "subtitlefonturl"); }
	public static int getGbsettingsSectionsTextfontColor(String id) { return color(section(id), "textfontcolor", Color.BLACK); }
	public static int getGbsettingsSectionsTextfontSize(String id) { return num(section(id), "textfontsize", 13); }
	public static String getGbsettingsSectionsTextfontUrl(String id) { return str(section(id), "textfonturl"); }

	public static int getGbsettingsSectionsTimelinebackgroundcolor(String id) { return color(section(id), "timelinebackgroundcolor"); }
	public static String getGbsettingsSectionsTimelinebackgroundimageImageurl(String id) { return str(section(id), "timelinebackgroundimageimageurl"); }
	public static int getGbsettingsSectionsTimelinefontColor(String id) { return color(section(id), "timelinefontcolor", Color.BLACK); }
	public static int getGbsettingsSectionsTimelinefontSize(String id) { return num(section(id), "timelinefontsize", 14); }
	public static String getGbsettingsSectionsTimelinefontFonturl(String id) { return str(section(id), "timelinefontfonturl"); }

	public static String getGbsettingsSectionsLivetitle(String id) { return str(section(id), "livetitle"); }
	public static String getGbsettingsSectionsLiveoffdescription(String id) { return str(section(id), "liveoffdescription"); }
	public static String getGbsettingsSectionsLiveoffBackgroundimageImageurl(String id) { return str(section(id), "liveoffbackgroundimageimageurl"); }
	public static boolean getGbsettingsSectionsLiveoffdescriptionhtmlenabled(String id) { return section(id).optBoolean("liveoffdescriptionhtmlenabled"); }
	public static boolean getGbsettingsSectionsSchedulingenabled(String id) { return section(id).optBoolean("schedulingenabled"); }
	/** The live's daily slots, "HH:mm-HH:mm" separated by commas. */
	public static String getGbsettingsSectionsSchedule(String id) { return str(section(id), "schedule"); }
	public static String getGbsettingsSectionsLivedefaultthumbImageUrl(String id) { return str(section(id), "livedefaultthumbimageurl"); }
	public static int getGbsettingsSectionsEqualizerColor(String id) { return color(section(id), "equalizercolor"); }
	public static float getGbsettingsSectionsEqualizerOpacity(String id) { return opacity(section(id), "equalizeropacity"); }
	public static boolean getGbsettingsSectionsEqualizerEnabled(String id) { return section(id).optBoolean("equalizerenabled"); }

	// Section detail

	public static SettingsConstants.TemplateType getGbsettingsSectionDetailTemplate(String id) { return enumValue(SettingsConstants.TemplateType.class, str(detail(id), "template")); }
	public static int getGbsettingsSectionDetailListbackgroundcolor(String id) { return color(detail(id), "listbackgroundcolor"); }
	public static float getGbsettingsSectionDetailListbackgroundopacity(String id) { return opacity(detail(id), "listbackgroundopacity"); }
	public static int getGbsettingsSectionDetailTitlefontColor(String id) { return color(detail(id), "titlefontcolor", Color.BLACK); }
	public static int getGbsettingsSectionDetailTitlefontSize(String id) { return num(detail(id), "titlefontsize", 18); }
	public static String getGbsettingsSectionDetailTitlefontUrl(String id) { return str(detail(id), "titlefonturl"); }
	public static int getGbsettingsSectionDetailSubtitlefontColor(String id) { return color(detail(id), "subtitlefontcolor", Color.BLACK); }
	public static int getGbsettingsSectionDetailSubtitlefontSize(String id) { return num(detail(id), "subtitlefontsize", 14); }
	public static String getGbsettingsSectionDetailSubtitlefontUrl(String id) { return str(detail(id), "subtitlefonturl"); }
	public static int getGbsettingsSectionDetailTextfontColor(String id) { return color(detail(id), "textfontcolor", Color.BLACK); }
	public static int getGbsettingsSectionDetailTextfontSize(String id) { return num(detail(id), "textfontsize", 14); }
	public static String getGbsettingsSectionDetailTextfontUrl(String id) { return str(detail(id), "textfonturl"); }
	public static String getGbsettingsSectionDetailTextfontFonttype(String id) { return str(detail(id), "textfontfonttype"); }
	public static String getGbsettingsSectionDetailTextfontAlign(String id) { return str(detail(id), "textfontalign"); }
	public static int getGbsettingsSectionDetailButtonbackgroundcolor(String id) { return color(detail(id), "buttonbackgroundcolor"); }
	public static String getGbsettingsSectionDetailButtonbackgroundtextureImageurl(String id) { return str(detail(id), "buttonbackgroundtextureimageurl"); }
	public static int getGbsettingsSectionDetailButtoniconcolor(String id) { return color(detail(id), "buttoniconcolor", Color.BLACK); }
}
