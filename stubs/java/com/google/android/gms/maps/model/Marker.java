package com.google.android.gms.maps.model;

/**
 * Stand-in for a Google Maps marker: its options and whether its info window is shown.
 */
public class Marker {

	private final MarkerOptions mOptions;
	private boolean mInfoWindowShown;

	public Marker(MarkerOptions options) {
		mOptions = options;
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public String getSnippet() {
		return mOptions.getSnippet();
	}
}
