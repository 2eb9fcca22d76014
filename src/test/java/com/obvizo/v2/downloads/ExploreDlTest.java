package com.obvizo.v2.downloads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.data.downloads.GBDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ExploreDlTest {

	static void dump(View v, String ind) {
		String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
		System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + t);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), ind + " ");
	}

	Intent openLink(String url) throws Exception {
		HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, new Intent().putExtra("sectionId", "3")).setup().get();
		TestSupport.runFor(1000);
		WebView wv = (WebView) home.findViewById(R.id.main_view);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
		TestSupport.runFor(1000);
		Intent i = shadowOf(home).getNextStartedActivity();
		System.out.println("STARTED " + i);
		return i;
	}

	@Test
	public void cancel() throws Exception {
		TestSupport.startHost();
		Intent i = openLink("obvizo://item?sectionId=2&itemId=v1");
		Activity d = (Activity) Robolectric.buildActivity((Class) Class.forName(i.getComponent().getClassName()), i).setup().get();
		d.findViewById(R.id.detail_download).performClick();
		System.out.println("MAP " + GBDownloadManager.instance().getMediasDownloaded());
		HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, new Intent().putExtra("sectionId", "2")).setup().get();
		TestSupport.runFor(100);
		ListView lv = (ListView) home.findViewById(R.id.listview);
		dump(lv, "");
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		android.app.AlertDialog dlg = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("DLG " + shadowOf(dlg).getMessage());
		dlg.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.runFor(1500);
		dump(lv, "");
		System.out.println("MAP " + GBDownloadManager.instance().getMediasDownloaded());
	}

	@Test
	public void player() throws Exception {
		TestSupport.startHost();
		Intent i = openLink("obvizo://item?sectionId=2&itemId=p1");
		Activity d = (Activity) Robolectric.buildActivity((Class) Class.forName(i.getComponent().getClassName()), i).setup().get();
		View play = d.findViewById(R.id.btn_newSoundPlayer_Play);
		play.performClick();
		System.out.println("sel " + play.isSelected() + " en " + play.isEnabled() + " load " + d.findViewById(R.id.progressBarSongStream).getVisibility());
		org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		System.out.println("sel " + play.isSelected() + " en " + play.isEnabled() + " load " + d.findViewById(R.id.progressBarSongStream).getVisibility());
		dump(d.findViewById(R.id.detail_equalizator), "");
		org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		dump(d.findViewById(R.id.detail_equalizator), "");
		dump(d.findViewById(R.id.detail_player), "");
		play.performClick();
		System.out.println("sel " + play.isSelected() + " en " + play.isEnabled() + " load " + d.findViewById(R.id.progressBarSongStream).getVisibility());
		dump(d.findViewById(R.id.detail_equalizator), "");
	}

	@Test
	public void explore() throws Exception {
		TestSupport.startHost();
		for (String id : new String[] {"p1", "v1"}) {
			Intent i = openLink("obvizo://item?sectionId=2&itemId=" + id);
			Activity d = (Activity) Robolectric.buildActivity((Class) Class.forName(i.getComponent().getClassName()), i).setup().get();
			d.findViewById(R.id.detail_download).performClick();
			TestSupport.runFor(200);
			System.out.println("PROGRESS " + ((TextView) d.findViewById(R.id.detail_progress)).getText());
			TestSupport.runFor(1500);
			System.out.println("PROGRESS " + ((TextView) d.findViewById(R.id.detail_progress)).getText());
			dump(d.getWindow().getDecorView(), "");
		}
		System.out.println("MAP " + GBDownloadManager.instance().getMediasDownloaded());
		HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, new Intent().putExtra("sectionId", "2")).setup().get();
		TestSupport.runFor(1000);
		ListView lv = (ListView) home.findViewById(R.id.listview);
		dump(lv, "");
		for (int p = 0; p < lv.getCount(); p++) {
			lv.performItemClick(lv.getChildAt(p), p, p);
			System.out.println("CLICK " + p + " -> " + shadowOf(home).getNextStartedActivity());
		}
		dump(home.findViewById(R.id.simple_navbar_ad), "AD ");
	}
}
