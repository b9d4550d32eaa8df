/*
 * Shows a transparent activity whose behaviour is picked by the string extra "purpose": permission
 * and device-admin prompts as dialogs, keyguard dismissal, and short keep-screen-on or fingerprint
 * windows. onCreate marks the activity active in the shared AppState, ignores screen events for
 * 3.5 s, binds GravityService and then dispatches on purpose. Dialog buttons, timed runnables, a
 * screen on/off receiver and a lock-action receiver end the activity, some by finish() and some by
 * closeActivity, which unregisters receivers, unbinds the service and finishes. Results from the
 * write-settings screen (request 1) and the phone-state permission request (request 2) write the
 * outcome into AppState and the "settings" preferences.
 */
package com.eldeto.gravityscreenofffree.helper_activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eldeto.gravityscreenofffree.DeviceManagerReceiver;
import com.eldeto.gravityscreenofffree.GravityService;
import com.eldeto.gravityscreenofffree.R;
import com.eldeto.gravityscreenofffree.AppState;
import com.eldeto.gravityscreenofffree.delayedlock.DeviceManagerReceiverDelayedLock;

public class ActivityTransparent extends Activity {
    /**
     * Static and reassigned by each onCreate, so every instance writes through the editor of the
     * newest one; both point at the private "settings" preferences file.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * The one dialog for the current purpose; the button listeners dismiss it through this field,
     * not through their clickedDialog argument.
     */
    AlertDialog dialog;
    KeyguardManager keyguardManager;
    BroadcastReceiver screenStateReceiver;
    BroadcastReceiver closeReceiver;
    /**
     * Static handler created in onCreate on the main thread; the keep-screen-on and fingerprint
     * cases post their delayed finish on it.
     */
    static Handler handler;
    DevicePolicyManager devicePolicyManager;
    ComponentName deviceAdminComponent;
    ComponentName delayedLockAdminComponent;
    AppState appState;
    GestureDetector gestureDetector;
    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        appState = AppState.getInstance();
        setContentView(R.layout.activity_transparent_screen);
        prefs = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        gestureDetector = new GestureDetector(ActivityTransparent.this, new GestureListener());
        handler = new Handler();
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Stays true until closeActivity clears it, which onDestroy also reaches.
        appState.transparentActivityActive = true;
        appState.screenEventsIgnored = true;
        // This drops every pending callback on the shared main handler, not only an earlier reset
        // of screenEventsIgnored. Screen events are then ignored for 3.5 s from this point, and a
        // later launch restarts that window.
        appState.handler.removeCallbacksAndMessages(null);
        appState.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                appState.screenEventsIgnored = false;
            }
        }, 3500);

        // One filter holding both screen-on and screen-off, shared by every case that registers
        // screenStateReceiver.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Any screen on or off broadcast finishes the activity directly; receiver cleanup and
        // unbinding follow in onDestroy through closeActivity.
        screenStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                    finish();
            }
        };

        // Registered with appState.lockActionFilter as its action, and only in the keep-screen-on
        // and fingerprint cases; it closes through closeActivity.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closeActivity();
            }
        };



        //bindService
        bindGravityService();

        // Purpose is a required extra: a switch on a null String throws NullPointerException. A
        // value matching no case takes no branch, and only the window flag at the end of onCreate
        // is applied.
        switch (getIntent().getStringExtra("purpose")) {
            case "WRITE_SETTINGS_PERMISSION": {
                // Below M this case does nothing, so no dialog appears and the activity is not
                // finished here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dialog = new AlertDialog.Builder(ActivityTransparent.this)
                            .setIcon(R.drawable.ic_launcher)
                            .setTitle(R.string.alert_dialog_grant_permission_write_system_settings_title)
                            .setMessage(R.string.alert_dialog_grant_permission_write_system_settings_message)

                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.M)
                                public void onClick(DialogInterface clickedDialog, int id) {
                                    dialog.dismiss();
                                    // foregroundActive is cleared before leaving, as it is in
                                    // every button handler of the dialog cases.
                                    appState.foregroundActive = false;
                                    try {
                                        // The settings screen is opened only while write access is
                                        // missing. Its result comes back under request code 1.
                                        // onActivityResult then closes this activity.
                                        if (android.provider.Settings.System.canWrite(getApplicationContext()) == false) {
                                            Intent intent = new Intent(
                                                    android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                                    Uri.parse("package:" + getPackageName()));
                                            startActivityForResult(intent, 1);
                                        } else finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        finish();
                                    }

                                }
                            })
                            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.M)
                                public void onClick(DialogInterface clickedDialog, int id) {
                                    dialog.dismiss();
                                    appState.foregroundActive = false;
                                    finish();
                                }
                            })
                            .create();
                    // Only touches outside are blocked; the back key can still cancel the dialog,
                    // and then no button handler runs.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // Set after show and cleared by either button or by onPause.
                    appState.foregroundActive = true;
                }
                break;
            }
            // On OK the activity finishes and opens accessibility settings with request code 0;
            // onActivityResult does nothing for code 0 except call closeActivity.
            case "ALERT_DIALOG_GRANT_ACCESSIBILITY_SERVICE_PERMISSION": {
                dialog = new AlertDialog.Builder(ActivityTransparent.this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.alert_dialog_grant_permission_accessibility_service_title)
                        .setMessage(R.string.alert_dialog_grant_permission_accessibility_service_message)

                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            public void onClick(DialogInterface clickedDialog, int id) {
                                dialog.dismiss();
                                appState.foregroundActive = false;
                                finish();
                                Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                startActivityForResult(intent, 0);
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            public void onClick(DialogInterface clickedDialog, int id) {
                                dialog.dismiss();
                                appState.foregroundActive = false;
                                finish();
                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                appState.foregroundActive = true;
                break;
            }
            // On OK the work passes to ActivityTransparentDeviceAdmin with purpose
            // DEVICE_ADMIN_DELAYED_LOCK; this activity only asks.
            case "ALERT_DIALOG_GRANT_DEVICE_ADMIN_DELAYED_LOCK_PERMISSION": {
                dialog = new AlertDialog.Builder(ActivityTransparent.this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.alert_dialog_grant_permission_device_admin_delayed_lock_title)
                        .setMessage(R.string.alert_dialog_grant_permission_device_admin_delayed_lock_message)

                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            public void onClick(DialogInterface clickedDialog, int id) {
                                dialog.dismiss();
                                appState.foregroundActive = false;
                                finish();
                                Intent intent = new Intent(getBaseContext(),ActivityTransparentDeviceAdmin.class);
                                intent.putExtra("purpose", "DEVICE_ADMIN_DELAYED_LOCK");
                                // The launch goes through the application context, which has no
                                // task of its own, so FLAG_ACTIVITY_NEW_TASK is needed;
                                // EXCLUDE_FROM_RECENTS keeps the helper out of the recents list.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                getApplication().startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            public void onClick(DialogInterface clickedDialog, int id) {
                                dialog.dismiss();
                                appState.foregroundActive = false;
                                finish();
                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                appState.foregroundActive = true;
                break;
            }
            // Same flow as the delayed-lock case, but hands purpose DEVICE_ADMIN_LOCK_NOW to
            // ActivityTransparentDeviceAdmin.
            case "ALERT_DIALOG_GRANT_DEVICE_ADMIN_LOCK_NOW_PERMISSION": {
                dialog = new AlertDialog.Builder(ActivityTransparent.this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.alert_dialog_grant_permission_device_admin_lock_now_title)
                        .setMessage(R.string.alert_dialog_grant_permission_device_admin_lock_now_message)

                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            public void onClick(DialogInterface clickedDialog, int id) {
                                dialog.dismiss();
                                appState.foregroundActive = false;
                                finish();
                                Intent intent = new Intent(getBaseContext(),ActivityTransparentDeviceAdmin.class);
                                intent.putExtra("purpose", "DEVICE_ADMIN_LOCK_NOW");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                getApplication().startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            public void onClick(DialogInterface clickedDialog, int id) {
                                dialog.dismiss();
                                appState.foregroundActive = false;
                                finish();
                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                appState.foregroundActive = true;
                break;
            }
            // setCancelable(false) and the lack of a negative button leave OK as the only way out
            // of this dialog.
            case "ALERT_DIALOG_GRANT_ACCESSIBILITY_SERVICE_PERMISSION_FOR_EXCLUDE_APP": {
                dialog = new AlertDialog.Builder(ActivityTransparent.this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.alert_dialog_grant_permission_accessibility_service_title)
                        .setMessage(R.string.alert_dialog_grant_permission_accessibility_service_for_exclude_apps_message)
                        .setCancelable(false)

                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            public void onClick(DialogInterface clickedDialog, int id) {
                                dialog.dismiss();
                                appState.foregroundActive = false;
                                finish();
                                Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                startActivityForResult(intent, 0);
                            }
                        })
                        .create();

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                appState.foregroundActive = true;
                break;
            }
            case "ALERT_DIALOG_GRANT_PERMISSION": {
                dialog = new AlertDialog.Builder(ActivityTransparent.this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.alert_dialog_grant_permission_title)
                        .setMessage(R.string.alert_dialog_grant_permission_message)

                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            public void onClick(DialogInterface clickedDialog, int id) {
                                dialog.dismiss();
                                appState.foregroundActive = false;
                                finish();
                            }
                        })
                        .create();
                dialog.show();
                // dialogShowing is set only by this case, REVOKING_PERMISSION_FROM_SETTINGS and
                // DEVICE_ADMIN_LOCK_NOW; onDestroy clears it for every purpose.
                appState.dialogShowing = true;
                appState.foregroundActive = true;
                break;
            }
            case "REVOKING_PERMISSION_FROM_SETTINGS": {
                dialog = new AlertDialog.Builder(ActivityTransparent.this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.alert_dialog_revoking_permission_from_settings_title)
                        .setMessage(R.string.alert_dialog_revoking_permission_from_settings_message)

                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            public void onClick(DialogInterface clickedDialog, int id) {
                                dialog.dismiss();
                                appState.foregroundActive = false;
                                finish();
                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                appState.dialogShowing = true;
                appState.foregroundActive = true;
                break;
            }
            // Registers only screenStateReceiver. When the admin is already active nothing else
            // runs, and the activity stays until a screen event or another finish path.
            case "DEVICE_ADMIN_LOCK_NOW": {
                devicePolicyManager = (DevicePolicyManager) getSystemService( Context.DEVICE_POLICY_SERVICE );
                deviceAdminComponent = new ComponentName( ActivityTransparent.this, DeviceManagerReceiver.class );
                delayedLockAdminComponent = new ComponentName( ActivityTransparent.this, DeviceManagerReceiverDelayedLock.class );
                registerReceiver(screenStateReceiver, filter);
                // The system add-admin screen is launched only when the admin component is
                // inactive. The dialog below is shown behind it. The 3.5 s reset posted above
                // still clears screenEventsIgnored; this line does not extend it.
                if( !devicePolicyManager.isAdminActive( deviceAdminComponent) ) {

                    appState.screenEventsIgnored = true;

                    Intent intent = new Intent( DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN ); // This action will create an intent to add an app to get device admin rights
                    intent.putExtra( DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminComponent );
                    intent.putExtra( DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString( R.string.device_admin_activation ) ); // This optional field shows additional explanation
                    startActivity(intent); // Starts the intent, note that this is not to get any results from

                    // OK only dismisses and finishes; it does not check whether the admin was
                    // granted in the system screen.
                    dialog = new AlertDialog.Builder(ActivityTransparent.this)
                            .setTitle(R.string.alert_dialog_grant_permission_title)
                            .setMessage(R.string.alert_dialog_grant_permission_message)

                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.M)
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    appState.dialogShowing = true;
                }
                break;
            }
            case "DISMISS_KEYGUARD": {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A locked keyguard with isDeviceLocked() false can be dismissed without
                    // credentials, so dismissal is requested only then; the null callback means no
                    // result is reported.
                    if (keyguardManager.isKeyguardLocked() && !keyguardManager.isDeviceLocked()) {
                        keyguardManager.requestDismissKeyguard(this, null);
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && keyguardManager.isKeyguardLocked()) {
                    // Before O the window flag does the dismissal instead, and only while the
                    // keyguard is showing.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
                // Finishes right away in both branches, whether or not a dismissal was requested.
                finish();
                break;
            }
            case "KEEP_SCREEN_ON_BY_MOTION": {
                // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it;
                // KEEP_SCREEN_ON holds the screen on only while this window is shown, here for 50
                // ms before finishing.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                registerReceiver(screenStateReceiver, filter);
                registerReceiver(closeReceiver, new IntentFilter(appState.lockActionFilter));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },50);
                break;
            }
            case "KEEP_SCREEN_ON_BY_FINGERPRINT": {
                // Same as the motion case, but the window is kept for 500 ms.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                registerReceiver(screenStateReceiver, filter);
                registerReceiver(closeReceiver, new IntentFilter(appState.lockActionFilter));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },500);
                break;
            }
            case "REGISTER_FINGERPRINT": {
                // Adds no keep-screen-on flag, only touch pass-through around the window.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                registerReceiver(screenStateReceiver, filter);
                registerReceiver(closeReceiver, new IntentFilter(appState.lockActionFilter));
                handler.postDelayed(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
                    @Override
                    public void run() {
                        // After 600 ms the activity finishes only if the device is unlocked; while
                        // locked it stays until a screen event or the lock-action broadcast closes
                        // it.
                        if (!keyguardManager.isDeviceLocked()) {
                            finish();
                        }
                    }
                },600);
                break;
            }
            case "READ_PHONE_STATE_PERMISSION": {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Prompts only when the permission is missing and the user has not chosen
                    // "don't show again"; otherwise this case does nothing.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && !prefs.getBoolean("ALERT_DIALOG_DONT_SHOW_AGAIN_PHONE_STATE_PERMISSION", false)) {
                        // The 3.5 s reset posted above still clears this flag;
                        // onRequestPermissionsResult clears it too.
                        appState.screenEventsIgnored = true;

                        AppCompatCheckBox dontShowAgain = new AppCompatCheckBox(this);
                        dontShowAgain.setText(R.string.dont_show_again);
                        // Each toggle is saved at once with apply, whichever button is pressed
                        // later.
                        dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                prefsEditor.putBoolean("ALERT_DIALOG_DONT_SHOW_AGAIN_PHONE_STATE_PERMISSION", isChecked);
                                prefsEditor.apply();
                            }
                        });

                        // The two line breaks after the message leave a gap above the checkbox
                        // view.
                        dialog = new AlertDialog.Builder(ActivityTransparent.this)
                                .setIcon(R.drawable.ic_launcher)
                                .setTitle(R.string.alert_dialog_grant_permission_phone_calls_title)
                                .setMessage(getResources().getString(R.string.alert_dialog_grant_permission_phone_calls_message) + "\n\n")
                                .setView(dontShowAgain)

                                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                    @TargetApi(Build.VERSION_CODES.M)
                                    public void onClick(DialogInterface clickedDialog, int id) {
                                        dialog.dismiss();
                                        appState.foregroundActive = false;
                                        // Request code 2 sends the answer to
                                        // onRequestPermissionsResult, which finishes the activity;
                                        // this handler does not.
                                        ActivityCompat.requestPermissions(ActivityTransparent.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                                    }
                                })
                                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                    @TargetApi(Build.VERSION_CODES.M)
                                    public void onClick(DialogInterface clickedDialog, int id) {
                                        dialog.dismiss();
                                        appState.foregroundActive = false;
                                        finish();
                                    }
                                })
                                .create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        appState.foregroundActive = true;
                    }
                }
                break;
            }
        }

        // Applied last for every purpose: the mask arguments set only FLAG_NOT_TOUCHABLE, so
        // touches pass through this window to the ones behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the write-settings screen, is examined; the version check keeps
        // canWrite (API 23) from running on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 1) {
            if (!Settings.System.canWrite(this)) {
                // A refusal is stored both in AppState and, with a synchronous commit, under
                // appState.writeSettingsPrefKey.
                Toast.makeText(this, R.string.permission_refused, Toast.LENGTH_LONG).show();
                appState.canWriteSettings = false;
                prefsEditor.putBoolean(appState.writeSettingsPrefKey, false);
                prefsEditor.commit();
            } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Once write access is granted, the phone-state prompt is chained by starting
                // another instance of this activity, but only when workDuringCall is set and the
                // user has not opted out.
                if (appState.workDuringCall && !prefs.getBoolean("ALERT_DIALOG_DONT_SHOW_AGAIN_PHONE_STATE_PERMISSION", false)) {
                    appState.screenEventsIgnored = true;
                    Intent intent = new Intent(getBaseContext(),ActivityTransparent.class);
                    intent.putExtra("purpose", "READ_PHONE_STATE_PERMISSION");
                    startActivityForResult(intent, 1);
                }
            }
        }
        // Every result closes the activity, including code 0 from the accessibility screens and
        // the case where the chained prompt was just started.
        closeActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The log tag names ActivityMain although this is ActivityTransparent.
        Log.i("GravityScreen.ActivityMain", "On onDestroy");
        // Runs again even after an earlier closeActivity; its unregister calls are caught and
        // unbinding is guarded by serviceBindRequested, so repeats only log.
        closeActivity();
        unbindGravityService();
        try {
            // The second unregister pass runs inside try, so an IllegalArgumentException for an
            // already removed receiver is swallowed.
            unregisterReceiver(screenStateReceiver);
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
        }
        // Cleared for every purpose, including those that never set it.
        appState.dialogShowing = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Covers every exit into another screen, such as the system settings or admin screens,
        // even when no button handler ran.
        appState.foregroundActive = false;
        Log.i("GravityScreen.ActivityMain", "On Pause .....");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("GravityScreen.ActivityMain", "On Resume .....");
    }

    //==============================================================================================
    //  Binding Service
    //----------------------------------------------------------------------------------------------
    private GravityService gravityService = null;
    /**
     * True only between onServiceConnected and a disconnect or unbind.
     */
    boolean serviceBound = false;
    /** Set at bindService, so that an unbind before the connection arrives still unbinds. */
    boolean serviceBindRequested = false;

    /**
     * One connection object is used for both bind and unbind, as unbindService needs the same
     * instance that was bound.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The cast assumes GravityService returns its LocalBinder, which holds only when the
            // service runs in this process.
            GravityService.LocalBinder binder = (GravityService.LocalBinder) iBinder;
            gravityService = binder.getService();
            // serviceBound becomes true only here.
            GravityService.isBound = true;
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // serviceBindRequested is left set here, so a later unbindGravityService still
            // releases the binding.
            gravityService = null;
            serviceBound = false;
            GravityService.isBound = false;

        }
    };

    void bindGravityService() {
        Intent intent = new Intent(this, GravityService.class);
        // BIND_AUTO_CREATE creates GravityService if it is not already running; the connection
        // arrives later through serviceConnection on the main thread.
        bindService(intent,
                serviceConnection,
                Activity.BIND_AUTO_CREATE
        );
        serviceBindRequested = true;
        Log.i("GravityScreen.ActivityMain", "bindService");

    }

    void unbindGravityService(){
        // The guard makes repeated calls from closeActivity and onDestroy no-ops after the first.
        if (serviceBindRequested) {
            unbindService(serviceConnection);
            serviceBindRequested = false;
            serviceBound = false;
            // Clears the static flag shared with GravityService.
            GravityService.isBound = false;
            Log.i("GravityScreen.ActivityMain", "doUnbindService");
        }
    }
    //----------------------------------------------------------------------------------------------
    //  /end Binding Service
    //==============================================================================================

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A double tap shows a toast and closes through closeActivity; returning true marks the
         * gesture as consumed.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            Log.i("onDoubleTap :" , ""+ e.getAction());

            Toast.makeText(ActivityTransparent.this, "transparent activity finished", Toast.LENGTH_LONG).show();
            closeActivity();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            Log.i("onSingleTap :" , ""+ e.getAction());

            Toast.makeText(ActivityTransparent.this, "transparent activity finished", Toast.LENGTH_LONG).show();
            closeActivity();
            return true;
        }
    }

    /**
     * Both receivers are removed in one try block. If the first call throws, the second is
     * skipped. screenStateReceiver is registered in every case that registers closeReceiver, so
     * removing it first means closeReceiver is skipped only when it was never registered. This
     * method is called again from onDestroy and onActivityResult. Repeats are harmless because the
     * exceptions are caught and unbinding is guarded by serviceBindRequested.
     */
    void closeActivity() {
        // Cleared first, so AppState shows the activity inactive even if the unregister calls
        // throw.
        appState.transparentActivityActive = false;
        try {
            unregisterReceiver(screenStateReceiver);
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            Log.i("GravityScreen.ActivityMain", "unregisterReceiver(broadcastReceiverRemoveBlackScreen)");
        }
        // Unbinding runs after the try block, so it happens even when unregistering fails.
        unbindGravityService();
        finish();
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only request code 2, the phone-state request, is handled; any other code is ignored and
        // the activity is not finished.
        switch (requestCode) {
            case 2: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // When granted, the stored "don't show again" choice is cleared and call-time
                    // operation is switched off. A denial switches FLAG_WORK_DURING_CALL on and
                    // leaves workDuringCall set so the prompt can return.
                    appState.workDuringCall = false;
                    // This apply and the one two lines below each write their own change to the
                    // shared editor.
                    prefsEditor.putBoolean("ALERT_DIALOG_DONT_SHOW_AGAIN_PHONE_STATE_PERMISSION", false).apply();
                    prefsEditor.putBoolean("FLAG_WORK_DURING_CALL", false);
                    prefsEditor.apply();
                } else {

                    appState.workDuringCall = true;
                    prefsEditor.putBoolean("FLAG_WORK_DURING_CALL", true);
                    // A denial is saved with a synchronous commit before the toast is shown.
                    prefsEditor.commit();
                    Toast.makeText(this, "Permission was not granted!", Toast.LENGTH_LONG).show();
                }
                // Both flags are reset and the activity finishes whatever the answer was.
                appState.screenEventsIgnored = false;
                appState.foregroundActive = false;
                finish();
                return;
            }
        }
    }
}
