/*
 * Shows the comments fetched from the URL passed in the intent, and posts the text typed in the
 * input. Both the first display and each send go through load, which runs on a worker thread. It
 * posts the comment when it is not blank, then fetches the whole list again and hands the rows to
 * the UI thread, which replaces the list's adapter. The two URLs are read once in onCreate and
 * kept in fields that the worker thread reads.
 */
package com.obvizo.v2.activities;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.utils.GBLog;

/**
 * Lists an item's comments and posts new ones.
 */
public class CommentListActivity extends FragmentActivity {

	private static final String TAG = CommentListActivity.class.getSimpleName();
	private String mCommentsUrl, mCommentsPostUrl;
	private ListView mList;
	private EditText mInput;

	/**
	 * Only the two URLs and the title go into the intent, and onCreate reads only these three
	 * extras.
	 */
	public static void startActivity(Activity activity, String sectionId, String commentsUrl, String commentsPostUrl, String itemId, String title) {
		Intent i = new Intent(activity, CommentListActivity.class);
		i.putExtra("commentsUrl", commentsUrl);
		i.putExtra("commentsPostUrl", commentsPostUrl);
		i.putExtra("title", title);
		activity.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		mCommentsUrl = getIntent().getStringExtra("commentsUrl");
		mCommentsPostUrl = getIntent().getStringExtra("commentsPostUrl");
		((TextView) findViewById(R.id.comments_title)).setText(getIntent().getStringExtra("title"));
		mList = (ListView) findViewById(R.id.comments_list);
		mInput = (EditText) findViewById(R.id.comments_input);
		findViewById(R.id.comments_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The input is cleared before the network call starts, so from here the typed text
				// lives only in the argument passed to load.
				String content = mInput.getText().toString();
				mInput.setText(null);
				load(content);
			}
		});
		// The first call passes null, so it only fetches and posts nothing.
		load(null);
	}

	/**
	 * Off the main thread: posts the comment when there is one, then fetches the list and shows it.
	 */
	private void load(final String comment) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				try {
					// A blank or whitespace-only comment is not posted, but the list is still
					// fetched again.
					if (comment != null && comment.trim().length() > 0)
						DataManager.instance().postData(mCommentsPostUrl, "author=Me&content=" + URLEncoder.encode(comment, "UTF-8"));
					// Expects a JSON object with an "items" array. optString turns a missing key
					// into an empty string, so an item with neither author nor postedOn gets the
					// head " - ".
					JSONArray items = new org.json.JSONObject(DataManager.instance().getData(mCommentsUrl)).getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						Map<String, String> row = new HashMap<String, String>();
						row.put("head", items.getJSONObject(i).optString("author") + " - " + items.getJSONObject(i).optString("postedOn"));
						row.put("content", items.getJSONObject(i).optString("content"));
						rows.add(row);
					}
				} catch (Exception e) {
					// A failure in the post, the fetch or the parsing is logged, and the rows read
					// before it are still shown.
					GBLog.e(TAG, "comments not loaded", e);
				}
				// Views may only be touched on the UI thread, hence the hand-off. Each load sets a
				// fresh adapter in place of the old one.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The "head" and "content" keys fill the two text lines of the platform's
						// two-line item layout.
						mList.setAdapter(new SimpleAdapter(CommentListActivity.this, rows, android.R.layout.simple_list_item_2,
								new String[] {"head", "content"}, new int[] {android.R.id.text1, android.R.id.text2}));
					}
				});
			}
		}).start();
	}
}
