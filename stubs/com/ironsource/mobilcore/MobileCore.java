/* Stand-in for the MobileCore ad SDK; its interstitial shows nothing. */
package com.ironsource.mobilcore;

import android.app.Activity;

public final class MobileCore {
	public enum LOG_TYPE { DEBUG }

	public enum AD_UNITS { INTERSTITIAL }

	public enum AD_UNIT_SHOW_TRIGGER { APP_START }

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
	}

	public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger, Object callback) {
	}
}
