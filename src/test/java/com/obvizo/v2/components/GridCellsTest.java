/*
 * Builds grid rows and a category cell in a bare Robolectric activity after the test host is
 * started. It checks the heights, texts, colours, badges and reported tap positions that each row
 * gets from its settings and items. Items are parsed from JSON built by item(), and tap listeners
 * store the reported position in mClicked. A grid row is read as a left cell, a spacer and a right
 * cell. refresh fills these cells from the items and takes the positions that taps on the left and
 * right cells report.
 */
package com.obvizo.v2.components;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.VideoItem;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.views.cells.ArticleListGridCell2;
import com.obvizo.v2.views.cells.CategoryCell;
import com.obvizo.v2.views.cells.VideoListGridCell2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridCellsTest {

	/**
	 * Every item's thumbnail URL starts with this local address.
	 */
	private static final String IMG = "http://127.0.0.1:8765/images/";
	private Activity mActivity;
	/**
	 * This is the position from the last tap, and it stays -1 until a cell is tapped.
	 */
	private int mClicked = -1;

	@Before
	public void setUp() throws Exception {
		// startHost also lets Robolectric's MediaPlayer accept any source.
		TestSupport.startHost();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The extra fields are raw JSON text placed after the common ones. The title is always "T " +
	 * id, which the text assertions rely on.
	 */
	static GBItem item(String type, String id, String extra) throws Exception {
		return GBItem.fromJson(new JSONObject("{\"type\":\"" + type + "\",\"id\":\"" + id + "\",\"title\":\"T " + id
				+ "\",\"postedOn\":\"2001-06-01 08:00:00\",\"thumbnail\":\"" + IMG + "video1.png\"," + extra + "}"));
	}

	private VideoListGridCell2 videoRow(boolean showIcon, VideoItem badge) {
		VideoListGridCell2 row = new VideoListGridCell2(mActivity);
		// showIcon and the badge kind are the settings under test, and the lambda records each
		// tapped position.
		row.initUI(mActivity, true, false, showIcon, 0, Typeface.DEFAULT_BOLD, 15, Color.RED, Typeface.DEFAULT, 11,
				Color.BLUE, Color.WHITE, Color.GRAY, SeparatorType.PLAIN, Color.GRAY, 6, badge, 8, p -> mClicked = p, "2", false);
		return row;
	}

	@Test
	public void videoRowShowsTwoVideosAndReportsTaps() throws Exception {
		GBVideo v = (GBVideo) item("video", "v1", "\"duration\":125,\"subtitle\":\"Sub\"");
		VideoListGridCell2 row = videoRow(true, VideoItem.DURATION);
		// Only a left item is given, with positions 4 and 5. The right cell must then be INVISIBLE
		// rather than GONE, so it keeps its space in the row.
		row.refresh(v, null, null, 4, 5);
		assertEquals(px(R.dimen.video_grid_une_height), row.getLayoutParams().height);
		assertEquals(6, row.getChildAt(1).getLayoutParams().width);
		View left = row.getChildAt(0), right = row.getChildAt(2);
		assertEquals("T v1", text(left, R.id.news_list_news_title));
		assertEquals(Color.RED, ((TextView) left.findViewById(R.id.news_list_news_title)).getCurrentTextColor());
		assertEquals("Sub", text(left, R.id.video_list_grid_subtitle));
		assertEquals(Color.BLUE, ((TextView) left.findViewById(R.id.video_list_grid_subtitle)).getCurrentTextColor());
		// A duration of 125 s shows as 02:05, which is two minutes and five seconds.
		assertEquals("02:05", text(left, R.id.video_list_grid_duration));
		assertEquals(View.INVISIBLE, right.getVisibility());
		left.performClick();
		assertEquals(4, mClicked);
		// Runs the looper for 1.5 s so that the thumbnail load can finish before the icon's bitmap
		// is checked.
		TestSupport.runFor(1500);
		assertEquals(64, ((BitmapDrawable) ((ImageView) left.findViewById(R.id.video_list_grid_icon)).getDrawable()).getBitmap().getWidth());
		// With both items given, tapping the right cell reports the second position, 7.
		row.refresh(v, v, null, 6, 7);
		right.performClick();
		assertEquals(7, mClicked);
	}

	@Test
	public void videoBadgeAndRowHeightFollowTheSettings() {
		// Badge views and badge kinds are listed in matching order, so for each kind only the view
		// at the same index may be visible.
		int[] badges = {R.id.video_list_grid_camera, R.id.video_list_grid_duration, R.id.video_list_grid_play};
		VideoItem[] kinds = {VideoItem.CAMERA, VideoItem.DURATION, VideoItem.PLAY};
		for (int k = 0; k < kinds.length; k++) {
			View cell = videoRow(true, kinds[k]).getChildAt(0);
			for (int b = 0; b < badges.length; b++) {
				assertEquals(kinds[k] + "/" + b, b == k ? View.VISIBLE : View.GONE, cell.findViewById(badges[b]).getVisibility());
			}
		}
		// Without the icon, the row takes the no-media height and hides the icon container.
		VideoListGridCell2 noIcon = videoRow(false, VideoItem.DURATION);
		assertEquals(px(R.dimen.video_grid_une_height_no_media), noIcon.getLayoutParams().height);
		assertEquals(View.GONE, noIcon.findViewById(R.id.evnement_square_rlIcon).getVisibility());
	}

	@Test
	public void articleRowStylesTitleAndInfosAndReportsTaps() throws Exception {
		GBArticle a = (GBArticle) item("article", "a1", "\"subtitle\":\"Sub\",\"summary\":\"one two three four\"");
		ArticleListGridCell2 row = new ArticleListGridCell2(mActivity);
		// The first settings variant puts the subtitle before the title in one spanned text; the
		// second variant below puts the title first, followed by a shortened summary.
		row.initUI(mActivity, true, false, true, 0, Typeface.DEFAULT, 11, Color.BLUE, Typeface.DEFAULT_BOLD, 15, Color.RED,
				Color.WHITE, Color.GRAY, SeparatorType.PLAIN, Color.GRAY, 6, p -> mClicked = p, "2", false);
		row.refresh(a, null, null, 2, 3);
		assertEquals(px(R.dimen.grid2cell2_row_height_with_thumb), row.getLayoutParams().height);
		assertEquals(View.INVISIBLE, row.getChildAt(2).getVisibility());
		Spanned text = (Spanned) ((TextView) row.getChildAt(0).findViewById(R.id.article_title_description)).getText();
		// Index 0 is in the blue subtitle, and index 5 falls in the red title, which starts at
		// index 4 after "Sub\n".
		assertEquals("Sub\nT a1", text.toString());
		assertEquals(Color.BLUE, colorAt(text, 0));
		assertEquals(Color.RED, colorAt(text, 5));
		row.getChildAt(0).performClick();
		assertEquals(2, mClicked);

		row = new ArticleListGridCell2(mActivity);
		row.initUI(mActivity, false, true, false, 9, Typeface.DEFAULT, 11, Color.BLUE, Typeface.DEFAULT_BOLD, 15, Color.RED,
				Color.WHITE, Color.GRAY, SeparatorType.PLAIN, Color.GRAY, 6, p -> mClicked = p, "2", false);
		// Both cells get the article, and the text is read from the right cell, child 2.
		row.refresh(a, a, null, 0, 1);
		text = (Spanned) ((TextView) row.getChildAt(2).findViewById(R.id.article_title_description)).getText();
		// The summary "one two three four" is cut to "one two...". Index 0 is in the red title,
		// and index 6 is in the blue summary, which starts at index 5 after "T a1\n".
		assertEquals("T a1\none two...", text.toString());
		assertEquals(Color.RED, colorAt(text, 0));
		assertEquals(Color.BLUE, colorAt(text, 6));
		assertEquals(View.GONE, row.getChildAt(2).findViewById(R.id.article_icon).getVisibility());
		assertEquals(px(R.dimen.grid2cell2_row_height_without_thumb), row.getLayoutParams().height);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a dimension resource in pixels, the same value the cells get for their heights.
	 */
	private int px(int dimen) {
		return mActivity.getResources().getDimensionPixelSize(dimen);
	}

	private static int colorAt(Spanned s, int i) {
		// Returns the colour of the first foreground span that covers character i; with no such
		// span the array access throws.
		return s.getSpans(i, i + 1, ForegroundColorSpan.class)[0].getForegroundColor();
	}

	@Test
	public void categoryCellSitsInTheCommonCellAtCategoryHeight() {
		CategoryCell cell = new CategoryCell(mActivity);
		int height = px(R.dimen.category_height);
		// The cell's height is already set when it is built, before any measure.
		assertEquals(height, cell.getLayoutParams().height);
		cell.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		cell.layout(0, 0, 480, height);
		// the separator under the title ends the row
		assertEquals(height, cell.findViewById(R.id.common_cell_separator).getBottom());
		// The title's parent is CommonCell's content container, so the category content is placed
		// inside the common cell frame.
		assertEquals(R.id.content_container, ((View) cell.findViewById(R.id.category_title).getParent()).getId());
	}
}
