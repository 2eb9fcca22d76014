package com.obvizo.v2;

/**
 * Constants shared by the whole app.
 */
public class CommonConstants {

	/** Key of the params file of the live that is playing, in the "GB_CURRENT_PLAYER_PLAYING" preferences */
	public static final String CURRENT_PLAYING_SHARED_PREFERENCES = "current_playing";
}
