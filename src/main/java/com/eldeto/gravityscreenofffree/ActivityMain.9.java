package com.eldeto.gravityscreenofffree;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityBlackScreenForDrawOverlayPermission;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityTransparent;

/**
 * Main settings screen. Each checkbox handler writes its choice to prefs and, when the service
 * object is present, to the matching field on the service. When gravityService is null, only the
 * preference changes.
 */
public class ActivityMain extends AppCompatActivity
        implements h
{

    /**
     * Static so that every instance shares one preferences object and one editor.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    ToggleButton serviceToggle;
    Button actionButton;
    AlertDialog infoDialog;
    CheckBox alwaysEnabledBox;
    AlertDialog buyProDialog;
    CheckBox smartLockCheckBox;
    AlertDialog alertDialog;
    CheckBox turnScreenOnByProximityCheckBox;
    CheckBox motionScreenOnCheck;
    CheckBox falseTurnOnProtectionCheckBox;
    int cachedValue;
    CheckBox powerButtonSupportCheckBox;
    AppState appState;
    CheckBox keepOnMotionBox;
    CheckBox motionBoosterBox;
    CheckBox optionCheckBox;
    CheckBox turnScreenOffByProximityCheckBox;
    CheckBox notificationCheckBox;
    CheckBox delayCheckBox;
    RelativeLayout mainLayout;
    TextView buyProVersionText;
    TextView buyProText;
    ComponentName gsoDeviceAdmin;
    int apiLevel;
    private BroadcastReceiver screenReceiver;
    private IntentFilter intentFilter3;
    // Used for setting up BillingManager.
    private com.android.billingclient.api.c_2 billingClient;
    TextView statusText;
    private Toolbar toolbar;
    SeekBar angleSeekBar2;
    SeekBar keepSensitivitySeekBar;
    TextView timeoutText;
    SeekBar timeoutSeekBar;
    TextView angleLabel;
    Dialog aboutDialog2;
    Dialog aboutDialog3;
    Dialog helpDialog;
    Dialog donateDialog;
    Dialog batteryDialog;
    int selectedIndex;
    /**
     * Delay in the unit the timeout controls use, presumably seconds: 15 gives a 15-unit timeout.
     */
    public int defaultDelay = 15;
    String lastTag = "";
    int angleTolerance = 5;
    /**
     * Holds whether the "more settings" section is expanded. It is flipped by
     * relative_layout_More_settings_OnClick.
     */
    boolean billingReady = false;
    boolean hasSaved = false;

    // Associated with the Service that runs the program.
    private GravityService gravityService = null;
    /**
     * Passed to startActivityForResult. The handlers below also use the literal codes 1 and 2, so
     * results can be told apart by code.
     */
    private int requestCode = 1;

    // Unlocks the pro features once the purchase went through.
    com.android.billingclient.api.b_2 purchaseListener = new com.android.billingclient.api.b_2() {
        @Override
        public void a(g result) {
            if (result.b() == 0) {
                unlockProVersion();
                Toast.makeText(getApplicationContext(), "Item Purchased", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs only on gaining focus and only on API 26 and up. Returning from the system settings
        // screen lands here again.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            try
            {
                // A null setting string is handled the same way as one that does not list this
                // package.
                String notificationListenerString = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
                //check to see if the enabledNotificationListeners String contains our package name
                if (notificationListenerString == null || !notificationListenerString.contains(getApplicationContext().getPackageName())) {
                    // The in-memory flag, the stored flag and the checkbox are all set together,
                    // so they cannot disagree afterwards.
                    appState.notificationChecked = true;
                    prefsEditor.putBoolean("NOTIFICATION_CHK_BOX_SET", true);
                    prefsEditor.commit();
                    notificationCheckBox.setChecked(true);
                }
            }
            catch (Exception e)
            {
                // The log tag is unrelated to this class. Failures are only logged and the
                // checkbox is left unchanged.
                Log.i("InteractiveArrayAdapter", "ACTION_NOTIFICATION_LISTENER_SETTINGS Exception");
            }
        }
    }

    //Links the Settings to the component and what to do if clicked.
    public void initLowPriorityCheckBox(){
        delayCheckBox = (CheckBox) findViewById(R.id.checkBoxnotification_low_priority);
        delayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the service toggle is off. In that case the box can change without
                // the preference being saved.
                if (serviceToggle.isChecked()){
                    if (!((CheckBox) v).isChecked()){
                        if (gravityService != null){
                            gravityService.carMode = false;
                            // The running notification is rebuilt only when it is not paused, so a
                            // paused notification is not shown again.
                            if (!appState.notificationPaused)
                                gravityService.showRunningNotification();
                        }
                        prefsEditor.putBoolean("FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", false);
                        prefsEditor.commit();
                    } else{
                        if (gravityService != null){
                            gravityService.carMode = true;
                            if (!appState.notificationPaused)
                                gravityService.showRunningNotification();
                        }
                        prefsEditor.putBoolean("FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", true);
                        prefsEditor.commit();
                    }
                }
            }
        });
    }

    //Links the Settings to the component and what to do if clicked.
    public void initFalseTurnOnProtectionCheckBox(){
        falseTurnOnProtectionCheckBox = (CheckBox) findViewById(R.id.checkBoxFalseTurnOnProtection);
        falseTurnOnProtectionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((CheckBox) v).isChecked()){
                    if (gravityService != null) gravityService.falseTurnOnProtection = false;
                    prefsEditor.putBoolean("FALSE_TURN_ON_PROTECTION", false);
                    prefsEditor.commit();
                } else{
                    if (gravityService != null) gravityService.falseTurnOnProtection = true;
                    prefsEditor.putBoolean("FALSE_TURN_ON_PROTECTION", true);
                    prefsEditor.commit();
                }
            }
        });
    }

    void unlockProVersion(){

        // Both fields start from the same scaled value of angleTolerance. With the default of 5,
        // both hold scaleValue(5).
        cachedValue = scaleValue(angleTolerance);
        selectedIndex = scaleValue(angleTolerance);

        buyProText = (TextView) findViewById(R.id.tableAngleBuyProVersionText);
        buyProText.setVisibility(View.GONE);
        buyProVersionText = (TextView) findViewById(R.id.turnScreenOnByMotionTimeoutBuyProVersionText);
        buyProVersionText.setVisibility(View.GONE);
        // The flag and preferences are set before setupViews() rebuilds the views and before the
        // toolbar title changes.
        appState.proUnlocked = true;

        // apply() writes asynchronously, unlike the commit() calls used elsewhere. The values are
        // in memory right away but may not be on disk yet.
        prefsEditor.putBoolean("FLAG_KEEP_CPU_ON", true).apply();
        prefsEditor.putBoolean("KEY_EULA_ACCEPTED", true).apply();
        TextView SuspendProximityInLandscapeModeTextTitle = findViewById(R.id.SuspendProximityInLandscapeModeTextTitle);
        SuspendProximityInLandscapeModeTextTitle.setText(R.string.SuspendProximityInLandscapeMode_title);
        setupViews();
        // The toolbar may not be set up yet. The unlocked title is applied only when it exists,
        // and then re-set as the action bar.
        if (toolbar != null) {
            toolbar.setTitle(R.string.main_activity_title_unlocked);
            setSupportActionBar(toolbar);
        }
        setupDrawerToggle();
    }

    //Links the Settings to the component and what to do if clicked.
    public void initKeepScreenOnByMotionCheckBox(){
        keepOnMotionBox = (CheckBox) findViewById(R.id.checkBoxKeep_screen_on_by_motion);
        keepOnMotionBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((CheckBox) v).isChecked()){
                    if (gravityService != null) gravityService.keepScreenOnByMotion = false;
                    prefsEditor.putBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", false);
                    prefsEditor.commit();
                    // Turning the option off also disables the sensitivity bar and the booster box
                    // and hides the sensitivity section, because they only apply while it is on.
                    keepSensitivitySeekBar.setEnabled(false);
                    motionBoosterBox.setEnabled(false);
                    setMotionSensitivityVisible(false);
                } else{
                    if (gravityService != null) gravityService.keepScreenOnByMotion = true;
                    prefsEditor.putBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true);
                    prefsEditor.commit();

                    keepSensitivitySeekBar.setEnabled(true);
                    motionBoosterBox.setEnabled(true);
                    setMotionSensitivityVisible(true);
                }
            }
        });
    }

    // Toggles the "more settings" section.
    public void relative_layout_More_settings_OnClick(View v){
        // Each click inverts the stored state. The new value is then shown, kept in the field and
        // persisted.
        boolean nextState = !billingReady;

        setMoreSettingsVisible(nextState);
        billingReady = nextState;

        prefsEditor.putBoolean("FLAG_MORE_SETTINGS", nextState).apply();
    }

    //Links the Settings to the component and what to do if clicked.
    public void initMotionBoosterCheckBox(){
        motionBoosterBox = (CheckBox) findViewById(R.id.checkBoxkeep_screen_on_by_motion_booster);
        motionBoosterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((CheckBox) v).isChecked()){
                    if (gravityService != null) gravityService.isVibrationEnabled = false;
                    prefsEditor.putBoolean("KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", false);
                    prefsEditor.commit();
                } else{
                    if (gravityService != null) gravityService.isVibrationEnabled = true;
                    prefsEditor.putBoolean("KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", true);
                    prefsEditor.commit();
                }
            }
        });
    }


    //Links the Settings to the component and what to do if clicked.
    public void initPowerButtonSupportCheckBox(){
        powerButtonSupportCheckBox = (CheckBox) findViewById(R.id.checkBoxPowerButtonSupport);
        powerButtonSupportCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(23)
            public void onClick(View v) {
                if (!((CheckBox) v).isChecked()){
                    if (gravityService != null){
                        gravityService.falseTurnOnProtectionInHandAndCar = false;
                        gravityService.removeOverlay();
                        // Clears every pending lock callback and message on the service handler,
                        // not just the ones queued by this feature.
                        gravityService.lockDelayHandler.removeCallbacksAndMessages(null);
                    }
                    prefsEditor.putBoolean("FLAG_FALSE_TURN_ON_PROTECTION_IN_HAND_AND_CAR", false);
                    prefsEditor.commit();
                } else{
                    if (gravityService != null){
                        gravityService.falseTurnOnProtectionInHandAndCar = true;
                        gravityService.showOverlay();
                    }
                    prefsEditor.putBoolean(appState.powerButtonPrefKey, true);
                    prefsEditor.commit();
                    // Overlay permission exists only from API 23. Without it, a helper activity
                    // asks for it under request code 2.
                    if (apiLevel >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
                        appState.permissionRequested = true;
                        Intent blackScreenForDrawOverlyPermissionIntent = new Intent(getBaseContext(), ActivityBlackScreenForDrawOverlayPermission.class);
                        // Request the permission from the calling Activity.
                        startActivityForResult(blackScreenForDrawOverlyPermissionIntent, 2);
                    }

                    // The dialog is created on every check but shown only when smart lock is both
                    // enabled and supported. Its buttons record the answer under
                    // powerButtonDialogKey.
                    alertDialog = new AlertDialog.Builder(ActivityMain.this)
                            .setTitle(R.string.alert_dialog_power_button_support_title)
                            .setMessage(R.string.alert_dialog_power_button_support_message)
                            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    appState.powerButtonSupport = true;
                                    prefsEditor.putBoolean(appState.powerButtonDialogKey, true);
                                    prefsEditor.commit();
                                    alertDialog.cancel();
                                }
                            })
                            .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    appState.powerButtonSupport = false;
                                    prefsEditor.putBoolean(appState.powerButtonDialogKey, false);
                                    prefsEditor.commit();
                                    alertDialog.cancel();
                                }
                            })
                            .create();
                    if (appState.smartLockEnabled && appState.smartLockSupported) {
                        alertDialog.show();
                    }
                }
            }
        });
    }

    //Links the Settings to the component and what to do if clicked.
    public void initSmartLockSupportCheckBox(){
        smartLockCheckBox = (CheckBox) findViewById(R.id.checkBoxSmartLockSupport);
        smartLockCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(23)
            public void onClick(View v) {
                if (!((CheckBox) v).isChecked()){
                    appState.smartLockEnabled = false;
                    prefsEditor.putBoolean(appState.smartLockKey, false);
                    prefsEditor.commit();
                } else{
                    appState.smartLockEnabled = true;
                    prefsEditor.putBoolean(appState.smartLockKey, true);
                    prefsEditor.commit();
                    // Below API 28, when smart lock is unsupported and pendingItems is empty, the
                    // write-settings path is taken and no dialog is shown. In every other case the
                    // dialog is shown.
                    if (!appState.smartLockSupported && appState.pendingItems.isEmpty() &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        appState.settingsWriteNeeded = true;
                        prefsEditor.putBoolean(appState.settingsWriteKey, true).commit();

                        // WRITE_SETTINGS needs a runtime grant only from API 23. The helper
                        // activity is started with request code 1 and a "purpose" extra.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
                            appState.permissionRequested = true;
                            Intent changeSettingsIntent = new Intent(getBaseContext(), ActivityTransparent.class);
                            changeSettingsIntent.putExtra("purpose", "WRITE_SETTINGS_PERMISSION");
                            startActivityForResult(changeSettingsIntent, 1);
                        }
                    } else {
                        // Show the dialog.
                        showSmartLockSupportDialog();
                    }
                }
            }
        });
    }

    //Links the Settings to the component and what to do if clicked.
    public void initSuspendProximityCheckBox(){
        alwaysEnabledBox = (CheckBox) findViewById(R.id.checkBoxSuspendProximityInLandscapeMode);
        alwaysEnabledBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;

                if (!checkBox.isChecked()) {
                    appState.suspendProximityLandscape = false;
                    prefsEditor.putBoolean("FLAG_SUSPEND_PROXIMITY_IN_LANDSCAPE_MODE", false);
                    prefsEditor.commit();
                } else {
                    // Checking the box without pro saves nothing. checkProVersion() is called and
                    // the box is unchecked again, so the stored flag stays false.
                    if (appState.proUnlocked) {
                        appState.suspendProximityLandscape = true;
                        prefsEditor.putBoolean("FLAG_SUSPEND_PROXIMITY_IN_LANDSCAPE_MODE", true);
                        prefsEditor.commit();
                    } else{
                        appState.permissionRequested = true;
                        checkProVersion();
                        checkBox.setChecked(false);
                    }
                }

            }
        });
    }

    //Links the Settings to the component and what to do if clicked.
    public void initTurnScreenOffByProximityCheckBox(){
        turnScreenOffByProximityCheckBox = (CheckBox) findViewById(R.id.checkBoxTurnScreenOffByProximity);
        turnScreenOffByProximityCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Headset handling applies only when the service reports dismissOnPocket and
                // HEADSET_CHK_BOX_SET is true. Otherwise the first two branches decide.
                boolean headset = false;
                if (gravityService != null){
                    headset = gravityService.dismissOnPocket;
                }
                // Unchecking outside headset mode also clears turn-on-by-proximity, since it
                // cannot stay on without turn-off.
                if (!((CheckBox) v).isChecked()&& (!headset || !prefs.getBoolean("HEADSET_CHK_BOX_SET", false))){
                    if (gravityService != null) gravityService.facingDownEnabled = false;
                    prefsEditor.putBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", false);
                    prefsEditor.commit();
                    appState.turnOnByProximityEnabled = false;
                    prefsEditor.putBoolean(appState.turnOnByProximityKey, false).apply();
                    appState.turnOffByProximity = appState.turnOffByProximityOff;
                }
                else if (((CheckBox) v).isChecked() && (!headset || !prefs.getBoolean("HEADSET_CHK_BOX_SET", false))){
                    if (gravityService != null) gravityService.facingDownEnabled = true;
                    prefsEditor.putBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", true);
                    prefsEditor.commit();
                    appState.turnOffByProximity = appState.turnOffByProximityOn;
                    // Turn-on-by-proximity is enabled automatically only when it is allowed and
                    // its own stored flag is not already set.
                    if (appState.turnOnByProximityAllowed && !prefs.getBoolean
                            ("KEY_TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", false)) {
                        appState.turnOnByProximityEnabled = true;
                        prefsEditor.putBoolean(appState.turnOnByProximityKey, true).apply();
                    }
                }else if (((CheckBox) v).isChecked() && headset && (prefs.getBoolean("HEADSET_CHK_BOX_SET", false))
                        ){
                    // In headset mode the separate headset flag is written and sensors are
                    // registered directly, instead of changing
                    // TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET.
                    if (gravityService != null){
                        gravityService.flipActive = true;
                    }
                    if (gravityService != null) gravityService.registerProximitySensor();
                    prefsEditor.putBoolean("FLAG_TURN_SCREEN_OFF_BY_PROXIMITY_IN_HEADSET_MODE", true);
                    prefsEditor.commit();
                    if (gravityService != null) gravityService.alarmEnabled = true;
                    if (gravityService != null) gravityService.facingDownEnabled = true;
                }else if (!((CheckBox) v).isChecked() && headset && (prefs.getBoolean("HEADSET_CHK_BOX_SET", false))
                        ){
                    if (gravityService != null){
                        gravityService.flipActive = false;
                    }
                    prefsEditor.putBoolean("FLAG_TURN_SCREEN_OFF_BY_PROXIMITY_IN_HEADSET_MODE", false);
                    prefsEditor.commit();
                    if (gravityService != null) gravityService.alarmEnabled = false;
                    if (gravityService != null) gravityService.facingDownEnabled = false;
                    if (gravityService != null) gravityService.unregisterSensors();
                    // The default here is true, so a missing key is treated as set and gets
                    // cleared. The turn-on box is unchecked to match.
                    if (prefs.getBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", true)){
                        if (gravityService != null){
                            gravityService.turnScreenOnByProximityInHeadsetMode = false;
                        }
                        prefsEditor.putBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", false);
                        prefsEditor.commit();
                        turnScreenOnByProximityCheckBox = (CheckBox) findViewById(R.id.checkBoxTurn_screen_on_by_proximity);
                        turnScreenOnByProximityCheckBox.setChecked(false);
                    }
                }
            }
        });
    }

    //Links the Settings to the component and what to do if clicked.
    public void initTurnScreenOnByMotionCheckBox(){
        motionScreenOnCheck = (CheckBox) findViewById(R.id.checkBoxTurn_screen_on_by_motion);
        motionScreenOnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking disables the angle bar, the timeout bar and the false-turn-on
                // protection box and hides the motion layouts. Checking does the reverse.
                if (!((CheckBox) v).isChecked()){if (gravityService != null) {
                    gravityService.screenOffEnabled = false;
                }prefsEditor.putBoolean("TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", false);
                    prefsEditor.commit();
                    angleSeekBar2.setEnabled(false);
                    timeoutSeekBar.setEnabled(false);
                    falseTurnOnProtectionCheckBox.setEnabled(false);
                    setMotionLayoutsVisibility(false);
                } else{
                    if (gravityService != null) gravityService.screenOffEnabled = true;
                    prefsEditor.putBoolean("TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true);
                    prefsEditor.commit();
                    angleSeekBar2.setEnabled(true);
                    timeoutSeekBar.setEnabled(true);
                    falseTurnOnProtectionCheckBox.setEnabled(true);
                    setMotionLayoutsVisibility(true);
                }
            }
        });
    }
}
