package com.smart.mobile.lin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.mobile.lin.helper.RenderAnimator;
import com.smart.mobile.lin.overlay.LockOverlay;
import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.text.ShimmerTextView;
import com.smart.mobile.lin.util.AppUtils;

/**
 * Root of the lock screen. Page 1 of its pager is the lock face with the clock and the shimmering
 * hint; swiping to page 0 unlocks, or with a PIN set requests the unlock from the PIN pad there.
 */
public class RootView extends FrameLayout implements ViewPager.OnPageChangeListener
{
    private LockOverlay lockOverlay;
    private ViewPager pager;
    private UnlockPinView pinView;
    private ShimmerTextView hintView;
    private RenderAnimator renderAnimator = new RenderAnimator();

    public RootView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();
        pager = (ViewPager) findViewById(R.id.lock_pager);
        pinView = (UnlockPinView) findViewById(R.id.pin_view);
        hintView = (ShimmerTextView) findViewById(R.id.hint);
        pinView.setRootView(this);

        Bitmap wallpaper = AppUtils.loadWallpaper(getContext());
        if (wallpaper != null)
        {
            setBackgroundDrawable(new BitmapDrawable(getResources(), wallpaper));
            pinView.setBackgroundDrawable(new BitmapDrawable(getResources(), AppUtils.blurBitmap(wallpaper, getContext())));
        }
        AppUtils.hideSystemUi(this);

        // The pages are the pager's own children, so the adapter only hands them back.
        pager.setAdapter(new PagerAdapter()
        {
            public int getCount()
            {
                return 2;
            }

            public Object instantiateItem(ViewGroup container, int position)
            {
                return pager.getChildAt(position);
            }

            public void destroyItem(ViewGroup container, int position, Object object)
            {
            }

            public boolean isViewFromObject(View view, Object object)
            {
                return view == object;
            }
        });
        pager.setCurrentItem(1, false);
        pager.setOnPageChangeListener(this);
        renderAnimator.startRender(hintView);
    }

    public final void setLockOverlay(LockOverlay overlay)
    {
        lockOverlay = overlay;
    }

    /**
     * Stops the hint and hides the overlay, whose listener finishes LockActivity.
     */
    public final void unlock()
    {
        renderAnimator.stopRender(hintView);
        if (lockOverlay != null)
            lockOverlay.hide();
    }

    public final void finishRequestedUnlock()
    {
        pinView.setUnlockRequested(false);
        unlock();
    }

    /**
     * Back to the lock face with no unlock request and no error.
     */
    public final void reset()
    {
        pager.setCurrentItem(1, false);
        onPageSelected(1);
    }

    public void onPageSelected(int position)
    {
        if (position == 0)
        {
            renderAnimator.stopRender(hintView);
            if (!AppUtils.isPinSet(getContext()))
                unlock();
            else
                pinView.setUnlockRequested(true);
        }
        else
        {
            pinView.setUnlockRequested(false);
            pinView.clearError(false);
            renderAnimator.startRender(hintView);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    public void onPageScrollStateChanged(int state)
    {
    }
}
