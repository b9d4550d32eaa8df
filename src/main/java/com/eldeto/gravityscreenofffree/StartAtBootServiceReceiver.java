/*
 * On the boot-completed broadcast, starts the app's service as a foreground service when both the
 * start-on-boot setting and the main toggle setting are on. Before starting it, marks in the
 * shared app state that the start came from boot.
 */
package com.eldeto.gravityscreenofffree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

public class StartAtBootServiceReceiver extends BroadcastReceiver {
    SharedPreferences prefs;
    AppState appState;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getApplicationContext().getSharedPreferences(
                "settings", Context.MODE_PRIVATE);
        appState = AppState.getInstance();

        // Both settings default to true when missing, so a device with no saved choices still
        // starts the service at boot; any other action is ignored.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) &&
                prefs.getBoolean("ON_BOOT_CHK_BOX_SET", true) && prefs.getBoolean("TOGGLE_BTN_CHK_BOX_SET", true)) {
            Intent startServiceIntent = new Intent(
                    "com.eldeto.gravityscreenofffree.START_SERVICE");
            // setPackage keeps this action intent within the app's own package.
            startServiceIntent.setPackage("com.eldeto.gravityscreenofffree");
            // Set before the start call, so the flag is already true when the service is created.
            appState.bootStartRequested = true;
            ContextCompat.startForegroundService(context, startServiceIntent);
        }
    }

}
