/*
 * On API 23 and later, when the app may not yet draw over other apps, it shows a black layout and
 * opens the system overlay-permission settings screen for this package with request code 1. Each
 * such request increments a counter in AppState and saves it in the "settings" preferences. Half a
 * second later it starts ActivityTransparent as a new task with purpose
 * ALERT_DIALOG_GRANT_PERMISSION. When settings returns, onActivityResult rechecks the permission,
 * then either marks it granted in AppState or shows a refusal toast, and finishes. If the
 * permission is already held or the API is older, nothing is requested and only the layout is
 * shown.
 */
package com.eldeto.gravityscreenofffree.helper_activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.eldeto.gravityscreenofffree.R;
import com.eldeto.gravityscreenofffree.AppState;

public class ActivityBlackScreenForDrawOverlayPermission extends Activity{

    /**
     * Static, so the same instances are reachable without this activity; each onCreate reassigns
     * them.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;
    AppState appState;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        //Check if the permission is granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Matches the request code passed to startActivityForResult in onCreate; other codes
            // skip the check but still reach finish().
            if (requestCode == 1) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(getApplicationContext(), R.string.permission_refused, Toast.LENGTH_LONG).show();
                }
                else{
                    appState.drawOverlayPermissionGranted = true;
                }
            }

            // Now close this activity
            finish();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appState = AppState.getInstance();

        preferences = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        setContentView(R.layout.activity_black_screen);

        // The version test runs first so the API 23 call canDrawOverlays is never reached on older
        // devices, which is what the NewApi suppression relies on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            try {
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Please grant Draw Overlay permission manually to the app", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            appState.drawOverlayPermissionRequestCount++;
            // commit() writes synchronously, so the stored counter matches AppState before the
            // dialog starts.
            preferencesEditor.putInt("KEY_DRAW_OVER_OTHER_APPS_PERMISSION_COUNTER", appState.drawOverlayPermissionRequestCount).commit();

            final Intent grantPermissionIntent = new Intent(getBaseContext(), ActivityTransparent.class);

            // The Handler posts to the main thread, so the dialog starts 500 ms after the settings
            // screen was launched.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    grantPermissionIntent.putExtra("purpose", "ALERT_DIALOG_GRANT_PERMISSION");
                    // Starting from the application context rather than an activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    grantPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplication().startActivity(grantPermissionIntent);
                }
            }, 500L);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        String TAG = "ActivityBlack";
        Log.i(TAG, "On onDestroy .....");
    }

    @Override
    protected  void onResume(){
        super.onResume();
        String TAG = "ActivityBlack";
        Log.i(TAG, "On Resume .....");
    }

}
