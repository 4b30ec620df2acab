package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.smart.mobile.lin.activity.LockActivity;
import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.service.KeyguardManagerService;

import java.time.Duration;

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
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
      service = Robolectric.setupService(KeyguardManagerService.class);
      Intent bind = new Intent(app, KeyguardManagerService.class);
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
            new ComponentName(app, KeyguardManagerService.class), service.onBind(bind));
      app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
      shadowOf(Looper.getMainLooper()).idle();
      Intent started = shadowOf(app).getNextStartedActivity();
      assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
      lock = Robolectric.buildActivity(LockActivity.class, started).setup();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(service.getScreenLock().isShowing());
      for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
         if (view.findViewById(R.id.rootView) != null)
            return view;
      throw new AssertionError("no overlay");
   }

   private void type(View overlay, int... ids) {
      for (int id : ids)
         overlay.findViewById(id).performClick();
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
      android.support.v4.a.a.setPreference(app, "key_pin", "1234");
      View overlay = screenOff();
      ViewPager pager = (ViewPager) overlay.findViewById(R.id.lock_pager);
      pager.setCurrentItem(0);
      // The swipe only asks for the PIN; a wrong one shakes and clears the dots.
      assertTrue(service.getScreenLock().isShowing());
      type(overlay, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn5);
      assertTrue(service.getScreenLock().isShowing());
      type(overlay, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.cancel, R.id.pin_btn3, R.id.pin_btn4);
      assertFalse(service.getScreenLock().isShowing());
      assertTrue(lock.get().isFinishing());
   }
}
