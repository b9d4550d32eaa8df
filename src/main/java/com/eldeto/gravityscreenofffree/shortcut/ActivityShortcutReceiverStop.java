package com.eldeto.gravityscreenofffree.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity that handles the shortcut to pause the service.
 * 
 */
public class ActivityShortcutReceiverStop
	extends Activity 
{
	/**
	 * Same string as ActivityShortcutReceiverStartStop.pauseAction, so change both together.
	 */
	public static String pauseAction = "com.eldeto.gravityscreenofffree.NOTIFICATION_EVENT_SERVICE_PAUSE";
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Send broadcast to the app
		final Intent intent = new Intent();
		intent.setAction(pauseAction);
		// Implicit broadcast that any receiver registered for the pause action gets. The activity
		// then closes without UI.
		sendBroadcast(intent);

		// Finished
		finish();
	}
}
