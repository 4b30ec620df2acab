/*
 * Gives every placed home-screen widget a click that opens MainActivity; only onUpdate does any
 * work, and the other callbacks just log.
 */
package com.smart.mobile.lin.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.smart.mobile.lin.activity.MainActivity;
import com.smart.mobile.lin.pin.locker.R;

public class LockerAppWidgetProvider extends AppWidgetProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.d("LockerAppWidgetProvider", "onUpdate");
		// Each widget opens MainActivity when clicked.
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            Log.d("LockerAppWidgetProvider", "updateAppWidget appWidgetId=" + appWidgetId);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            
            Intent intent = new Intent(context, MainActivity.class);
            // Every widget uses the same intent and request code 0, so they all share one
            // equivalent PendingIntent.
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.widget_id, pi);
            // Pushes the prepared layout, with its click handler, to this one widget id.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
	}


	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d("LockerAppWidgetProvider", "onDeleted");
	}

	@Override
	public void onEnabled(Context context) {
		Log.d("LockerAppWidgetProvider", "onEnabled");
	}

	@Override
	public void onDisabled(Context context) {
		Log.d("LockerAppWidgetProvider", "onDisabled");
	}

}
