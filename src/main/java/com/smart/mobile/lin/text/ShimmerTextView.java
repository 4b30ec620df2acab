/*
 * Draws text with a paint that TextRenderer configures: each onDraw hands the view's own paint,
 * the outlined flag and the render value to the renderer before the normal text drawing, and
 * setRender redraws with the new value. Both setTextColor overloads record the resulting current
 * color, so updateOutline can pass it to the renderer along with the white outline color.
 */
package com.smart.mobile.lin.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.smart.mobile.lin.helper.TextRenderer;

/**
 * 可设置渲染参数与轮廓颜色的TextView。
 */
public class ShimmerTextView extends TextView
{
	// 文字渲染器
	private TextRenderer renderer = new TextRenderer();
	
	// 该TextView的渲染参数
	private float render;

	// TextView的画笔
	private Paint paint = getPaint();
	
	// 文字的颜色
	private int textColor;
	
	// 外轮廓的颜色
	private int outlineColor = Color.WHITE;

	// 外轮廓是否可渲染
	private boolean outlined;
	
	public ShimmerTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public float getRender()
	{
		return render;
	}

	public void setRender(float render)
	{
		this.render = render;
		invalidate();
	}

	// 设置外轮廓是否可渲染
	public final void setOutlined(boolean outlined)
	{
		// Unlike setRender this does not invalidate, so the change shows only at the next draw.
		this.outlined = outlined;
	}

	// 设置文字的颜色
	public void setTextColor(int color)
	{
		super.setTextColor(color);
		textColor = getCurrentTextColor();
	}

	public void setTextColor(ColorStateList colors)
	{
		super.setTextColor(colors);
		textColor = getCurrentTextColor();
	}

	public void onDraw(Canvas canvas)
	{
		// 配置画笔
		renderer.applyPaint(paint, outlined, render);
		
		// 调用父类的onDraw
		super.onDraw(canvas);
	}

	// 更新文字与轮廓的颜色
	public final void updateOutline()
	{
		if (paint == null)
		{
			paint = getPaint();
		}
		
		renderer.applyColors(this, textColor, outlineColor);
	}
}
