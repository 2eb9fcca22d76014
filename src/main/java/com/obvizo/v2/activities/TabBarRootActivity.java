package com.obvizo.v2.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Root screen of the tab bar navigation (the shipped settings use the swipe menu instead).
 */
public class TabBarRootActivity extends FragmentActivity {
}
