/*
 * Screen that lets the user grant or withdraw the permissions the app depends on: two device-admin
 * receivers, writing system settings, reading phone state, and access to the accessibility,
 * usage-access and notification-listener settings. onCreate binds the switches and buttons and
 * attaches listeners that open a system screen, start ActivityTransparent with a "purpose" extra,
 * or request a runtime permission. onResume then re-reads the real grant state into the switches,
 * so they match the system when the user comes back. The listeners set flags on the shared
 * AppState singleton, and onRequestPermissionsResult clears them and stores the phone-call choice
 * in the "settings" preferences.
 */
package com.eldeto.gravityscreenofffree;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eldeto.gravityscreenofffree.delayedlock.DeviceManagerReceiverDelayedLock;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityTransparent;

public class ActivityPermissionControl extends AppCompatActivity {
    SwitchCompat deviceAdminLockNowSwitch;
    SwitchCompat delayedLockSwitch;
    SwitchCompat writeSettingsSwitch;
    SwitchCompat phoneCallsSwitch;

    Button accessibilityButton;
    Button usageAccessButton;
    Button notificationServiceButton;

    /**
     * Static and reassigned on every onCreate, both pointing at the private "settings" preferences
     * file of the application context.
     */
    public static SharedPreferences settingsPreferences;
    public static SharedPreferences.Editor settingsEditor;

    DevicePolicyManager devicePolicyManager;
    ComponentName deviceAdminComponent;
    ComponentName delayedLockComponent;

    /**
     * Shared singleton whose flags the listeners here set before handing control to another
     * screen.
     */
    AppState permissionState;

    String tag = ActivityPermissionControl.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_control);

        permissionState = AppState.getInstance();

        settingsPreferences = this.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        settingsEditor = settingsPreferences.edit();

        devicePolicyManager = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // One ComponentName per admin receiver; isAdminActive on each drives both its listener and
        // onResume, so one can be active without the other.
        deviceAdminComponent = new ComponentName(this, DeviceManagerReceiver.class);
        delayedLockComponent = new ComponentName(this, DeviceManagerReceiverDelayedLock.class);

        deviceAdminLockNowSwitch = findViewById(R.id.SwitchCompat_device_admin_lock_now);
        delayedLockSwitch = findViewById(R.id.SwitchCompat_device_admin_delayed_lock);
        writeSettingsSwitch = findViewById(R.id.SwitchCompat_write_system_settings);
        phoneCallsSwitch = findViewById(R.id.SwitchCompat_phone_calls);
        accessibilityButton = findViewById(R.id.accessibility_permission_button);
        usageAccessButton = findViewById(R.id.usage_access_permission_button);
        notificationServiceButton = findViewById(R.id.notification_service_permission_button);

        // setChecked in onResume also fires this listener when the state changes; the
        // isAdminActive guards make that a no-op, because onResume sets the switch on only when
        // the admin is already active and off only when it is not.
        deviceAdminLockNowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {  //Add device admin method

                    // Only when not yet admin, ActivityTransparent is started with the purpose
                    // naming the lock-now grant dialog; FLAG_ACTIVITY_NEW_TASK is needed because
                    // it is started from the application rather than from this activity.
                    if (!devicePolicyManager.isAdminActive(deviceAdminComponent)) {
                        permissionState.screenEventsIgnored = true;
                        Intent intent = new Intent(getBaseContext(), ActivityTransparent.class);
                        intent.putExtra("purpose", "ALERT_DIALOG_GRANT_DEVICE_ADMIN_LOCK_NOW_PERMISSION");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(intent);
                        permissionState.openingSettingsScreen = false;
                    }
                } else { //Remove device admin method
                    // removeActiveAdmin can throw SecurityException; the toast then asks the user
                    // to remove the app from the Device Administrator list by hand, and onResume
                    // later sets the switch to the real state.
                    try {
                        if (devicePolicyManager.isAdminActive(deviceAdminComponent)) {
                            devicePolicyManager.removeActiveAdmin(deviceAdminComponent);
                        }
                    } catch (SecurityException e) {
                        Toast.makeText(ActivityPermissionControl.this, "Please, go Android settings and un-select the app in Device Administrator list.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Same flow as the lock-now switch, but for the delayed-lock receiver and its own dialog
        // purpose.
        delayedLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {  //Add device admin method

                    if (!devicePolicyManager.isAdminActive(delayedLockComponent)) {
                        permissionState.screenEventsIgnored = true;
                        Intent intent = new Intent(getBaseContext(), ActivityTransparent.class);
                        intent.putExtra("purpose", "ALERT_DIALOG_GRANT_DEVICE_ADMIN_DELAYED_LOCK_PERMISSION");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(intent);
                        permissionState.openingSettingsScreen = false;
                    }
                } else { //Remove device admin method
                    try {

                        if (devicePolicyManager.isAdminActive(delayedLockComponent)) {
                            devicePolicyManager.removeActiveAdmin(delayedLockComponent);
                        }
                    } catch (SecurityException e) {
                        Toast.makeText(ActivityPermissionControl.this, "Please, go Android settings and un-select the app in Device Administrator list.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        writeSettingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Settings.System.canWrite exists only from Android M, so below it this listener
                // does nothing and onResume disables the switch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent;
                    if (isChecked) {
                        // Each branch returns early when the switch already matches canWrite, as
                        // happens when onResume sets it; otherwise both directions open the same
                        // per-package ACTION_MANAGE_WRITE_SETTINGS screen, where the user changes
                        // the grant.
                        if (Settings.System.canWrite(getApplicationContext())) {
                            return;
                        }

                        permissionState.screenEventsIgnored = true;

                        intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                    } else {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            return;
                        }
                        //Revoking permission is possible just in Android settings
                        permissionState.screenEventsIgnored = true;

                        intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                    }

                    startActivityForResult(intent, 0);
                }
            }
        });

        phoneCallsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Turning on requests READ_PHONE_STATE with phoneStateRequestCode, only when
                    // it is not yet granted; the answer arrives in onRequestPermissionsResult.
                    if (isChecked) {
                        //Adding permission to work with call state
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) !=
                                PackageManager.PERMISSION_GRANTED) {

                            permissionState.screenEventsIgnored = true;

                            //Add permission for reading phone state
                            ActivityCompat.requestPermissions(ActivityPermissionControl.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                                    phoneStateRequestCode);
                        }
                    } else {
                        //Revoking permission is possible just in Android settings
                        if (ContextCompat.checkSelfPermission(ActivityPermissionControl.this, Manifest.permission.READ_PHONE_STATE) ==
                                PackageManager.PERMISSION_GRANTED) {

                            permissionState.screenEventsIgnored = true;

                            // The app cannot drop a runtime grant itself, so ActivityTransparent
                            // is started with the REVOKING_PERMISSION_FROM_SETTINGS purpose and
                            // the switch is put back on.
                            Intent intent = new Intent(getBaseContext(), ActivityTransparent.class);
                            intent.putExtra("purpose", "REVOKING_PERMISSION_FROM_SETTINGS");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplication().startActivity(intent);
                            // Turn the switch back on after a short delay
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Re-checking fires this listener with isChecked true, which
                                    // does nothing while the permission is still granted; onResume
                                    // later shows the real state.
                                    phoneCallsSwitch.setChecked(true);
                                }
                            }, 500);
                        }
                    }
                }
            }
        });

        // Accessibility, usage-access and notification-listener access are granted only in system
        // screens, so these buttons just set openingSettingsScreen and open the matching screen.
        accessibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionState.openingSettingsScreen = true;
                Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivityForResult(intent, 0);
            }
        });

        usageAccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionState.openingSettingsScreen = true;

                // Starting this screen throws if no activity handles the action; the exception is
                // caught and logged, so the tap does nothing instead of crashing.
                try {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);
                } catch (Exception ex) {
                    Log.e(tag, "exception", ex);
                }
            }
        });

        notificationServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionState.openingSettingsScreen = true;

                // The listener settings open only above LOLLIPOP, i.e. from API 22, while onResume
                // disables this button only below API 21.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.i("InteractiveArrayAdapter", "ACTION_NOTIFICATION_LISTENER_SETTINGS Exception");
                    }
                }
            }
        });

        // JELLY_BEAN is API 16, so the delayed-lock switch is hidden from API 17 on; its listener
        // and the onResume check still run.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            delayedLockSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * A final int set from a constant is a compile-time constant, which lets the switch below use
     * it as a case label; it must match the code passed to requestPermissions.
     */
    final int phoneStateRequestCode = 2;

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case phoneStateRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granted: workDuringCall and FLAG_WORK_DURING_CALL become false and the
                    // phone-state dialog's don't-show-again flag is reset. Denied: both become
                    // true, committed synchronously, and a toast reports the refusal.
                    permissionState.workDuringCall = false;
                    settingsEditor.putBoolean("ALERT_DIALOG_DONT_SHOW_AGAIN_PHONE_STATE_PERMISSION", false).apply();
                    settingsEditor.putBoolean("FLAG_WORK_DURING_CALL", false);
                    settingsEditor.apply();
                } else {
                    permissionState.workDuringCall = true;
                    settingsEditor.putBoolean("FLAG_WORK_DURING_CALL", true);
                    settingsEditor.commit();

                    Toast.makeText(this, "Permission was not granted!", Toast.LENGTH_LONG).show();
                }

                // Both AppState flags are cleared whichever way the request ended.
                permissionState.screenEventsIgnored = false;
                permissionState.openingSettingsScreen = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(tag, "On Resume .....");

        // Any screen opened above may have changed the grants, so each switch is set from the real
        // state; a setChecked that changes a switch fires its listener, whose guards make it a
        // no-op.
        if (devicePolicyManager.isAdminActive(deviceAdminComponent)) {
            deviceAdminLockNowSwitch.setChecked(true);
        } else {
            deviceAdminLockNowSwitch.setChecked(false);
        }

        if (devicePolicyManager.isAdminActive(delayedLockComponent)) {
            delayedLockSwitch.setChecked(true);
        } else {
            delayedLockSwitch.setChecked(false);
        }

        // Below LOLLIPOP the usage-access and notification-listener buttons are disabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            usageAccessButton.setEnabled(false);
            notificationServiceButton.setEnabled(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Settings.System.canWrite(getApplicationContext())) {
                writeSettingsSwitch.setChecked(true);
            } else {
                writeSettingsSwitch.setChecked(false);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED) {

                phoneCallsSwitch.setChecked(true);
            } else {
                phoneCallsSwitch.setChecked(false);
            }
        } else {
            // Below M the write-settings and phone switches are disabled, as their listeners do
            // nothing there.
            writeSettingsSwitch.setEnabled(false);
            phoneCallsSwitch.setEnabled(false);
        }
    }
}
