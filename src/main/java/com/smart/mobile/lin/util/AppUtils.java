/*
 * Static helpers for screen size, text fitting, fonts, starting activities, the signing
 * certificate's key modulus, connectivity, bitmap loading, scaling and blurring, and window flags.
 * loadWallpaper chains getScreenWidth/getScreenHeight, calculateInSampleSize and scaleBitmap so a
 * gallery image is decoded no larger than it needs to be. hasPin, isPinSet, getWindowType and
 * getSystemUiFlags read stored preferences through PreferenceUtils. Apart from the public,
 * reassignable format24Hours, the class keeps no state.
 */
package com.smart.mobile.lin.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.smart.mobile.lin.activity.Wallpaper;
import com.smart.mobile.lin.wrap.Wrap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppUtils {

	public static String format24Hours = "kk:mm";

	public static String getWrapInc() {
		return Wrap.getInc();
	}

	public static int getScreenHeight(Context context) {
		// The size is in pixels of the default display; loadWallpaper uses this and the width
		// below as its decode target.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getHeight();
	}

	public static int getScreenWidth(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * Drops two characters per pass until the measured width fits, down to an empty text. Text
	 * already within the width is returned unchanged.
	 */
	public static String trimToWidth(Paint paint, String text, int width) {

		int textWidth = (int) paint.measureText(text);
		while (textWidth > width && text.length() > 0) {
			// Each pass drops the last two characters; Math.max keeps the end index at zero when
			// only one character remains, so the loop stops at an empty string instead of
			// throwing.
			text = text.subSequence(0, Math.max(0, text.length() - 2)).toString();
			textWidth = (int) paint.measureText(text);
		}
		return text;
	}

	public static Typeface loadHelveticaFont(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "HelveticaNeueLTPro-UltLt.otf");
	}

	public static Typeface loadRobotoFont(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
	}

	public static void openActivity(Activity activity, Class<?> cls, boolean finish) {
		Intent intent = new Intent();
		intent.setClass(activity, cls);
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
	}

	/**
	 * Reads the certificate this package is signed with and returns its RSA modulus text in lower
	 * case. On any exception, including a missing signature, it returns "".
	 */
	public static String getPublicKeyModulus(Context context) {
		String modulus = "";
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

			// Only the first signature is used, even if the package has more than one.
			Signature s = packageInfo.signatures[0];
			byte[] signatureStr = s.toByteArray();

			modulus = extractModulus(signatureStr);
			modulus = modulus.toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return modulus;
	}

	/**
	 * Parses the bytes as an X.509 certificate and cuts the modulus out of the public key's
	 * toString text. Only a CertificateException is caught here; other exceptions reach the
	 * caller.
	 */
	private static String extractModulus(byte[] sigBytes) {

		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			InputStream inputStream = new ByteArrayInputStream(sigBytes);
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inputStream);
			PublicKey publicKey = cert.getPublicKey();
			String rawModulus = publicKey.toString();

			// remove spaces, tabs, carriage returns, and new line characters
			Pattern textPattern = Pattern.compile("\\s*|\t|\r|\n");
			// Since \s covers tab, CR and LF, the effect is to remove every whitespace character;
			// the empty matches that \s* allows remove nothing.
			Matcher matcher = textPattern.matcher(rawModulus);

			rawModulus = matcher.replaceAll("");
			// remove commas
			rawModulus = rawModulus.replace(",", "");
			rawModulus = rawModulus.toLowerCase();

			// The +8 skips the seven letters of "modulus" plus the one character after them. For
			// "modulus=abcpublicexponent=..." this returns "abc". If "publicexponent" is absent,
			// the end index is -1 and substring throws, which getPublicKeyModulus catches.
			return rawModulus.substring(rawModulus.indexOf("modulus") + 8, rawModulus.indexOf("publicexponent"));
		} catch (CertificateException e) {
			e.printStackTrace();
			return "";

		}

	}

	/**
	 * Method to check network connection available or no
	 * 
	 * @param context
	 * @return true --> network is available, false --> when network is not
	 *         connected
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Only Wi-Fi and mobile are checked. CONNECTING counts as available, a null NetworkInfo
		// for a missing radio is skipped, and any other network type gives false.
		final ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (wifi != null) {
			NetworkInfo.State state = wifi.getState();
			if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
				return true;
		}

		if (mobile != null) {
			NetworkInfo.State state = mobile.getState();
			if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
				return true;
		}

		return false;
	}

	public static Bitmap scaleBitmap(Bitmap b, int newWidth, int newHeight) {
		try {
			// The false flag selects nearest-neighbour sampling. The image is stretched to exactly
			// newWidth by newHeight, so its aspect ratio is not kept.
			Bitmap scaled = Bitmap.createScaledBitmap(b, newWidth, newHeight, false);

			// createScaledBitmap can return the same bitmap when the size already matches; b is
			// recycled only when a new one was made, so callers must use the returned bitmap and
			// never b afterwards.
			if (scaled != b) {
				b.recycle();
				System.gc();
				return scaled;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}

	public static String formatDateAndTime(Calendar c, Context context) {

		String temp = "";

		try {
			// The result is the weekday text, a comma with no space, then the date text. Any
			// exception returns "".
			temp = DateUtils.formatDateTime(context, c.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY);
			temp += ",";

			temp += DateUtils.formatDateTime(context, c.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);

		} catch (Exception ex) {
			ex.printStackTrace();
			temp = "";
		}
		return temp;
	}

	/**
	 * Returns the power-of-two BitmapFactory sample size for a bounds-only decode. Example: a
	 * 4000x4000 image with a 500x500 request gives halves of 2000; 2000>500 gives 2, 1000>500
	 * gives 4, and 500>500 stops at 4, decoding at 1000x1000.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image already within both requested sides keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			// Half of the raw height and width
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;

			// Double inSampleSize while both halved dimensions still exceed
			// the requested height and width.
			while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * The "_data" column of the first row the content resolver returns for the uri, or null.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// getColumnIndexOrThrow below throws if the provider lacks the column; the finally
			// block still closes the cursor.
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	public static String getGalleryFileName() {
		return "gallery.jpg";
	}

	public static String getFilePath(Context context, String filename) {

		// getExternalFilesDir returns null when external storage is unavailable, so the path falls
		// back to internal app storage.
		File dir = context.getExternalFilesDir(null);

		if (dir == null) {
			dir = context.getFilesDir();
		}

		// The result of mkdirs is ignored, and only a path is built; no file is created.
		dir.mkdirs();

		File resultFile = new File(dir, filename);
		return resultFile.getAbsolutePath();
	}

	public static int hasPin(Context context) {

		String pin = PreferenceUtils.getPreferenceString(context, "key_pin", "");
		// An empty stored pin, which is also the default, means no pin: 0 for none, 1 when one is
		// set.
		return "".equals(pin) ? 0 : 1;

	}

	public static Bitmap loadWallpaper(Context context) {

		// A stored gallery path takes precedence; otherwise the bundled wallpaper at the stored
		// index, 6 by default, is decoded.
		int wallpaperIndex = PreferenceUtils.getPreferenceInt(context, "key_wallpaper", 6);
		String galleryPath = PreferenceUtils.getPreferenceString(context, "key_gallery", "");

		InputStream is = null;
		Bitmap b = null;

		try {

			if (!"".equals(galleryPath)) {

				BitmapFactory.Options bfo = new BitmapFactory.Options();
				// The first pass reads only the image dimensions so calculateInSampleSize can pick
				// a sample size before any pixels are allocated.
				bfo.inJustDecodeBounds = true;
				is = new FileInputStream(galleryPath);
				BitmapFactory.decodeStream(is, null, bfo);

				int width = getScreenWidth(context);
				int height = getScreenHeight(context);

				bfo.inSampleSize = calculateInSampleSize(bfo, width, height);
				bfo.inJustDecodeBounds = false;

				is.close();
				is = new FileInputStream(galleryPath);
				Bitmap tempBitmap = BitmapFactory.decodeStream(is, null, bfo);
				Bitmap scaled = null;

				// scale the gallery image down to the screen size
				if (tempBitmap != null) {
					// Sampling only halves the size, so an image still larger than the screen on
					// either side is scaled to exactly the screen size.
					if (tempBitmap.getWidth() > width || tempBitmap.getHeight() > height) {
						scaled = scaleBitmap(tempBitmap, getScreenWidth(context), getScreenHeight(context));
					} else {
						scaled = tempBitmap;
					}
				}

				b = scaled;

			} else {
				is = context.getResources().openRawResource(Wallpaper.wallpaperDrawables[wallpaperIndex]);
				b = BitmapFactory.decodeStream(is);
			}

		} catch (Exception ex) {
			// Any failure, including an out-of-range wallpaper index or an undecodable file,
			// leaves b null for the caller.
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
		}

		return b;
	}

	public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
		// The blur is written into a new ARGB_8888 bitmap of the same size, and the input is left
		// as it is.
		Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// 25 is the largest radius ScriptIntrinsicBlur accepts.
		float radius = 25f;

		RenderScript rs = RenderScript.create(context);
		// U8_4 expects four bytes per pixel, so the input should also be ARGB_8888 for the two
		// allocations to match.
		ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		Allocation in = Allocation.createFromBitmap(rs, bitmap);
		Allocation out = Allocation.createFromBitmap(rs, outBitmap);

		blur.setRadius(radius);
		blur.setInput(in);
		blur.forEach(out);
		out.copyTo(outBitmap);
		// A new RenderScript context is created for each call and destroyed here, after the result
		// has been copied out.
		rs.destroy();

		return outBitmap;

	}

	@SuppressLint("NewApi")
	public static void hideSystemUi(View view) {
		// Build.VERSION.SDK is a string, so it is parsed to compare API levels. Below 19 the view
		// is left unchanged.
		if (Integer.valueOf(Build.VERSION.SDK) >= 19) {
			// immersive sticky fullscreen with the navigation bar hidden
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public static int getWindowType(Context context) {

		// TYPE_SYSTEM_ALERT is used from API 19, or on 14 to 18 when the status-bar setting is 2
		// or more; otherwise TYPE_SYSTEM_ERROR. For example, API 16 with setting 1 gives
		// TYPE_SYSTEM_ERROR.
		return (Integer.valueOf(Build.VERSION.SDK) >= 19 || (Integer.valueOf(Build.VERSION.SDK) >= 14 && PreferenceUtils.getPreferenceInt(context, "key_status_bar_settings", 0) >= 2)) ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
				: WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

	}

	public static int getSystemUiFlags(Context context) {

		int flags = 0;

		// android kitkat
		if (Integer.valueOf(Build.VERSION.SDK) >= 19) {
			flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN;

			// below android ice cream sandwich
		} else if (Integer.valueOf(Build.VERSION.SDK) < 14) {

			// Below API 14 a boolean preference, true by default, chooses full screen over forcing
			// the status bar to show.
			flags = PreferenceUtils.getPreferenceBoolean(context, "key_status_bar", true) ? WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;

			// android ice cream sandwich and below kitkat
		} else {
			// From API 14 to 18 a status-bar setting of 0, the default, gives full screen laid out
			// in the screen; any other value keeps the status bar, and both cases keep hardware
			// acceleration.
			flags = PreferenceUtils.getPreferenceInt(context, "key_status_bar_settings", 0) == 0 ? WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					: WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		}

		return flags;
	}

	public static boolean isPinSet(Context context) {
		return hasPin(context) == 1;
	}

	/**
	 * Checks to see if a package is installed
	 * 
	 * @param context
	 *            a context
	 * @param packageName
	 *            full name of the package
	 * @return returns true if it is installed.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean isInstalled = false;

		// A null or empty name returns false without a lookup.
		if (packageName != null && !packageName.equals("")) {
			try {
				// The lookup throws when the package is unknown, and that is caught as not
				// installed. The flag also finds packages removed while their data was kept.
				context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				isInstalled = true;
			} catch (Exception e) {
				isInstalled = false;
			}
		}
		return isInstalled;
	}

	public static boolean isAboveLollipop() {
		// True from API level 21 upward.
		return Integer.valueOf(Build.VERSION.SDK)>20;
	}

}
