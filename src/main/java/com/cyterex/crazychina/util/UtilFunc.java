/*
 * Static helpers for logging and for reading facts about the device and this app. The MAC and
 * version readers catch any exception and return an empty string, so callers always get text from
 * them. The screen-size reader needs an Activity for its window manager.
 */
package com.cyterex.crazychina.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class UtilFunc {

	public static void logI(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * Prints the full stack trace into a string, logs it at error level, and returns the same
	 * text.
	 */
	public static String getExceptionString(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		Log.e("UtilFunc", sw.toString());
		return sw.toString();
	}

	public static BitmapDrawable bitmapToDrawable(Resources res, Bitmap bitmap) {
		return new BitmapDrawable(res, bitmap);
	}

	public static String getAndroidDev() {
		// For example, manufacturer M and model N give "M N".
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	// 屏幕的宽和高
	public static List<String> getWindowResolution(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		List<String> resolution = new ArrayList<String>();
		// Width comes first, then height, both as strings. For example, a 720x1280 portrait screen
		// gives ["720", "1280"].
		resolution.add(String.valueOf(dm.widthPixels));
		resolution.add(String.valueOf(dm.heightPixels));
		return resolution;
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			// Any failure, such as a missing Wi-Fi service, gives an empty string. Otherwise the
			// value from getMacAddress is passed on as it is.
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAndroidDeviceUUID(Context context) {
		// Returns the Settings.Secure ANDROID_ID string unchanged, with no fallback.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getCurrentVersion(Context context) {
		try {
			// Looks up the version name of this app's own package. A failed lookup gives an empty
			// string.
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
