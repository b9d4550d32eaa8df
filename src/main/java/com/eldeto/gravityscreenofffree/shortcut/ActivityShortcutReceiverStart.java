package com.eldeto.gravityscreenofffree.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity that handles the shortcut to start the service.
 * 
 */
public class ActivityShortcutReceiverStart
	extends Activity 
{
	/**
	 * Same string as ActivityShortcutReceiverStartStop.startAction, so change both together.
	 */
	public static String startAction = "com.eldeto.gravityscreenofffree.NOTIFICATION_EVENT_SERVICE_START";
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Send broadcast to the app
		final Intent intent = new Intent();
		intent.setAction(startAction);
		// Implicit broadcast that any receiver registered for the start action gets. The activity
		// then closes without UI.
		sendBroadcast(intent);

		// Finished
		finish();
	}
}
