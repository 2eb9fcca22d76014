package com.obvizo.v2;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.obvizo.v2.data.Settings;

/**
 * The application: holds the app context and loads the settings at start.
 */
public class GBApplication extends Application {

	/**
	 * Set in onCreate; getAppContext() and getAppResources() rely on it, so both are usable only
	 * after the application has been created.
	 */
	private static GBApplication sInstance;
	/** A sandbox is a preview build in which some features are off; this app is not one */
	private static boolean sIsSandboxApp = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before Settings.load() so that anything the load reaches through getAppContext()
		// already finds a context.
		sInstance = this;
		Settings.load();
	}

	public static Context getAppContext() {
		return sInstance;
	}

	public static Resources getAppResources() {
		return sInstance.getResources();
	}

	public static boolean isSandboxApp() {
		return sIsSandboxApp;
	}

	/**
	 * Prefix of the preferences and files names (empty for a plain app)
	 */
	public static String getSandboxDirPrefix() {
		return "";
	}
}
