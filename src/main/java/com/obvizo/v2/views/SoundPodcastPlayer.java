package com.obvizo.v2.views;

/**
 * What a podcast player bar (SoundPodcastNewPlayer) tells its screen.
 */
public class SoundPodcastPlayer {

	/**
	 * The screen's answers to the bar's next and previous buttons.
	 */
	public interface PodcastPlayerListener {
		void clickOnNext();

		void clickOnPrevious();
	}
}
