/*
 * Toggles the service from a single shortcut. It reads the shared AppState.isPaused flag,
 * broadcasts the start action if the flag is set and the pause action otherwise, flips the flag,
 * then closes.
 */
package com.eldeto.gravityscreenofffree.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldeto.gravityscreenofffree.AppState;

/**
 * Activity for handling the start/stop shortcut.
 * 
 */
public class ActivityShortcutReceiverStartStop
	extends Activity 
{
	/**
	 * These action strings match those sent by the separate start and stop shortcut receivers.
	 */
	public static String startAction = "com.eldeto.gravityscreenofffree.NOTIFICATION_EVENT_SERVICE_START";
	public static String pauseAction = "com.eldeto.gravityscreenofffree.NOTIFICATION_EVENT_SERVICE_PAUSE";
	AppState appState;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appState = AppState.getInstance();
		// Send broadcast to the app
		final Intent startIntent = new Intent();
		final Intent pauseIntent = new Intent();
		startIntent.setAction(startAction);
		pauseIntent.setAction(pauseAction);
		// For example, if isPaused is true, the start broadcast is sent and the flag becomes
		// false, so the next tap sends pause.
		if (appState.isPaused)
		{
			sendBroadcast(startIntent);
			appState.isPaused = false;
		}
		else
		{
			sendBroadcast(pauseIntent);
			appState.isPaused = true;
		}
		// Finished
		finish();
	}
}
