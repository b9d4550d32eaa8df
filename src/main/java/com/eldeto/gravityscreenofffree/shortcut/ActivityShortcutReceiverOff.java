package com.eldeto.gravityscreenofffree.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity that handles the shortcut to immediately turn the screen off.
 * 
 */
public class ActivityShortcutReceiverOff
	extends Activity 
{
	/**
	 * Receivers listen for this exact string, so changing it breaks the turn-off shortcut.
	 */
	public static String turnOffAction = "com.eldeto.gravityscreenofffree.TURN_SCREEN_OFF";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Send broadcast to the app to turn the screen off
		Intent intent = new Intent();
		intent.setAction(turnOffAction);
		// Implicit broadcast: every receiver registered for this action gets it. The activity then
		// closes without any UI.
		sendBroadcast(intent);

		// Finished
		finish();
	}
}
