package com.obvizo.v2.social;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.views.cells.TwitterListNewClassicCell;
import com.obvizo.v2.views.cells.TwitterListNewPhotoCell;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterCellsTest {

	@Test
	public void cellsShowTheTweetAndTheAlerts() throws Exception {
		TestSupport.startHost();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String thumb = BackendServer.BASE + "/images/song1.png";
		GBTwitter tweet = (GBTwitter) GBItem.fromJson(new JSONObject().put("id", "tw1").put("type", "twitter")
				.put("content", "Hello from the app").put("authorAccount", "@obvizo").put("largeThumbnail", thumb)
				.put("postedOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 7300000))));
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

		TwitterListNewPhotoCell photo = new TwitterListNewPhotoCell(activity);
		photo.initUI(activity, Typeface.DEFAULT, 14, Color.BLACK, Typeface.DEFAULT, 12, Color.GRAY, Color.WHITE, Color.GRAY,
				SettingsConstants.SeparatorType.PLAIN, 1, false, 4f);
		photo.refresh(tweet, null);
		TwitterListNewClassicCell withPhoto = classic(activity, icon, true, tweet);
		TwitterListNewClassicCell withIcon = classic(activity, icon, false, tweet);
		TestSupport.runFor(500);

		assertEquals("Hello from the app", text(photo, R.id.commoncell2_ttitle));
		assertEquals("@obvizo", text(photo, R.id.commoncell2_ttauthor));
		assertEquals("2h", text(photo, R.id.commoncell2_ttime));
		assertEquals("2 hours ago", text(withIcon, R.id.commoncell2_ttime));
		assertEquals("@obvizo", text(withIcon, R.id.commoncell2_ttauthor));
		assertTrue(((ImageView) photo.findViewById(R.id.commoncell2_tticon)).getDrawable() instanceof BitmapDrawable);
		assertTrue(withPhoto.mThumbnail.getDrawable() instanceof BitmapDrawable);
		assertSame(icon, ((BitmapDrawable) withIcon.mThumbnail.getDrawable()).getBitmap());

		// the tweet answers' alerts, each with its close button
		java.lang.reflect.Field f = TwitterListNewClassicCell.class.getDeclaredField("listener");
		f.setAccessible(true);
		TwitterSharer.TwitterSharerListener listener = (TwitterSharer.TwitterSharerListener) f.get(withPhoto);
		listener.tweetSuccessfull();
		assertAlert(Languages.getSuccessTitle());
		listener.tweetError();
		assertAlert(Languages.getErrorTitle());
	}

	private static TwitterListNewClassicCell classic(Activity a, Bitmap icon, boolean showPhoto, GBTwitter tweet) {
		TwitterListNewClassicCell cell = new TwitterListNewClassicCell(a);
		cell.initUI(a, icon, Typeface.DEFAULT, 14, Color.BLACK, Typeface.DEFAULT, 12, Color.GRAY, Color.WHITE, Color.GRAY,
				SettingsConstants.SeparatorType.PLAIN, 1, showPhoto, false, 4f);
		cell.refresh(tweet, null);
		return cell;
	}

	private static void assertAlert(String title) {
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(title, org.robolectric.Shadows.shadowOf(alert).getTitle().toString());
		assertEquals("Close", alert.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertFalse(alert.isShowing());
	}

	private static String text(android.view.View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}
}
