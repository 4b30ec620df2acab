/*
 * A four-digit PIN keypad screen whose behaviour depends on the integer "requestCode" intent
 * extra. Code 1 sets a new PIN by entry and confirmation, code 2 checks the saved PIN and then
 * blanks it, and code 3 either sets a PIN when none is saved or blanks a matching one. Any other
 * code, including the -1 used when the extra is absent, opens UnlockModeSettings on a correct
 * entry. Digit taps in onClick fill a buffer and one dot per digit; the fourth digit triggers the
 * check, and a delayed runnable then clears buffer, count and dots for the next attempt. The saved
 * PIN lives in the "key_pin" preference.
 */
package com.smart.mobile.lin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class UnlockPinSettings extends SherlockPreferenceActivity implements View.OnClickListener,
      Animation.AnimationListener {

   /**
    * Number of digits entered in the current attempt, from 0 to 4; it also indexes the next dot to
    * fill.
    */
   private int enteredCount;
   /**
    * Set by exitToNext and read by onAnimationEnd to decide whether the end of an animation should
    * navigate away.
    */
   private boolean exitPending;

   private TextView title;
   private final int[] digitButtonIds = new int[] {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2,
         R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8,
         R.id.pin_btn9};
   private final int[] pinDotIds = new int[] {R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4};
   /**
    * Stays -1 unless the launching intent carries "requestCode", and -1 falls to the default
    * branch in onClick.
    */
   private int requestCode = -1;
   /**
    * First entry of the set-PIN flow; while it is empty, the next four digits count as the first
    * entry rather than the confirmation.
    */
   private String firstPin = "";
   private StringBuffer enteredPin = new StringBuffer();

   private ArrayList<ImageView> pinDots = new ArrayList<ImageView>();

   private Handler handler = new Handler();
   /**
    * Clears the attempt so the keypad accepts four new digits; it runs on the main thread through
    * handler.
    */
   private Runnable resetPinRunnable = new Runnable() {
      @Override
      public final void run() {
         enteredCount = 0;
         enteredPin.delete(0, enteredPin.length());
         for (Iterator<ImageView> iterator = pinDots.iterator(); iterator.hasNext();)
            iterator.next().setImageResource(R.drawable.pin_normal);
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Window features must be requested before the content view is set, so this comes before
      // setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(savedInstanceState);
      setContentView(R.layout.lock_digital_settings);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // The fallback value 1 is never used, since the extra is read only when it is present.
      if (getIntent().hasExtra("requestCode"))
         requestCode = getIntent().getIntExtra("requestCode", 1);
      title = (TextView) findViewById(R.id.pin_title);
      title.setTypeface(AppUtils.loadHelveticaFont(this));

      for (int i = 0; i < digitButtonIds.length; i++) {
         Button digit = (Button) findViewById(digitButtonIds[i]);
         digit.setOnClickListener(this);
      }
      // Dots are kept in the same order as pinDotIds, so pinDots.get(enteredCount) fills them left
      // to right.
      for (int i = 0; i < pinDotIds.length; i++) {
         ImageView pinDot = (ImageView) findViewById(pinDotIds[i]);
         pinDot.setImageResource(R.drawable.pin_normal);
         pinDots.add(pinDot);
      }
   }

   @Override
   public boolean onMenuItemSelected(int featureId, MenuItem item) {
      switch (item.getItemId()) {
         case android.R.id.home: {
            // No break follows, but as the only case this just continues to the superclass call.
            exitToNext();
         }
      }
      return super.onMenuItemSelected(featureId, item);
   }

   @Override
   public void onClick(View view) {
      // Starts as "0", so a view id matching none of the cases counts as a zero.
      String digitPressed = "0";
      switch (view.getId()) {
         case R.id.pin_btn1: {
            digitPressed = "1";
            break;
         }
         case R.id.pin_btn2: {
            digitPressed = "2";
            break;
         }
         case R.id.pin_btn3: {
            digitPressed = "3";
            break;
         }
         case R.id.pin_btn4: {
            digitPressed = "4";
            break;
         }
         case R.id.pin_btn5: {
            digitPressed = "5";
            break;
         }
         case R.id.pin_btn6: {
            digitPressed = "6";
            break;
         }
         case R.id.pin_btn7: {
            digitPressed = "7";
            break;
         }
         case R.id.pin_btn8: {
            digitPressed = "8";
            break;
         }
         case R.id.pin_btn9: {
            digitPressed = "9";
            break;
         }
         case R.id.pin_btn0: {
            digitPressed = "0";
            break;
         }
      }
      // Once four digits are in, further taps are ignored until the reset clears the count, so
      // the check below runs once per entry.
      if (enteredCount < pinDotIds.length) {
         enteredPin.append(digitPressed);
         pinDots.get(enteredCount).setImageResource(R.drawable.pin_press);
         enteredCount++;
      } else {
         return;
      }

      // Example: taps 1, 2, 3, 4 leave enteredPin "1234" and enteredCount 4, so the branch for
      // requestCode runs once.
      if (enteredCount >= pinDotIds.length) {
         switch (requestCode) {
            case 1: {
               handleNewPin();
               break;
            }
            case 2: {
               if (matchesSavedPin(enteredPin.toString())) {
                  // On a match the stored "key_pin" is overwritten with an empty string before
                  // RESULT_OK is returned.
                  savePin(false);
                  setResult(RESULT_OK);
                  finish();
               } else {
                  title.setText(R.string.retry_pins);
                  scheduleReset();
               }
               break;
            }
            case 3: {
               String storedPin = PreferenceUtils.getPreferenceString(this, "key_pin", "");
               // With no saved PIN this behaves like request 1, so two entries are needed to set
               // one.
               if ("".equals(storedPin)) {
                  handleNewPin();
               } else {
                  if (matchesSavedPin(enteredPin.toString())) {
                     // Clearing firstPin makes a later set-PIN entry start over with a first
                     // entry.
                     firstPin = "";
                     savePin(false);
                  }
                  scheduleReset();
               }
               break;
            }
            default: {
               // With no saved PIN the stored value is empty and can never equal a four-digit
               // entry, so this branch shows the mismatch text.
               if (matchesSavedPin(enteredPin.toString())) {
                  AppUtils.openActivity(this, UnlockModeSettings.class, true);
               } else {
                  title.setText(R.string.pin_not_match);
                  scheduleReset();
               }
               break;
            }
         }
      }
   }

   @Override
   public void onBackPressed() {
      exitToNext();
   }

   @Override
   public void onAnimationStart(Animation animation) {
   }

   @Override
   public void onAnimationEnd(Animation animation) {
      // Goes to the same screen as exitToNext, chosen again from requestCode.
      if (exitPending) {
         Class<?> activity = requestCode == -1 ? MainActivity.class : UnlockModeSettings.class;
         AppUtils.openActivity(this, activity, true);
      }
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }

   /**
    * Called on the fourth digit. Example: a first entry of 1234 is kept and the title asks for
    * confirmation; 1243 then shows the retry text and keeps 1234 as the target; a second 1234
    * saves it and opens MainActivity. Only the save path skips the reset.
    */
   private void handleNewPin() {
      if ("".equals(firstPin)) {
         firstPin = enteredPin.toString();
         title.setText(R.string.confirm_pins);
      } else {
         if (enteredPin.toString().equals(firstPin)) {
            savePin(true);
            AppUtils.openActivity(this, MainActivity.class, true);
            return;
         } else {
            title.setText(R.string.retry_pins);
         }
      }

      scheduleReset();
   }

   /**
    * Stores firstPin when enable is true and an empty string otherwise, so passing false removes
    * the saved PIN.
    */
   private void savePin(boolean enable) {
      PreferenceUtils.setPreference(this, "key_pin", enable ? firstPin : "");
   }

   private void scheduleReset() {
      // The 100 ms delay leaves the fourth filled dot visible briefly before every dot returns to
      // normal; taps in that window are ignored because enteredCount is still 4.
      handler.postDelayed(resetPinRunnable, 100);
   }

   private boolean matchesSavedPin(String newPin) {
      // The empty default stands for no saved PIN.
      String storedPin = PreferenceUtils.getPreferenceString(this, "key_pin", "");
      if (storedPin.equals(newPin))
         return true;
      return false;
   }

   /**
    * Opens MainActivity when the screen was launched without a request code and UnlockModeSettings
    * otherwise.
    */
   private void exitToNext() {
      exitPending = true;
      Class<?> activity = requestCode == -1 ? MainActivity.class : UnlockModeSettings.class;
      AppUtils.openActivity(this, activity, true);
   }

}
