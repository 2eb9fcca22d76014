package com.obvizo.v2.photos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPhoto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

	@Test
	public void listsThePhotosCommentsAndPostsOne() throws Exception {
		TestSupport.startHost();
		GBPhoto sun = (GBPhoto) GBItem.fromJson(new JSONObject(DataManager.instance().getData(BackendServer.BASE + "/apiv3/getItems/8/0"))
				.getJSONArray("items").getJSONObject(0));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CommentListActivity.startActivity(host, "8", sun.getCommentsUrl(), sun.getCommentsPostUrl(), sun.getId(), sun.getTitle());
		Intent intent = shadowOf(host).getNextStartedActivity();

		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		TestSupport.runFor(500);
		assertEquals("Sun", ((TextView) comments.findViewById(R.id.comments_title)).getText().toString());
		String shown = texts(comments);
		assertTrue(shown, shown.contains("Ann") && shown.contains("Lovely colours") && shown.contains("Nice shot"));

		String mine = "Posted at " + System.nanoTime();
		((EditText) comments.findViewById(R.id.comments_input)).setText(mine);
		comments.findViewById(R.id.comments_send).performClick();
		TestSupport.runFor(500);
		assertTrue(texts(comments).contains(mine));

		// the next load of the list has it too
		CommentListActivity again = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		TestSupport.runFor(500);
		assertTrue(texts(again).contains(mine));
	}

	private static String texts(Activity a) {
		ListAdapter adapter = ((ListView) a.findViewById(R.id.comments_list)).getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			b.append(adapter.getItem(i)).append('\n');
		return b.toString();
	}
}
