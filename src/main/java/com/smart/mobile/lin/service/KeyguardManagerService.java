/*
 * Keeps a lock overlay in front of the user: a background service shows it when the screen turns
 * off or when a start extra asks for it, hides it during calls and brings it back afterwards.
 * onCreate must run first, since it gets the system managers, builds the overlay, registers
 * StateReceiver and schedules a repeating alarm whose intent comes back through onStartCommand
 * with extra_lock_cmd. StateReceiver runs on the main thread; when it hides a showing overlay for
 * an action other than the screen and phone ones, it starts a TaskWatcherThread that polls the top
 * task's package and posts a show back through handler. screenOff and relockPending are the state
 * these paths share.
 */
package com.smart.mobile.lin.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.smart.mobile.lin.helper.LockScreenHelper;
import com.smart.mobile.lin.overlay.LockOverlay;
import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.util.PreferenceUtils;

public class KeyguardManagerService extends Service
{
	// 锁屏组件
	private LockScreenHelper controller = new LockScreenHelper();

	/**
	 * 用于接收系统相关的广播
	 */
	private StateReceiver stateReceiver;

	// 用于通知用户
	private NotificationManager notificationManager;

	/**
	 * 毫秒，定时发送锁屏命令的间隔时间。
	 */
	private static final int intervalMs = (Integer.valueOf(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) ? 10000 : 5000;

	private TelephonyManager telephonyManager;
	private PowerManager powerManager;
	ActivityManager activityManager;
	/**
	 * Set only when a call hides an overlay that was showing; the next CALL_STATE_IDLE phone-state
	 * broadcast clears it and shows the overlay again, so an overlay that was hidden before the
	 * call stays hidden.
	 */
	private boolean relockPending;
	/**
	 * Set on SCREEN_OFF and cleared when the overlay is dismissed. While it is false, the task
	 * watcher keeps polling. It is volatile because the watcher thread reads what the main thread
	 * sets.
	 */
	volatile boolean screenOff;
	/**
	 * Built once in onCreate with FLAG_CANCEL_CURRENT; this same PendingIntent is what SCREEN_ON
	 * schedules again and SCREEN_OFF and onDestroy cancel.
	 */
	private PendingIntent alarmIntent;
	AlarmManager alarmManager = null;

	// 锁屏容器
	LockOverlay screenLock;

	// 主线程的MessageQueue
	Handler handler = new Handler();

	// 创建本地服务
	public IBinder onBind(Intent intent)
	{
		// Each bind gets a new LocalBinder, but getService on any of them returns this one service
		// instance, so bound clients share its overlay through getScreenLock.
		return new LocalBinder();
	}

	// 启动服务时执行的函数
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// 如果存在意图
		if (intent != null)
		{
			// 如果意图中包含extra_start_lock标识或者包含extra_start_preview标识
			if (intent.hasExtra("extra_start_lock") || intent.hasExtra("extra_start_preview"))
			{
				// Both start extras lead here, and only extra_start_preview makes the flag
				// argument true; the alarm's extra_lock_cmd falls to the next branch and acts only
				// while the screen is off.
				LockScreenHelper.startLockIfIdle(telephonyManager, intent.hasExtra("extra_start_preview"), this, screenLock);
			}
			else if (intent.hasExtra("extra_lock_cmd") && !powerManager.isScreenOn())
			{
				// 显示锁屏界面
				LockScreenHelper.startLockIfIdle(telephonyManager, false, this, screenLock);
			}
		}

		// 设置通知栏
		updateForeground();

		// START_STICKY has the system recreate the service after it is killed; that call may bring
		// a null intent, which skips the lock branches and only refreshes the foreground
		// notification.
		return START_STICKY;
	}

	// 初始化时执行的函数
	public void onCreate()
	{
		// Every manager and the overlay are created before the receiver is registered, because
		// onReceive uses telephonyManager, alarmManager and screenLock as soon as a broadcast
		// arrives.
		super.onCreate();

		// 获取用于监听电话和手机状态的管理器
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// 获取Activity的管理器
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// 获取电源管理器
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);

		// 创建锁屏容器
		screenLock = new LockOverlay(this);

		// 构造监听锁屏状态的广播接收者
		stateReceiver = new StateReceiver();

		// 注册状态接收者
		registerReceiver(stateReceiver, LockScreenHelper.createActionFilter());

		// 系统版本低于18
		if (Integer.valueOf(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			// 实例化NotificationManager管理器
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}

		// 获取AlarmManager类（该类提供接口，用于IntentSender在指定的时间执行相应的操作）
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// 指向本服务的意图
		Intent intent = new Intent(getApplicationContext(), KeyguardManagerService.class);

		// Key为extra_lock_cmd作为Intent的依据
		intent.putExtra("extra_lock_cmd", "lock_cmd");

		// 获取AlarmManager类
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// 获取PendingIntent的Service。
		alarmIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// 设置定时服务，定时发送锁屏命令
		alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), intervalMs, alarmIntent);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// All teardown steps share one try, so an exception in any of them is printed and every
		// step after it is skipped, including the alarm cancel.
		try
		{
			// 通知
			if (notificationManager != null)
			{
				// 告别前台
				stopForeground(true);

				// 取消通知
				notificationManager.cancel(R.string.test);

				// Dropped so that updateForeground below posts the notification no more.
				this.notificationManager = null;
			}

			// 注销广播
			unregisterReceiver(stateReceiver);

			// A showing overlay window is removed with the service that added it.
			screenLock.hide();

			// 更新
			updateForeground();

			// 如果未启用锁屏，则取消定时服务
			if (!PreferenceUtils.getPreferenceBoolean(this, "key_enable_lockscreen", true))
			{
				// While the lock screen is enabled the alarm outlives the service, and its next
				// firing starts the service again through onStartCommand.
				alarmManager.cancel(alarmIntent);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Posts a minimum-priority notification and moves the service to the foreground, but only
	 * while key_enable_lockscreen (default true) holds and notificationManager is set; onCreate
	 * sets it only below API 18 and onDestroy clears it, so otherwise nothing happens. The same id
	 * serves startForeground, notify and the cancel in onDestroy.
	 */
	private void updateForeground()
	{
		// 是否使用锁屏
		boolean enabled = PreferenceUtils.getPreferenceBoolean(this, "key_enable_lockscreen", true);

		// 是否使用锁屏
		if (enabled)
		{
			// 通知管理器是否存在
			if (notificationManager != null)
			{
				// Notification
				Notification notification = (new NotificationCompat.Builder(this)).setPriority(NotificationCompat.PRIORITY_MIN).build();

				// 系统版本不低于19
				if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.KITKAT)
				{
					// The icon is set on the built notification only from API 19 on; below that it
					// is posted without one.
					notification.icon = R.drawable.background;
				}

				// 成为前台内容
				startForeground(R.string.test, notification);

				// NotificationManager管理器进行提示
				notificationManager.notify(R.string.test, notification);
			}
		}
	}

	// 获取锁屏容器
	public final LockOverlay getScreenLock()
	{
		return screenLock;
	}

	/**
	 * 封装Binder
	 */
	public final class LocalBinder extends Binder
	{
		// KeyguardManagerService服务
		private KeyguardManagerService service;

		public final KeyguardManagerService getService()
		{
			return service;
		}

		/**
		 * 用KeyguardManagerService来构建LocalBinder
		 */
		public LocalBinder()
		{
			service = KeyguardManagerService.this;
		}
	}

	/**
	 * 状态接受者，用于监听用户的状态。
	 */
	final class StateReceiver extends BroadcastReceiver
	{
		KeyguardManagerService service;

		public StateReceiver()
		{
			super();
			// The outer service is kept here so TaskWatcherThread and LockRunnable can reach
			// activityManager, screenOff, handler and screenLock through receiver.service.
			service = KeyguardManagerService.this;
		}

		/**
		 * 统筹手机状态变换的执行者
		 */
		public final void onReceive(Context context, Intent intent)
		{
			// 意图的Action
			String action = intent.getAction();

			// SCREEN_ON sets the alarm that SCREEN_OFF cancelled, first firing now and then every
			// intervalMs (10000 ms below API 18, 5000 ms otherwise). PHONE_STATE hides or restores
			// the overlay around calls. SCREEN_OFF sets screenOff, which also ends a running
			// watcher loop, asks the helper to lock and cancels the alarm. Any other action hides
			// a showing overlay, clears screenOff and starts a new watcher.
			if ("android.intent.action.SCREEN_ON".equals(action))
			{
				// 是否使用锁屏
				boolean enabled = PreferenceUtils.getPreferenceBoolean(context, "key_enable_lockscreen", true);

				// 如果使用锁屏，则设置非精确定时服务。
				if (enabled)
				{
					alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), intervalMs, alarmIntent);
				}
				// 如果监听到的广播式监听电话相关的广播
			}
			else if ("android.intent.action.PHONE_STATE".equals(action))
			{
				// 电话进入待机状态
				if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
				{
					// 重新加锁
					if (relockPending)
					{
						// Clearing the flag before showing means a repeated IDLE broadcast does
						// not show the overlay again.
						relockPending = false;

						// 显示锁屏
						screenLock.show(KeyguardManagerService.this);
					}
				}
				else if (screenLock.isShowing())
				{
					// A call state other than CALL_STATE_IDLE hides a showing overlay.
					// relockPending brings it back when the call ends.
					screenLock.hide();
					relockPending = true;
				}
				// 监听手机屏幕锁屏的广播
			}
			else if ("android.intent.action.SCREEN_OFF".equals(action))
			{
				// 系统屏幕处于非交互
				screenOff = true;

				// 显示锁屏页面
				LockScreenHelper.startLockIfIdle(telephonyManager, false, context, screenLock);

				// 取消定时服务
				alarmManager.cancel(alarmIntent);
			}
			else
				// 收到广播后执行的事
				if ((screenLock != null) && screenLock.isShowing())
				{
					// 隐藏屏幕锁定
					screenLock.hide();

					// 屏幕不处于非交互状态
					screenOff = false;

					// 开启一个线程
					new TaskWatcherThread(this).start();
				}
		}

		/**
		 * 监视栈顶Activity的包名，包名改变时重新显示锁屏
		 */
		final class TaskWatcherThread extends Thread
		{
			StateReceiver receiver;

			TaskWatcherThread(StateReceiver stateReceiver)
			{
				super();
				receiver = stateReceiver;
			}

			/**
			 * Waits half a second, takes the top task's package as the baseline, then checks every
			 * 500 ms until screenOff is true. A different package sets screenOff itself, which
			 * ends the loop after this pass, and posts a single LockRunnable so the view work runs
			 * on the main thread. Example: the overlay is dismissed with the launcher on top and
			 * another app then comes to the front, so the overlay shows again.
			 */
			public final void run()
			{
				// 尝试等待0.5秒
				try
				{
					// An interrupt only prints its trace, and the thread carries on as if the
					// sleep had finished.
					sleep(500L);
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}

				// 获取系统当前栈中得到第一个Activity包名
				String topPackage = receiver.service.activityManager.getRunningTasks(1).get(0).
						topActivity.
						getPackageName();

				// 接收者所属的服务所属的屏幕处于交互状态。
				while (!receiver.service.screenOff)
				{
					// 尝试等待0.5秒
					try
					{
						sleep(500L);
					}
					catch (Exception exception)
					{
						exception.printStackTrace();
					}

					// 如果当前的Activity改变，则显示锁屏。
					if (!topPackage.equals(receiver.service.activityManager.getRunningTasks(1).
							get(0).
							topActivity.
							getPackageName()))
					{
						// 结束监视
						receiver.service.screenOff = true;

						// 由主线程的MessageQueue来执行此操作。
						receiver.service.handler.post(new LockRunnable(this));
					}
				}
			}

			// 可以由handler.post执行的函数
			final class LockRunnable implements Runnable
			{
				// 接收者所属的服务所属的TaskWatcherThread
				private TaskWatcherThread owner;

				// 显示Runnable接口
				public final void run()
				{
					// Runs on the main thread by way of handler.post and shows the overlay of the
					// same service that started the watcher.
					owner.receiver.service.screenLock.show(owner.receiver.service);
				}

				LockRunnable(TaskWatcherThread thread)
				{
					super();
					owner = thread;
				}
			}
		}
	}
}
