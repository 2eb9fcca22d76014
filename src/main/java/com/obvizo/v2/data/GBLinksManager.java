package com.obvizo.v2.data;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.activities.SoundPodcastDetailActivity;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.models.GBItem;

import java.util.ArrayList;

/**
 * Runs the links into the app (obvizo://item?sectionId=..&itemId=..) and the click-to sections.
 */
public class GBLinksManager {

	private static GBLinksManager sInstance;

	public interface DeepLinkListener {
		void onDeepLinkingFailed(String url);
	}

	public static GBLinksManager instance() {
		if (sInstance == null) {
			sInstance = new GBLinksManager();
		}
		return sInstance;
	}

	/**
	 * @return true when the url is a link to an item of this app: the item is then looked up in its
	 * section's feed and its detail screen opened; if that fails the listener (if any) is told.
	 */
	public boolean launchInternalLinkChecking(Activity activity, DeepLinkListener listener, String url, String sectionId, boolean b) {
		Uri uri = Uri.parse(url);
		if (!"obvizo".equals(uri.getScheme()) || !"item".equals(uri.getHost())) {
			return false;
		}
		String itemSectionId = uri.getQueryParameter("sectionId");
		String itemId = uri.getQueryParameter("itemId");
		if (itemSectionId == null || itemId == null) {
			return false;
		}
		findItem(activity, listener, url, itemSectionId, itemId, Settings.getGbsettingsSectionsCategoryUrl(itemSectionId, 0), 0);
		return true;
	}

	/**
	 * Looks for the item in a feed page, then in the next pages and categories.
	 */
	private void findItem(final Activity activity, final DeepLinkListener listener, final String url, final String sectionId, final String itemId, String feedUrl, final int category) {
		DataManager.instance().getItems(new IDataManager.ItemsListener() {
			@Override
			public void itemsRetrieved(IDataManager.ItemsContainer container) {
				for (GBItem item : container.items) {
					if (itemId.equals(item.getId())) {
						if (!openItem(activity, item, sectionId) && listener != null) {
							listener.onDeepLinkingFailed(url);
						}
						return;
					}
				}
				if (container.nextPage != null) {
					findItem(activity, listener, url, sectionId, itemId, container.nextPage, category);
				} else if (category + 1 < Settings.getGbsettingsSectionsCategoriesCount(sectionId)) {
					findItem(activity, listener, url, sectionId, itemId, Settings.getGbsettingsSectionsCategoryUrl(sectionId, category + 1), category + 1);
				} else {
					itemsNotRetrieved();
				}
			}

			@Override
			public void itemsNotRetrieved() {
				if (listener != null) {
					listener.onDeepLinkingFailed(url);
				}
			}
		}, feedUrl, sectionId, category, false, false, false);
	}

	/**
	 * Opens the detail screen of a sound or a video, as the downloads list does.
	 */
	private boolean openItem(Activity activity, GBItem item, String sectionId) {
		Class<?> detailClass;
		switch (item.getItemType()) {
			case SOUND:
				detailClass = SoundPodcastDetailActivity.class;
				break;
			case VIDEO:
				detailClass = Settings.getGbsettingsSectionDetailTemplate(sectionId) == SettingsConstants.TemplateType.VIDEO_DETAIL_TOOLBARUP
						? VideoDetailToolbarUpActivity.class : VideoDetailClassicActivity.class;
				break;
			default:
				return false;
		}
		Intent intent = new Intent(activity, detailClass);
		ArrayList<GBItem> items = new ArrayList<GBItem>();
		items.add(item);
		intent.putParcelableArrayListExtra("items", items);
		intent.putExtra("selectedItem", 0);
		intent.putExtra("sectionIndex", sectionId);
		activity.startActivity(intent);
		return true;
	}

	/**
	 * Runs the action of a click-to section: a call, a mail or a link.
	 */
	public void manageClickToCallLink(Activity activity, String sectionId) {
		String url = Settings.getGbsettingsSectionsClicktourl(sectionId);
		String action;
		if (url.startsWith("tel:")) {
			action = Intent.ACTION_CALL;
		} else if (url.startsWith("mailto:")) {
			action = Intent.ACTION_SENDTO;
		} else {
			action = Intent.ACTION_VIEW;
		}
		activity.startActivity(new Intent(action, Uri.parse(url)));
	}
}
