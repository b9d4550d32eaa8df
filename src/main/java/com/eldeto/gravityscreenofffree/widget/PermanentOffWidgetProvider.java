/*
 * Permanent screen-off home-screen widget: each update rebuilds every instance from
 * off_permanently_widget_layout and binds a tap on its image to an implicit permanentOffAction
 * broadcast. PermanentOffPowerTogglesReceiver sends this same action.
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

public class PermanentOffWidgetProvider extends AppWidgetProvider {

    /**
     * Distinct from offAction, so listeners can tell a permanent screen-off from the plain one.
     */
    public static String permanentOffAction = "com.eldeto.gravityscreenofffree.TURN_SCREEN_OFF_PERMANENT";
    AppState appState;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        appState = AppState.getInstance();

        ComponentName thisWidget = new ComponentName(context,
                PermanentOffWidgetProvider.class);

        // All instances are fetched by component, so the appWidgetIds argument does not limit
        // which widgets are refreshed.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.off_permanently_widget_layout);
            Log.i("Widget","updated");

            // Register an onClickListener
            Intent intent = new Intent();
            intent.setAction(permanentOffAction);
            // The IS_PERMENENT extra rides only on the widget tap; the Power Toggles broadcast of
            // the same action carries no extras.
            intent.putExtra("IS_PERMENENT",true);
            // Request code 0 with FLAG_UPDATE_CURRENT gives all instances one shared
            // PendingIntent, so tapping any of them broadcasts permanentOffAction.
            remoteViews .setOnClickPendingIntent(R.id.off_permanently_widget_image, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
