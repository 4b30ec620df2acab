/*
 * Builds store and share intents from the app's package name and string resources, and starts them
 * from the given activity. Every store link goes through openStore. Sharing goes through a
 * chooser, so the user picks the target app.
 */
package com.smart.mobile.lin.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;

import com.smart.mobile.lin.pin.locker.R;

/**
 * Store and share links of the settings screen. A store intent that no app takes is ignored.
 */
public final class AppPromoter {

	/**
	 * Appending a package name gives a store details link. rateApp and shareApp both append the
	 * app's own package.
	 */
	private static final String STORE_DETAILS = "market://details?id=";

	public static void rateApp(Activity activity) {
		openStore(activity, STORE_DETAILS + activity.getPackageName());
	}

	public static void shareApp(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, STORE_DETAILS + activity.getPackageName());
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
	}

	public static void showDeveloperApps(Activity activity) {
		openStore(activity, "market://search?q=pub:" + activity.getString(R.string.developer_name));
	}

	public static void showRecommended(Activity activity) {
		openStore(activity, STORE_DETAILS + activity.getString(R.string.recommended_package));
	}

	/**
	 * Drops the key_recommend entry once the recommended app is installed.
	 */
	@SuppressWarnings("deprecation")
	public static void init(PreferenceActivity activity) {
		// Removes the entry from the screen being shown, not from the stored preferences.
		if (AppUtils.isPackageInstalled(activity, activity.getString(R.string.recommended_package)))
			activity.getPreferenceScreen().removePreference(activity.findPreference("key_recommend"));
	}

	private static void openStore(Activity activity, String uri) {
		try {
			// When no installed app handles the market scheme, startActivity throws
			// ActivityNotFoundException. The exception is logged rather than crashing the settings
			// screen.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
