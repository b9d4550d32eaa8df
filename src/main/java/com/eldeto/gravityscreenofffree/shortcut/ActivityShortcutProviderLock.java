package com.eldeto.gravityscreenofffree.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldeto.gravityscreenofffree.R;

/**
 * Provide shortcut to lock the device.
 * 
 */
public class ActivityShortcutProviderLock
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
		final Intent shortcutIntent = new Intent(this, ActivityShortcutReceiverLock.class);
		
		// The icon is passed by package and resource name, so the launcher loads it from this app.
		final Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.widget_lock);
        
		// The result to send back
		final Intent intent = new Intent();
		// Tapping the shortcut starts ActivityShortcutReceiverLock, which broadcasts the lock
		// action.
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.widget_name_lock));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);

		// Send result
		setResult(RESULT_OK, intent);

		// Close this activity
		finish();
	}
}
