package com.eldeto.gravityscreenofffree;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityTransparent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityMain extends AppCompatActivity implements h {

    /* Intent and intent filters for ActivityMain */
    private BroadcastReceiver broadcastReceiver3;
    private BroadcastReceiver screenReceiver;
    private IntentFilter intentFilter;

    /* GUI Elements */
    private DrawerLayout drawerLayout;
    AppState appState;

    Dialog batteryDialog, aboutDialog3;
    AlertDialog currentDialog, buyProDialog, infoDialog;

    CheckBox falseTurnOnProtectionCheckBox;
    CheckBox anyDirectionCheckBox;

    int selectedIndex;
    CheckBox smartLockCheckBox, turnScreenOnByProximityCheckBox;

    TextView statusText, keepScreenOnStatusText, countText, angleValueText, angleLabel;

    TextView buyProVersionText;

    SeekBar delaySeekBar, angleSeekBar, timeoutSeekBar, angleSeekBar2, keepSensitivitySeekBar;

    CheckBox alwaysEnabledBox, suspendInLandscapeCheckBox;

    private Menu optionsMenu; // Store the Menu to be able to change menu (for example change the Pro version menu icon)

    private boolean billingReady = false;
    private Toolbar toolbar;
    String lastTag = "";

    boolean hasSaved = false;

    int apiLevel;
    private GravityService gravityService = null;
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    ComponentName componentName;

    // Short-lived process used to request root permission
    Process rootProcess = null;

    /* Stored SharedPreference variables */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;



    // If turn screen on by motion timeout, means timeout on how much time user wants to wait
    // until Gravity Screen On will be active the next time
    public void initTurnOnByMotionTimeout () {

        // Initialize count text view, display the progress number in it, for example: 7 minutes, etc
        countText = (TextView) findViewById(R.id.turn_screen_on_by_motion_timeout_seek_bar_currentValue);

        angleSeekBar2 = (SeekBar) findViewById(R.id.turn_screen_on_by_motion_timeout_seekBar);

        angleSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int lastProgress = selectedIndex;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                // Display progress
                // minutes
                if(progress == 0) {
                    countText.setText(progress + " min");
                    if (gravityService != null) {
                        gravityService.motionTimeoutMs = 1500;
                    }
                }
                if(progress > 0 && progress <= 15) {
                    countText.setText(progress + " min");
                    if (gravityService != null) {
                        gravityService.motionTimeoutMs = progress * 1000 * 60;
                    }
                }
                // quarter-hour steps
                if(15 < progress && progress <= 45) {
                    int hours;
                    int minutes;
                    int index = progress - 14;
                    int totalMinutes = index * 15;
                    hours = totalMinutes / 60;
                    minutes = totalMinutes % 60;
                    countText.setText(hours + " h " + minutes + " m");
                    if (gravityService != null) {
                        gravityService.motionTimeoutMs = (index) * 1000 * 60 * 15;
                    }
                }
                // whole-hour steps
                if(45 < progress && progress < 55) {
                    int hours;
                    int numberProgress = progress;
                    hours = numberProgress - 38;
                    int totalMinutes = hours * 60;
                    hours = totalMinutes / 60;
                    int minutes = totalMinutes % 60;
                    countText.setText(hours + " h " + minutes + " m");
                    if (gravityService != null) {
                        gravityService.motionTimeoutMs = (hours) * 1000 * 60 * 60;
                    }
                }
                // (always) - if you always want to turn on the screen with motion detector
                if(55 == progress) {
                    countText.setText("\u221E");
                    if (gravityService != null) {
                        gravityService.motionTimeoutMs = 2147463647;
                    }
                }


                lastProgress = progress;

                prefsEditor.putInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", progress);
                prefsEditor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(buyProVersionText != null)
                    buyProVersionText.setVisibility(View.GONE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                buyProVersionText = (TextView) findViewById(R.id.turnScreenOnByMotionTimeoutBuyProVersionText); // Link the TextView with the id from XML
                buyProVersionText.setTextColor(getResources().getColor(R.color.text_title));
                buyProVersionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_buy_pro_version));
                buyProVersionText.setText(Html.fromHtml(getResources().getString(R.string.buy_pro_version_1) + " <b><u>" + getResources().getString(R.string.buy_pro_version_2) + "</u></b>"));


                int progress = lastProgress;

                // Show the buy-pro text and reset the bar to selectedIndex (this condition is never true)
                if(selectedIndex > selectedIndex) {
                    int numberProgress = selectedIndex;
                    int hours = numberProgress - 14;
                    int minutes;
                    int totalMinutes = hours * 15;
                    hours = totalMinutes / 60;
                    minutes = totalMinutes % 60;
                    countText.setText(hours + " h " + minutes + " m");

                    buyProVersionText.setVisibility(View.VISIBLE);

                    if (gravityService != null) {
                        gravityService.motionTimeoutMs = (selectedIndex - 14) * 1000 * 60 * 15;
                    }

                    // Lock the bar in it's old position
                    lastProgress = selectedIndex;
                    angleSeekBar2.setProgress(selectedIndex);

                    prefsEditor.putInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", selectedIndex);
                    prefsEditor.commit();
                } else {
                    buyProVersionText.setVisibility(View.GONE);
                }
            }
        });

    }


    void showWelcomeDialog() {

        aboutDialog3 = new Dialog(this, R.style.styleDialog);
        aboutDialog3.setContentView(R.layout.dialog_welcome);
        aboutDialog3.setTitle(R.string.welcome_dialog_text_title);

        // Set dialog cancelable (if touched out side or if back button is pressed)
        aboutDialog3.setCancelable(true);


        // Initialize OK button
        Button buttonOK = (Button) aboutDialog3.findViewById(R.id.ButtonOK);

        // Build the TextView and info
        TextView textLegal = (TextView) aboutDialog3.findViewById(R.id.welcome_dialog_text_view_legal);

        textLegal.setText(Html.fromHtml(getResources().getString(R.string.welcome_dialog_text_legal)));

        // By using that line below, we can click on hyperlinks, for example click on a link that opens a website
        textLegal.setMovementMethod(LinkMovementMethod.getInstance());


        textLegal.setVisibility(View.GONE);

        appState.launchingHelperActivity = true;


        // OK button closes the dialog and sets up the display off method
        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Close the dialog
                aboutDialog3.dismiss();

                // -----------
                // Huawei/Redmi phones on Android Lollipop to Marshmallow
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (Build.MANUFACTURER.toUpperCase().contains("HUAWEI") || Build.MANUFACTURER.toUpperCase().contains("REDMI")) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

                    // Check if GSO Free has device administration permission
                    if (!devicePolicyManager.isAdminActive(adminComponent) && !appState.permissionDialogLaunched) {
                        // App has not device admin permission, so launch a transparent activity
                        // that shows a dialog where the user can grant the permission

                        appState.launchingHelperActivity = true;

                        final Intent intent = new Intent(getApplicationContext(), ActivityTransparent.class);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                intent.putExtra("purpose", "ALERT_DIALOG_GRANT_DEVICE_ADMIN_LOCK_NOW_PERMISSION");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            }
                        }, 50);

                        // We have launched a dialog where the user can grant the device admin permission
                        appState.permissionDialogLaunched = true;
                    }


                    // -----------
                    if (appState.rootAvailable) {
                        // Activating root method will let the GravityService to be aware that Root Method is activated
                        appState.rootMethodActive = true;
                        appState.invisibleLockMethodActive = false; // Deactivate invisible lock method

                        prefsEditor.putBoolean(appState.keyRootMethod, true).apply();
                        prefsEditor.putBoolean(appState.keyInvisibleLockMethod, false).apply();

                    }
                    showHuaweiProtectedAppsDialog();
                    return;
                    // -----------
                }


                // Select between available Display Off Methods (Invisible Lock Screen Service, Native Lock Method, Root Method)
                infoDialog = new AlertDialog.Builder(ActivityMain.this)
                        .setTitle(R.string.alert_dialog_smart_lock_support_title)
                        .setMessage(R.string.alert_dialog_smart_lock_support_message)
                        .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                            @TargetApi(23) // Settings.System#canWrite is available only for Android API 23+
                            public void onClick(DialogInterface dialog, int which) {

                                infoDialog.cancel();

                                appState.smartLockEnabled = true; // Turn ON
                                // Present the Smart Lock option as checked in the menu
                                smartLockCheckBox.setChecked(true);

                                prefsEditor.putBoolean(appState.keySmartLock, true); // Smart Lock = true
                                prefsEditor.commit();

                                if (!appState.nativeLockScreenInfo.isEmpty()) {
                                    appState.nativeLockScreenActive = true; // use native lock screen
                                    prefsEditor.putBoolean(appState.keyNativeLockScreen, true).apply(); // true = set "use native lock screen" in shared preferences
                                    appState.invisibleLockMethodActive = false; // turn off "invisible lock" method
                                    prefsEditor.putBoolean(appState.keyInvisibleLockMethod, false).apply(); // false = set "use invisible lock screen" in shared preferences
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    // If API level 28+ (Android 9)

                                    // Get the instance of the accessibility service,
                                    // if the service is enabled this will return an instance of the service,
                                    // otherwise this will return null
                                    MyAccessibilityService.getInstance();
                                    if (MyAccessibilityService.getInstance() == null) {
                                        final Intent intent = new Intent(getApplicationContext(), ActivityTransparent.class);

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                intent.putExtra("purpose", "ALERT_DIALOG_GRANT_ACCESSIBILITY_SERVICE_PERMISSION");
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                getApplicationContext().startActivity(intent);
                                            }
                                        }, 50);
                                        appState.permissionDialogLaunched = true;
                                    }
                                    appState.accessibilityLockScreenActive = true;

                                    // Save shared preference
                                    prefsEditor.putBoolean("KEY_ACCESSIBILITY_LOCK_SCREEN", true).apply();
                                } else {
                                    if (!appState.rootAvailable) {
                                        // Check if Android M and if so, Check if WRITE SETTINGS permission is granted
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
                                            appState.launchingHelperActivity = true;
                                            final Intent intent = new Intent(getBaseContext(), ActivityTransparent.class);
                                            intent.putExtra("purpose", "WRITE_SETTINGS_PERMISSION");
                                            startActivityForResult(intent, 1);

                                        }

                                        // Use the invisible lock screen method instead of the root method
                                        appState.rootMethodActive = false;
                                        appState.invisibleLockMethodActive = true;

                                        prefsEditor.putBoolean(appState.keyRootMethod, false).commit();
                                        prefsEditor.putBoolean(appState.keyInvisibleLockMethod, true).commit();
                                    } else {
                                        appState.launchingHelperActivity = true;
                                        // Request root permissions before activating Root Method to initialize ROOT environment
                                        try {
                                            rootProcess = Runtime.getRuntime().exec(new String[]{"su", "-c", " "});
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Close the process no matter what
                                            if (rootProcess != null) {
                                                try {
                                                    rootProcess.waitFor();
                                                    rootProcess.destroy();
                                                } catch (Exception e) {
                                                    // ignored
                                                }
                                            }
                                        }

                                        // Activating root method will let the GravityService to be aware that Root Method is activated
                                        appState.rootMethodActive = true;
                                        appState.invisibleLockMethodActive = false; // Deactivate invisible lock method

                                        prefsEditor.putBoolean(appState.keyRootMethod, true).apply();
                                        prefsEditor.putBoolean(appState.keyInvisibleLockMethod, false).apply();
                                    }
                                }
                                showHuaweiProtectedAppsDialog();
                            }
                        })
                        .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                infoDialog.cancel();

                                // Check if GSO Free has device administration permission
                                if (!devicePolicyManager.isAdminActive(adminComponent) && !appState.permissionDialogLaunched) {
                                    // App has not device admin permission, so launch a transparent activity
                                    // that shows a dialog where the user can grant the permission

                                    appState.launchingHelperActivity = true;

                                    final Intent intent = new Intent(getApplicationContext(), ActivityTransparent.class);

                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            intent.putExtra("purpose", "ALERT_DIALOG_GRANT_DEVICE_ADMIN_LOCK_NOW_PERMISSION");
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getApplicationContext().startActivity(intent);
                                        }
                                    }, 50);

                                    appState.permissionDialogLaunched = true;
                                }


                                if (appState.rootAvailable) {
                                    // Activating root method will let the GravityService to be aware that Root Method is activated
                                    appState.rootMethodActive = true;
                                    appState.invisibleLockMethodActive = false; // Deactivate invisible lock method

                                    prefsEditor.putBoolean(appState.keyRootMethod, true).apply();
                                    prefsEditor.putBoolean(appState.keyInvisibleLockMethod, false).apply();
                                }
                                showHuaweiProtectedAppsDialog();
                            }
                        })
                        .create();
                infoDialog.show();
            }
        });

        aboutDialog3.show();

    }


    void showUnlockDialog() {
        // Create a Dialog that asks user if he wants to buy the pro version right now?

        buyProDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_dialog_unlock_title)
                .setMessage(R.string.alert_dialog_unlock_text)
                .setPositiveButton(R.string.alert_dialog_unlock_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        appState.launchingHelperActivity = true;
                        checkProVersion();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_unlock_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        buyProDialog.dismiss();
                    }
                })
                .create();
        buyProDialog.show();
    }






    public class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This method is called when the BroadcastReceiver is receiving an Intent broadcast.

            if(intent.getBooleanExtra("isConnected", false) && prefs.getBoolean("HEADSET_CHK_BOX_SET", false)) {
                // headset connected, disable everything
                setHeadsetControlsEnabled(false);
            }

            if(!intent.getBooleanExtra("isConnected", false) && prefs.getBoolean("HEADSET_CHK_BOX_SET", false)) {
                // headset disconnected, make views clickable
                setHeadsetControlsEnabled(true);
                Log.i("ActivityMain", "headset unconnected, called: setEnebleViewsWhileHeadphoneConnected(true)");
            }

        }
    }

    b_2 purchaseListener = new b_2() {

        @Override
        public void a(g billingResult) {

            if (billingResult.b() == 0)
            {
                unlockProVersion();
                Toast.makeText(getApplicationContext(), "Item Purchased", Toast.LENGTH_SHORT).show();
            }

        }

    };


    // First two digits of the current year minus a quarter of them
    int getYearCheckValue() {
        String format = "yyyy";
        SimpleDateFormat date = new SimpleDateFormat(format, Locale.ENGLISH);
        String dateTime = date.format(new Date());
        StringBuilder stringBuilder = new StringBuilder(dateTime);
        String first_two_digits = stringBuilder.substring(0,2);
        String final_first_two = stringBuilder.substring(0,2);
        int first_two_final = Integer.valueOf(first_two_digits);
        int final_2_digits = Integer.valueOf(final_first_two);
        return first_two_final - final_2_digits / 4;
    }

    public void initAnyDirectionCheckBox() {
        anyDirectionCheckBox = (CheckBox) findViewById(R.id.checkBoxAnyDirection);

        final RelativeLayout suspendInLandscapeRelativeLayout = (RelativeLayout) findViewById(R.id.relative_layout_SuspendProximityInLandscapeMode);

        anyDirectionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(((CheckBox) view).isChecked()) { // Checked

                    if (gravityService != null) {
                        gravityService.anyDirection = true;
                        gravityService.falseTurnOnProtection = false;
                        gravityService.delayMs2 = gravityService.delayMillis;
                        gravityService.registerProximitySensor();
                    }
                    prefsEditor.putBoolean("ANY_DIRECTION_CHK_BOX_SET", true);
                    prefsEditor.commit();

                    angleSeekBar.setEnabled(false);

                    delaySeekBar.setEnabled(false);

                    /* Turn off false turn on protection*/
                    falseTurnOnProtectionCheckBox.setEnabled(false);
                    prefsEditor.putBoolean("FALSE_TURN_ON_PROTECTION", false);
                    prefsEditor.commit();

                    /* Show the "suspend proximity in landscape mode" option */
                    suspendInLandscapeRelativeLayout.setVisibility(View.VISIBLE);

                    alwaysEnabledBox.setEnabled(true);

                    /* If only alternative proximity works on this device, switch to it and inform the user */
                    if (appState.badProximitySensor) {
                        appState.proximityAlternativeWay = true;
                        prefsEditor.putBoolean("KEY_TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", true);
                        prefsEditor.commit();
                        showBadProximityDialog();

                    }
                } else { // Unchecked

                    if (gravityService != null) {
                        gravityService.anyDirection = false;
                        gravityService.delayMs2 = gravityService.defaultDelayMs;

                        gravityService.unregisterSensors();
                        gravityService.registerGravitySensor();

                        if (falseTurnOnProtectionCheckBox.isChecked()) {
                            prefsEditor.putBoolean("FALSE_TURN_ON_PROTECTION", true);
                            prefsEditor.commit();
                            gravityService.falseTurnOnProtection = true;
                            falseTurnOnProtectionCheckBox.setEnabled(true);
                        }

                        if (appState.badProximitySensor && !prefs.getBoolean(appState.keyAlternativeProximityChosen, false)) { // Only if the user has not chosen to use it
                            appState.proximityAlternativeWay = false;
                            prefsEditor.putBoolean("KEY_TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", false);
                            prefsEditor.commit();
                        }
                    }

                    prefsEditor.putBoolean("ANY_DIRECTION_CHK_BOX_SET", false);
                    prefsEditor.commit();

                    angleSeekBar.setEnabled(true);
                    delaySeekBar.setEnabled(true);
                    /* Enable false turn on protection*/
                    falseTurnOnProtectionCheckBox.setEnabled(true);

                }
            }
        });
    }

    public void initMotionSensitivitySeekBar() {
        keepScreenOnStatusText = (TextView) findViewById(R.id.turn_screen_on_by_motion_sensitivity_seek_bar_current_value);

        timeoutSeekBar = (SeekBar) findViewById(R.id.turn_screen_on_by_motion_sensitivity_seek_bar);

        timeoutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                // Display how much progress the user has made
                keepScreenOnStatusText.setText(Integer.toString(progress));

                if(gravityService != null)
                    gravityService.sensitivity = progress;
                prefsEditor.putInt("TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", progress);
                prefsEditor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }


}
