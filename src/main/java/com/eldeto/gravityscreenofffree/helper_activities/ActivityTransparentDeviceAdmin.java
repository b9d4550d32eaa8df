/*
 * Checks whether the app holds one of two device admin grants, choosing which one from the
 * "purpose" extra: the lock-now purpose checks DeviceManagerReceiver and the delayed-lock purpose
 * checks DeviceManagerReceiverDelayedLock. If the grant is missing, it opens the system
 * admin-activation screen with an explanation string. It also records in the shared AppState that
 * the request was shown and that no lock is requested, then closes itself. If the grant is
 * present, it stays open as a transparent window that lets touches pass through. It finishes
 * whenever it is paused.
 */
package com.eldeto.gravityscreenofffree.helper_activities;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.eldeto.gravityscreenofffree.AppState;
import com.eldeto.gravityscreenofffree.DeviceManagerReceiver;
import com.eldeto.gravityscreenofffree.R;
import com.eldeto.gravityscreenofffree.delayedlock.DeviceManagerReceiverDelayedLock;

public class ActivityTransparentDeviceAdmin extends Activity {
    DevicePolicyManager devicePolicyManager;
    BroadcastReceiver finishReceiver;
    ComponentName adminComponent;
    ComponentName delayedLockComponent;
    AppState appState;
    /**
     * Static, so each onCreate replaces the instance that other classes see through this class; it
     * points at the private "settings" file.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appState = AppState.getInstance();
        setContentView(R.layout.activity_transparent_screen);
        preferences = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, DeviceManagerReceiver.class);
        delayedLockComponent = new ComponentName(this, DeviceManagerReceiverDelayedLock.class);

        IntentFilter screenOnOffIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenOnOffIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // This receiver only finishes the activity; onDestroy unregisters it.
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ActivityTransparentDeviceAdmin.this.finish();
            }
        };

        // A purpose matching neither case does nothing here, and only the touch-through flag below
        // is applied.
        switch (this.getIntent().getStringExtra("purpose")) {

            case "DEVICE_ADMIN_LOCK_NOW":
                if (!devicePolicyManager.isAdminActive(adminComponent)) {
                    // The request flag is set before the activation screen is launched, so shared
                    // state shows the request even though this activity closes right away.
                    appState.deviceAdminRequestShown = true;
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                            getResources().getString(R.string.device_admin_activation));
                    startActivityForResult(intent, 0);
                    // Clears the shared lockRequested flag and finishes without waiting for a
                    // result.
                    appState.lockRequested = false;
                    finish();
                }
                else {
                    // With admin active, FLAG_NOT_TOUCHABLE lets touches reach whatever lies under
                    // the transparent window.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
                break;

            case "DEVICE_ADMIN_DELAYED_LOCK":
                // The branches are in the opposite order to the lock-now case, but the effect is
                // the same: it tests the delayed-lock component and uses its own explanation text.
                if (devicePolicyManager.isAdminActive(delayedLockComponent)) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    appState.deviceAdminRequestShown = true;
                    Intent delayedLockAdminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    delayedLockAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, delayedLockComponent);
                    delayedLockAdminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                            getResources().getString(R.string.device_admin_delayed_lock_permission_Text_desc));
                    startActivityForResult(delayedLockAdminIntent, 0);
                    appState.lockRequested = false;
                    finish();
                }
                break;
        }

        // Make the window pass touches through (FLAG_NOT_TOUCHABLE)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("GravityScreen.ActivityMain", "On onDestroy");
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the empty catch lets onDestroy complete in that case.
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means the activity never resumes from the background, so each request
        // needs a fresh launch.
        finish();
        Log.i("GravityScreen.ActivityMain", "On Pause .....");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("GravityScreen.ActivityMain", "On Resume .....");
    }

    /**
     * The outcome of the activation screen is not handled here, because the activity has already
     * finished by then.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
