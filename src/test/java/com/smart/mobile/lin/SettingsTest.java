/*
 * Robolectric tests of MainActivity's settings list and the screens and intents it leads to.
 * launch runs the activity to resumed. click finds an entry by title anywhere in the preference
 * tree, passes it to onPreferenceTreeClick, and returns the next activity that was started. Other
 * tests cover service start and stop, summaries, the status bar dialog on an older SDK, the rate
 * prompt on back, and the widget click.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.LinearLayout;

import com.smart.mobile.lin.activity.MainActivity;
import com.smart.mobile.lin.activity.UnlockModeSettings;
import com.smart.mobile.lin.activity.UnlockPinSettings;
import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PreferenceUtils;
import com.smart.mobile.lin.widget.LockerAppWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
   /**
    * One controller per test instance. launch sets it up, and later lifecycle calls in a test
    * drive the same activity.
    */
   private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
   private MainActivity activity;

   private MainActivity launch() {
      return activity = controller.setup().get();
   }

   /** Clicks an entry of the settings list the way the list does. */
   private Intent click(int titleId) {
      Preference found = findByTitle(activity.getPreferenceScreen(), activity.getString(titleId));
      // Calling onPreferenceTreeClick directly skips the list view, so an entry is clicked even if
      // its row was never laid out.
      activity.onPreferenceTreeClick(activity.getPreferenceScreen(), found);
      shadowOf(Looper.getMainLooper()).idle();
      // Null when the click started no activity, for example when it only started a service or
      // wrote a preference.
      return shadowOf(activity).getNextStartedActivity();
   }

   /**
    * Depth-first search through nested groups in list order. The first entry whose title matches
    * wins, and null means no entry has that title.
    */
   private static Preference findByTitle(android.preference.PreferenceGroup group, String title) {
      for (int i = 0; i < group.getPreferenceCount(); i++) {
         Preference preference = group.getPreference(i);
         // String.equals with a CharSequence argument matches only another String, so a styled,
         // non-String title never matches.
         if (title.equals(preference.getTitle()))
            return preference;
         if (preference instanceof android.preference.PreferenceGroup) {
            Preference inner = findByTitle((android.preference.PreferenceGroup) preference, title);
            if (inner != null)
               return inner;
         }
      }
      return null;
   }

   @Test
   public void launcherShowsSettingsAndStartsService() {
      launch();
      // The banner leaves the list room: its rows are laid out.
      assertTrue(activity.getListView().getChildCount() > 0);
      // With no key_pin stored the summary reads None. Storing a PIN, with no other call, turns it
      // into PIN.
      assertEquals("None", activity.findPreference("security").getSummary());
      Intent started = shadowOf(activity).getNextStartedService();
      assertEquals(KeyguardManagerService.class.getName(), started.getComponent().getClassName());
      PreferenceUtils.setPreference(activity, "key_pin", "1234");
      assertEquals("PIN", activity.findPreference("security").getSummary());
      // The status bar entries are gone from API 19 on.
      assertNull(activity.findPreference("status_bar_settings"));
   }

   @Test
   public void lockScreenCheckboxStopsServiceAndLeavingClearsPin() {
      launch();
      PreferenceUtils.setPreference(activity, "key_pin", "1234");
      // Consumes the service start made at launch.
      shadowOf(activity).getNextStartedService();
      ((CheckBoxPreference) activity.findPreference("key_enable_lockscreen")).setChecked(false);
      click(R.string.enable_lockscreen_title);
      assertEquals(KeyguardManagerService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
      // Leaving the settings screen with the lock screen disabled clears the stored PIN.
      controller.pause().stop().destroy();
      assertFalse(AppUtils.isPinSet(activity));
   }

   @Test
   public void previewStartsServiceWithPreviewExtra() {
      launch();
      // Consumes the launch start, so the next started service is the one the preview click made.
      shadowOf(activity).getNextStartedService();
      click(R.string.preview);
      assertTrue(shadowOf(activity).getNextStartedService().getBooleanExtra("extra_start_preview", false));
   }

   @Test
   public void securityOpensModeChooserWithoutPinAndPinCheckWithPin() {
      launch();
      // Without a PIN, the security entry opens the mode chooser. Once a PIN is stored, it opens
      // the PIN check first.
      assertEquals(UnlockModeSettings.class.getName(), click(R.string.security_lock_title).getComponent().getClassName());
      PreferenceUtils.setPreference(activity, "key_pin", "1234");
      assertEquals(UnlockPinSettings.class.getName(), click(R.string.security_lock_title).getComponent().getClassName());
   }

   @Test
   public void modeChooserClearsPinOrAsksForNewOne() {
      PreferenceUtils.setPreference(RuntimeEnvironment.getApplication(), "key_pin", "1234");
      UnlockModeSettings modes = Robolectric.buildActivity(UnlockModeSettings.class).setup().get();
      // Choosing PIN starts the PIN screen for a result with requestCode 1, the new-PIN flow.
      modes.onPreferenceTreeClick(modes.getPreferenceScreen(), modes.findPreference("key_pin"));
      Intent pin = shadowOf(modes).getNextStartedActivityForResult().intent;
      assertEquals(1, pin.getIntExtra("requestCode", 0));
      // Choosing none clears the PIN immediately and returns to MainActivity.
      modes.onPreferenceTreeClick(modes.getPreferenceScreen(), modes.findPreference("key_none"));
      assertFalse(AppUtils.isPinSet(modes));
      assertEquals(MainActivity.class.getName(), shadowOf(modes).getNextStartedActivity().getComponent().getClassName());
   }

   @Test
   public void statusBarStyleBelowKitKat() {
      String sdk = Build.VERSION.SDK;
      // SDK is a static final field, so it is changed through reflection and restored in finally.
      // Later tests in the same JVM then see the real value.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "16");
      try {
         launch();
         assertNull(activity.findPreference("key_status_bar"));
         click(R.string.status_bar_setting);
         AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
         // Item 2 of the dialog is stored as the int 2 under key_status_bar_settings.
         shadowOf(dialog).clickOnItem(2);
         assertEquals(2, PreferenceUtils.getPreferenceInt(activity, "key_status_bar_settings", 0));
         // The expected window type and flags are pinned for style 2 on SDK 16, so any change to
         // the mapping in AppUtils breaks them.
         assertEquals(2003, AppUtils.getWindowType(activity));
         assertEquals(0x1000000 | 0x800, AppUtils.getSystemUiFlags(activity));
      } finally {
         ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
      }
   }

   @Test
   public void backShowsRatePromptUntilAnswered() {
      launch();
      activity.onBackPressed();
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      // Back opens the rate dialog instead of finishing.
      assertFalse(activity.isFinishing());
      dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(activity.isFinishing());
      // The neutral button finishes the activity and sets key_start_rate. After that, a new
      // MainActivity finishes on back with no dialog.
      assertTrue(PreferenceUtils.getPreferenceBoolean(activity, "key_start_rate", false));
      MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
      again.onBackPressed();
      assertTrue(again.isFinishing());
   }

   @Test
   public void promotionEntriesOpenStoreAndShare() {
      launch();
      String details = "market://details?id=" + activity.getPackageName();
      // Each promotion entry starts its intent directly, or a chooser for sharing. The store links
      // carry the expected data string.
      assertEquals(details, click(R.string.rate_this).getDataString());
      assertEquals(Intent.ACTION_CHOOSER, click(R.string.share_to).getAction());
      assertTrue(click(R.string.more_developer_app).getDataString().startsWith("market://search?q=pub:"));
      assertEquals("market://details?id=" + activity.getString(R.string.recommended_package), click(R.string.recommend).getDataString());
   }

   @Test
   public void adsFillBannerAndEntriesRun() {
      launch();
      // The banner container holds exactly one child view.
      assertEquals(1, ((LinearLayout) activity.findViewById(R.id.myView)).getChildCount());
      click(R.string.top_app);
      click(R.string.more_free_app);
      // Pausing and resuming with the banner only needs to run without throwing.
      controller.pause().resume();
   }

   @Test
   public void disableEntryOpensSystemPasswordSettings() {
      launch();
      assertEquals("android.app.action.SET_NEW_PASSWORD", click(R.string.disable_lock_sreen).getAction());
   }

   @Test
   public void widgetClickOpensSettings() {
      ShadowAppWidgetManager widgets = shadowOf(android.appwidget.AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
      // The widget views come back from createWidget already carrying a click intent that starts
      // MainActivity.
      int id = widgets.createWidget(LockerAppWidgetProvider.class, R.layout.widget);
      widgets.getViewFor(id).findViewById(R.id.widget_id).performClick();
      Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
   }
}
