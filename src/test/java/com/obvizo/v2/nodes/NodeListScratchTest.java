/*
 * Loads section "3", a scratch HTML page in the root's main WebView, and taps its links by feeding
 * each href to the page's WebViewClient. It then checks the intent or activity that each link kind
 * starts. click finds the first href with a given prefix, asserts that the client handles it and
 * returns the next started intent. Links that ask first return null, and confirm then taps the
 * dialog's OK. The tests share the activity, its WebView and the HTML captured once in setUp.
 */
package com.obvizo.v2.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.activities.SoundPodcastDetailActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.fragments.nodes.NodeListScratch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class NodeListScratchTest {

	private HomeRootActivity mActivity;
	private WebView mWebView;
	private String mHtml;

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
		mActivity = Robolectric.buildActivity(HomeRootActivity.class, new Intent().putExtra("sectionId", "3")).setup().get();
		mWebView = (WebView) mActivity.findViewById(R.id.main_view);
		// The page escapes & in its hrefs; unescaping gives the URL that the WebView would pass on
		// a tap, which is what the tests compare against.
		mHtml = shadowOf(mWebView).getLastLoadDataWithBaseURL().data.replace("&amp;", "&");
	}

	/** Taps the page's link that starts so. */
	private Intent click(String start) {
		// The prefix is quoted so characters such as ? or . match literally. The capture runs to
		// the closing quote, and find takes the first matching href in page order.
		Matcher m = Pattern.compile("href=\"(" + Pattern.quote(start) + "[^\"]*)\"").matcher(mHtml);
		assertTrue(start, m.find());
		// true means the app handled the URL itself instead of letting the WebView load it.
		assertTrue(shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, m.group(1)));
		// Null when the link started nothing yet, as for the phone and text-message links that ask
		// first.
		return shadowOf(mActivity).getNextStartedActivity();
	}

	/** Taps OK on the alert that the link showed. */
	private Intent confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click posts its work to the main looper; idling runs it, so the intent has started
		// before it is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(mActivity).getNextStartedActivity();
	}

	private static <A extends Activity> A opens(Class<A> activity, Intent i) {
		assertEquals(activity.getName(), i.getComponent().getClassName());
		// Building the started activity from the intent checks that it can open with the extras it
		// was given.
		return Robolectric.buildActivity(activity, i).setup().get();
	}

	@Test
	public void eachLinkKindStartsItsScreenOrIntent() throws Exception {
		CustomBrowserActivity browser = opens(CustomBrowserActivity.class, click("http"));
		WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:8765/pages/scratch.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("market://details?id=com.obvizo.v2", click("market://").getDataString());
		// The mail link is wrapped in a chooser, so the real intent is the EXTRA_INTENT, and its
		// subject and body keep their percent-encoding.
		Intent mail = click("mailto:").getParcelableExtra(Intent.EXTRA_INTENT); // in a chooser
		assertEquals("mailto:contact@example.com?subject=Hello%20there&body=Nice%20app", mail.getDataString());
		// A bare mail address still gets empty subject and body parameters.
		assertTrue(shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, "mailto:contact@example.com"));
		mail = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:contact@example.com?subject=&body=", mail.getDataString());

		// Calls and texts start nothing until the user confirms.
		assertNull(click("tel:"));
		Intent call = confirm();
		assertEquals(Intent.ACTION_CALL + " tel:+33100000000", call.getAction() + " " + call.getDataString());
		assertNull(click("sms:"));
		Intent sms = confirm();
		assertEquals("+33600000000: Hello from the app", sms.getStringExtra("address") + ": " + sms.getStringExtra("sms_body"));

		assertEquals("http://maps.google.com/maps?q=48.8584,2.2945", click("obvizo://maps").getDataString());
		assertEquals("otherapp://home", click("obvizo://openapp").getDataString());
		// With activity checks on, an intent that no activity resolves cannot start, so the
		// app-opening link falls back to an intent carrying a url extra.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app for that scheme now
		assertEquals("http://example.com/otherapp", click("obvizo://openapp").getStringExtra("url"));
		Intent external = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/android"));
		// Registering a resolver for this exact view intent lets the external link resolve while
		// the checks are still on.
		ResolveInfo browserApp = new ResolveInfo(); // a browser that views it
		browserApp.activityInfo = new android.content.pm.ActivityInfo();
		browserApp.activityInfo.packageName = "browser";
		shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(external, browserApp);
		assertEquals(external.getData(), click("obvizo://openExternal").getData());
		// Checks are turned off again so later starts are not rejected.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		SharingManagerActivity sharing = opens(SharingManagerActivity.class, click("obvizo://share"));
		sharing.findViewById(R.id.sharing_button).performClick();
		Intent offered = shadowOf(sharing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Look at this http://example.com/shared", offered.getStringExtra(Intent.EXTRA_TEXT));

		// The item link loads the item from section 2 first, then opens the detail screen for its
		// kind: p1 opens the sound podcast screen and v1 the video screen.
		click("obvizo://item?sectionId=2&itemId=p1");
		TestSupport.runFor(1000);
		opens(SoundPodcastDetailActivity.class, shadowOf(mActivity).getNextStartedActivity());
		click("obvizo://item?sectionId=2&itemId=v1");
		TestSupport.runFor(1000);
		opens(VideoDetailToolbarUpActivity.class, shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void goToSectionOpensTheRootOnThatSectionOrRunsAClickTo() {
		assertTrue(mHtml.contains("<h1>Welcome</h1>"));
		// The gotosection link restarts the root on the section named in its extra.
		assertEquals("4", click("obvizo://gotosection").getStringExtra("sectionId"));
		// the page's javascript:gbGoToSection('5') link calls the script added before </body>
		assertTrue(mHtml.contains("javascript:gbGoToSection('5')") && mHtml.contains("{AndroidFunction.gbGoToSection(id_section);}</script></body>"));
		((NodeListScratch.NodeScratchJavaScriptInterface) shadowOf(mWebView).getJavascriptInterface("AndroidFunction")).gbGoToSection("5");
		Intent root = shadowOf(mActivity).getNextStartedActivity();
		// The interface call opens a new root on section 5.
		assertEquals(HomeRootActivity.class.getName() + " 5", root.getComponent().getClassName() + " " + root.getStringExtra("sectionId"));
		// gbGoToSection('7') as a url: section 7 is a click-to call
		assertTrue(shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, "gbGoToSection('7')"));
		// Section 7 is a click-to-call entry, so going to it starts the call instead of showing a
		// section.
		assertEquals("tel:+33100000000", shadowOf(mActivity).getNextStartedActivity().getDataString());
	}
}
