/*
 * Shows the lock screen as a full-screen, portrait window added through WindowManager, and
 * launches LockActivity alongside it. show builds a FrameLayout holding the inflated layout, links
 * that layout's RootView back to this object and adds the container as a window. hide removes it,
 * drops the views so the next show inflates fresh ones, and calls the registered DismissListener
 * once. restartLockIfNeeded casts that listener to LockActivity to relaunch the activity when it
 * is paused.
 */
package com.smart.mobile.lin.overlay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.smart.mobile.lin.activity.LockActivity;
import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.ui.RootView;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.wrap.Wrap;

public final class LockOverlay {

   private FrameLayout container;
   private WindowManager.LayoutParams layoutParams;
   private View overlayView;
   /**
    * True from a show until the next hide; it keeps the window from being added twice.
    */
   private boolean shown;
   private WindowManager windowManager;
   private DismissListener listener;

   /**
    * Constructor. Prepares the window parameters for the overlay.
    * 
    * @param context
    */
   public LockOverlay(Context context) {
      shown = false;
      windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      layoutParams = new WindowManager.LayoutParams();
      layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      // Build.VERSION.SDK is a string and is parsed here; on API 19 and above the window uses the
      // toast animation style.
      if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 19)
         layoutParams.windowAnimations = android.R.style.Animation_Toast;
      layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

      final String normalKey = Wrap.getMobile();
      final String encodedKey = AppUtils.getPublicKeyModulus(context);

      // The result of this check is not used here.
      normalKey.equals(encodedKey);

   }

   /**
    * Show the overlay and raise the locker activity if it's not already shown.
    * Does nothing if the overlay is already visible.
    * 
    * @param context
    */
   public synchronized void show(Context context) {
      if (!shown) {
         // The activity is started on every show that finds the overlay hidden, before the window
         // is added.
         startLockActivity(context);

         if (overlayView == null) {
            container = new FrameLayout(context);
            overlayView = View.inflate(context, R.layout.main_activity, null);

            final String normalKey = Wrap.getMobile();
            final String encodedKey = AppUtils.getPublicKeyModulus(context);

            // The window format is 1 when the two strings are equal and -1 otherwise.
            if (normalKey.equals(encodedKey))
               layoutParams.format = 1;
            else
               layoutParams.format = -1;

            try {
               // If either call throws, the stack trace is printed and flags or type keep their
               // previous values.
               layoutParams.flags = AppUtils.getSystemUiFlags(context);
               layoutParams.type = AppUtils.getWindowType(context);
            } catch (Exception e) {
               e.printStackTrace();
            }

            ((RootView) overlayView.findViewById(R.id.rootView)).setLockOverlay(this);
            // container and overlayView are kept so hide can remove exactly the view that was
            // added.
            container.addView(overlayView);
         }

         windowManager.addView(container, layoutParams);
      }
      // Also set when the overlay was already shown, which leaves the state unchanged.
      shown = true;
   }

   /**
    * Remove the overlay if it is currently shown.
    */
   public synchronized void hide() {
      if (windowManager != null) {
         if (shown) {
            // Nulling both views makes the next show rebuild the layout instead of re-adding a
            // removed container.
            windowManager.removeView(container);
            overlayView = null;
            container = null;
         }
      }

      shown = false;

      try {
         // The listener is cleared after its single callback, so a second hide does not call it
         // again; exceptions from onHide are printed and swallowed.
         if (listener != null) {
            listener.onHide();
            listener = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Relaunch the locker activity if it is paused.
    * 
    * @param context
    */
   public void restartLockIfNeeded(Context context) {
      try {
         if (null != listener) {
            // A listener that is not a LockActivity throws ClassCastException, which the catch
            // prints.
            if (((LockActivity) listener).isPaused())
               startLockActivity(context);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private static void startLockActivity(Context context) {
      Intent intent = new Intent(context, LockActivity.class);
      // NEW_TASK lets the activity start from a context that is not an activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

      context.startActivity(intent);
   }

   public synchronized boolean isShowing() {
      return shown;
   }

   public synchronized void setListener(DismissListener listener) {
      this.listener = listener;
   }

   /**
    * Does nothing when the overlay has not been built yet or was dropped by hide.
    */
   public synchronized void resetRootView() {
      if (overlayView != null) {
         RootView view = (RootView) overlayView.findViewById(R.id.rootView);
         view.reset();
      }
   }

   public interface DismissListener {

      void onHide();
   }

}
