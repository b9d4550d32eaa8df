package com.eldeto.gravityscreenofffree.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldeto.gravityscreenofffree.R;

/**
 * Provide shortcut to stop the screen off app
 * 
 */
public class ActivityShortcutProviderStop
	extends Activity 
{
	/**
	 * Answers a launcher's create-shortcut request with RESULT_OK and closes without showing
	 * anything.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The shortcut to be created
		final Intent shortcutIntent = new Intent(getApplicationContext(), ActivityShortcutReceiverStop.class);
		
		// The icon is passed by package and resource name, so the launcher loads it from this app.
		final Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.widget_paused);
        
		// The result to send back
		final Intent intent = new Intent();
		// Tapping the shortcut starts ActivityShortcutReceiverStop, which broadcasts the pause
		// action.
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.widget_name_stop));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);

		// Send result
		setResult(RESULT_OK, intent);

		// Close this activity
		finish();
	}
}
