package com.eldeto.gravityscreenofffree.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldeto.gravityscreenofffree.R;

/**
 * Provide shortcut to turn the screen off.
 * 
 */
public class ActivityShortcutProviderOff
	extends Activity 
{
	/**
	 * Answers a launcher's create-shortcut request with RESULT_OK and closes without showing
	 * anything.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// The shortcut to be created
		final Intent shortcutIntent = new Intent(getApplicationContext(), ActivityShortcutReceiverOff.class);
		
		// The icon is passed by package and resource name, so the launcher loads it from this app.
		Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.widget_off);
        
		// The result to send back
		Intent intent = new Intent();
		// Tapping the shortcut starts ActivityShortcutReceiverOff, which broadcasts the turn-off
		// action.
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.widget_name_turn_off));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);

		// Send result
		setResult(RESULT_OK, intent);

		// Close this activity
		finish();
	}
	
}
