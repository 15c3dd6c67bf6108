/*
 * Reads the installed app's version name and display label from the package manager.
 */
package com.bluetooth.light.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's name and version, from the package manager.
 */
public class CurrentVersion {

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the package manager cannot find this package, callers get an empty version name
			// instead of an exception.
			return "";
		}
	}

	public static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.getApplicationLabel(context.getApplicationInfo()).toString();
	}
}
