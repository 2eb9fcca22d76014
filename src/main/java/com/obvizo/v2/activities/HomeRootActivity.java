package com.obvizo.v2.activities;

import android.os.Bundle;

import com.obvizo.v2.data.Settings;

/**
 * The launcher: the swipe menu root, opening the section of the "sectionId" extra, else the first
 * menu entry.
 */
public class HomeRootActivity extends SwipeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start; on recreation the fragment manager restores the shown section
		// itself.
		if (savedInstanceState == null) {
			String sectionId = getIntent().getStringExtra("sectionId");
			// Without the extra the first section id is used, so the settings must list at least
			// one section.
			switchMenuEntry(sectionId != null ? sectionId : Settings.getGbsettingsSectionsIds()[0]);
		}
	}
}
