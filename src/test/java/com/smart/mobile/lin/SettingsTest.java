package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.smart.mobile.lin.activity.MainActivity;
import com.smart.mobile.lin.service.KeyguardManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

   @Test
   public void launcherShowsSettingsAndStartsService() {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      assertEquals("None", activity.findPreference("security").getSummary());
      Intent started = shadowOf(activity).getNextStartedService();
      assertEquals(KeyguardManagerService.class.getName(), started.getComponent().getClassName());
      android.support.v4.a.a.setPreference(activity, "key_pin", "1234");
      assertEquals("PIN", activity.findPreference("security").getSummary());
   }
}
