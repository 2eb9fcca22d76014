/*
 * Root screen of the swipe menu navigation. It builds a side menu listing the section ids from
 * Settings and a white content frame, and hands both to a SwipeLayout that slides between them.
 * switchMenuEntry either runs a click-to section's link, or swaps in the fragment that
 * createSectionFragment picks by type and template and marks the entry in the menu. Either way it
 * then closes the menu. Subclasses call switchMenuEntry after onCreate to show a first section.
 */
package com.obvizo.v2.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.fragments.downloads.DownloadsListClassic;
import com.obvizo.v2.fragments.live.LivePlusRadioNewClassic;
import com.obvizo.v2.fragments.live.LiveRadioNewClassic;
import com.obvizo.v2.fragments.live.LiveVideoNewClassic;
import com.obvizo.v2.fragments.nodes.NodeListScratch;
import com.obvizo.v2.views.SwipeLayout;
import com.obvizo.v2.views.SwipeMenu;

import java.util.Arrays;

/**
 * Root screen with the swipe menu listing the sections and a content area showing the chosen
 * section's fragment.
 */
public abstract class SwipeActivity extends FragmentActivity {

	protected SwipeMenu mSwipeMenu;
	protected SwipeLayout mSwipeLayout;
	/**
	 * Section ids in menu order, so an entry's index in the menu is its index in this array.
	 */
	private String[] mTargets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTargets = Settings.getGbsettingsSectionsIds();
		// The same width sizes the menu and tells the SwipeLayout how far to slide.
		int menuWidth = getResources().getDimensionPixelSize(R.dimen.swipe_menu_width);

		mSwipeMenu = new SwipeMenu(this);
		mSwipeMenu.setLayoutParams(new RelativeLayout.LayoutParams(menuWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
		mSwipeMenu.initUI(this, mTargets);

		FrameLayout content = new FrameLayout(this);
		// The id lets the fragment transactions in switchMenuEntry find this frame as their
		// container.
		content.setId(R.id.swipe_content);
		content.setBackgroundColor(Color.WHITE);
		content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		mSwipeLayout = new SwipeLayout(this, this, mSwipeMenu, content, menuWidth);
		setContentView(mSwipeLayout);
	}

	/**
	 * Shows the section of the menu entry (or runs its click-to action) and closes the menu.
	 */
	public void switchMenuEntry(String target) {
		// A click-to section never gets a fragment, so the content shown before it stays in place.
		if (Settings.getGbsettingsSectionsType(target) == SettingsConstants.ModuleType.CLICKTO) {
			GBLinksManager.instance().manageClickToCallLink(this, target);
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.swipe_content, createSectionFragment(target)).commit();
			// indexOf gives -1 for an id that is not in the menu list.
			mSwipeMenu.setSelectedIndex(Arrays.asList(mTargets).indexOf(target));
		}
		// The menu closes in both cases.
		mSwipeLayout.closeMenu();
	}

	/** Opens or closes the menu. */
	public void toggleMenu() {
		mSwipeLayout.animateToggle();
	}

	/**
	 * @return the screen of a section, picked by its type and template (null for a click-to one)
	 */
	public static Fragment createSectionFragment(String sectionId) {
		// A LIVE section picks its screen by template, and any template not named gives the
		// classic radio. A type not listed here, click-to included, gives null.
		switch (Settings.getGbsettingsSectionsType(sectionId)) {
			case EVENTS:
				return new SimpleNavbarPagerFragment(sectionId);
			case DOWNLOADS:
				return new DownloadsListClassic(sectionId);
			case NODES:
				return new NodeListScratch(sectionId);
			case LIVE:
				switch (Settings.getGbsettingsSectionsTemplate(sectionId)) {
					case LIVE_VIDEO_NEW_CLASSIC:
						return new LiveVideoNewClassic(sectionId);
					case LIVEPLUS_RADIO_NEW_CLASSIC:
						return new LivePlusRadioNewClassic(sectionId);
					default:
						return new LiveRadioNewClassic(sectionId);
				}
			default:
				return null;
		}
	}
}
