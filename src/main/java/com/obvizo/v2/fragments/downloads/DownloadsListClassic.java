/*
 * Shows the items in the download manager's map of downloaded media as a list section, styled from
 * per-section Settings. Each map key is a GBItem and its value is the section id the item opens
 * with. The map is read once at construction, and getMediasList copies its keys into a new list
 * that the click handler indexes by position. Tapping an item that is not in the download queue
 * opens a detail activity chosen from its type and its section's template. Tapping a queued item
 * asks whether to cancel, and on yes deletes it through the download manager. Ad callbacks fill or
 * hide the inherited ad view.
 */
package com.obvizo.v2.fragments.downloads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.SoundPodcastDetailActivity;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.adapters.DownloadsListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Class DownloadsListClassic. Displays a list of podcasts already
 * downloaded by the user.<br>
 * Extends a {@link SimpleNavbarFragment}.<br>
 * Implements a {@link AdsManagerListener}
 * 
 * @see SimpleNavbarFragment
 * @see AdsManagerListener
 */
public class DownloadsListClassic extends SimpleNavbarFragment implements AdsManagerListener {
	private static final String	TAG	= DownloadsListClassic.class.getSimpleName();

	/** The download list. */
	private ListView		downloadList;
	/** The empty container. */
	private RelativeLayout	emptyContainer;

	/** The m downloads map of podcast files. */
	private Map<GBItem, String>	mDownloadsMap;

	
	/**
	 * Instantiates a new downloads list classic.
	 */
	public DownloadsListClassic() {
		// The map is fetched at construction, not in onCreateView, so the list uses the map
		// exactly as the manager returned it here.
		this.mDownloadsMap = GBDownloadManager.instance().getMediasDownloaded();
	}

	/**
	 * Instantiates a new downloads list classic.
	 * 
	 * @param pSectionId
	 *            the section id
	 */
	public DownloadsListClassic(String pSectionId) {
		super(pSectionId, -1);

		this.mDownloadsMap = GBDownloadManager.instance().getMediasDownloaded();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Inflates into the superclass content view with attachToRoot true, so the later
		// findViewById calls on v reach the new children.
		inflater.inflate(R.layout.downloads_list_classic, this.getContentView(), true);

		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(this.mSectionId, true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(this.mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(this.mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(this.mSectionId, true);

		this.emptyContainer = (RelativeLayout) v.findViewById(R.id.sectioncontent);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		this.emptyContainer.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), opacity));
		RelativeLayout.LayoutParams emptyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT);
		// The container fills its parent inset by all four section margins, and its background is
		// the section list colour with the configured opacity applied.
		emptyLayoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		this.emptyContainer.setLayoutParams(emptyLayoutParams);

		int borderColor = Settings.getGbsettingsSectionsBordercolor(this.mSectionId);
		v.findViewById(R.id.bordertop).setBackgroundColor(borderColor);
		v.findViewById(R.id.borderbottom).setBackgroundColor(borderColor);
		v.findViewById(R.id.borderleft).setBackgroundColor(borderColor);
		v.findViewById(R.id.borderright).setBackgroundColor(borderColor);

		TextView tv = (TextView) v.findViewById(R.id.sectiontitle);
		tv.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(this.mSectionId)));
		tv.setTextSize(Settings.getGbsettingsSectionsSubtitlefontSize(this.mSectionId));
		tv.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(this.mSectionId));

		tv.setText("No podcast has been downloaded");

		this.downloadList = (ListView) v.findViewById(R.id.listview);
		UiUtils.reinitListView(this.downloadList);
		// The list gets only horizontal margins, while its vertical spacing goes into padding.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(marginLeft, 0, marginRight, 0);
		this.downloadList.setLayoutParams(params);

		// The top padding clears the title bar. For example, a titlebar_height of 48px and a
		// marginTop of 10 give a top padding of 58.
		this.downloadList.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.titlebar_height) + marginTop, 0, marginBottom);

		// The adapter receives this fragment as well as the activity and section id.
		this.downloadList.setAdapter(new DownloadsListClassicAdapter(this, getActivity(), this.mSectionId));

		this.downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes a fresh copy of the map's keys, so the item found depends
				// on the keySet order at click time.
				GBItem currentItem = getMediasList().get(position);
                // The item's stored section id, not this fragment's, drives the template lookup
                // and the intent extras.
                String sectionIdToUse = mDownloadsMap.get(currentItem);

				// A reference of -1 means the item is not in the download queue. Any other value
				// routes the tap to the cancel dialog instead.
				if (GBDownloadManager.instance().getReferenceOfItemIfInQueue(currentItem) == -1) {
					//Open the detail activity 
					GBLog.d(TAG,  "Item " + currentItem.getId() + " sera ouvert avec la section " + sectionIdToUse);

					//Open the media player ui
					SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(sectionIdToUse);
					Class< ? > detailClass = null;
					// A VIDEO item whose section template is VIDEO_DETAIL_TOOLBARUP opens
					// VideoDetailToolbarUpActivity, and one with any other template opens
					// VideoDetailClassicActivity. A SOUND item opens SoundPodcastDetailActivity.
					// Any other type leaves detailClass null, so the tap does nothing.
					switch (currentItem.getItemType()) {
						case VIDEO:
							if (type == SettingsConstants.TemplateType.VIDEO_DETAIL_TOOLBARUP)
								detailClass = VideoDetailToolbarUpActivity.class;
							else
								detailClass = VideoDetailClassicActivity.class;
							break;
						case SOUND:
							detailClass = SoundPodcastDetailActivity.class;
							break;
						default:
							break;
					}
					if (detailClass != null) {
						Activity a = getActivity();
						Intent intent = new Intent(a, detailClass);

						// The detail activity gets a one-item list, with selectedItem 0 pointing
						// at that item and sectionIndex carrying the section id string.
						ArrayList<GBItem> itemsList = new ArrayList<GBItem>();
						itemsList.add(currentItem);
						intent.putParcelableArrayListExtra("items", itemsList);
						intent.putExtra("selectedItem", 0);
						intent.putExtra("sectionIndex", sectionIdToUse);
						a = getActivity();
						GBLog.w(TAG, a.getClass().getName());
						a.startActivity(intent);
						// overridePendingTransition is called right after startActivity so the
						// push animations apply to this transition.
						a.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				} else {
					buildAlertDialogToRemovePodcast(getActivity(), currentItem).show();
				}

			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Gets the medias downloaded items list.
	 * 
	 * @return a {@link List}&lt{@link GBItem}&gt.
	 */
	public List<GBItem> getMediasList() {
		// Returns a new list on each call, so callers can reorder or change it without touching
		// the map.
		return new ArrayList<GBItem>(this.mDownloadsMap.keySet());
	}
	
	/**
	 * Returns a {@link AlertDialog.Builder}. Alert dialog to remove podcast file.
	 * 
	 * @param c
	 * @param item with downloaded sound file to delete.
	 * @return the builder
	 */
	@SuppressLint("NewApi")
	private AlertDialog.Builder buildAlertDialogToRemovePodcast(Context c, final GBItem item) {
		AlertDialog.Builder adb;
		// The themed Builder constructor is used only when the API 11 check passes, which is why
		// the NewApi lint warning is suppressed on this method.
		if (Utils.hasHoneycomb_API11())
			adb = new AlertDialog.Builder(c, AlertDialog.THEME_HOLO_DARK);
		else
			adb = new AlertDialog.Builder(c);
		adb.setMessage("Cancel downloading?");
		adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// On YES the dialog closes, the download manager deletes the item from the
				// downloads directory, and onResume runs again.
				GBDownloadManager.instance().deleteItemFromDownloadsDirectory(item);
				onResume();
			}
		});
		adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return adb;
	}
	
	/*
	 * Updates ad view on callback when ad exist.
	 */
	@Override
	public void onAdExists(View v) {
		// Earlier children are removed first, so the container only ever holds the latest ad view.
		this.mAdView.removeAllViews();
		this.mAdView.addView(v);
		this.mAdView.setVisibility(View.VISIBLE);
	}

	/*
	 * Hides the ad view on callback when ad fails.
	 */
	@Override
	public void onAdFailed() {
		// GONE rather than INVISIBLE, so the ad area takes no layout space when there is no ad.
		this.mAdView.setVisibility(View.GONE);
	}
}
