/*
 * Handles taps on the on/off widget: a WIDGET_CLICKED intent flips the service between paused and
 * running by broadcasting a pause or resume request and shows the image of the new state. It then
 * announces refreshAction with IS_PAUSED and replaces all on/off widget views.
 */
package com.eldeto.gravityscreenofffree.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.eldeto.gravityscreenofffree.AppState;
import com.eldeto.gravityscreenofffree.R;

public class OnOffWidgetReceiver extends BroadcastReceiver
{
    AppState appState;
    @Override
    public void onReceive(Context context, Intent i)
    {
        appState = AppState.getInstance();
        RemoteViews remoteViews;
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.on_off_widget_layout);

        final Intent pauseRequest = new Intent("com.eldeto.gravityscreenofffree.NOTIFICATION_EVENT_SERVICE_PAUSE");
        final Intent resumeRequest = new Intent("com.eldeto.gravityscreenofffree.NOTIFICATION_EVENT_SERVICE_START");

        if(i.getAction() == "com.eldeto.gravityscreenofffree.WIDGET_CLICKED"){
            System.out.println("GOT THE INTENT");
            // The image is chosen from the requested state: paused becomes running with a resume
            // request, running becomes paused with a pause request.
            if (appState.isPaused){
                remoteViews.setImageViewResource(R.id.backgroundImage, R.drawable.widget_running);
                context.getApplicationContext().sendBroadcast(resumeRequest);
            }
            else{
                remoteViews.setImageViewResource(R.id.backgroundImage, R.drawable.widget_paused);
                context.getApplicationContext().sendBroadcast(pauseRequest);
            }
        }


        // Sent whatever the incoming action, together with the views update below.
        context.getApplicationContext().sendBroadcast(new Intent(OnOffWidgetProvider.refreshAction).putExtra("IS_PAUSED", appState.isPaused));
        OnOffWidgetProvider.updateWidget(context.getApplicationContext(), remoteViews);
    }
}
