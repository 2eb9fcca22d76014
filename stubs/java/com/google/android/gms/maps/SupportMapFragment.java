package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Maps' map fragment (the map renderer and service can't be had): it shows a plain
 * coloured view and hands out one {@link GoogleMap} that keeps what it is given.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = new View(inflater.getContext());
		v.setBackgroundColor(Color.rgb(200, 225, 200));
		return v;
	}

	/**
	 * Never null here, unlike the library's, which is null before the view is ready.
	 */
	public GoogleMap getMap() {
		return mMap;
	}
}
