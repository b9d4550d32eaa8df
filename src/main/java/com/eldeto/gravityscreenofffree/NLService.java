/*
 * Listens for notifications from all apps and rebroadcasts each posted or removed one as an intent
 * carrying its package name. On Android O and later, it also snoozes this app's own notification
 * with GravityService.NOTIFICATION_ID when AppState says the notification is switched off. The
 * service registers with the default EventBus in onCreate and unregisters in onDestroy; its
 * AppChangeEvent handler does nothing.
 */
package com.eldeto.gravityscreenofffree;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.eldeto.gravityscreenofffree.fingerprint.AppChangeEvent;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NLService extends NotificationListenerService {
	private String tag;
	AppState settings;
	
	public NLService() {
        super();      
        
        tag = this.getClass().getSimpleName();
    
    }

	public void onCreate()
	{
		super.onCreate();
		
		// Guarded because EventBus throws if the same subscriber registers twice.
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}

		this.settings = AppState.getInstance();
		
		
	}
	public void onDestroy()
	{
		super.onDestroy();
		
	if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
	
	}
	
	public IBinder onBind(Intent intent) {
		
	    IBinder iBinder = super.onBind(intent);
	    Log.i(tag, "onBind");	    
	    return iBinder;
	  
	}
	
	public boolean onUnbind(Intent intent) {
	    boolean isUnbind = super.onUnbind(intent);
	    Log.i(tag, "onUnbind");
	    return isUnbind;
	}
	
	@Subscribe
	public void onEvent(AppChangeEvent event) {
	    
		}
	
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		
		if (sbn == null) return;
		
		Log.i(tag,"**********  onNotificationPosted");
		Log.i(tag, "ID :" + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName());
		
		Intent intent = new Intent("com.eldeto.gravityscreenofffree.NOTIFICATION_POSTED_BY_ANOTHER_APP");
		// Both broadcasts use the extra key "notification_event" for the package name of the app
		// that owns the notification.
		intent.putExtra("notification_event", sbn.getPackageName());
		sendBroadcast(intent); 
		
		// snoozeNotification exists only from API 26, so older systems stop after the broadcast.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return;
		
		// Snoozed only while the user has switched the notification off
		if (settings.notificationEnabled) return;
		
			 // The package is matched by substring, then the match is narrowed to the service's
			 // own notification ID.
			 if (sbn.getPackageName().contains("com.eldeto.gravityscreenofffree")) {
				
						if (sbn.getId() == GravityService.NOTIFICATION_ID) {
				
								// The snooze duration counts from now, so subtracting the current
								// time keeps now plus duration at Long.MAX_VALUE instead of
								// overflowing; with a clock of 1000 ms the sum is exactly
								// Long.MAX_VALUE.
								snoozeNotification(sbn.getKey(), Long.MAX_VALUE - System.currentTimeMillis());
					
						}
			}
							
	}
	
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		
		if (sbn == null) return;
		
		Log.i(tag,"********** onNOtificationRemoved");
		Log.i(tag,"ID :" + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName());
		
		Intent intent = new Intent("com.eldeto.gravityscreenofffree.NOTIFICATION_REMOVED_BY_ANOTHER_APP");
		intent.putExtra("notification_event", sbn.getPackageName());
		sendBroadcast(intent); 
		
	}
	
}
