package com.eldeto.gravityscreenofffree;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityBlackScreenForDrawOverlayPermission;
import java.util.List;
import java.util.Locale;

public class ActivityMain extends AppCompatActivity implements PurchasesUpdatedListener {

    SeekBar keepSensitivitySeekBar, angleSeekBar;
    TextView delayText, angleValueText;
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent, componentName;
    KeyguardManager keyguardManager;
    Dialog batteryDialog, donateDialog;
    private IntentFilter screenOffIntentFilter, intentFilter;
    private BroadcastReceiver broadcastReceiver, screenReceiver, broadcastReceiver3;
    Button button;
    ToggleButton serviceToggle;
    Locale locale;

    static public SharedPreferences prefs;
    static public SharedPreferences.Editor prefsEditor;
    CheckBox anyDirectionCheckBox, lightSensorCheckBox, falseTurnOnProtectionCheckBox, featureCheckBox, settingCheckBox;
    private ArrayAdapter<String> arrayAdapter;
    AlertDialog alertDialog2;

    Intent serviceIntent;
    AppState appState;
    TextView statusText;
    int apiLevel;
    private int requestCode = 1;
    boolean adminRequested = false;
    String lastMessage = "";
    boolean hasSaved = false;
    TextView buyProVersionText;
    TextView buyProText;
    private BillingClient billingClient;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;

    private GravityService gravityService = null;
    /**
     * gravityService is null until the bind completes and again after a disconnect, so every use
     * below checks it first and otherwise only writes the preference.
     */
    ServiceConnection serviceConnection = new ServiceConnection() { //for bridging between this activity and GravityService
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            gravityService = ((GravityService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            gravityService = null;
        }
    };


    public void bindMenuButton() {
        button = (Button) findViewById(R.id.Menu_button);
        //and set onClick action
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show navigation bar (left)
                drawerLayout.K(3);
            }
        });
    }

    void showAboveOreoNotificationDialog() {
        alertDialog2 = new AlertDialog.Builder(ActivityMain.this)
                .setTitle(R.string.alert_dialog_above_oreo_notification_removed_until_reboot_title)
                .setMessage(R.string.alert_dialog_above_oreo_notification_removed_until_reboot_message)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    @TargetApi(23)
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog2.dismiss();
                    }
                })
                .create();
        alertDialog2.show();
    }

    public void buyProVersionTextInTableSensor_OnClick(View view) {
        appState.externalUiShown = true;
        checkProVersion();
    }

    public void buyProVersionTextInTurnOnByMotion_OnClick(View view) {
        appState.externalUiShown = true;
        checkProVersion();
    }

    public void bindUninstallButton() {
        button = (Button) findViewById(R.id.button_uninstall);
        //and set onClick action
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUninstallDialog();
            }
        });
    }

    void showBadProximityDialog() {

        getLayoutInflater();
        // This dialog edits the alternative proximity timeout in whole hours. The seekbar progress
        // is stored as is, so progress 6 shows "6 h" and saves 6.
        Dialog dialog = new Dialog(ActivityMain.this, R.style.styleDialog);
        dialog.setContentView(R.layout.dialo_samsung_with_bad_proximity);
        dialog.setTitle(R.string.alert_dialog_samsung_with_bad_proximity_title);
        dialog.setCancelable(true);

        // Marks external UI as shown, then clears the flag after 1.5 s instead of when the dialog
        // closes.
        appState.externalUiShown = true;
        new Handler().postDelayed
                (new Runnable() {
                    @Override
                    public void run() {
                        appState.externalUiShown = false;
                    }
                }, 1500L);


        SeekBar seekBar = dialog.findViewById(R.id.Alternative_proximity_timeout_SEEKBAR);

        TextView valueText = dialog.findViewById(R.id.Alternative_proximity_timeout_seekBar_current_value);
        float hours = appState.alternativeProximityTimeout ;
        valueText.setText(String.format(locale,"%.0f h",hours));
        seekBar.setProgress(appState.alternativeProximityTimeout);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float hours = progress ;
                valueText.setText(String.format(locale,"%.0f h",hours));
                appState.alternativeProximityTimeout = progress;
                // Saves on every progress step, under the same key as the seekbar's id name.
                prefsEditor.putInt("Alternative_proximity_timeout_SEEKBAR",progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        dialog.show();
    }

    public void bindCloseButton() {
        button = (Button) findViewById(R.id.Close_settings);
        //and set onClick action
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close settings activity
                finish();
            }
        });
    }

    void showTurnOffDelayDialog() {
        // This reuses the donateDialog field, which showHeadsetDelayDialog also assigns, so only
        // the most recently opened delay dialog is held.
        donateDialog = new Dialog(ActivityMain.this, R.style.styleDialog);
        donateDialog.setContentView(R.layout.dialog_turn_off_delay);
        donateDialog.setTitle(R.string.dialog_turn_off_delay_title);
        donateDialog.setCancelable(true);

        appState.externalUiShown = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appState.externalUiShown = false;
            }
        }, 1500L);

        // Falls back to 1.5 s for the label when the service is not bound. The seekbar position
        // comes from the preference instead, so the two can differ.
        long turnOffDelay = 1500L;
        if (gravityService != null) turnOffDelay = gravityService.anyDirectionTurnOffDelay;
        SeekBar sb = donateDialog.findViewById(R.id.dialog_turn_off_delay_seekBar);
        // The listener reads the statusText field, not a local. Opening another dialog that
        // reassigns statusText moves where this seekbar's label is written.
        statusText = donateDialog.findViewById(R.id.dialog_turn_off_delay_seekBar_current_value);
        statusText.setText(String.format(locale, "%.1f s", turnOffDelay / 1000f));
        // The preference holds milliseconds and the seekbar holds tenths of a second, so 1500 ms
        // gives progress 15.
        sb.setProgress((int) (prefs.getInt(appState.anyDirectionDelayPrefKey, 1500) / 100f));
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The inverse of the setup above: progress 15 shows "1.5 s" and stores 1500 ms.
                float f = progress / 10f;
                statusText.setText(String.format(locale, "%.1f s", f));
                if (gravityService != null) gravityService.anyDirectionTurnOffDelay = 100 * progress;

                prefsEditor.putInt(appState.anyDirectionDelayPrefKey, 100 * progress);
                prefsEditor.apply();
                // The running delay is replaced only while any-direction mode is active. Otherwise
                // the new value takes effect only through anyDirectionTurnOffDelay.
                if (gravityService != null && gravityService.anyDirectionMode)
                    gravityService.currentTurnOffDelay = 100 * progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        donateDialog.show();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        // BillingClient response codes: 0 is OK, 7 is item already owned, 1 is user canceled. A
        // code of 0 with a null list falls through to the error toast.
        if (billingResult.getResponseCode() == 0 && purchaseList != null) {
            handlePurchases(purchaseList);
        } else if (billingResult.getResponseCode() == 7) { // item already owned
            // item already owned? call queryPurchases to verify and process all such items
            List<Purchase> alreadyPurchases = billingClient.queryPurchases("inapp").getPurchasesList();
            if (alreadyPurchases != null)
                handlePurchases(alreadyPurchases);
        } else if (billingResult.getResponseCode() == 1) { //user cancelled
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void bindLyingFaceUpCheckBox() {
        lightSensorCheckBox = (CheckBox) findViewById(R.id.checkBoxLyingFaceUpOnTable);
        lightSensorCheckBox.setOnClickListener(new View.OnClickListener() {
            @TargetApi(23)
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    if (gravityService != null) {
                        gravityService.turnOffIfLyingOnTableFaceUp = true;
                        // Registers the gravity sensor only if it is not already registered, so
                        // checking the box twice does not register it twice.
                        if (!gravityService.gravitySensorRegistered) gravityService.registerGravitySensor();
                    }
                    prefsEditor.putBoolean("FLAG_TURN_SCREEN_OFF_IF_LYING_ON_TABLE_FACE_UP", true);
                    // commit() writes synchronously, unlike the apply() used by the delay dialogs.
                    prefsEditor.commit();

                    // Draw-overlay permission exists only from API 23. When it is missing, a
                    // helper screen is started with request code 2.
                    if (apiLevel >= 23) {
                        if (!Settings.canDrawOverlays(getApplicationContext()))
                        {
                            appState.externalUiShown = true;
                            Intent intent = new Intent(getBaseContext(), ActivityBlackScreenForDrawOverlayPermission.class); //it says we need "Draw Overlay Permission"
                            startActivityForResult(intent, 2);
                        }
                    }

                } else {
                    if (gravityService != null) {
                        gravityService.turnOffIfLyingOnTableFaceUp = false;
                    }
                    // Also clears the current face-up state, not just the option.
                    if (gravityService != null) gravityService.lyingOnTableFaceUp = false;
                    prefsEditor.putBoolean("FLAG_TURN_SCREEN_OFF_IF_LYING_ON_TABLE_FACE_UP", false);
                    prefsEditor.commit();
                }
            }
        });

    }

    public void showEulaDialog() {
        batteryDialog = new Dialog(ActivityMain.this, R.style.styleDialog);
        batteryDialog.setContentView(R.layout.dialog_eula);
        batteryDialog.setTitle("Privacy Policy");
        batteryDialog.setCancelable(true);
        Button buttonAccept = (Button) batteryDialog.findViewById(R.id.ButtonAccept_eula);
        Button buttonDecline = (Button) batteryDialog.findViewById(R.id.ButtonDecline_eula);

        // Unlike the other dialogs, nothing here resets externalUiShown to false.
        appState.externalUiShown = true;

        WebView myWebView = batteryDialog.findViewById(R.id.dialog_web_view_eula);
        myWebView.loadUrl("file:///android_asset/GS_PrivacyPolicy.html");

        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting only records the flag. Declining undoes admin rights and stops the
                // app.
                prefsEditor.putBoolean("KEY_EULA_ACCEPTED", true).commit();
                batteryDialog.cancel();
            }
        });
        buttonDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {       /** Check if this application is a device administrator of the specified type. */
                    // Both admin components are checked and removed separately, since either one
                    // may be active.
                    if (devicePolicyManager.isAdminActive(adminComponent)) {
                        devicePolicyManager.removeActiveAdmin(adminComponent);
                    }
                    if (devicePolicyManager.isAdminActive(componentName)) {
                        devicePolicyManager.removeActiveAdmin(componentName);
                    }

                } catch (SecurityException e) {

                    Toast.makeText(ActivityMain.this, "Please, go Android settings and un-select the app in Device Administrator list.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(ActivityMain.this, "Device Administrator Exception occured.", Toast.LENGTH_SHORT).show();
                }
                // The service is stopped and unbound before finishing. The preference is still
                // written afterwards because finish() does not end this method.
                stopService(serviceIntent);
                unbindGravityService();
                finish();

                prefsEditor.putBoolean("KEY_EULA_ACCEPTED", false).commit();
            }
        });

        batteryDialog.show();
    }

    public void bindDelayImageView() {
        ImageView imageView = (ImageView) findViewById(R.id.imageViewAnyDirectionDelay);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTurnOffDelayDialog();
            }
        });
    }

    /**
     * Same layout, units and shared fields as showTurnOffDelayDialog, but for the headset delay
     * preference and headsetMode.
     */
    void showHeadsetDelayDialog() {
        donateDialog = new Dialog(ActivityMain.this, R.style.styleDialog);
        donateDialog.setContentView(R.layout.dialog_turn_off_delay);
        donateDialog.setTitle(R.string.dialog_turn_off_delay_title);
        donateDialog.setCancelable(true);

        appState.externalUiShown = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appState.externalUiShown = false;
            }
        }, 1500L);

        long turnOffDelay = 1500L;
        if (gravityService != null) turnOffDelay = gravityService.headsetTurnOffDelay;
        SeekBar sb = donateDialog.findViewById(R.id.dialog_turn_off_delay_seekBar);
        statusText = donateDialog.findViewById(R.id.dialog_turn_off_delay_seekBar_current_value);
        statusText.setText(String.format(locale, "%.1f s", turnOffDelay / 1000f));
        sb.setProgress((int) (prefs.getInt(appState.headsetDelayPrefKey, 1500) / 100f));
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float f = progress / 10f;
                statusText.setText(String.format(locale, "%.1f s", f));
                if (gravityService != null) gravityService.headsetTurnOffDelay = 100 * progress;

                prefsEditor.putInt(appState.headsetDelayPrefKey, 100 * progress);
                prefsEditor.apply();
                // The running delay is replaced only while headset mode is active.
                if (gravityService != null && gravityService.headsetMode)
                    gravityService.currentTurnOffDelay = 100 * progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        donateDialog.show();
    }

    public void bindHeadsetDelayImageView() {
        ImageView imageView = (ImageView) findViewById(R.id.imageViewHeadsetDelay);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeadsetDelayDialog();
            }
        });
    }

    void setMotionSensitivityVisible(boolean visible) {
        RelativeLayout motionSensitivityLayout = (RelativeLayout) findViewById(R.id.relative_layout_keep_screen_on_by_motion_sensitivity);
        RelativeLayout motionBoosterLayout = (RelativeLayout) findViewById(R.id.relative_layout_keep_screen_on_by_motion_booster);
        // On API 19 and above, showing the settings returns before the booster layout is made
        // visible, so the booster is shown only below API 19. Hiding always hides both.
        if (visible) {
            motionSensitivityLayout.setVisibility(View.VISIBLE);
            if (apiLevel >= 19) return;
            motionBoosterLayout.setVisibility(View.VISIBLE);
        } else {
            motionSensitivityLayout.setVisibility(View.GONE);
            motionBoosterLayout.setVisibility(View.GONE);
        }
    }

    public void initSensitivitySeekBar() {

        delayText = (TextView) findViewById(R.id.keep_screen_on_by_motion_sensitivity_seek_bar_current_value);
        keepSensitivitySeekBar = (SeekBar) findViewById(R.id.keep_screen_on_by_motion_sensitivity_seek_bar);
        keepSensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is shown raw, with no unit or scaling.
                delayText.setText(Integer.toString(progress));
                if (gravityService != null) {
                    gravityService.keepScreenOnByMotionSensitivity = progress;
                }
                prefsEditor.putInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", progress);
                // Commits synchronously on every progress step while dragging.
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

    void setMoreSettingsVisible(boolean visible) {
        RelativeLayout gravityXYLayout = (RelativeLayout) findViewById(R.id.relative_layout_More_settings_group);
        gravityXYLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void initGravitySeekBar() {
        angleValueText = (TextView) findViewById(R.id.seekBarValue);
        angleSeekBar = (SeekBar) findViewById(R.id.seekBarGravityXY);
        angleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The angle is in degrees, and 0 replaces the label with "OFF".
                angleValueText.setText(progress + "\u00B0");
                if (progress == 0) angleValueText.setText("OFF");
                // Converts the angle to a tangent threshold: 45 gives 1.0 and 0 gives 0. The
                // static field is set only while the service is bound, although the preference is
                // always saved.
                if (gravityService != null) GravityService.gravityX = (float) Math.tan(Math.toRadians(progress));
                // The static arcAngle must be updated before invalidate(), so the redraw picks up
                // the new angle.
                PhoneXYsettingView.arcAngle = progress;
                prefsEditor.putInt("SEEKBAR_GRAVITY_XY_PROGRESS", progress);
                prefsEditor.commit();
                PhoneXYsettingView phoneXYsettingView = findViewById(R.id.phoneXYsettingView);
                phoneXYsettingView.invalidate(); // Redraw the phone-graphic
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
