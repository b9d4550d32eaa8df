/*
 * On/off home-screen widget that shows whether the service is paused or running. onUpdate draws
 * each instance from AppState.isPaused and routes taps, by an explicit intent, to
 * OnOffWidgetReceiver. That receiver flips the state and pushes its new views back through
 * updateWidget.
 */
package com.eldeto.gravityscreenofffree.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.eldeto.gravityscreenofffree.AppState;
import com.eldeto.gravityscreenofffree.R;

public class OnOffWidgetProvider extends AppWidgetProvider {

    public static String refreshAction = "com.eldeto.gravityscreenofffree.REFRESH_WIDGET";
    AppState appState;


    /**
     * Replaces the views of every instance of this provider at once, by component rather than by
     * widget id.
     */
    public static void updateWidget(Context context, RemoteViews widget) {
        ComponentName cn = new ComponentName(context, OnOffWidgetProvider.class);
        AppWidgetManager.getInstance(context).updateAppWidget(cn, widget);

    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        appState = AppState.getInstance();

        ComponentName thisWidget = new ComponentName(context,
                OnOffWidgetProvider.class);

        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.on_off_widget_layout);
            Log.i("Widget","updated");

            // Register an onClickListener
            Intent clickIntent = new Intent(context, OnOffWidgetReceiver.class);
            clickIntent.setAction("com.eldeto.gravityscreenofffree.WIDGET_CLICKED");

            remoteViews.setOnClickPendingIntent(R.id.backgroundImage, PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Paused shows widget_paused, otherwise widget_running; the image mirrors the current
            // state, not the action a tap will take.
            remoteViews.setImageViewResource(R.id.backgroundImage, (appState.isPaused == true) ? (R.drawable.widget_paused) : (R.drawable.widget_running));

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
