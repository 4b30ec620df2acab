/*
 * Thin readers and writers over the default shared preferences. Each call fetches the preferences
 * again, and each setter writes one key in its own edit.
 */
package com.smart.mobile.lin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Helpers over the app's default shared preferences, the file the settings screens write.
 */
public final class PreferenceUtils {

	public static SharedPreferences getSharePreference(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getSharePreference(context).edit();
	}

	public static String getPreferenceString(Context context, String key, String defValue) {
		// Returns the default when the key is absent. A key stored under another type makes the
		// typed getter throw ClassCastException.
		return getSharePreference(context).getString(key, defValue);
	}

	public static int getPreferenceInt(Context context, String key, int defValue) {
		return getSharePreference(context).getInt(key, defValue);
	}

	public static boolean getPreferenceBoolean(Context context, String key, boolean defValue) {
		return getSharePreference(context).getBoolean(key, defValue);
	}

	public static void setPreference(Context context, String key, String value) {
		// commit writes synchronously, so a read right after it sees the value. Its boolean result
		// is dropped.
		getEditor(context).putString(key, value).commit();
	}

	public static void setPreference(Context context, String key, boolean value) {
		getEditor(context).putBoolean(key, value).commit();
	}
}
