package com.obvizo.v2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvizo.v2.activities.HomeRootActivity;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here (not a test): Robolectric is the phone. Run it with
 * mvn -q test -Dtest=StartApp [-Dsection=ID]. It starts the backend stand-in, launches
 * HomeRootActivity (on the given section), prints the texts on screen and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startHost();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String section = System.getProperty("section");
		// An empty -Dsection counts as none: no sectionId extra is passed.
		if (section != null && section.length() > 0) {
			intent.putExtra("sectionId", section);
		}
		HomeRootActivity activity = Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
		// Three seconds of looper and real time, so data and images can arrive before the screen
		// is read.
		TestSupport.runFor(3000);
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("=== Texts on screen ===\n" + texts);
		// At least 1x1, since createBitmap rejects a zero size when the root was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// screen.png, or screen-ID.png for a given section.
		File png = new File("target", "screen" + (section == null ? "" : "-" + section) + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== Screen written to " + png.getPath());
	}

	private static void collectTexts(View v, StringBuilder out) {
		// Hidden or gone views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		// Robolectric's WebView draws nothing: print the text of the page it was given.
		if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
			String html = shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
			// Drops script, style and head blocks with their content, then every other tag, then
			// collapses whitespace.
			out.append(html.replaceAll("(?s)<(script|style|head).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
