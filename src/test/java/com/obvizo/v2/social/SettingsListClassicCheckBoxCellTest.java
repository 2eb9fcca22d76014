/*
 * Tests the settings check-box cell for the four sharing services and for push notifications. Each
 * service row is checked against its sharer's login state through loggedIn, and the push row is
 * checked against the toast it shows and the tokens the BackendServer records. setUp starts the
 * host and a fresh Activity before each test, and every cell is built on that Activity.
 */
package com.obvizo.v2.social;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.LinkedinSharer;
import com.obvizo.v2.data.sharing.TumblrSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.views.cells.SettingsListClassicCheckBoxCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import push.PushTokenService;

@RunWith(RobolectricTestRunner.class)
public class SettingsListClassicCheckBoxCellTest {

	/**
	 * The order sets the order of the loop in serviceRowsLogInAndOut, and each name must be one
	 * that loggedIn maps to a sharer.
	 */
	private static final String[] SERVICES = {"Facebook", "Twitter", "Linkedin", "Tumblr"};
	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private SettingsListClassicCheckBoxCell cell(String service) {
		SettingsListClassicCheckBoxCell cell = new SettingsListClassicCheckBoxCell(mActivity, mActivity);
		cell.initUIForExternServicesAndSetOnClickListener(service, Color.BLACK, Typeface.DEFAULT, 16, Color.WHITE);
		return cell;
	}

	private boolean loggedIn(String service) {
		switch (service) {
		case "Facebook": return FacebookSharer.getInstance().isLoggedIn(mActivity);
		case "Twitter": return TwitterSharer.getInstance().isLoggedIn(mActivity);
		case "Linkedin": return LinkedinSharer.getInstance().isLoggedIn(mActivity);
		// Any name other than the first three falls here, so a misspelt name is checked against
		// Tumblr.
		default: return TumblrSharer.getInstance().isLoggedIn(mActivity);
		}
	}

	@Test
	public void serviceRowsLogInAndOut() {
		for (String service : SERVICES) {
			SettingsListClassicCheckBoxCell cell = cell(service);
			CheckBox box = cell.getServiceCheckBox();
			// getCompoundDrawables returns left, top, right and bottom, so index 0 asserts that
			// the service label has an icon on its left.
			assertNotNull(service, ((TextView) cell.findViewById(R.id.checkboxcellclassic_string)).getCompoundDrawables()[0]);
			// A tap on the row and a tap on the box are mixed so that both are shown to toggle the
			// same state: row logs in, box logs out, box logs in, row logs out. After each tap the
			// box and the sharer must agree.
			cell.performClick();
			assertTrue(service, box.isChecked() && loggedIn(service));
			box.performClick();
			assertFalse(service, box.isChecked() || loggedIn(service));
			box.performClick();
			assertTrue(service, box.isChecked() && loggedIn(service));
			cell.performClick();
			assertFalse(service, box.isChecked() || loggedIn(service));
		}
		// Facebook's session, once open, ticks the box
		SettingsListClassicCheckBoxCell facebook = cell("Facebook");
		// The Session stub opens at once and calls the callback with OPENED on this thread, so the
		// box can be checked without running the looper.
		FacebookSharer.getInstance().doLoginFacebook(mActivity, facebook.statusCallback);
		assertTrue(facebook.getServiceCheckBox().isChecked());
	}

	@Test
	public void pushRowRegistersAndUnregisters() throws Exception {
		SettingsListClassicCheckBoxCell cell = new SettingsListClassicCheckBoxCell(mActivity, mActivity);
		cell.initUIForSimpleCheckBoxes("Notifications", Color.BLACK, Typeface.DEFAULT, 16, Color.WHITE);
		cell.setOnPressPushButtonListener();
		// The token comes from the "push" preferences and is made only on the first call, so later
		// calls give the same value for comparison.
		String token = PushTokenService.getToken(mActivity);
		cell.performClick();
		assertEquals(Languages.getChangeWillTakeEffect(), ShadowToast.getTextOfLatestToast());
		// The registration is checked only after runFor, because the request to the backend is not
		// finished when the tap returns.
		TestSupport.runFor(1000);
		assertTrue(BackendServer.getPushRegistrations().contains(token));
		// Both toasts have the same text, so the reset is what proves that the second tap showed a
		// new one.
		ShadowToast.reset();
		cell.getServiceCheckBox().performClick();
		assertEquals(Languages.getChangeWillTakeEffect(), ShadowToast.getTextOfLatestToast());
		TestSupport.runFor(1000);
		// The push handler removes the token before it handles the action, so after unregister the
		// token is gone.
		assertFalse(BackendServer.getPushRegistrations().contains(token));
	}
}
