package com.eldeto.gravityscreenofffree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.android.billingclient.api.h;

public class ActivityMain extends androidx.appcompat.app.AppCompatActivity implements h {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;


    CheckBox advancedCheckBox;
    CheckBox workDuringCallCheckBox;
    CheckBox delayCheckBox;
    CheckBox alwaysEnabledBox;
    CheckBox notificationCheckBox;
    CheckBox anyDirectionCheckBox;
    CheckBox smartLockCheckBox;
    CheckBox lightSensorCheckBox;
    CheckBox turnScreenOnByProximityCheckBox;
    CheckBox motionScreenOnCheck;
    CheckBox keepOnMotionBox;
    CheckBox falseTurnOnProtectionCheckBox;
    CheckBox falseTurnOnHandAndCarCheckBox;
    CheckBox motionBoosterBox;
    SeekBar timeoutSeekBar;
    SeekBar angleSeekBar;
    SeekBar delaySeekBar;
    SeekBar angleSeekBar2;
    SeekBar keepSensitivitySeekBar;
    TextView countText;
    TextView angleValueText;
    TextView angleLabel;
    TextView delayText;
    ToggleButton serviceToggle;
    CheckBox turnScreenOffByProximityCheckBox;
    AppState appState;

    int angleTolerance = 5;

    private ListView drawerList;
    int apiLevel;

    private GravityService gravityService = null;


    /**
     * Resets prefs to the fixed default set, with no per-device values. It runs in the same order
     * as applyDeviceDefaultSettings: clear, write, read back into the widgets, then write the
     * extra flags. Keep the two lists in step when adding a key.
     */
    @SuppressLint({"CommitPrefEdits"})
    private void applyDefaultSettings() {
        // The low-priority notification flag defaults to true, except below API 16 where it is
        // false.
        boolean z = true;

        //if build version is 15-
        if (apiLevel < 16) {
            z = false;
        }

        String deviceModel = Build.MODEL;

        //clear all the preference key data
        prefsEditor.clear().commit();

        prefsEditor.putBoolean("KEY_EULA_ACCEPTED", true).commit();

        //Toggle button state, whether is on or off
        prefsEditor.putBoolean("TOGGLE_BTN_CHK_BOX_SET", true);
        prefsEditor.apply();

        //xy angle
        prefsEditor.putInt("SEEKBAR_GRAVITY_XY_PROGRESS", 35);
        prefsEditor.apply();

        //xz angle
        prefsEditor.putInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 0);
        prefsEditor.apply();

        prefsEditor.putBoolean("ANY_DIRECTION_CHK_BOX_SET", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("FLAG_SUSPEND_PROXIMITY_IN_LANDSCAPE_MODE", false);
        prefsEditor.apply();

        //flat on table, face up
        prefsEditor.putBoolean("FLAG_TURN_SCREEN_OFF_IF_LYING_ON_TABLE_FACE_UP", false);
        prefsEditor.apply();
        //proximityScreenOn
        prefsEditor.putBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("KEY_TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("FALSE_TURN_ON_PROTECTION", true);
        prefsEditor.apply();

        prefsEditor.putBoolean("FLAG_FALSE_TURN_ON_PROTECTION_IN_HAND_AND_CAR", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("FLAG_MORE_SETTINGS", true);
        prefsEditor.apply();
        prefsEditor.putInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 55);
        prefsEditor.apply();
        prefsEditor.putInt("TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 70);
        prefsEditor.apply();
        prefsEditor.putBoolean(appState.smartLockKey, false);
        prefsEditor.apply();
        // From API 23 (M) upward, work-during-call defaults to on; below that it defaults to off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            prefsEditor.putBoolean("FLAG_WORK_DURING_CALL", true).apply();
        } else {
            prefsEditor.putBoolean("FLAG_WORK_DURING_CALL", false).apply();
        }
        prefsEditor.putBoolean("FLAG_VIBRATION", false);
        prefsEditor.apply();
        //Show gravity screen-off on notification bar
        prefsEditor.putBoolean("NOTIFICATION_CHK_BOX_SET", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", z);
        prefsEditor.apply();
        prefsEditor.putBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("HEADSET_CHK_BOX_SET", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("ON_BOOT_CHK_BOX_SET", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("NO_LOCK_CHK_BOX_SET", false);
        prefsEditor.apply();
        // Unlike applyDeviceDefaultSettings, this path stores FIRST_TIME_RUN_SET as false.
        prefsEditor.putBoolean("FIRST_TIME_RUN_SET", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("NO_PROXIMITY_SENSOR_FOUND", false);
        prefsEditor.apply();
        prefsEditor.putBoolean(appState.noProximityKey, false);
        prefsEditor.apply();
        prefsEditor.putBoolean("IS_PAUSED", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("KEY_DOUBLE_TAP_TO_WAKE", false);
        prefsEditor.apply();
        /* <----load default settings----> */

        serviceToggle.setChecked(prefs.getBoolean("TOGGLE_BTN_CHK_BOX_SET", true));
        anyDirectionCheckBox.setChecked(prefs.getBoolean("ANY_DIRECTION_CHK_BOX_SET", false));
        smartLockCheckBox.setChecked(prefs.getBoolean(appState.smartLockKey, false));
        alwaysEnabledBox.setEnabled(true);
        lightSensorCheckBox.setChecked(prefs.getBoolean("FLAG_TURN_SCREEN_OFF_IF_LYING_ON_TABLE_FACE_UP", false));
        turnScreenOnByProximityCheckBox.setChecked(prefs.getBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", false));
        motionScreenOnCheck.setChecked(prefs.getBoolean("TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true));
        keepOnMotionBox.setChecked(prefs.getBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true));
        motionBoosterBox.setChecked(prefs.getBoolean("KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", true));
        angleSeekBar2.setProgress(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 55));
        prefsEditor.putInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 90);
        prefsEditor.apply();
        keepSensitivitySeekBar.setProgress(prefs.getInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 90));
        delayText.setText("" + 90 + " ");
        timeoutSeekBar.setProgress(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 70));
        // (char) 176 is the degree sign. The labels are hardcoded to the defaults just written, so
        // 35 and 0 must change together with the XY and XZ progress values.
        angleValueText.setText("" + 35 + (char) 176);
        angleLabel.setText("" + 0 + (char) 176);
        countText.setText(formatDelayLabel(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 55)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            workDuringCallCheckBox.setChecked(prefs.getBoolean("FLAG_WORK_DURING_CALL", true));
        } else {
            workDuringCallCheckBox.setChecked(prefs.getBoolean("FLAG_WORK_DURING_CALL", false));
        }
        notificationCheckBox.setChecked(prefs.getBoolean("NOTIFICATION_CHK_BOX_SET", true));
        advancedCheckBox.setChecked(prefs.getBoolean("FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", z));
        turnScreenOffByProximityCheckBox.setChecked(prefs.getBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", false));
        delayCheckBox.setChecked(prefs.getBoolean("HEADSET_CHK_BOX_SET", false));
        falseTurnOnProtectionCheckBox.setChecked(prefs.getBoolean("FALSE_TURN_ON_PROTECTION", true));
        falseTurnOnHandAndCarCheckBox.setChecked(prefs.getBoolean("FLAG_FALSE_TURN_ON_PROTECTION_IN_HAND_AND_CAR", false));
        angleSeekBar.setProgress(prefs.getInt("SEEKBAR_GRAVITY_XY_PROGRESS", 35));
        // The static angle fields on GravityService are only pushed while a service reference is
        // held. Otherwise the service is left to pick up the new values from prefs.
        if (gravityService != null) {
            GravityService.xyAngleProgress = prefs.getInt("SEEKBAR_GRAVITY_XY_PROGRESS", 35);
        }
        delaySeekBar.setProgress(prefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 0));
        if (gravityService != null) {
            GravityService.xzAngleProgress = prefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 0);
        }
        // Any-direction mode disables both angle seekbars and the false turn-on protection. With
        // the default of false they stay enabled.
        if (!anyDirectionCheckBox.isChecked()) {
            angleSeekBar.setEnabled(true);
            delaySeekBar.setEnabled(true);
            falseTurnOnProtectionCheckBox.setEnabled(true);
        } else {
            angleSeekBar.setEnabled(false);
            delaySeekBar.setEnabled(false);
            falseTurnOnProtectionCheckBox.setEnabled(false);
        }

        // These headset-mode flags have no widget here, so they are only written, not loaded.
        prefsEditor.putBoolean("FLAG_TURN_SCREEN_OFF_BY_PROXIMITY_IN_HEADSET_MODE", true);
        prefsEditor.apply();

        prefsEditor.putBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", true);
        prefsEditor.apply();

        // Fingerprint support is probed on the device rather than defaulted, and the result is
        // stored under appState.fingerprintSupportedKey.
        appState.fingerprintSupported = checkFingerprintSupport();
        prefsEditor.putBoolean(appState.fingerprintSupportedKey, appState.fingerprintSupported);
        prefsEditor.apply();

        getSharedPreferences("preferences_fingerprint", Context.MODE_PRIVATE).edit()
                .clear()
                .apply();

        prefsEditor.putBoolean("KEY_DISABLE_ON_CHARGE_WHILE_PLUGGED_IN", true).apply();

        // Stores the current appState.versionCode together with the freshly written defaults.
        prefsEditor.putInt("VERSION_CODE", appState.versionCode).apply();


    }

    /**
     * Restores the device defaults by clearing every key in prefs and writing a fresh set, then
     * pushes each value into its widget. When appState.useAltDefaults is set, the plainer defaults
     * from applyDefaultSettings are used instead and nothing below runs. Callers must have prefs,
     * prefsEditor, appState and every view set up first.
     */
    @SuppressLint({"CommitPrefEdits"})
    private void applyDeviceDefaultSettings() {

        if (appState.useAltDefaults) {
            applyDefaultSettings();
            return;
        }

        boolean z = true;

        if (apiLevel < 16) {
            z = false;
        }

        String deviceModel = Build.MODEL;

        // commit() writes synchronously, so the wipe is finished before the new defaults are put.
        // The EULA flag is written back straight away so that a reset never loses the acceptance.
        prefsEditor.clear().commit();

        prefsEditor.putBoolean("KEY_EULA_ACCEPTED", true).commit();

        //Toggle button state, whether is on or off
        prefsEditor.putBoolean("TOGGLE_BTN_CHK_BOX_SET", true);
        prefsEditor.apply();
        prefsEditor.putInt("SEEKBAR_GRAVITY_XY_PROGRESS", 60);
        prefsEditor.apply();
        prefsEditor.putInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 15);
        prefsEditor.apply();
        prefsEditor.putBoolean("ANY_DIRECTION_CHK_BOX_SET", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("FLAG_SUSPEND_PROXIMITY_IN_LANDSCAPE_MODE", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("FLAG_TURN_SCREEN_OFF_IF_LYING_ON_TABLE_FACE_UP", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("KEY_TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("FALSE_TURN_ON_PROTECTION", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("FLAG_FALSE_TURN_ON_PROTECTION_IN_HAND_AND_CAR", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("FLAG_MORE_SETTINGS", true);
        prefsEditor.apply();
        prefsEditor.putInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 10);
        prefsEditor.apply();
        prefsEditor.putInt("TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 25);
        prefsEditor.apply();
        prefsEditor.putBoolean(appState.smartLockKey, false);
        prefsEditor.apply();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            prefsEditor.putBoolean("FLAG_WORK_DURING_CALL", true).apply();
        } else {
            prefsEditor.putBoolean("FLAG_WORK_DURING_CALL", false).apply();
        }
        prefsEditor.putBoolean("FLAG_VIBRATION", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("NOTIFICATION_CHK_BOX_SET", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", z);
        prefsEditor.apply();
        prefsEditor.putBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", true);
        prefsEditor.apply();
        // apiLevel > 15 is the same test as !(apiLevel < 16), so z keeps its value. The motion
        // booster is on from API 16 upward.
        if (apiLevel > 15) {
            z = true;
        } else {
            z = false;
        }
        prefsEditor.putBoolean("KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", z);
        prefsEditor.apply();
        prefsEditor.putBoolean("HEADSET_CHK_BOX_SET", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("ON_BOOT_CHK_BOX_SET", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("NO_LOCK_CHK_BOX_SET", false);
        prefsEditor.apply();
        // This path marks the first run as true.
        prefsEditor.putBoolean("FIRST_TIME_RUN_SET", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("NO_PROXIMITY_SENSOR_FOUND", false);
        prefsEditor.apply();
        prefsEditor.putBoolean(appState.noProximityKey, false);
        prefsEditor.apply();
        prefsEditor.putBoolean("IS_PAUSED", false);
        prefsEditor.apply();
        prefsEditor.putBoolean("KEY_DOUBLE_TAP_TO_WAKE", false);
        prefsEditor.apply();

        // Load up the default values
        serviceToggle.setChecked(prefs.getBoolean("TOGGLE_BTN_CHK_BOX_SET", true));
        anyDirectionCheckBox.setChecked(prefs.getBoolean("ANY_DIRECTION_CHK_BOX_SET", false));
        smartLockCheckBox.setChecked(prefs.getBoolean(appState.smartLockKey, false));
        alwaysEnabledBox.setEnabled(true);
        lightSensorCheckBox.setChecked(prefs.getBoolean("FLAG_TURN_SCREEN_OFF_IF_LYING_ON_TABLE_FACE_UP", true));
        turnScreenOnByProximityCheckBox.setChecked(prefs.getBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", true));
        motionScreenOnCheck.setChecked(prefs.getBoolean("TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true));
        keepOnMotionBox.setChecked(prefs.getBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true));
        motionBoosterBox.setChecked(prefs.getBoolean("KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", z));
        angleSeekBar2.setProgress(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 10));
        // The keep-on sensitivity depends on the model. contentEquals is an exact, case-sensitive
        // match: three model strings get 20, 10 or 25, and every other model gets 50. Each branch
        // writes the value, reads it back into the seekbar and echoes it in delayText.
        if (deviceModel.contentEquals("HTC One X") || deviceModel.contentEquals("ZP998")) {
            prefsEditor.putInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 20);
            prefsEditor.apply();
            keepSensitivitySeekBar.setProgress(prefs.getInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 20));
            delayText.setText("" + 20 + " ");
        } else if (deviceModel.contentEquals("HTC6500LVW")) {
            prefsEditor.putInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 10);
            prefsEditor.apply();
            keepSensitivitySeekBar.setProgress(prefs.getInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 10));
            delayText.setText("" + 10 + " ");
        } else if (deviceModel.contentEquals("Nexus 6")) {
            prefsEditor.putInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 25);
            prefsEditor.apply();
            keepSensitivitySeekBar.setProgress(prefs.getInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 25));
            delayText.setText("" + 25 + " ");
        } else {
            prefsEditor.putInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 50);
            prefsEditor.apply();
            keepSensitivitySeekBar.setProgress(prefs.getInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 50));
            delayText.setText("" + 50 + " ");
        }

        // This is overridden to 50 further down for the Samsung case.
        timeoutSeekBar.setProgress(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 25));
        angleValueText.setText("" + 60 + (char) 176);
        angleLabel.setText("" + 15 + (char) 176);
        countText.setText(formatDelayLabel(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 10)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            workDuringCallCheckBox.setChecked(prefs.getBoolean("FLAG_WORK_DURING_CALL", true));
        } else {
            workDuringCallCheckBox.setChecked(prefs.getBoolean("FLAG_WORK_DURING_CALL", false));
        }
        notificationCheckBox.setChecked(prefs.getBoolean("NOTIFICATION_CHK_BOX_SET", true));
        advancedCheckBox.setChecked(prefs.getBoolean("FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", z));
        turnScreenOffByProximityCheckBox.setChecked(prefs.getBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", true));
        delayCheckBox.setChecked(prefs.getBoolean("HEADSET_CHK_BOX_SET", false));
        falseTurnOnProtectionCheckBox.setChecked(prefs.getBoolean("FALSE_TURN_ON_PROTECTION", true));
        falseTurnOnHandAndCarCheckBox.setChecked(prefs.getBoolean("FLAG_FALSE_TURN_ON_PROTECTION_IN_HAND_AND_CAR", false));
        angleSeekBar.setProgress(prefs.getInt("SEEKBAR_GRAVITY_XY_PROGRESS", 60));
        if (gravityService != null) {
            GravityService.xyAngleProgress = prefs.getInt("SEEKBAR_GRAVITY_XY_PROGRESS", 60);
        }
        delaySeekBar.setProgress(prefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 15));
        if (gravityService != null) {
            GravityService.xzAngleProgress = prefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 15);
        }
        if (!anyDirectionCheckBox.isChecked()) {
            angleSeekBar.setEnabled(true);
            delaySeekBar.setEnabled(true);
            falseTurnOnProtectionCheckBox.setEnabled(true);
        } else {
            angleSeekBar.setEnabled(false);
            delaySeekBar.setEnabled(false);
            falseTurnOnProtectionCheckBox.setEnabled(false);
        }
        prefsEditor.putBoolean("FLAG_TURN_SCREEN_OFF_BY_PROXIMITY_IN_HEADSET_MODE", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", true);
        prefsEditor.apply();

        appState.fingerprintSupported = checkFingerprintSupport();
        prefsEditor.putBoolean(appState.fingerprintSupportedKey, appState.fingerprintSupported);
        prefsEditor.apply();


        // The fingerprint settings live in their own preference file, so they are cleared
        // separately from prefsEditor.
        SharedPreferences fingerprintPrefs =
                getSharedPreferences("preferences_fingerprint", Context.MODE_PRIVATE);
        // apply() updates the in-memory copy at once, so every read below sees an empty file and
        // returns its fallback. Those fallbacks are therefore the effective fingerprint defaults.
        fingerprintPrefs.edit().clear().apply();

        appState.fingerprintGesturesEnabled =
                fingerprintPrefs.getBoolean("KEY_FINGERPRINT_GESTURES_ENABLED", false);
        appState.fingerprintTapCallEnabled =
                fingerprintPrefs.getBoolean("KEY_FINGERPRINT_SINGLE_TAP_HANDLE_CALL", false);
        appState.fingerprintSingleTapAction =
                fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_TAP_ACTION",
                        "home");
        appState.fingerprintSingleTapActionHome =
                fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_TAP_ACTION_ON_HOME_SCREEN",
                        "none");
        appState.fingerprintTapUnregisteredAction =
                fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_TAP_ACTION_UNREGISTERED_FINGER", "none");

        appState.fingerprintSingleSwipeAction =
                fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_SWIPE_ACTION",
                        "toggle_notifications_panel");
        appState.fingerprintSingleSwipeActionHome =
                fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_SWIPE_ACTION_ON_HOME_SCREEN",
                        "toggle_notifications_panel");
        appState.fingerprintDoubleSwipeAction =
                fingerprintPrefs.getString("KEY_FINGERPRINT_DOUBLE_SWIPE_ACTION",
                        "back");
        appState.fingerprintDoubleSwipeActionHome =
                fingerprintPrefs.getString("KEY_FINGERPRINT_DOUBLE_SWIPE_ACTION_ON_HOME_SCREEN",
                        "toggle_torch");

        //Reset phone_state permission dialog
        prefsEditor.putBoolean("ALERT_DIALOG_DONT_SHOW_AGAIN_PHONE_STATE_PERMISSION",
                false).apply();

        //Reset Huawei protected apps dialog
        prefsEditor.putBoolean("HUAWEI_SKIPP_ROTECTED_APPS_MESSAGE",
                false).apply();

        //Updated saved app version code
        prefsEditor.putInt("VERSION_CODE", appState.versionCode).apply();

        // This block must stay last. It overrides values that were already written and already
        // shown, so it updates both the preference and the widget again. It applies only when the
        // manufacturer contains SAMSUNG in any case and apiLevel is above 28: the proximity
        // turn-on is set back to false, alternative proximity is switched on, and motion
        // sensitivity is raised from 25 to 50.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.toUpperCase().contains("SAMSUNG") && (apiLevel > 28)) {
            appState.samsungWorkaround = true;
            prefsEditor.putBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", false);
            prefsEditor.apply();
            turnScreenOnByProximityCheckBox.setChecked(prefs.getBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", false));
            appState.alternativeProximityEnabled = true;
            prefsEditor.putBoolean(appState.alternativeProximityKey, true).apply();

            prefsEditor.putInt("Alternative_proximity_timeout_SEEKBAR", 1).apply();
            prefsEditor.putInt(appState.alternativeTimeoutKey, 5).apply();

            prefsEditor.putInt("TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 50);
            prefsEditor.apply();
            timeoutSeekBar.setProgress(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 50));

            // The alternative timeout seekbar ends at 1 either way, since this writes the same 1
            // that was written above.
            appState.alternativeTimeout = 1;
            prefsEditor.putInt("Alternative_proximity_timeout_SEEKBAR", appState.alternativeTimeout).apply();
        }
    }

}
