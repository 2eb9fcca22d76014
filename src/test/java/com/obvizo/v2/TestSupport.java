package com.obvizo.v2;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;

/** The host's part for tests: the backend stand-in, media info for Robolectric's player, time. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the backend stand-in and lets Robolectric's MediaPlayer accept any source. */
	public static void startHost() throws java.io.IOException {
		BackendServer.start();
		// Every source reports a 120000 ms length and prepares without delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(120000, 0));
	}

	/**
	 * Runs the main looper, its clock going with real time, while background work (HTTP, downloads)
	 * answers, for about ms.
	 */
	public static void runFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// Sleeping lets other threads answer; the looper's clock then moves on by the same 50
			// ms.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		// Runs whatever is due once the time is up.
		ShadowLooper.idleMainLooper();
	}
}
