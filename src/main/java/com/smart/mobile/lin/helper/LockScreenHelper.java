/*
 * Static helpers for the lock service: one decides whether to show the overlay, and the other
 * builds the IntentFilter of broadcasts it listens for.
 */
package com.smart.mobile.lin.helper;

import android.content.Context;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.smart.mobile.lin.overlay.LockOverlay;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PreferenceUtils;

public final class LockScreenHelper
{
  /**
   * Shows the overlay only while the call state is idle. A preview shows it even when
   * key_enable_lockscreen is off, and that preference defaults to on.
   */
  public static void startLockIfIdle(TelephonyManager telephonyManager, boolean isPreview, Context context, LockOverlay lockOverlay)
  {
    if ((telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) && ((PreferenceUtils.getPreferenceBoolean(context, "key_enable_lockscreen", true)) || (isPreview)))
      lockOverlay.show(context);
  }

  public static IntentFilter createActionFilter()
  {
    // Phone state, screen on and screen off are always included. Below Lollipop, each
    // comma-separated action from AppUtils.getWrapInc is added too. If that throws, the error is
    // printed and the filter keeps whatever actions were already added.
    IntentFilter actionFilter = new IntentFilter();
    actionFilter.addAction("android.intent.action.PHONE_STATE");
    actionFilter.addAction("android.intent.action.SCREEN_ON");
    actionFilter.addAction("android.intent.action.SCREEN_OFF");

    if (!AppUtils.isAboveLollipop())
      try
      {
        for (String e : AppUtils.getWrapInc().split(","))
          actionFilter.addAction(e);
      } catch (Exception e) {
        e.printStackTrace();
      }
    return actionFilter;
  }
}
