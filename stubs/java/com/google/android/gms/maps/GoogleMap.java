package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' map object: it draws nothing and keeps the markers, the camera and the
 * location listener it is given (the getters are the stand-in's own, for inspection).
 */
public class GoogleMap {

	/** Called with the user's location when it changes. */
	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private OnMyLocationChangeListener mLocationListener;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraUpdate mCamera;

	/** The stand-in has no location of its own: a location comes through the listener. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		mLocationListener = listener;
	}

	public OnMyLocationChangeListener getOnMyLocationChangeListener() {
		return mLocationListener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		mMarkers.add(m);
		return m;
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update;
	}

	public CameraUpdate getCamera() {
		return mCamera;
	}
}
