package com.facebook;

/**
 * Stand-in for the Facebook SDK's session states (the SDK and its sign-in can't be had here).
 */
public enum SessionState {
	/**
	 * The SDK has more states than these two, such as OPENING.
	 */
	OPENED, CLOSED
}
