/*
 * Drives the "render" property of a ShimmerTextView from 0 to the pixel width of its text,
 * repeating every 2000 ms without end. startRender builds the animator once and starts it when it
 * is not running. stopRender cancels it and clears the outline. reset also drops the animator, so
 * the next start builds a new one from the current text width.
 */
package com.smart.mobile.lin.helper;

import android.annotation.SuppressLint;
import android.os.Build;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.smart.mobile.lin.text.ShimmerTextView;

public final class RenderAnimator
{
  private ObjectAnimator animator;
  private int repeatCount = ValueAnimator.INFINITE;
  private long duration = 2000L;
  private long startDelay = 0L;

  public final void startRender(ShimmerTextView renderFontTextView) {
    // Does nothing while an animation is already running.
    if ((this.animator == null) || (!this.animator.isRunning())) {
      if (this.animator == null) {
        renderFontTextView.setOutlined(true);
        // Example: text measuring 120 px animates render from 0 to 120. The width is measured only
        // when the animator is built.
        this.animator = ObjectAnimator.ofFloat(renderFontTextView, "render", new float[] { 0.0F, renderFontTextView.getPaint().measureText(renderFontTextView.getText().toString()) });
        // An INFINITE repeat count never ends, so the end listener is reached only through
        // cancel.
        this.animator.setRepeatCount(this.repeatCount);
        this.animator.setDuration(this.duration);
        this.animator.setStartDelay(this.startDelay);
        this.animator.addListener(new Animator.AnimatorListener()
        {
          public final void onAnimationCancel(Animator animation)
          {
          }

          @SuppressLint({"NewApi"})
          public final void onAnimationEnd(Animator animation)
          {
            renderFontTextView.setOutlined(false);
            if (Build.VERSION.SDK_INT < 16)
            {
              renderFontTextView.postInvalidate();
            }
            else
            {
              renderFontTextView.postInvalidateOnAnimation();
            }
            // Clearing the field after a cancel makes the next startRender build a fresh animator.
            RenderAnimator.this.animator = null;
          }

          public final void onAnimationRepeat(Animator animation)
          {
          }

          public final void onAnimationStart(Animator animation)
          {
          }
        });
      }
      // Set again here because an existing animator may be restarted after being outlined off.
      renderFontTextView.setOutlined(true);
      this.animator.start();
    }
  }

  public final void stopRender(ShimmerTextView outlineTextView) {
    if (this.animator != null) {
      this.animator.cancel();
      if (outlineTextView != null) {
        outlineTextView.setOutlined(false);
        // Returns the render position to 0 so the view starts from its beginning.
        outlineTextView.setRender(0.0F);
      }
    }
  }

  public final void reset() {
    stopRender(null);
    // Dropped even if it never ran, so the next start measures the text again.
    this.animator = null;
  }
}
