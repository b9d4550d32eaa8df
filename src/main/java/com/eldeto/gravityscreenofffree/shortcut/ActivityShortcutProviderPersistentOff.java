package com.eldeto.gravityscreenofffree.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldeto.gravityscreenofffree.R;

/**
 * Provide shortcut to persistently turn the screen off.
 * 
 */
public class ActivityShortcutProviderPersistentOff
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
		final Intent shortcutIntent = new Intent(getApplicationContext(), ActivityShortcutReceiverPersistentOff.class);
		
		// The icon is passed by package and resource name, so the launcher loads it from this app.
		final Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.widget_off_permanently);
        
		// The result to send back
		final Intent intent = new Intent();
		// Tapping the shortcut starts ActivityShortcutReceiverPersistentOff, which broadcasts the
		// permanent-off action.
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.widget_name_turn_off_permanently));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);

		// Send result
		setResult(RESULT_OK, intent);

		// Close this activity
		finish();
	}
}
