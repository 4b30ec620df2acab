/*
 * Serves as the settings screen: it loads preferences from XML, starts KeyguardManagerService, and
 * routes clicks on non-checkbox preferences by comparing their titles with string resources.
 * Gallery wallpapers go through two results. Dialog 1 sends GET_CONTENT with request 1, the picked
 * Uri goes to CropActivity with request 2, and a RESULT_OK from the crop stores the gallery file
 * path under key_gallery. A shared-preference listener keeps the security summary in step with
 * key_pin. Lifecycle states 1, 2 and 3 are forwarded to AdManager's banner, and back asks for a
 * rating until key_start_rate is set.
 */
package com.smart.mobile.lin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.appbrain.AppBrain;
import com.ironsource.mobilcore.MobileCore;
import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.util.AdManager;
import com.smart.mobile.lin.util.AppPromoter;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PreferenceUtils;

public class MainActivity extends SherlockPreferenceActivity
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  /**
   * An index into R.array.security_mode, taken from AppUtils.hasPin.
   */
  private int securityMode = 0;
  private AdManager adManager;
  /**
   * Set when the gallery picker is launched and read back in onActivityResult to build the stored
   * wallpaper path.
   */
  private String pendingPhotoPath;

  /**
   * id 1 is the wallpaper-source choice, 2 the rating prompt and 3 the status bar choice. Any
   * other id returns null.
   */
  protected Dialog onCreateDialog(int id)
  {
    AlertDialog localAlertDialog;
    switch (id)
    {
    case 1:
      localAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.wallpaper).setSingleChoiceItems(new String[] { getString(R.string.wallpaper), getString(R.string.gallery) }, 0, new DialogInterface.OnClickListener()
      {
        public final void onClick(DialogInterface dialog, int which)
        {
          // Item 0 opens the built-in Wallpaper screen. Any other item picks an image from the
          // gallery.
          if (which == 0)
          {
            AppUtils.openActivity(MainActivity.this, Wallpaper.class, false);
            dialog.dismiss();
            return;
          }
          try
          {
            dialog.dismiss();
            MainActivity.this.pendingPhotoPath = AppUtils.getGalleryFileName();
            Intent localIntent = new Intent("android.intent.action.GET_CONTENT");
            localIntent.setType("image/*");
            MainActivity.this.startActivityForResult(localIntent, 1);
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
        }
      }).create();
      break;
    case 2:
      localAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.rate).setMessage(R.string.msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
      {
        public final void onClick(DialogInterface dialog, int which)
        {
          // Both OK and Never set key_start_rate, so onBackPressed stops showing this prompt.
          // Cancel leaves the key unset. All three buttons finish the activity.
          PreferenceUtils.setPreference(MainActivity.this, "key_start_rate", true);
          AppPromoter.rateApp(MainActivity.this);
          MainActivity.this.finish();
        }
      }).setNeutralButton(R.string.never, new DialogInterface.OnClickListener()
      {
        public final void onClick(DialogInterface dialog, int which)
        {
          PreferenceUtils.setPreference(MainActivity.this, "key_start_rate", true);
          MainActivity.this.finish();
        }
      }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
      {
        public final void onClick(DialogInterface dialog, int which)
        {
          MainActivity.this.finish();
        }
      }).create();
      break;
    case 3:
      // The checked item comes from key_status_bar_settings, default 0. The chosen index is
      // committed back under the same key.
      localAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.status_bar_setting).setSingleChoiceItems(R.array.status_bar_array, PreferenceUtils.getPreferenceInt(this, "key_status_bar_settings", 0), new DialogInterface.OnClickListener()
      {
        public final void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
          SharedPreferences.Editor localEditor = PreferenceUtils.getEditor(MainActivity.this);
          localEditor.putInt("key_status_bar_settings", which);
          localEditor.commit();
        }
      }).create();
      break;
    default:
      localAlertDialog = null;
      break;
    }
    return localAlertDialog;
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK results are handled. Request 1 comes from the picker, and any other code,
    // such as 2 from the crop, stores the path.
    if (resultCode == RESULT_OK)
    {
      if (requestCode == 1)
      {
        // A picker result with no data is ignored, and no crop is started.
        if (data != null)
        {
          Intent localIntent = new Intent(this, CropActivity.class);
          localIntent.setData(data.getData());
          startActivityForResult(localIntent, 2);
        }
      }
      else
      {
        try
        {
          // The same file name chosen in dialog 1 is turned into a full path by
          // AppUtils.getFilePath.
          PreferenceUtils.setPreference(this, "key_gallery", AppUtils.getFilePath(this, this.pendingPhotoPath));
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
    }
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    addPreferencesFromResource(R.xml.settings);
    AppPromoter.init(this);
    Intent localIntent = new Intent();
    localIntent.setClass(this, KeyguardManagerService.class);
    startService(localIntent);
    getSupportActionBar().setDisplayUseLogoEnabled(true);

    this.securityMode = AppUtils.hasPin(this);
    String[] securityModes = getResources().getStringArray(R.array.security_mode);
    findPreference("security").setSummary(securityModes[this.securityMode]);
    // Example: on SDK 19 or higher both status bar entries are removed, on 14 to 18 only
    // key_status_bar is removed, and below 14 only status_bar_settings is removed.
    if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 19)
    {
      ((PreferenceCategory)findPreference("personal_settings")).removePreference(findPreference("key_status_bar"));
      ((PreferenceCategory)findPreference("personal_settings")).removePreference(findPreference("status_bar_settings"));
    }
    else if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 14)
    {
      ((PreferenceCategory)findPreference("personal_settings")).removePreference(findPreference("key_status_bar"));
    }
    else
    {
      ((PreferenceCategory)findPreference("personal_settings")).removePreference(findPreference("status_bar_settings"));
    }
    // Registered here and unregistered in onDestroy, so the security summary follows key_pin
    // changes while the screen exists.
    PreferenceUtils.getSharePreference(this).registerOnSharedPreferenceChangeListener(this);
    this.adManager = new AdManager();
    AppBrain.init(this);
    MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.DEBUG, new MobileCore.AD_UNITS[] { MobileCore.AD_UNITS.INTERSTITIAL });
    // Ads load only when key_alpha is false and a network is available.
    if ((!PreferenceUtils.getPreferenceBoolean(this, "key_alpha", false)) && (AppUtils.isNetworkAvailable(this)))
    {
      this.adManager.loadInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
      this.adManager.loadBanner(this, "YOUR_BANNER_AD_UNIT_ID", (LinearLayout)findViewById(R.id.myView));
    }
  }

  protected void onDestroy()
  {
    super.onDestroy();
    try
    {
      PreferenceUtils.getSharePreference(this).unregisterOnSharedPreferenceChangeListener(this);
      // Tells the banner the screen is going away (state 3).
      forwardState(3);
      boolean isEnable = PreferenceUtils.getPreferenceBoolean(this, "key_enable_lockscreen", true);
      // With the lock screen disabled, a stored PIN is cleared on leaving. The listener is already
      // unregistered, so the summary is not refreshed here.
      if ((!isEnable) && (AppUtils.isPinSet(this)))
      {
        PreferenceUtils.setPreference(this, "key_pin", "");
      }
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  protected void onPause()
  {
    // The banner is told about the pause (state 1) before the activity's own pause handling.
    forwardState(1);
    super.onPause();
  }

  protected void onResume()
  {
    super.onResume();
    forwardState(2);
  }

  public void onBackPressed()
  {
    // Once key_start_rate is set, back behaves normally. Until then it shows the rating dialog.
    if (PreferenceUtils.getPreferenceBoolean(this, "key_start_rate", false))
    {
      super.onBackPressed();
      return;
    }
    showDialog(2);
  }

  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
  {
    // Recommend is matched by key. Every other entry is matched by title, so titles must equal the
    // string resources exactly.
    if ("key_recommend".equals(preference.getKey()))
    {
      AppPromoter.showRecommended(this);
    }
    else if (!(preference instanceof CheckBoxPreference))
    {
      String title = preference.getTitle().toString();
      if (getString(R.string.preview).equals(title))
      {
        Intent previewIntent = new Intent(this, KeyguardManagerService.class);
        previewIntent.putExtra("extra_start_preview", true);
        previewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(previewIntent);
      }
      else if (getString(R.string.top_app).equals(title))
      {
        if (AppUtils.isNetworkAvailable(this))
        {
          MobileCore.showInterstitial(this, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START, null);
        }
      }
      else if (getString(R.string.more_free_app).equals(title))
      {
        AppBrain.getAds().showInterstitial(this);
      }
      else if (getString(R.string.disable_lock_sreen).equals(title))
      {
        Intent passwordIntent = new Intent();
        passwordIntent.setAction("android.app.action.SET_NEW_PASSWORD");
        startActivity(passwordIntent);
      }
      else if (getResources().getString(R.string.security_lock_title).equals(title))
      {
        // hasPin 1 opens the PIN settings. 0 or any other value opens the unlock mode choice.
        switch (AppUtils.hasPin(this))
        {
        default:
          AppUtils.openActivity(this, UnlockModeSettings.class, false);
          break;
        case 0:
          AppUtils.openActivity(this, UnlockModeSettings.class, false);
          break;
        case 1:
          AppUtils.openActivity(this, UnlockPinSettings.class, false);
        }
      }
      else if (getResources().getString(R.string.share_to).equals(title))
      {
        AppPromoter.shareApp(this);
      }
      else if (getResources().getString(R.string.rate_this).equals(title))
      {
        PreferenceUtils.setPreference(this, "key_start_rate", true);
        AppPromoter.rateApp(this);
      }
      else if (getResources().getString(R.string.more_developer_app).equals(title))
      {
        AppPromoter.showDeveloperApps(this);
      }
      else if (getString(R.string.wallpaper).equals(title))
      {
        showDialog(1);
      }
      else if (getString(R.string.status_bar_setting).equals(title))
      {
        showDialog(3);
      }
    }
    else if (preference.getTitle().equals(getString(R.string.enable_lockscreen_title)))
    {
      // The service is started or stopped to match the checkbox state after the click.
      Intent serviceIntent = new Intent(this, KeyguardManagerService.class);
      CheckBoxPreference localCheckBoxPreference = (CheckBoxPreference)preference;
      if (localCheckBoxPreference.isChecked())
      {
        startService(serviceIntent);
      }
      else
      {
        stopService(serviceIntent);
      }
    }
    // The superclass handler runs for every click, whatever branch was taken.
    return super.onPreferenceTreeClick(preferenceScreen, preference);
  }

  private void forwardState(int state)
  {
    // adManager is created partway through onCreate, so it may still be null.
    if (this.adManager != null)
      this.adManager.controlBanner(state);
  }

  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    // Only key_pin changes refresh the security summary.
    if (key.equals("key_pin"))
    {
      this.securityMode = AppUtils.hasPin(this);
      String[] securityModes = getResources().getStringArray(R.array.security_mode);
      findPreference("security").setSummary(securityModes[this.securityMode]);
    }
  }
}
