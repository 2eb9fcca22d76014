/*
 * Starts the root activity with or without a sectionId extra, lets it load, then checks the swipe
 * menu, the fragment in the content container and the text on screen. start builds the activity
 * and runs TestSupport for 1500 ms, content reads the fragment shown in the container, and
 * showsText searches the view tree for a visible text.
 */
package com.obvizo.v2.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.fragments.live.LiveRadioNewClassic;
import com.obvizo.v2.fragments.nodes.NodeListScratch;
import com.obvizo.v2.views.SwipeMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The root screen: start, swipe menu and section switching. */
@RunWith(RobolectricTestRunner.class)
public class HomeRootActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
	}

	private HomeRootActivity start(String sectionId) throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Without the extra the root opens its default section.
		if (sectionId != null) {
			intent.putExtra("sectionId", sectionId);
		}
		HomeRootActivity activity = Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
		TestSupport.runFor(1500);
		return activity;
	}

	private static Fragment content(HomeRootActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.swipe_content);
	}

	private static boolean showsText(View v, String text) {
		// A match needs the TextView itself to be visible. Parents' visibility is not checked, so
		// a visible text inside a hidden group still counts.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return true;
		}
		// Searches depth-first over all children and stops at the first match.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (showsText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void startsWithTheMenuAndTheFirstSectionsItems() throws Exception {
		HomeRootActivity activity = start(null);
		ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.swipe_panel_units);
		assertEquals(7, menu.getExpandableListAdapter().getGroupCount());
		View root = activity.getWindow().getDecorView();
		assertTrue(showsText(root, "Obvizo"));
		assertTrue(showsText(root, "Radio+"));
		assertTrue(content(activity) instanceof SimpleNavbarPagerFragment);
		// A current event from the backend shows; a past one is dropped.
		assertTrue(showsText(root, "Year-round Expo"));
		assertFalse(showsText(root, "Old Fair"));
	}

	@Test
	public void menuButtonOpensTheMenuAndAnEntrySwitchesTheSection() throws Exception {
		HomeRootActivity activity = start(null);
		View v = activity.findViewById(R.id.swipe_panel_units);
		// Climbs the parents from the menu list up to the SwipeMenu that holds it.
		while (!(v instanceof SwipeMenu)) {
			v = (View) v.getParent();
		}
		SwipeMenu swipeMenu = (SwipeMenu) v;
		// DISABLED is true while the menu is closed.
		assertTrue(swipeMenu.DISABLED);
		activity.findViewById(R.id.simple_navbar_menu).performClick();
		TestSupport.runFor(600);
		assertFalse(swipeMenu.DISABLED);

		ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.swipe_panel_units);
		// Clicking position 3 switches the content to the radio, records index 3 as selected and
		// closes the menu.
		menu.performItemClick(menu.getChildAt(3), 3, menu.getItemIdAtPosition(3));
		TestSupport.runFor(600);
		assertTrue(content(activity) instanceof LiveRadioNewClassic);
		assertEquals(3, swipeMenu.getSelectedIndex());
		assertTrue(swipeMenu.DISABLED);
	}

	@Test
	public void opensTheSectionOfTheExtraAndRunsAClickToEntry() throws Exception {
		HomeRootActivity activity = start("3");
		assertTrue(content(activity) instanceof NodeListScratch);

		// Entry 7 is click-to-call: it starts a call and leaves the section on screen unchanged.
		activity.switchMenuEntry("7");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertNotNull(call);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertTrue(call.getData().toString().startsWith("tel:"));
		assertTrue(content(activity) instanceof NodeListScratch);
	}
}
