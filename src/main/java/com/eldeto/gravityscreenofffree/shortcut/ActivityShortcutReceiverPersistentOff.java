package com.eldeto.gravityscreenofffree.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity that handles the shortcut to immediately turn the screen
 * permanently off.
 * 
 */
public class ActivityShortcutReceiverPersistentOff
	extends Activity 
{
	/**
	 * Receivers listen for this exact string, so changing it breaks the permanent-off shortcut.
	 */
	public static String permanentOffAction = "com.eldeto.gravityscreenofffree.TURN_SCREEN_OFF_PERMANENT";
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Send broadcast to the app to turn the screen permanently off
		final Intent intent = new Intent();
		intent.setAction(permanentOffAction);
		// Implicit broadcast: every receiver registered for this action gets it. The activity then
		// closes without any UI, so only the broadcast remains.
		sendBroadcast(intent);

		// Finished
		finish();
	}
}
