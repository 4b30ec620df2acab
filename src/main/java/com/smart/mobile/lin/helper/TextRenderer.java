/*
 * Sets up the paint that ShimmerTextView draws with, and sets that view's colours. The gradient is
 * rebuilt on every call, so each draw picks up the current render position, and nothing is kept
 * between calls.
 */
package com.smart.mobile.lin.helper;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * Paints ShimmerTextView's text: a bright band sweeps across it at x = render while it is outlined.
 */
public final class TextRenderer
{
  private static final float BAND_WIDTH = 60.0F;

  public final void applyPaint(Paint paint, boolean outlined, float render)
  {
    if (outlined)
    {
      int color = paint.getColor();
      // With null positions the three colours are spread evenly, so white peaks exactly at render.
      // For example, render 100 gives a band from 40 to 160, and CLAMP keeps the paint's own
      // colour outside it.
      paint.setShader(new LinearGradient(render - BAND_WIDTH, 0.0F, render + BAND_WIDTH, 0.0F,
          new int[] { color, Color.WHITE, color }, null, Shader.TileMode.CLAMP));
    }
    else
    {
      paint.setShader(null);
    }
  }

  public final void applyColors(TextView textView, int textColor, int outlineColor)
  {
    textView.setTextColor(textColor);
    // A 2-pixel blur with no offset surrounds each glyph evenly, which draws the outline.
    textView.setShadowLayer(2.0F, 0.0F, 0.0F, outlineColor);
  }
}
