/*
 * Hosts the lock overlay over the system keyguard while it is active. It binds to
 * KeyguardManagerService, registers itself as the overlay's dismiss listener, and finishes when
 * onHide reports an unlock or when the service disconnects. When key_auto_unlock is on, pausing
 * schedules checkTask 500 ms later. checkTask looks at the top task's package and either resets
 * the overlay's root view or asks the overlay to restart the lock. Resuming or destroying the
 * activity cancels that pending check.
 */
package com.smart.mobile.lin.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.WindowManager;

import com.smart.mobile.lin.overlay.LockOverlay;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.util.PreferenceUtils;

public class LockActivity extends Activity
  implements LockOverlay.DismissListener
{
  private PowerManager powerManager;
  private ActivityManager activityManager;
  private KeyguardManagerService keyguardService;
  private String homePackage;
  /**
   * Prevents onServiceDisconnected from calling finish after onDestroy has already run.
   */
  private boolean destroyed = false;
  /**
   * Set by onHide so that a checkTask still pending after the overlay is dismissed does nothing.
   */
  private boolean unlocked = false;
  private boolean paused = false;
  private boolean autoUnlock = false;
  private Handler handler = new Handler();

  private Runnable checkTask = new Runnable()
  {
    public final void run()
    {
      // The package of the single top running task decides which branch runs.
      String packageName = LockActivity.this.activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
      if ((!LockActivity.this.unlocked) && (LockActivity.this.keyguardService != null))
      {
        // Another app is in front while the screen is on, so the overlay's root view is reset.
        if ((!packageName.equals(LockActivity.this.getPackageName())) && (!packageName.equals(LockActivity.this.homePackage)) && (!packageName.equals("com.android.systemui")) && (LockActivity.this.powerManager.isScreenOn()))
        {
          LockActivity.this.keyguardService.getScreenLock().resetRootView();
        }
        else if (((packageName.equals(LockActivity.this.homePackage)) || (packageName.equals("com.android.systemui"))) && (LockActivity.this.powerManager.isScreenOn()) && (LockActivity.this.keyguardService != null))
        {
          // The launcher or system UI is in front with the screen on, so the overlay may restart
          // the lock with this activity.
          LockActivity.this.keyguardService.getScreenLock().restartLockIfNeeded(LockActivity.this);
        }
      }
    }
  };

  private ServiceConnection connection = new ServiceConnection()
  {
    public final void onServiceDisconnected(ComponentName componentName)
    {
      if (!LockActivity.this.destroyed)
        LockActivity.this.finish();
    }

    public final void onServiceConnected(ComponentName className, IBinder binder)
    {
      // Only the service's local binder yields the service. Any other binder leaves
      // keyguardService null, and checkTask then does nothing.
      if ((binder instanceof KeyguardManagerService.LocalBinder))
      {
        LockActivity.this.keyguardService = ((KeyguardManagerService.LocalBinder)binder).getService();
        LockActivity.this.keyguardService.getScreenLock().setListener(LockActivity.this);
      }
    }
  };

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.powerManager = ((PowerManager)getSystemService("power"));
    this.activityManager = ((ActivityManager)getSystemService("activity"));
    Intent localIntent = new Intent("android.intent.action.MAIN");
    localIntent.addCategory("android.intent.category.HOME");
    ResolveInfo localResolveInfo = getPackageManager().resolveActivity(localIntent, 0);
    // When the resolved home activity is in the framework package "android", no single launcher is
    // the default. homePackage is then null, and only system UI counts as home in checkTask.
    this.homePackage = ((localResolveInfo.activityInfo != null) && (!localResolveInfo.activityInfo.packageName.equals("android"))) ? localResolveInfo.activityInfo.packageName : null;
    // Read once at creation. When it is false, updateState ignores every state.
    this.autoUnlock = PreferenceUtils.getPreferenceBoolean(this, "key_auto_unlock", false);
    try
    {
      // show over the keyguard and dismiss it
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    try
    {
      // BIND_AUTO_CREATE creates the service if it is not running. The connection callbacks then
      // fill keyguardService.
      bindService(new Intent(this, KeyguardManagerService.class), this.connection, BIND_AUTO_CREATE);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  protected void onPause()
  {
    super.onPause();
    updateState(1);
  }

  protected void onResume()
  {
    super.onResume();
    updateState(2);
  }

  /**
   * state 1 means paused, 2 resumed and 3 destroyed. Each is reached only while autoUnlock is
   * true.
   */
  private void updateState(int state)
  {
    if (!this.autoUnlock)
      return;
    switch (state)
    {
    case 1:
      this.paused = true;
      this.handler.removeCallbacks(this.checkTask);
      // Removing the callback before posting keeps at most one check pending, 500 ms after the
      // latest pause.
      this.handler.postDelayed(this.checkTask, 500L);
      return;
    case 2:
      this.paused = false;
      // falls through
    case 3:
      // Resume and destroy both cancel any check a pause posted.
      this.handler.removeCallbacks(this.checkTask);
      return;
    default:
      return;
    }
  }

  /**
   * Reports whether the last recorded state was a pause. It changes only while autoUnlock is on.
   */
  public final boolean isPaused()
  {
    return this.paused;
  }

  @Override
  public final void onHide()
  {
    // Set before finish so a check already posted sees the unlock and skips the overlay.
    this.unlocked = true;
    finish();
  }

  protected void onDestroy()
  {
    super.onDestroy();
    // Cancels any pending check before marking destroyed and unbinding.
    updateState(3);
    this.destroyed = true;
    try
    {
      unbindService(this.connection);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
