/*
 * Shows the current time, an AM/PM marker and a date in a layout whose children carry the ids
 * clock_time, display_date and clock_am. onFinishInflate binds those views and creates the
 * calendar and AmPmHolder; attaching registers a time broadcast receiver and a system-settings
 * observer, and detaching unregisters both. Each path ends in updateTime, which reads the 24-hour
 * preference, reloads the locale's AM/PM strings and redraws; broadcasts also refresh the date
 * through tickRunnable posted to the main thread.
 */
package com.smart.mobile.lin.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PreferenceUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * 自定义的时钟视图。
 */
public class DigitalClock extends RelativeLayout 
{
    private Calendar calendar;
    private String timeFormat;
    private AmPmHolder amPmHolder;
    private TextView timeView;
    private TextView dateView;
    private Context context;
    
    // 该Handler与主线程的MessageQueue相关联
    private final Handler handler = new Handler();
    /**
     * Posted by timeReceiver on TIME_TICK, TIME_SET, TIMEZONE_CHANGED and LOCALE_CHANGED. A
     * timezone change first replaces calendar with a new instance so its fields follow the new
     * zone, and the locale branch adds nothing beyond this post.
     */
    private Runnable tickRunnable;
    /**
     * Created anew on each attach, so detach unregisters the same instance that attach registered.
     */
    private ContentObserver settingsObserver;
    
    // 接受System改变(时间、语言、时区)之后发送的广播
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver()
    {
    	/**
    	 * 在指定的广播发送之后，执行一个Runnable实例
    	 */
        public final void onReceive(Context ctx, Intent intent) 
        {
        	// 获取广播的辨识符
            String action = intent.getAction();
            
            // 这是一个时区改变的广播
            if (action.equals("android.intent.action.TIMEZONE_CHANGED"))
            {
                // 更新Calender对象
                calendar = Calendar.getInstance();
                
            // 这是一个语言改变的广播
            } else if (intent.getAction().equals("android.intent.action.LOCALE_CHANGED"))
            {
            }
            
            // 通过主线程的Handler的post功能，发送自定义的Runnable实例。
            handler.post(tickRunnable);
        }
    };
    

    public DigitalClock(Context context)
    {
        this(context, null);
        this.context = context;
    }
    
    public DigitalClock(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        tickRunnable = new Runnable() 
        {
        	
            public final void run()
            {
                updateTime();
                updateDate();
            }
        };
        
        context = ctx;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = (TextView) findViewById(R.id.clock_time);
        dateView = (TextView) findViewById(R.id.display_date);
        Typeface typeface = AppUtils.loadHelveticaFont(context);
        timeView.setTypeface(typeface);
        dateView.setTypeface(typeface);
        // The holder must exist before updateFormat below, which sets its visibility; updateTime
        // later depends on it and on calendar, which only this method creates.
        amPmHolder = new AmPmHolder(this, typeface);
        calendar = Calendar.getInstance();
        updateFormat();
        // calendar was just created at the current instant, so the first date shown is today's
        // even before any tick arrives.
        updateDate();
    }

    
    private void updateDate()
    {
        dateView.setText(AppUtils.formatDateAndTime(calendar, context));
    }
    
    protected void onAttachedToWindow() 
    {
        super.onAttachedToWindow();
        
        // 建立一个意图过滤器
        IntentFilter intentfilter = new IntentFilter();
        
        // 分钟改变的广播
        intentfilter.addAction("android.intent.action.TIME_TICK");
        
        // 时间改变的广播
        intentfilter.addAction("android.intent.action.TIME_SET");
        
        // 时区改变的广播
        intentfilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        
        // 语言改变的广播
        intentfilter.addAction("android.intent.action.LOCALE_CHANGED");
        
        // 注册广播
        context.registerReceiver(timeReceiver, intentfilter);
        
        // 实例化ContentObserver，并设值给settingsObserver
        settingsObserver = new SettingsObserver();
        
        // 观察系统设置中的数据
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        
        // 更新时间的显示和保存
        updateTime();
    }

    
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both unregister calls share one try: if the receiver was never registered, the exception
        // is printed and the observer call after it does not run.
        try
        {
            context.unregisterReceiver(timeReceiver);
            context.getContentResolver().unregisterContentObserver(settingsObserver);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void updateTime()
    {
        // Setting the millis keeps the calendar's existing time zone, which is why a zone change
        // needs the fresh instance that timeReceiver creates.
        calendar.setTimeInMillis(System.currentTimeMillis());
        updateFormat();
        amPmHolder.reloadAmPmStrings();
        // Example: at 14:05 with the 24-hour preference false, format h:mm gives 2:05, and AM_PM
        // is PM, so the marker shows the PM string.
        timeView.setText(DateFormat.format(timeFormat, calendar));
        amPmHolder.setAmPmText(calendar.get(Calendar.AM_PM) == Calendar.AM);
    }

    /**
     * key_24_hours_format defaults to true, so with no saved value AppUtils.format24Hours is used
     * and the AM/PM view is GONE; false chooses h:mm and makes the marker visible.
     */
    private void updateFormat()
    {
        boolean use24Hours = PreferenceUtils.getPreferenceBoolean(context, "key_24_hours_format", true);
        String format;
        if (use24Hours)
            format = AppUtils.format24Hours;
        else
            format = "h:mm";
        amPmHolder.setAmPmVisible(!use24Hours);
        timeFormat = format;
    }
    

    final class SettingsObserver extends ContentObserver 
    {
        public SettingsObserver()
        {
            // new Handler() binds delivery to the creating thread's looper, which is the main
            // thread because onAttachedToWindow creates the observer.
            super(new Handler());
            owner = DigitalClock.this;
        }

    	/**
    	 * Registration passed true for descendants, so any change under Settings.System comes here
    	 * and refreshes the format and the time.
    	 */
    	public final void onChange(boolean selfChange) 
        {
            owner.updateFormat();
            owner.updateTime();
        }

        private DigitalClock owner;

    }

    /**
     * 显示上午/下午的辅助类
     */
    static final class AmPmHolder 
    {
        private TextView amView;
        private String amText;
        private String pmText;

        AmPmHolder(View v, Typeface typeface) 
        {
            amView = (TextView) v.findViewById(R.id.clock_am);
            if (typeface != null)
            {
                amView.setTypeface(typeface);
            }
            // Index 0 holds the AM string and index 1 the PM string for the default locale.
            String amPmStrings[] = (new DateFormatSymbols()).getAmPmStrings();
            amText = amPmStrings[0];
            pmText = amPmStrings[1];
        }

        final void setAmPmVisible(boolean visible)
        {
            amView.setVisibility(visible ? VISIBLE : GONE);
        }

        final void setAmPmText(boolean isAm)
        {
            amView.setText(isAm ? amText : pmText);
        }

        final void reloadAmPmStrings()
        {
            // Called on each updateTime, so a locale change shows in the marker at the next
            // refresh.
            String amPmStrings[] = (new DateFormatSymbols()).getAmPmStrings();
            amText = amPmStrings[0];
            pmText = amPmStrings[1];
        }
    }
}
