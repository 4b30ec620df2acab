/*
 * Shows a four-digit PIN pad and unlocks through a RootView once the stored PIN is typed.
 * onFinishInflate wires the digit buttons and the cancel text and reads the saved PIN, but only
 * when a PIN is set. Each tap fills the next dot, and the fourth digit starts the check: a wrong
 * PIN shakes the dot row, and the end of that shake resets the input. A correct PIN posts
 * unlockRunnable, which needs setRootView, and if wanted setUnlockRequested, to be called
 * beforehand.
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PreferenceUtils;

import java.util.ArrayList;

public class UnlockPinView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener{

	private Context context;
	private String savedPin;
	/**
	 * Digits typed so far; its length always equals enteredCount, because both change together on
	 * append, delete and reset.
	 */
	private StringBuffer enteredPin = new StringBuffer();
	private int enteredCount;
	/**
	 * Filled in dotIds order, so index i is the dot for digit i+1; stays empty when no PIN is set.
	 */
	private ArrayList<ImageView> dotViews = new ArrayList<ImageView>();
	private RootView rootView;
	private Animation shakeAnimation;
	/**
	 * Read only by unlockRunnable to choose between the two RootView unlock calls.
	 */
	private boolean errorShown;
	private boolean unlockRequested;
	private LinearLayout indicatorLayout;
	private TextView cancelText;

	private final int[] buttonIds = new int[] {
			R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, 
			R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5,
			R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, 
			R.id.pin_btn9 };
	
	/**
	 * The count of entries sets the PIN length: onClick compares once enteredCount reaches
	 * dotIds.length, which is 4 here.
	 */
	private final int[] dotIds = new int[] {
		R.id.pin_1, R.id.pin_2, 
		R.id.pin_3, R.id.pin_4 };

	public UnlockPinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// With no PIN set, no listeners are attached, dotViews stays empty and savedPin stays
		// null.
		if (AppUtils.hasPin(context) == 1) {
			TextView title = (TextView) findViewById(R.id.pin_title);
			title.setTypeface(AppUtils.loadRobotoFont(context));
			
			cancelText = (TextView) findViewById(R.id.cancel);
			cancelText.setTypeface(AppUtils.loadRobotoFont(context));
			cancelText.setOnClickListener(this);
			indicatorLayout = (LinearLayout) findViewById(R.id.pin_indicate);
			for (int i = 0; i < dotIds.length; i++) {
				ImageView dot = (ImageView) findViewById(dotIds[i]);
				dot.setImageResource(R.drawable.pin_normal);
				dotViews.add(dot);
			}
			
			for (int i = 0; i < buttonIds.length; i++) {
				Button btn = (Button) findViewById(buttonIds[i]);
				btn.setOnClickListener(this);
			}
			
			// Read once, so a PIN changed after inflation is not seen until the view is inflated
			// again.
			savedPin = PreferenceUtils.getPreferenceString(context, "key_pin", "");
		}
	}
	
	@Override
	public void onClick(View v) {
		String digit = "0";
		switch (v.getId()) {
		case R.id.pin_btn0:
			digit = "0";
			break;
		case R.id.pin_btn1:
			digit = "1";
			break;
		case R.id.pin_btn2:
			digit = "2";
			break;
		case R.id.pin_btn3:
			digit = "3";
			break;
		case R.id.pin_btn4:
			digit = "4";
			break;
		case R.id.pin_btn5:
			digit = "5";
			break;
		case R.id.pin_btn6:
			digit = "6";
			break;
		case R.id.pin_btn7:
			digit = "7";
			break;
		case R.id.pin_btn8:
			digit = "8";
			break;
		case R.id.pin_btn9:
			digit = "9";
			break;
		case R.id.cancel:
			// With nothing typed, cancel switches an enclosing ViewPager to page 1; otherwise it
			// acts as delete.
			if (enteredCount == 0) {
				ViewParent parent = getParent();
				if (parent instanceof ViewPager) {
					((ViewPager) parent).setCurrentItem(1);
				}
				return;
			}
			// The dot is cleared at enteredCount - 1 before the decrement; with "57" typed, dot
			// index 1 is cleared and the count drops to 1.
			enteredPin.deleteCharAt(enteredPin.length() - 1);
			dotViews.get(enteredCount - 1).setImageResource(R.drawable.pin_normal);
			enteredCount--;
			if (enteredCount == 0) {
				cancelText.setText(R.string.cancel);
			}
			return;
		}
		// Digits past the fourth are dropped, but the check below still runs, so a tap during the
		// shake re-tests the same wrong PIN.
		if (enteredCount < dotIds.length) {
			enteredPin.append(digit);
			enteredCount++;
		}
		if (enteredCount >= dotIds.length) {
			if (!enteredPin.toString().equals(savedPin)) {
				// The shake is loaded and given this listener once, then reused; a tap made while
				// it plays does not restart it.
				if (shakeAnimation == null) {
					shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
					shakeAnimation.setAnimationListener(this);
					indicatorLayout.startAnimation(shakeAnimation);
				} else {
					if (shakeAnimation.hasEnded()) {
						indicatorLayout.startAnimation(shakeAnimation);
					}
				}
			} else {
				// Removing first leaves only one pending unlock when correct taps repeat within
				// 200 ms.
				removeCallbacks(unlockRunnable);
		    	postDelayed(unlockRunnable, 200);
			}
		}
		// indicate
		if (enteredCount > 0) {
			dotViews.get(enteredCount - 1).setImageResource(R.drawable.pin_press);
			cancelText.setText("Delete");
		}
	}
	
	public final void clearError(boolean error) {
    	this.errorShown = false;
    }
    
    public final void setUnlockRequested(boolean requested) {
    	unlockRequested = requested;
    }
    
    /**
     * run() nulls rootView after one unlock, so this must be called again before another correct
     * PIN has any effect.
     */
    public final void setRootView(RootView view) {
    	this.rootView = view;
    }
    
    // Runs shortly after the correct PIN was entered and hands control back to the root view once.
    private Runnable unlockRunnable = new Runnable() {
        @Override
        public final void run() {
        	
        	if (rootView != null) {
                // Only a requested unlock with no error shown takes finishRequestedUnlock; every
                // other case calls unlock().
                if (!errorShown && unlockRequested) {
                	rootView.finishRequestedUnlock();
                } else {
                	rootView.unlock();
                }
                rootView = null;
            }
        }
    };

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs after each shake, resetting count, buffer, dots and label so the next attempt
		// starts empty.
		enteredCount = 0;
		enteredPin.delete(0, enteredPin.length());
		for(ImageView dot : dotViews) {
			dot.setImageResource(R.drawable.pin_normal);
		}
		cancelText.setText(R.string.cancel);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
