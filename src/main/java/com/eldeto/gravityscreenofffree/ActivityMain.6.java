package com.eldeto.gravityscreenofffree;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityTransparent;

public class ActivityMain extends AppCompatActivity implements h {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public int defaultGravityAngle = 10;
    AppState appState;
    int selectedIndex;
    int cachedValue;
    int apiLevel;
    KeyguardManager keyguardManager;
    ComponentName componentName;
    Dialog helpDialog;
    CheckBox checkBox;
    AlertDialog aboutDialog;
    Process rootProcess = null;
    SeekBar delaySeekBar;
    SeekBar keepSensitivitySeekBar;
    TextView angleLabel;
    TextView statusText;
    TextView buyProText;
    private IntentFilter intentFilter3;
    private Toolbar toolbar;
    private GravityService gravityService = null;
    private BroadcastReceiver screenReceiver;
    private com.android.billingclient.api.c_2 billingClient;
    // Unlocks the pro version once the billing result reports success
    com.android.billingclient.api.b_2 billingResultListener = new com.android.billingclient.api.b_2() {
        @Override
        public void a(g purchaseResult) {
            if (purchaseResult.b() == 0) {
                unlockProVersion();
                Toast.makeText(getApplicationContext(), "Item Purchased", Toast.LENGTH_SHORT).show();
            }
        }
    };

    void showSmartLockSupportDialog() {
        helpDialog = new Dialog(this, R.style.styleDialog);
        helpDialog.setContentView(R.layout.dialog_smart_lock_support);
        helpDialog.setTitle(R.string.dialog_smart_lock_support_title);
        helpDialog.setCancelable(true);

        appState.ignoreFocus = true;

        RadioGroup radioGroup_smar_lock_support_dialog = (RadioGroup) helpDialog.findViewById(R.id.radioGroup_smar_lock_support_dialog);
        final RadioButton radio_button_smart_lock_support_dialog_accessibility = (RadioButton) helpDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_accessibility);
        final RadioButton radio_button_smart_lock_support_dialog_timeout = (RadioButton) helpDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_timeout);
        final RadioButton radio_button_smart_lock_support_dialog_lock_activity = (RadioButton) helpDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_lock_activity);
        final RadioButton radio_button_smart_lock_support_dialog_root = (RadioButton) helpDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_root);
        final RadioButton radio_button_smart_lock_support_dialog_enhanced_root = (RadioButton) helpDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_enhanced_root);

        if (appState.timeoutMode)
            radio_button_smart_lock_support_dialog_timeout.setChecked(true);
        if (appState.lockActivityMode)
            radio_button_smart_lock_support_dialog_lock_activity.setChecked(true);
        if (appState.rootMode)
            radio_button_smart_lock_support_dialog_root.setChecked(true);
        if (appState.enhancedRootMode)
            radio_button_smart_lock_support_dialog_enhanced_root.setChecked(true);
        if (appState.accessibilityMode)
            radio_button_smart_lock_support_dialog_accessibility.setChecked(true);

        if (!checkRootAccess()) {
            radio_button_smart_lock_support_dialog_root.setVisibility(View.GONE);
            radio_button_smart_lock_support_dialog_enhanced_root.setVisibility(View.GONE);
        }
        if (appState.lockActivityName.isEmpty())
            radio_button_smart_lock_support_dialog_lock_activity.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            radio_button_smart_lock_support_dialog_accessibility.setVisibility(View.GONE);

        radio_button_smart_lock_support_dialog_lock_activity.setText(appState.lockActivityName.substring(appState.lockActivityName.lastIndexOf(".") + 1));

        radioGroup_smar_lock_support_dialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == helpDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_timeout).getId()) {
                    appState.timeoutMode = true;
                    prefsEditor.putBoolean(appState.timeoutKey, true);
                    prefsEditor.apply();

                    appState.lockActivityMode = false;
                    prefsEditor.putBoolean(appState.lockActivityKey, false);
                    prefsEditor.apply();

                    appState.rootMode = false;
                    prefsEditor.putBoolean(appState.rootKey, false);
                    prefsEditor.apply();

                    appState.enhancedRootMode = false;
                    prefsEditor.putBoolean(appState.enhancedRootKey, false);
                    prefsEditor.apply();

                    appState.accessibilityMode = false;
                    prefsEditor.putBoolean("KEY_ACCESSIBILITY_LOCK_SCREEN", false);
                    prefsEditor.apply();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            appState.ignoreFocus = true;
                            Intent permissionIntent = new Intent(getBaseContext(), ActivityTransparent.class);
                            permissionIntent.putExtra("purpose", "WRITE_SETTINGS_PERMISSION");
                            startActivityForResult(permissionIntent, 1);
                        }
                    }
                }
                if (checkedId == helpDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_lock_activity).getId()) {
                    appState.lockActivityMode = true;
                    prefsEditor.putBoolean(appState.lockActivityKey, true);
                    prefsEditor.apply();

                    appState.timeoutMode = false;
                    prefsEditor.putBoolean(appState.timeoutKey, false);
                    prefsEditor.apply();

                    appState.rootMode = false;
                    prefsEditor.putBoolean(appState.rootKey, false);
                    prefsEditor.apply();

                    appState.enhancedRootMode = false;
                    prefsEditor.putBoolean(appState.enhancedRootKey, false);
                    prefsEditor.apply();

                    appState.accessibilityMode = false;
                    prefsEditor.putBoolean("KEY_ACCESSIBILITY_LOCK_SCREEN", false);
                    prefsEditor.apply();
                }
                if (checkedId == helpDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_root).getId()) {
                    appState.rootMode = true;
                    prefsEditor.putBoolean(appState.rootKey, true);
                    prefsEditor.apply();

                    appState.lockActivityMode = false;
                    prefsEditor.putBoolean(appState.lockActivityKey, false);
                    prefsEditor.apply();

                    appState.timeoutMode = false;
                    prefsEditor.putBoolean(appState.timeoutKey, false);
                    prefsEditor.apply();

                    appState.enhancedRootMode = false;
                    prefsEditor.putBoolean(appState.enhancedRootKey, false);
                    prefsEditor.apply();

                    appState.accessibilityMode = false;
                    prefsEditor.putBoolean("KEY_ACCESSIBILITY_LOCK_SCREEN", false);
                    prefsEditor.apply();

                    appState.ignoreFocus = true;

                    try {
                        rootProcess = Runtime.getRuntime().exec(new String[]{"su", "-c", " "});
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (rootProcess != null) {
                                rootProcess.waitFor();
                                rootProcess.destroy();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                if (checkedId == helpDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_enhanced_root).getId()) {
                    appState.enhancedRootMode = true;
                    prefsEditor.putBoolean(appState.enhancedRootKey, true);
                    prefsEditor.apply();

                    appState.lockActivityMode = false;
                    prefsEditor.putBoolean(appState.lockActivityKey, false);
                    prefsEditor.apply();

                    appState.timeoutMode = false;
                    prefsEditor.putBoolean(appState.timeoutKey, false);
                    prefsEditor.apply();

                    appState.rootMode = false;
                    prefsEditor.putBoolean(appState.rootKey, false);
                    prefsEditor.apply();

                    appState.accessibilityMode = false;
                    prefsEditor.putBoolean("KEY_ACCESSIBILITY_LOCK_SCREEN", false);
                    prefsEditor.apply();

                    appState.ignoreFocus = true;
                    try {
                        rootProcess = Runtime.getRuntime().exec(new String[]{"su", "-c", " "});
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (rootProcess != null) {
                                rootProcess.waitFor();
                                rootProcess.destroy();
                            }
                        } catch (Exception e) {
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            appState.ignoreFocus = true;
                            Intent permissionIntent = new Intent(getBaseContext(), ActivityTransparent.class);
                            permissionIntent.putExtra("purpose", "WRITE_SETTINGS_PERMISSION");
                            startActivityForResult(permissionIntent, 1);
                        }
                    }
                }
                if (checkedId == helpDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_accessibility).getId()) {
                    appState.accessibilityMode = true;
                    prefsEditor.putBoolean("KEY_ACCESSIBILITY_LOCK_SCREEN", true);
                    prefsEditor.apply();

                    appState.enhancedRootMode = false;
                    prefsEditor.putBoolean(appState.enhancedRootKey, false);
                    prefsEditor.apply();

                    appState.lockActivityMode = false;
                    prefsEditor.putBoolean(appState.lockActivityKey, false);
                    prefsEditor.apply();

                    appState.timeoutMode = false;
                    prefsEditor.putBoolean(appState.timeoutKey, false);
                    prefsEditor.apply();

                    appState.rootMode = false;
                    prefsEditor.putBoolean(appState.rootKey, false);
                    prefsEditor.apply();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        MyAccessibilityService.getInstance();
                        if (MyAccessibilityService.getInstance() == null) {
                            final Intent permissionIntent = new Intent(getApplicationContext(), ActivityTransparent.class);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    permissionIntent.putExtra("purpose", "ALERT_DIALOG_GRANT_ACCESSIBILITY_SERVICE_PERMISSION");
                                    permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplicationContext().startActivity(permissionIntent);
                                }
                            }, 50);
                            appState.accessibilityRequested = true;
                        }
                    }

                }
            }
        });

        appState.ignoreFocus = true;

        Handler handler = new Handler();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                appState.ignoreFocus = false;
            }
        }, 1500);

        helpDialog.show();
    }

    public void initGravityYSeekBar() {
        angleLabel = (TextView) findViewById(R.id.seekBarGravityYvalue);
        delaySeekBar = (SeekBar) findViewById(R.id.seekBarGravityY);
        delaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = (int) PhoneXZsettingView.arcAngle;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                angleLabel.setText(progresValue + "°");
                if (progresValue == 0)
                    angleLabel.setText("OFF");
                if (gravityService != null)
                    GravityService.gravityY = (float) Math.tan(Math.toRadians(progresValue));
                PhoneXZsettingView.arcAngle = progresValue;
                progress = progresValue;

                prefsEditor.putInt("SEEKBAR_GRAVITY_XZ_PROGRESS", progresValue);
                prefsEditor.commit();

                PhoneXZsettingView phoneXZsettingView = (PhoneXZsettingView) findViewById(R.id.phoneXZsettingView);
                phoneXZsettingView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (buyProText != null)
                    buyProText.setVisibility(View.GONE);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                buyProText = (TextView) findViewById(R.id.tableAngleBuyProVersionText);
                buyProText.setTextColor(getResources().getColor(R.color.text_title));
                buyProText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_buy_pro_version));
                buyProText.setText(Html.fromHtml(getResources().getString(R.string.buy_pro_version_1) + " " + "<b><u>" + getResources().getString(R.string.buy_pro_version_2) + "</u></b>"));

                if (progress > selectedIndex) {
                    angleLabel.setText(cachedValue + "°");
                    buyProText.setVisibility(View.VISIBLE);
                    if (gravityService != null)
                        GravityService.gravityXzProgress = cachedValue;
                    PhoneXZsettingView.arcAngle = cachedValue;
                    delaySeekBar.setProgress(cachedValue);

                    prefsEditor.putInt("SEEKBAR_GRAVITY_XZ_PROGRESS", cachedValue);
                    prefsEditor.commit();

                    PhoneXZsettingView phoneXZsettingView = (PhoneXZsettingView) findViewById(R.id.phoneXZsettingView);
                    phoneXZsettingView.invalidate();

                } else {
                    buyProText.setVisibility(View.GONE);
                }
            }
        });
    }

    void setMotionLayoutsVisibility(boolean isVisible) {
            RelativeLayout relative_layout_turn_screen_on_by_motion_timeout = (RelativeLayout) findViewById(R.id.relative_layout_turn_screen_on_by_motion_timeout);
            RelativeLayout relative_layout_turn_screen_on_by_motion_sensitivity = (RelativeLayout) findViewById(R.id.relative_layout_turn_screen_on_by_motion_sensitivity);
            RelativeLayout relative_layout_FalseTurnOnProtection = (RelativeLayout) findViewById(R.id.relative_layout_FalseTurnOnProtection);
            RelativeLayout relative_layout_PowerButtonSupport = (RelativeLayout) findViewById(R.id.relative_layout_PowerButtonSupport);

            if (isVisible) {
                relative_layout_turn_screen_on_by_motion_timeout.setVisibility(View.VISIBLE);
                relative_layout_turn_screen_on_by_motion_sensitivity.setVisibility(View.VISIBLE);
                relative_layout_FalseTurnOnProtection.setVisibility(View.VISIBLE);
            } else {
                relative_layout_turn_screen_on_by_motion_timeout.setVisibility(View.GONE);
                relative_layout_turn_screen_on_by_motion_sensitivity.setVisibility(View.GONE);
                relative_layout_FalseTurnOnProtection.setVisibility(View.GONE);
            }
    }

}
