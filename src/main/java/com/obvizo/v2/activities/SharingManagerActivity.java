/*
 * Shows the text and link passed in the intent. The button sends them as one plain-text message
 * through the system chooser, where the user picks the app to share with.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obvizo.v2.R;

/**
 * Shows a text and a link and shares them through the system chooser.
 */
public class SharingManagerActivity extends FragmentActivity {

	public static void startActivity(Activity activity, String sectionId, String text, String link, String itemId) {
		Intent i = new Intent(activity, SharingManagerActivity.class);
		i.putExtra("text", text);
		i.putExtra("link", link);
		activity.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharing_manager);
		final String text = getIntent().getStringExtra("text");
		final String link = getIntent().getStringExtra("link");
		((TextView) findViewById(R.id.sharing_text)).setText(text);
		((TextView) findViewById(R.id.sharing_link)).setText(link);
		findViewById(R.id.sharing_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				// The text and link are joined by one space, so "Hello" and "x" give "Hello x".
				send.putExtra(Intent.EXTRA_TEXT, text + " " + link);
				// With a null title, the chooser shows the platform's default title.
				startActivity(Intent.createChooser(send, null));
			}
		});
	}
}
