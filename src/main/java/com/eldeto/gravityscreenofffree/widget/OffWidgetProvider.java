/*
 * Screen-off home-screen widget: each update rebuilds every instance's layout and binds a tap on
 * its image to an implicit offAction broadcast. This is the same action the screen-off Power
 * Toggles receiver sends.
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

public class OffWidgetProvider extends AppWidgetProvider {

    /**
     * Also sent by OffPowerTogglesReceiver, so a widget tap and a toggle tap both arrive as this
     * one action.
     */
    public static String offAction = "com.eldeto.gravityscreenofffree.TURN_SCREEN_OFF";
    AppState appState;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        appState = AppState.getInstance();

        ComponentName thisWidget = new ComponentName(context,
                OffWidgetProvider.class);

        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.off_widget_layout);
            Log.i("Widget","updated");

            // Register an onClickListener
            Intent intent = new Intent();
            intent.setAction(offAction);
            // Request code 0 with FLAG_UPDATE_CURRENT yields one PendingIntent shared by all
            // instances, since the intent is identical for each.
            remoteViews .setOnClickPendingIntent(R.id.off_widget_image, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
