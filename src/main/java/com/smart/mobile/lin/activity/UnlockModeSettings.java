/*
 * Lets the user choose how the lock is opened. Choosing none stores an empty key_pin and returns
 * to MainActivity. Any other choice starts UnlockPinSettings with a requestCode extra, 1 for the
 * PIN entry and 4 otherwise, then finishes, so no result comes back here. Home and back both
 * reopen MainActivity via AppUtils.openActivity with true.
 */
package com.smart.mobile.lin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PreferenceUtils;

public class UnlockModeSettings extends SherlockPreferenceActivity
  implements AdapterView.OnItemClickListener
{
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.security_settings);
    ActionBar localActionBar = getSupportActionBar();
    localActionBar.setDisplayUseLogoEnabled(true);
    localActionBar.setDisplayHomeAsUpEnabled(true);
  }

  public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
    switch (item.getItemId())
    {
    default:
      return super.onMenuItemSelected(featureId, item);
    // Home falls out of the switch, reopens MainActivity, and is still passed to the superclass.
    case android.R.id.home:
    }
    AppUtils.openActivity(this, MainActivity.class, true);
    return super.onMenuItemSelected(featureId, item);
  }

  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    // Position 0 clears the PIN. Position 1 uses request code 1, and any later position uses 4.
    if (position != 0)
    {
      int requestCode = 1;
      Intent localIntent = new Intent();
      if (position != 1)
        requestCode = 4;
      localIntent.putExtra("requestCode", requestCode);
      localIntent.setClass(this, UnlockPinSettings.class);
      startActivityForResult(localIntent, requestCode);
      // Finishing straight after startActivityForResult means this activity never receives that
      // result.
      finish();
    }
    else
    {
      SharedPreferences.Editor localEditor = PreferenceUtils.getSharePreference(this).edit();
      localEditor.putString("key_pin", "");
      localEditor.commit();
      AppUtils.openActivity(this, MainActivity.class, true);
    }
  }

  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
  {
    // key_none clears key_pin. key_pin uses request code 1, and any other key uses 4.
    if (preference.getKey().equals("key_none"))
    {
      SharedPreferences.Editor localEditor = PreferenceUtils.getSharePreference(this).edit();
      localEditor.putString("key_pin", "");
      localEditor.commit();
      AppUtils.openActivity(this, MainActivity.class, true);
    }
    else
    {
      String key = preference.getKey();
      Intent localIntent = new Intent();
      int requestCode = 1;
      if (!key.equals("key_pin"))
        requestCode = 4;
      localIntent.putExtra("requestCode", requestCode);
      localIntent.setClass(this, UnlockPinSettings.class);
      startActivityForResult(localIntent, requestCode);
      finish();
    }
    return super.onPreferenceTreeClick(preferenceScreen, preference);
  }

  public void onBackPressed()
  {
    AppUtils.openActivity(this, MainActivity.class, true);
  }
}
