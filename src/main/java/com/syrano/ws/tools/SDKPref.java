/*
 * Reads and writes SDK settings in the app's default SharedPreferences: API key, application
 * instance id, image quality, image size, black-and-white flag and a first-launch tutorial flag.
 * Setters use apply, so later reads in the process see the new value at once while the disk write
 * runs in the background. The numeric and boolean getters fall back to the SDKParam defaults and
 * log the error rather than throwing when the stored value cannot be read.
 */
package com.syrano.ws.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SDKPref {

	private static final String TAG = "SDKPref";

    public static String getApiKey(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // A missing key reads as "", and any value that Utils.isNullOrEmpty accepts is returned as
        // null, so callers test only for null.
        String str = prefs.getString("apiKey", "");
        if (Utils.isNullOrEmpty(str))
            str = null;
        return str;
    }

    public static void setApiKey(Context c, String str) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor e = prefs.edit();
        // The key strings must match the getters' literals exactly; renaming one side orphans the
        // stored values.
        e.putString("apiKey", str);
        e.apply();
    }

    public static String getApplicationInstanceId(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String str = prefs.getString("applicationId", "");
        if (Utils.isNullOrEmpty(str))
            str = null;
        return str;
    }

    public static void setApplicationInstanceId(Context c, String str) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor e = prefs.edit();
        e.putString("applicationId", str);
        e.apply();
    }

	/**
	 * Falls back to SDKParam.IMAGE_SENT_QUALITY when the key is absent or read as a different
	 * type.
	 */
	public static int getImageQuality(Context c) {
		// Assigned before the try so the SDKParam default survives if opening the preferences or
		// reading the int throws.
		int i = SDKParam.IMAGE_SENT_QUALITY;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			i = prefs.getInt("ImageQuality", SDKParam.IMAGE_SENT_QUALITY);
		} catch (Exception e) {
			Log.e(TAG, "getImageQuality exception prefs.getInt: " + e.getMessage());
		}
		return i;
	}

	public static void setImageQuality(Context c, int i) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("ImageQuality", i);
		e.apply();
	}

	/**
	 * Falls back to SDKParam.IMAGE_SENT_WIDTH when the value is absent or unreadable.
	 */
	public static int getImageSize(Context c) {
		int i = SDKParam.IMAGE_SENT_WIDTH;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			i = prefs.getInt("ImageSize", SDKParam.IMAGE_SENT_WIDTH);
		} catch (Exception e) {
			Log.e(TAG, "getImageSize exception prefs.getInt: " + e.getMessage());
		}
		return i;
	}

	public static void setImageSize(Context c, int i) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("ImageSize", i);
		e.apply();
	}

	public static void setUseBlackAndWhite(Context c, boolean bw) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("BlackAndWhite", bw);
		e.apply();
	}

	/**
	 * Defaults to SDKParam.IMAGE_BLACK_AND_WHITE.
	 */
	public static boolean useBlackAndWhite(Context c) {
		boolean bw = SDKParam.IMAGE_BLACK_AND_WHITE;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			bw = prefs.getBoolean("BlackAndWhite", SDKParam.IMAGE_BLACK_AND_WHITE);
		} catch (Exception e) {
			Log.e(TAG, "useBlackAndWhite exception prefs.getBoolean: " + e.getMessage());
		}
		return bw;
	}

	/**
	 * Returns true on the first call that finds the flag absent or true, and stores false in that
	 * same call. Later calls then return false, and so does any call where the preferences cannot
	 * be opened.
	 */
	public static boolean needToLaunchTutorial(Context c) {
		SharedPreferences prefs;

		// Get Tutorial value
		try { prefs = PreferenceManager.getDefaultSharedPreferences(c); } catch (Exception e) { Log.e(TAG, "needToLaunchTutorial exception: " + e.getMessage()); return false; }
		// An absent key defaults to true, which is what makes the very first call report true.
		boolean tutorial = prefs.getBoolean("Tutorial", true);

		// Set Tutorial false
		if (tutorial) {
			SharedPreferences.Editor e = prefs.edit();
			e.putBoolean("Tutorial", false);
			e.apply();
		}

		return tutorial;
	}
}
