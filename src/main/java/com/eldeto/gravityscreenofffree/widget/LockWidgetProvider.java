/*
 * Lock home-screen widget: on every update it rebuilds each instance's layout and binds a tap on
 * the lock image to an implicit broadcast of lockAction. Whatever receiver listens for that action
 * decides what happens next.
 */
package com.eldeto.gravityscreenofffree.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.eldeto.gravityscreenofffree.AppState;
import com.eldeto.gravityscreenofffree.R;

public class LockWidgetProvider extends AppWidgetProvider {

    /**
     * Action carried by the tap broadcast.
     */
    public static String lockAction = "com.eldeto.gravityscreenofffree.LOCK";
    AppState appState;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        appState = AppState.getInstance();

        ComponentName thisWidget = new ComponentName(context,
                LockWidgetProvider.class);

        // Queries every instance of this provider rather than using appWidgetIds, so all placed
        // lock widgets are refreshed even when only some ids were passed in.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.lock_widget_layout);
            Log.i("Widget","updated");

            // Register an onClickListener
            Intent intent = new Intent();
            intent.setAction(lockAction);
            remoteViews .setOnClickPendingIntent(R.id.lock_widget_image, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
