/*
 * Robolectric tests of the lock screen from end to end. screenOff starts KeyguardManagerService
 * and binds it, sends a screen-off broadcast, and builds the LockActivity that broadcast started.
 * It then returns the window holding the lock layout. Tests tap the pager and PIN buttons in that
 * window, or send phone broadcasts and service commands, and check whether the service's screen
 * lock is showing. Each action is followed by idling the main looper, because the work being
 * checked is queued there.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.smart.mobile.lin.activity.LockActivity;
import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PreferenceUtils;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
   private final Application app = RuntimeEnvironment.getApplication();
   private KeyguardManagerService service;
   private ActivityController<LockActivity> lock;

   /** Starts the service, binds LockActivity to it and turns the screen off; returns the overlay. */
   private View screenOff() {
      // A device always has a home screen: here a launcher of package "home".
      ResolveInfo home = new ResolveInfo();
      home.activityInfo = new ActivityInfo();
      home.activityInfo.packageName = "home";
      // Registered before the service starts, so the home intent resolves to package home. That is
      // the package the auto-unlock test later puts on top.
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
      service = Robolectric.setupService(KeyguardManagerService.class);
      Intent bind = new Intent(app, KeyguardManagerService.class);
      // Binding to this intent hands back the service's own binder. LockActivity therefore talks
      // to the very service instance the assertions read.
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
            new ComponentName(app, KeyguardManagerService.class), service.onBind(bind));
      app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
      // Broadcast delivery is queued on the main looper, so the screen-off receiver has run only
      // after this idle.
      shadowOf(Looper.getMainLooper()).idle();
      Intent started = shadowOf(app).getNextStartedActivity();
      assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
      // setup drives the activity through create, start and resume. The idle after it lets any
      // work the activity posted run before the showing check.
      lock = Robolectric.buildActivity(LockActivity.class, started).setup();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(service.getScreenLock().isShowing());
      // The lock view is added straight to the window manager, not to the activity. It is
      // therefore found among the windows Robolectric recorded, and the first one containing
      // rootView is returned.
      for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
         if (view.findViewById(R.id.rootView) != null)
            return view;
      throw new AssertionError("no overlay");
   }

   private void type(View overlay, int... ids) {
      for (int id : ids)
         overlay.findViewById(id).performClick();
      // Two seconds covers whatever the pad posts with a delay after a digit, so each group of
      // taps has settled before the next assertion.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
   }

   @Test
   public void swipeUnlocksWithoutPin() {
      View overlay = screenOff();
      ((ViewPager) overlay.findViewById(R.id.lock_pager)).setCurrentItem(0);
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(service.getScreenLock().isShowing());
      assertTrue(lock.get().isFinishing());
   }

   @Test
   public void pinPadUnlocksOnlyOnTheRightPin() {
      PreferenceUtils.setPreference(app, "key_pin", "1234");
      View overlay = screenOff();
      ViewPager pager = (ViewPager) overlay.findViewById(R.id.lock_pager);
      pager.setCurrentItem(0);
      // The swipe only asks for the PIN; a wrong one shakes and clears the dots.
      assertTrue(service.getScreenLock().isShowing());
      // 1235 is four digits but not the stored PIN, so the lock keeps showing.
      type(overlay, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn5);
      assertTrue(service.getScreenLock().isShowing());
      // cancel removes only the last digit. So 1, 2, 3, cancel, 3, 4 enters 1, 2, 3, 4 and
      // unlocks. If cancel cleared everything, only two digits would remain.
      type(overlay, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.cancel, R.id.pin_btn3, R.id.pin_btn4);
      assertFalse(service.getScreenLock().isShowing());
      assertTrue(lock.get().isFinishing());
   }

   @Test
   public void serviceBroadcastsAndCommands() {
      screenOff();
      AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
      // No alarm is set while the screen is off. Turning the screen on schedules exactly one.
      assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
      app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
      // A call hides the lock screen and brings it back once the phone is idle.
      TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
      shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
      // The broadcast carries no state extra, so the state set on the shadow TelephonyManager
      // beforehand is what the receiver sees.
      app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(service.getScreenLock().isShowing());
      shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
      app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(service.getScreenLock().isShowing());
   }

   @Test
   public void lockCommandShowsOnlyWithScreenOffAndPreviewEvenWhenDisabled() {
      // A fresh service with no screen-off broadcast and no bound activity, driven only through
      // onStartCommand with a new start id each time.
      service = Robolectric.setupService(KeyguardManagerService.class);
      Intent command = new Intent(app, KeyguardManagerService.class).putExtra("extra_lock_cmd", "lock_cmd");
      service.onStartCommand(command, 0, 1);
      // The shadow power manager has not yet been told the screen is off, so this first lock
      // command leaves the lock hidden.
      assertFalse(service.getScreenLock().isShowing());
      shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
      service.onStartCommand(command, 0, 2);
      assertTrue(service.getScreenLock().isShowing());
      service.getScreenLock().hide();
      PreferenceUtils.setPreference(app, "key_enable_lockscreen", false);
      // With key_enable_lockscreen false, the lock command is ignored even with the screen off. A
      // command with the preview extra still shows the lock.
      service.onStartCommand(command, 0, 3);
      assertFalse(service.getScreenLock().isShowing());
      service.onStartCommand(new Intent(app, KeyguardManagerService.class).putExtra("extra_start_preview", true), 0, 4);
      assertTrue(service.getScreenLock().isShowing());
   }

   private static ActivityManager.RunningTaskInfo task(String packageName) {
      // Builds a running task whose top activity belongs to the given package, the shape the
      // shadow ActivityManager returns for its running tasks.
      ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
      info.topActivity = new ComponentName(packageName, packageName + ".Top");
      return info;
   }

   @Test
   public void autoUnlockResetsOrRestartsAfterPause() {
      PreferenceUtils.setPreference(app, "key_auto_unlock", true);
      PreferenceUtils.setPreference(app, "key_pin", "1234");
      View overlay = screenOff();
      ViewPager pager = (ViewPager) overlay.findViewById(R.id.lock_pager);
      pager.setCurrentItem(0);
      ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
      // Another app in front: the lock face comes back.
      shadowOf(activities).setTasks(Collections.singletonList(task("other.app")));
      // Pausing while another app is on top. After the 500 ms wait, the pager is back on page 1,
      // the lock face.
      lock.pause();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      assertEquals(1, pager.getCurrentItem());
      // Home in front: the paused lock activity is started again.
      shadowOf(activities).setTasks(Collections.singletonList(task("home")));
      // Resuming and pausing again makes the pause handler run with home on top. Clearing earlier
      // starts first means the next started activity is the one this pause caused.
      lock.resume().pause();
      shadowOf(app).clearNextStartedActivities();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      assertEquals(LockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
   }

   @Test
   public void clockFollowsTwentyFourHourSetting() {
      PreferenceUtils.setPreference(app, "key_24_hours_format", false);
      View overlay = screenOff();
      // With the 24-hour setting off, the AM/PM view is visible. The date check only looks for a
      // comma in its text.
      assertEquals(View.VISIBLE, overlay.findViewById(R.id.clock_am).getVisibility());
      assertTrue(((TextView) overlay.findViewById(R.id.display_date)).getText().toString().contains(","));
   }

   @Test
   public void trimToWidthDropsCharactersUntilTheTextFits() {
      Paint paint = new Paint();
      // The limit is the width of abc, yet the expected result is ab. This pins down how the trim
      // steps and compares, so changing either breaks this assertion.
      assertEquals("ab", AppUtils.trimToWidth(paint, "abcd", (int) paint.measureText("abc")));
      // An odd length ends at one character, which a zero width still cuts to nothing.
      assertEquals("", AppUtils.trimToWidth(paint, "abc", 0));
   }
}
