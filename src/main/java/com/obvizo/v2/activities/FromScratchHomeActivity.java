package com.obvizo.v2.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Home screen made "from scratch" in HTML (the shipped settings show it as a section instead).
 */
public class FromScratchHomeActivity extends FragmentActivity {
}
