/* Stand-in for the AppBrain ad SDK; its interstitial shows nothing. */
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public final class AppBrain {
	private static final Ads ADS = new Ads();

	public static void init(Context context) {
	}

	public static Ads getAds() {
		return ADS;
	}

	public static final class Ads {
		public void showInterstitial(Activity activity) {
		}
	}
}
