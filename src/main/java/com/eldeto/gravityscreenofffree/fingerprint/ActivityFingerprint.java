/*
 * Hosts the fingerprint gesture settings screen and copies changed settings into the shared
 * AppState singleton, and into GravityService when it is bound. onCreate may, 500 ms later, open a
 * transparent activity that asks for the accessibility permission, then installs the preference
 * fragment and opens the preferences_fingerprint file. The fragment builds the change listener.
 * The activity registers that listener in onResume and unregisters it in onPause; it also binds
 * GravityService in onResume only when the settings toggle is on, and unbinds in onPause. The
 * listener calls the service only while the static isServiceBound flag, kept by the
 * ServiceConnection, is true.
 */
package com.eldeto.gravityscreenofffree.fingerprint;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.eldeto.gravityscreenofffree.AppState;
import com.eldeto.gravityscreenofffree.GravityService;
import com.eldeto.gravityscreenofffree.MyAccessibilityService;
import com.eldeto.gravityscreenofffree.R;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityTransparent;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ActivityFingerprint extends AppCompatActivity {
    private static final String TAG = ActivityFingerprint.class.getSimpleName();

    /**
     * Written by serviceConnection and read by the fragment's listener, which lives in a static
     * nested class and so can reach only static members; every gravityService call there is
     * guarded by isServiceBound.
     */
    public static boolean isServiceBound = false;
    public static GravityService gravityService = null;

    /**
     * Same file the fragment stores its preferences in, so a listener registered here sees the
     * fragment's edits; assigned in onCreate and used in onPause and onResume.
     */
    static SharedPreferences fingerprintPrefs;

    static AppState appState;
    /**
     * Read only for TOGGLE_BTN_CHK_BOX_SET, which decides in onResume whether the service gets
     * bound.
     */
    SharedPreferences settingsPrefs;
    /**
     * Assigned by FingerprintPreferenceFragment.onCreate; onResume and onPause register and
     * unregister whichever listener the fragment last assigned.
     */
    static SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /** Set at bindService, so that an unbind before the connection arrives still unbinds. */
    boolean serviceBindRequested = false;

    /**
     * BIND_AUTO_CREATE creates the service if needed. gravityService stays null until
     * onServiceConnected runs later on the main thread, so callers must check isServiceBound, not
     * serviceBindRequested.
     */
    void bindGravityService() {
        Intent intent = new Intent(this, GravityService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBindRequested = true;
        Log.i(TAG, "bindService");
    }

    /**
     * The serviceBindRequested guard matters because onResume may skip binding. Calling unbindService
     * with a connection that was never bound throws IllegalArgumentException.
     */
    void unbindGravityService() {
        if (serviceBindRequested) {
            unbindService(serviceConnection);
            serviceBindRequested = false;
            // unbindService does not trigger onServiceDisconnected, so the flags are cleared here;
            // the stale gravityService reference is not used afterwards because isServiceBound is
            // now false.
            isServiceBound = false;
            GravityService.isBound = false;
            Log.i(TAG, "doUnbindService");
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder is GravityService's LocalBinder, which holds only for a
            // binding inside the same process.
            GravityService.LocalBinder binder = (GravityService.LocalBinder) service;
            gravityService = binder.getService();
            GravityService.isBound = true;
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the service's process is lost, not on unbind; dropping the reference keeps
            // calls away from a dead service.
            gravityService = null;
            isServiceBound = false;
            GravityService.isBound = false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appState = AppState.getInstance();
        settingsPrefs = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);


        // With no accessibility service instance, a transparent helper activity is launched 500 ms
        // later to show the permission prompt; permissionDialogLaunched is set at once, before
        // that launch happens.
        if (MyAccessibilityService.getInstance() == null){
            final Intent transparentIntent = new Intent(getApplicationContext(), ActivityTransparent.class);
            Handler h = new Handler();
            long delay = 500;
            h.postDelayed(new Runnable() {
                public void run() {
                    transparentIntent.putExtra("purpose", "ALERT_DIALOG_GRANT_ACCESSIBILITY_SERVICE_PERMISSION");
                    // Required because the start goes through the application context, which is
                    // not an activity and so needs a new task.
                    transparentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(transparentIntent);
                }
            }, delay);
            appState.permissionDialogLaunched = true;
        }

        // Replacing android.R.id.content makes the fragment fill the screen; the commit runs
        // asynchronously, and the fragment's onCreate is what assigns prefsListener.
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new FingerprintPreferenceFragment()).commit();

        fingerprintPrefs = getSharedPreferences("preferences_fingerprint", MODE_PRIVATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume, so the listener and the binding exist only while this screen is in the
        // foreground.
        fingerprintPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        unbindGravityService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fingerprintPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
        // When the toggle is off, isServiceBound stays false, and the listener then updates
        // AppState and the stored preferences without ever calling the service.
        if (settingsPrefs.getBoolean("TOGGLE_BTN_CHK_BOX_SET", false)) {
            bindGravityService();
        }
    }

    /**
     * Shows the preferences_fingerprint XML screen and creates the listener that maps each changed
     * key onto AppState fields.
     */
    public static class FingerprintPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must precede addPreferencesFromResource so the inflated preferences read and write
            // the preferences_fingerprint file that the activity listens on.
            getPreferenceManager().setSharedPreferencesName("preferences_fingerprint");
            PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences_fingerprint, false);
            addPreferencesFromResource(R.xml.preferences_fingerprint);

            prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String key) {
                    // Null when the key has no preference on this screen; the instanceof
                    // ListPreference test below is then false.
                    final Preference pref = findPreference(key);

                    if (key.equals("KEY_FINGERPRINT_GESTURES_ENABLED")) {
                        SwitchPreference gesturesSwitch = (SwitchPreference) pref;
                        // The switch already shows the new value, because the listener fires after
                        // the change is stored.
                        if (gesturesSwitch.isChecked()) {

                            // Enabling succeeds only when AppState reports gestures as available;
                            // gestures start right away if the service is bound, otherwise only
                            // the flag and the stored value are set.
                            if (appState.fingerprintGesturesAvailable) {

                                //start other without asking the user
                                appState.fingerprintGesturesEnabled = true;
                                fingerprintPrefs.edit().putBoolean("KEY_FINGERPRINT_GESTURES_ENABLED", true).apply();
                                if (isServiceBound) {
                                    gravityService.startFingerprintGestures();
                                }

                            } else {

                                // Unchecking stores false, which fires this listener again and
                                // runs the disabling branch below, so AppState, the service and
                                // the stored value are all off before the explanatory dialog
                                // appears.
                                gesturesSwitch.setChecked(false);
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                        .create();
                                alertDialog.setTitle(R.string.menu_fingerprint);
                                alertDialog.setMessage(getResources().getString(R.string.alert_fingerprint_enable));
                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            }
                        } else {
                            // Disabling always goes through: the flag is cleared, a bound service
                            // stops gestures, and false is stored.
                            appState.fingerprintGesturesEnabled = false;
                            if (isServiceBound) {
                                gravityService.stopFingerprintGestures();
                            }
                            fingerprintPrefs.edit().putBoolean("KEY_FINGERPRINT_GESTURES_ENABLED", false).apply();
                        }
                    }

                    if (key.equals("KEY_FINGERPRINT_SINGLE_TAP_HANDLE_CALL")) {
                        CheckBoxPreference handleCallCheckBox = (CheckBoxPreference) pref;
                        // Copies the checkbox state into AppState and touches nothing else.
                        if (handleCallCheckBox.isChecked()) {
                            appState.fingerprintSingleTapHandleCall = true;
                        } else {
                            appState.fingerprintSingleTapHandleCall = false;
                        }
                    }

                    // Every list preference shows its chosen entry as its summary; the key then
                    // selects which AppState field receives the stored value string.
                    if (pref instanceof ListPreference) {

                        ListPreference listPreference = (ListPreference) pref;
                        pref.setSummary(listPreference.getEntry());

                        if (key.equals("KEY_FINGERPRINT_SINGLE_TAP_ACTION")) {
                            appState.fingerprintSingleTapAction = listPreference.getValue().toString();
                        }

                        if (key.equals("KEY_FINGERPRINT_SINGLE_TAP_ACTION_ON_HOME_SCREEN")) {
                            appState.fingerprintSingleTapActionOnHomeScreen = listPreference.getValue().toString();
                        }

                        if (key.equals("KEY_FINGERPRINT_DOUBLE_TAP_ACTION")) {
                            appState.fingerprintDoubleTapAction = listPreference.getValue().toString();
                        }

                        if (key.equals("KEY_FINGERPRINT_DOUBLE_TAP_ACTION_ON_HOME_SCREEN")) {
                            appState.fingerprintDoubleTapActionOnHomeScreen = listPreference.getValue().toString();
                        }

                        if (key.equals("KEY_FINGERPRINT_SINGLE_TAP_ACTION_UNREGISTERED_FINGER")) {
                            appState.fingerprintSingleTapActionUnregisteredFinger = listPreference.getValue().toString();
                        }

                        if (key.equals("KEY_FINGERPRINT_SINGLE_SWIPE_ACTION")) {
                            appState.fingerprintSingleSwipeAction = listPreference.getValue().toString();
                        }

                        if (key.equals("KEY_FINGERPRINT_SINGLE_SWIPE_ACTION_ON_HOME_SCREEN")) {
                            appState.fingerprintSingleSwipeActionOnHomeScreen = listPreference.getValue().toString();
                        }

                        if (key.equals("KEY_FINGERPRINT_DOUBLE_SWIPE_ACTION")) {
                            appState.fingerprintDoubleSwipeAction = listPreference.getValue().toString();
                        }

                        if (key.equals("KEY_FINGERPRINT_DOUBLE_SWIPE_ACTION_ON_HOME_SCREEN")) {
                            appState.fingerprintDoubleSwipeActionOnHomeScreen = listPreference.getValue().toString();
                        }

                        // While the home-screen single-swipe action is still "none", it follows
                        // the general choice. Example: picking action A here with the home-screen
                        // value "none" sets both preferences and both AppState fields to A. Later
                        // changes are not copied, because the home-screen value is no longer
                        // "none". setValue persists the value, which fires this listener for the
                        // home-screen key too.
                        if (key.equals("KEY_FINGERPRINT_SINGLE_SWIPE_ACTION")) {
                            String onHomeScreenAction = appState.fingerprintSingleSwipeActionOnHomeScreen;
                            if (onHomeScreenAction.equals("none")) {
                                Preference p =  findPreference("KEY_FINGERPRINT_SINGLE_SWIPE_ACTION_ON_HOME_SCREEN");
                                final ListPreference lp = (ListPreference) p;
                                p.setSummary(listPreference.getEntry());
                                lp.setValue(listPreference.getValue().toString());
                                appState.fingerprintSingleSwipeActionOnHomeScreen =  lp.getValue().toString();
                            }
                        }

                        // Same copying rule for the double-swipe pair; only the two swipe actions
                        // have it, not the tap actions.
                        if (key.equals("KEY_FINGERPRINT_DOUBLE_SWIPE_ACTION")) {
                            String onHomeScreenAction = appState.fingerprintDoubleSwipeActionOnHomeScreen;
                            if (onHomeScreenAction.equals("none")) {
                                Preference p =  findPreference("KEY_FINGERPRINT_DOUBLE_SWIPE_ACTION_ON_HOME_SCREEN");
                                final ListPreference lp = (ListPreference) p;
                                p.setSummary(listPreference.getEntry());
                                lp.setValue(listPreference.getValue().toString());
                                appState.fingerprintDoubleSwipeActionOnHomeScreen =  lp.getValue().toString();
                            }
                        }
                    }
                }
            };
        }
    }
}
