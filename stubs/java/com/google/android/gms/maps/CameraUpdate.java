package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' camera move: the target and zoom it was made with.
 */
public class CameraUpdate {

	private final LatLng mTarget;
	private final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	/**
	 * Not in Google Maps, whose CameraUpdate exposes nothing.
	 */
	public LatLng getTarget() {
		return mTarget;
	}

	public float getZoom() {
		return mZoom;
	}
}
