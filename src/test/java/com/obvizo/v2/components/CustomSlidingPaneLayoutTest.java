/*
 * Uses Robolectric to check when a sliding pane with a 200 px menu takes a touch. Closed panes get
 * a scripted drag to the right and are checked for opening. Open panes get a single down event and
 * are checked for interception. The expected results say only a drag starting near the left edge,
 * away from the top, opens the pane. They also say an open pane takes touches only to the right of
 * the menu and away from the top.
 */
package com.obvizo.v2.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.views.CustomSlidingPaneLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomSlidingPaneLayoutTest {

	/** A menu and a page (taking touches) that both fill 480x800 (so the page slides), laid out open or closed. */
	private static CustomSlidingPaneLayout pane(boolean open) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CustomSlidingPaneLayout pane = new CustomSlidingPaneLayout(a);
		// Both children are clickable, so a child can itself take the touches the pane does not
		// take.
		for (int i = 0; i < 2; i++) {
			View v = new View(a);
			v.setClickable(true);
			pane.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The menu width is given before opening and before layout.
		pane.indicateMenuWidth(200);
		if (open) {
			pane.openPane();
		}
		pane.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pane.layout(0, 0, 480, 800);
		assertEquals(open, pane.isOpen());
		return pane;
	}

	private static boolean intercepts(CustomSlidingPaneLayout pane, float x, float y) {
		// A single down event is enough to see whether the pane claims the gesture at that point.
		MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		boolean r = pane.onInterceptTouchEvent(ev);
		ev.recycle();
		return r;
	}

	private static boolean dragOpens(float fromX, float y) {
		CustomSlidingPaneLayout pane = pane(false);
		long t = SystemClock.uptimeMillis();
		// Each row is an action and an x offset from the start: down, moves to 140 and 290 px,
		// then up at 290.
		int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 140}, {MotionEvent.ACTION_MOVE, 290}, {MotionEvent.ACTION_UP, 290}};
		for (int[] m : moves) {
			// Arguments are evaluated left to right, so each event's down time is the previous
			// event's time and its event time is 50 ms later.
			MotionEvent ev = MotionEvent.obtain(t, t += 50, m[0], fromX + m[1], y, 0);
			pane.dispatchTouchEvent(ev);
			ev.recycle();
		}
		// Idles the main looper for a second so that any settling can run; computeScroll is then
		// called once more before the state is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pane.computeScroll();
		return pane.isOpen();
	}

	@Test
	public void dragFromTheLeftEdgeStripOpensThePaneOtherDragsStayWithThePage() {
		// From x 10 at mid height the drag opens the pane. Starting at x 60, or at y 50 near the
		// top, it does not.
		assertEquals(true, dragOpens(10, 400));
		assertEquals(false, dragOpens(60, 400));
		assertEquals(false, dragOpens(10, 50));
	}

	@Test
	public void openPaneTakesDragsOutsideTheMenu() {
		CustomSlidingPaneLayout pane = pane(true);
		// At x 300, right of the 200 px menu, the touch is taken. At x 100, inside the menu, or at
		// y 50, it is not.
		assertEquals(true, intercepts(pane, 300, 400));
		assertEquals(false, intercepts(pane, 100, 400));
		assertEquals(false, intercepts(pane, 300, 50));
	}
}
