/*
 * Robolectric tests of UnlockPinSettings. open builds the screen with an optional requestCode
 * extra that selects the flow. type taps digit buttons and waits for the delayed reset. The
 * assertions read the title text, the key_pin preference, and the next started activity or the
 * result. Requests 1 and 3 set a PIN that must be typed twice, request 2 clears it after the right
 * one, and no code checks the stored PIN.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.smart.mobile.lin.activity.MainActivity;
import com.smart.mobile.lin.activity.UnlockModeSettings;
import com.smart.mobile.lin.activity.UnlockPinSettings;
import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.util.PreferenceUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinSettingsTest {
   /**
    * Indexed by digit, so DIGITS[c - '0'] maps a character of the typed string to its button. For
    * example, '7' gives pin_btn7.
    */
   private static final int[] DIGITS = {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3,
         R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9};

   private static UnlockPinSettings open(Integer requestCode) {
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnlockPinSettings.class);
      if (requestCode != null)
         intent.putExtra("requestCode", requestCode);
      // setup runs the activity through to resumed, so its buttons and title are ready for clicks.
      return Robolectric.buildActivity(UnlockPinSettings.class, intent).setup().get();
   }

   /** Types the digits and lets the 100 ms reset run. */
   private static void type(Activity activity, String pin) {
      for (char digit : pin.toCharArray())
         activity.findViewById(DIGITS[digit - '0']).performClick();
      // 200 ms is twice the 100 ms reset, so the dots have cleared before the next call starts
      // typing.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
   }

   private static String title(Activity activity) {
      return ((TextView) activity.findViewById(R.id.pin_title)).getText().toString();
   }

   private static String storedPin() {
      // An empty string means no PIN is stored, which is also what the clear flow leaves behind.
      return PreferenceUtils.getPreferenceString(RuntimeEnvironment.getApplication(), "key_pin", "");
   }

   private static String next(Activity activity) {
      return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
   }

   @Test
   public void newPinNeedsTheSameFourDigitsTwice() {
      UnlockPinSettings activity = open(1);
      // A fifth tap before the dots reset is no confirmation.
      type(activity, "12345");
      // The first four digits of 12345 form the first entry, and the title switches to the confirm
      // prompt.
      assertEquals(activity.getString(R.string.confirm_pins), title(activity));
      // 1243 differs from 1234 in its last two digits, so the confirmation fails and nothing is
      // stored yet.
      type(activity, "1243");
      assertEquals(activity.getString(R.string.retry_pins), title(activity));
      assertEquals("", storedPin());
      // The retry is compared with the first entry, so typing 1234 again stores it and moves on to
      // MainActivity.
      type(activity, "1234");
      assertEquals("1234", storedPin());
      assertEquals(MainActivity.class.getName(), next(activity));
   }

   @Test
   public void checkRejectsWrongPinThenOpensModeChooser() {
      PreferenceUtils.setPreference(RuntimeEnvironment.getApplication(), "key_pin", "1234");
      UnlockPinSettings activity = open(null);
      type(activity, "9999");
      // A wrong check shows the mismatch title and leaves the stored PIN unchanged.
      assertEquals(activity.getString(R.string.pin_not_match), title(activity));
      // The dots were reset, so the next four digits are a fresh try.
      type(activity, "1234");
      // The right PIN leads on to the unlock mode chooser without rewriting key_pin.
      assertEquals(UnlockModeSettings.class.getName(), next(activity));
      assertEquals("1234", storedPin());
   }

   @Test
   public void clearFlowsRemovePinOnlyAfterTheRightOne() {
      PreferenceUtils.setPreference(RuntimeEnvironment.getApplication(), "key_pin", "1234");
      UnlockPinSettings activity = open(2);
      type(activity, "4321");
      assertEquals(activity.getString(R.string.retry_pins), title(activity));
      type(activity, "1234");
      assertEquals("", storedPin());
      // Clearing reports RESULT_OK to the caller and finishes the screen.
      assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
      assertTrue(activity.isFinishing());
      // Flow 3 creates a PIN when none is stored.
      UnlockPinSettings create = open(3);
      // Flow 3 also asks for the new PIN twice before storing it.
      type(create, "5555");
      type(create, "5555");
      assertEquals("5555", storedPin());
   }
}
