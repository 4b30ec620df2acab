/*
 * Shows ads from the mobile-ads library. loadInterstitial creates an interstitial that shows
 * itself as soon as it loads, and loadBanner adds a banner to a given layout and starts loading
 * it. controlBanner passes pause, resume and destroy on to that banner. Each load call replaces
 * the ad held in its field.
 */
package com.smart.mobile.lin.util;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public final class AdManager {

	private AdView bannerView;

	protected InterstitialAd interstitialAd;

	public final void loadInterstitial(Context context, String adUnitId) {
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(adUnitId);

		// Only this request registers the emulator as a test device; the banner request below does
		// not.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public final void onAdLoaded() {
				Log.i("ad", "sucess");
				try {
					// Calling show here makes the ad appear as soon as loading finishes; any
					// exception is only printed.
					interstitialAd.show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public final void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.i("ad", "failed to load ad");
			}
		});

		interstitialAd.loadAd(adRequest);
	}

	public final void loadBanner(Context context, String bannerId, LinearLayout layout) {
		bannerView = new AdView(context);
		bannerView.setAdUnitId(bannerId);
		bannerView.setAdSize(AdSize.BANNER);

		layout.addView(bannerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		AdRequest adRequest = new AdRequest.Builder().build();
		bannerView.loadAd(adRequest);
	}

	/**
	 * Option 1 pauses, 2 resumes, and 3 destroys the banner and clears both ad fields; any other
	 * value does nothing. Nothing at all happens before loadBanner has run, so the interstitial is
	 * only cleared while a banner exists.
	 */
	public final void controlBanner(int option) {
		if (bannerView != null) {
			switch (option) {
			case 1:
				bannerView.pause();
				break;
			case 2:
				bannerView.resume();
				break;
			case 3:
				bannerView.destroy();
				bannerView = null;
				interstitialAd = null;
				break;
			default:
				break;
			}
		}
	}
}
