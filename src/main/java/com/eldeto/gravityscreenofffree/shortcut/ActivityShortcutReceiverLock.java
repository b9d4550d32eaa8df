package com.eldeto.gravityscreenofffree.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity that handles the shortcut to lock the device.
 * 
 */
public class ActivityShortcutReceiverLock
	extends Activity 
{
	/**
	 * Receivers listen for this exact string, so changing it breaks the lock shortcut.
	 */
	public static String lockAction = "com.eldeto.gravityscreenofffree.LOCK";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Send broadcast to the app to lock the device
		Intent intent = new Intent();
		intent.setAction(lockAction);
		// Implicit broadcast: every receiver registered for this action gets it. The activity then
		// closes without any UI.
		sendBroadcast(intent);

		// Finished
		finish();
	}
}
