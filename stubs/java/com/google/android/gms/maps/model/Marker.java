package com.google.android.gms.maps.model;

/**
 * Stand-in for a Google Maps marker: its options (it draws no info window).
 */
public class Marker {

	private final MarkerOptions mOptions;

	public Marker(MarkerOptions options) {
		mOptions = options;
	}

	public void showInfoWindow() {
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
