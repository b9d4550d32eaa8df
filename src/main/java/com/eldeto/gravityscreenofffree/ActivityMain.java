package com.eldeto.gravityscreenofffree;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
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
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.eldeto.gravityscreenofffree.delayedlock.ActivityDelayedLock;
import com.eldeto.gravityscreenofffree.exclude_apps.ExListActivity;
import com.eldeto.gravityscreenofffree.exclude_apps.ExcludedAppsStore;
import com.eldeto.gravityscreenofffree.fingerprint.ActivityFingerprint;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityMain extends AppCompatActivity implements h
{
    public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;

    public int defaultGravityAngle = 10;
    public int defaultDelay = 15;

    CheckBox lightSensorCheckBox, alwaysEnabledBox, smartLockCheckBox, turnScreenOnByProximityCheckBox,
            notificationCheckBox, advancedCheckBox, keepOnMotionBox, motionScreenOnCheck,
            anyDirectionCheckBox, delayCheckBox, phoneCallCheckBox, motionBoosterBox, falseTurnOnProtectionCheckBox,
            turnScreenOffByProximityCheckBox, motionCheckBox;

    RelativeLayout mainLayout;
    ImageView unlockButton;
    TextView delayText, statusText, angleValueText, countText, keepScreenOnStatusText,
            angleLabel, buyProText, buyProVersionText;
    SeekBar angleSeekBar, angleSeekBar2, delaySeekBar, timeoutSeekBar, keepSensitivitySeekBar;
    ToggleButton serviceToggle;
    Button button, button2, button3;

    BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver headsetReceiver, screenReceiver, closeReceiver, stateReceiver;

    AlertDialog defaultSettingsDialog, alertDialog, alertDialog2, phonePermissionDialog, alertDialog3, alertDialog4, alertDialog5;
	KeyguardManager keyguardManager;
	boolean headsetConnected = false, hasPendingSetting = false, adminRequested = false;

    String lastTag = "", lastMessage = "";

    IntentFilter intentFilter;
    private IntentFilter headsetFilter, screenFilter, closeFilter;
    Locale locale;

    private com.android.billingclient.api.c_2 billingClient;
    String proSkuId = "pro_version";
    boolean billingReady = false, pendingAction = false, hasSaved = false;
    private Menu menu;

    com.android.billingclient.api.b_2 purchaseListener = new com.android.billingclient.api.b_2()
	{
		@Override
		public void a(g result)
		{
			if (result.b() == 0)
			{
				unlockProVersion();
				Toast.makeText(getApplicationContext(), "Item Purchased", Toast.LENGTH_SHORT).show();
			}
		}
	};

    private void requestPhonePermission()
    {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            appState.internalNavigation = true;
            phonePermissionDialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.alert_dialog_grant_permission_phone_calls_title)
                    .setMessage(R.string.alert_dialog_grant_permission_phone_calls_message)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
					{
                        @Override
                        @TargetApi(23)
                        public void onClick(DialogInterface dialog, int which)
                        {
                            phonePermissionDialog.dismiss();
                            appState.permissionDialogShowing = false;
                            int REQUEST_CODE = 1 | 4;
                            ActivityCompat.requestPermissions(ActivityMain.this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 0);
                        }
                    }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
					{
                        @Override
                        @TargetApi(23)
                        public void onClick(DialogInterface dialog, int which)
                        {
                            phonePermissionDialog.dismiss();
                            appState.permissionDialogShowing = false;
                            phoneCallCheckBox.setChecked(true);
                        }
                    }).create();
            phonePermissionDialog.setCanceledOnTouchOutside(false);
            phonePermissionDialog.show();
            appState.permissionDialogShowing = true;
        }
    }

	ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            gravityService = ((GravityService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            gravityService = null;
        }
    };

    // Serial number of the current user, read through reflection
    private String getUserSerial()
    {
        Object userManager = getSystemService("user");
        if (userManager == null)
        {
            return "";
        }
        try
        {
            Object userHandle = android.os.Process.class.getMethod("myUserHandle", (Class[]) null).invoke(android.os.Process.class, (Object[]) null);
            Long userSerial = (Long) userManager.getClass().getMethod("getSerialNumberForUser", userHandle.getClass()).invoke(userManager, userHandle);
            if (userSerial != null)
            {
                return String.valueOf(userSerial);
            }
        }
        catch (NoSuchMethodException ignored)
        {
        }
        catch (IllegalArgumentException ignored)
        {
        }
        catch (InvocationTargetException ignored)
        {
        }
        catch (IllegalAccessException ignored)
        {
        }
        return "";
    }

    private void launchHuaweiProtectedApps()
    {
        try
        {
            String command;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                command = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user " + getUserSerial();
            }
            else
            {
                command = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            }
            Runtime.getRuntime().exec(command);
        }
        catch (IOException ignored)
        {
        }
    }

    private void showHuaweiProtectedAppsDialog()
    {
        if (apiLevel >= Build.VERSION_CODES.N) return;

        final SharedPreferences.Editor editor;
        SharedPreferences dialogPrefs;
        Intent protectIntent;

        dialogPrefs = getSharedPreferences("ProtectedApps", MODE_PRIVATE);
        if (!dialogPrefs.getBoolean("HUAWEI_SKIPP_ROTECTED_APPS_MESSAGE", false))
        {
            editor = dialogPrefs.edit();
            protectIntent = new Intent();
            protectIntent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            if (isIntentResolvable(protectIntent))
            {
                final CheckBox doNotShowAgain = new AppCompatCheckBox(this);
                doNotShowAgain.setText(R.string.dont_show_again);
                doNotShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        editor.putBoolean("HUAWEI_SKIPP_ROTECTED_APPS_MESSAGE", isChecked);
                        editor.apply();
                    }
                });

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_title_huawei_protected_apps)
                        .setMessage(getString(R.string.app_name) + getResources().getString(R.string.dialog_massage_huawei_protected_apps))
                        .setView(doNotShowAgain)
                        .setPositiveButton(R.string.dialog_huawei_positive_button, new DialogInterface.OnClickListener()
						{
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                appState.internalNavigation = true;
                                appState.handler.removeCallbacksAndMessages(null);
                                appState.handler.postDelayed(new Runnable()
								{
                                    @Override
                                    public void run()
                                    {
                                        appState.internalNavigation = false;
                                    }
                                }, 1500);
                                launchHuaweiProtectedApps();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
            else
            {
                editor.putBoolean("HUAWEI_SKIPP_ROTECTED_APPS_MESSAGE", true);
                editor.apply();
            }
        }
    }

    private int requestCode = 1;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    private ArrayAdapter<String> arrayAdapter;
    Intent serviceIntent;
    int apiLevel, cachedValue, angleTolerance = 5;
    AppState appState;

    DevicePolicyManager devicePolicyManager;
    ComponentName componentName, adminComponent;
    String alternatePackage = "cc.madkite.freedom";
    String billingServiceAction = "com.android.vending.billing.InAppBillingService.LUCK";

    private void logMenuEvent(String menu, String subMenu, String action)
    {

    }

    String[] drawerItems = {""};
    Process rootProcess = null;

    private void setupDrawerToggle()
    {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
		{
			@Override
			public void d(View view)
			{
				super.d(view);
			}

			@Override
			public void b(View drawerView)
			{
				super.b(drawerView);
			}
		};

        drawerLayout.setDrawerListener(drawerToggle);
    }

    private void setupDrawer()
    {
        drawerList = (ListView) findViewById(R.id.left_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        unlockButton = (ImageView) findViewById(R.id.imageViewUnlockButton);
        prefs.getBoolean(appState.proVersionKey, false);
        if (true)
        {
            unlockButton.setVisibility(View.GONE);
        }

        List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.menu_faq));
        items.add(getResources().getString(R.string.menu_rate));
        items.add(getResources().getString(R.string.menu_share));
        items.add(getResources().getString(R.string.menu_exclude_apps_upgraded));
        items.add(getResources().getString(R.string.menu_fingerprint));
        items.add(getResources().getString(R.string.menu_delayed_lock));
        items.add(getResources().getString(R.string.menu_default));
        items.add(getResources().getString(R.string.menu_feedback));
        items.add(getResources().getString(R.string.menu_uninstall));
        items.add(getResources().getString(R.string.title_activity_special_settings));
        items.add(getResources().getString(R.string.menu_permission_control));
        drawerItems = items.toArray(drawerItems);
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, drawerItems);
        drawerList.setAdapter(arrayAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position)
                {
                    case 0:
                    {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.xda-developers.com/showpost.php?p=40102037&postcount=3"));
                        startActivityForResult(viewIntent, 1000);
                        logMenuEvent("Menu", "menu_faq", "clicked");
                        break;
                    }
                    case 1:
                    {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eldeto.gravityscreenofffree"));
                        try
                        {
                            startActivityForResult(viewIntent, 1000);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Log.d("ActivityMain", "No Play Store app installed");
                        }
                        logMenuEvent("Menu", "menu_rate", "clicked");
                        break;
                    }
                    case 2:
                    {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                "Gravity Screen - Turn On/Off: https://play.google.com/store/apps/details?id=com.eldeto.gravityscreenofffree");
                        logMenuEvent("Menu", "menu_share", "clicked");
                        startActivityForResult(Intent.createChooser(shareIntent, "Share Gravity Screen"), 1000);
                        break;
                    }
                    case 3:
                    {
                        appState.internalNavigation = true;
                        startActivityForResult(new Intent(ActivityMain.this, ExListActivity.class), 10);
                        logMenuEvent("Menu", "menu_exclude_apps", "clicked");
                        return;
                    }
                    case 4:
                        if (Build.VERSION.SDK_INT >= 23)
                        {
                            appState.internalNavigation = true;
                            startActivity(new Intent(ActivityMain.this, ActivityFingerprint.class));
                            return;
                        }
                        Toast.makeText(getApplication(), R.string.toast_delayed_password_lock, Toast.LENGTH_LONG).show();
                        return;
                    case 5:
                    {
                        appState.internalNavigation = true;
                        startActivityForResult(new Intent(ActivityMain.this, ActivityDelayedLock.class), 1000);
                        logMenuEvent("Menu", "menu_delayed_lock", "clicked");
                        return;
                    }
                    case 6:
                    {
                        final ExcludedAppsStore excludedApps = new ExcludedAppsStore(ActivityMain.this);
                        defaultSettingsDialog = new AlertDialog.Builder(ActivityMain.this)
                                .setTitle(R.string.alert_dialog_default_settings_warning_title)
                                .setMessage(R.string.alert_dialog_default_settings_warning_message)
                                .setPositiveButton(R.string.alert_dialog_default_settings_warning_button_ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        resetPreferences();
                                        excludedApps.resetToDefaults();
                                        applyDefaultSettings();
                                        if (gravityService != null)
                                        {
                                            gravityService.reloadSettings();
                                            gravityService.applySettings();
                                        }
                                        refreshViews();
                                    }
                                })
                                .setNegativeButton(R.string.alert_dialog_default_settings_warning_button_cancel, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        defaultSettingsDialog.cancel();
                                    }
                                }).create();
                        defaultSettingsDialog.show();
                        logMenuEvent("Menu", "menu_default", "clicked");
                        return;
                    }
                    case 7:
                    {
                        Intent mailIntent = new Intent(Intent.ACTION_SEND);
                        String deviceInfo = getDeviceInfo();
                        String mailPrefix = cachedValue > getStoredValue() ? deviceInfo.replace("++", "oxo") : deviceInfo;
                        mailIntent.setType("message/rfc822");
                        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "feedback - Gravity Screen v3.32.0");
                        mailIntent.putExtra(Intent.EXTRA_TEXT,
                                mailPrefix
                                + "Hi, \n\n\n <If you report an issue, please make sure you read the FAQ and explain the issue in details. > ");
                        try
                        {
                            startActivityForResult(Intent.createChooser(mailIntent, "Send mail..."), 1000);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(ActivityMain.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                        logMenuEvent("Menu", "menu_feedback", "clicked");
                        break;
                    }
                    case 8:
                        showUninstallDialog();
                        logMenuEvent("Menu", "menu_uninstall", "clicked");
                        return;
                    case 9:
                        if (Build.VERSION.SDK_INT >= 11)
                        {
                            appState.internalNavigation = true;
                            startActivity(new Intent(ActivityMain.this, ActivitySpecialSettings.class));
                            return;
                        }
                        Toast.makeText(getApplication(), R.string.toast_delayed_password_lock, Toast.LENGTH_LONG).show();
                        return;
                    case 10:
                        appState.internalNavigation = true;
                        startActivity(new Intent(ActivityMain.this, ActivityPermissionControl.class));
                        return;
                    case 11:
                    {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eldeto.android.good"));
                        try
                        {
                            startActivityForResult(viewIntent, 1000);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Log.d("ActivityMain", "No Play Store app installed");
                        }
                        logMenuEvent("Menu", "menu_app_promo", "clicked");
                        break;
                    }
                    default:
                        return;
                }
                appState.internalNavigation = true;
            }
        });
        unlockButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showUnlockOptions();
                logMenuEvent("Menu", "menu_unlock", "clicked");
            }
        });
    }

    int selectedIndex;
    Dialog aboutDialog, aboutDialog2, aboutDialog3, helpDialog, donateDialog;

    private GravityService gravityService = null;

    private c.g.f.a.a fingerprintManager;

    public class HeadsetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getBooleanExtra("isConnected", false) && ActivityMain.prefs.getBoolean("HEADSET_CHK_BOX_SET", false))
            {
                setHeadsetControlsEnabled(false);
            }

            if (!intent.getBooleanExtra("isConnected", false) && ActivityMain.prefs.getBoolean("HEADSET_CHK_BOX_SET", false))
            {
                setHeadsetControlsEnabled(true);
                Log.i("ActivityMain", "headset unconnected, called: setEnebleViewsWhileHeadphoneConnected(true)");
            }
        }
    }

    public class CloseActivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            finish();
        }
    }
}
