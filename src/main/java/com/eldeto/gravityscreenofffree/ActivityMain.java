/*
 * Runs the settings screen for a service that turns the screen on and off from sensor readings. It
 * loads stored preferences into checkboxes and seekbars, and each widget handler writes its change
 * back through the shared static editor and, while the service is bound, onto public fields of
 * GravityService. onCreate builds the billing client, the preference objects, the views and their
 * listeners, applies a default set on first run, loads prefs into the views, and starts and binds
 * the service if the toggle was saved on. onResume and onPause bind and unbind the service and
 * register and unregister the screen-scoped receivers, while onStart and onDestroy handle the
 * sensor-missing receivers. Store results go through handlePurchases to unlockProVersion, which
 * lifts the limits that the table-angle and timeout seekbars enforce through cachedValue and
 * selectedIndex.
 */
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
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.eldeto.gravityscreenofffree.delayedlock.ActivityDelayedLock;
import com.eldeto.gravityscreenofffree.exclude_apps.ExListActivity;
import com.eldeto.gravityscreenofffree.exclude_apps.ExcludedAppsStore;
import com.eldeto.gravityscreenofffree.fingerprint.ActivityFingerprint;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.eldeto.gravityscreenofffree.delayedlock.DeviceManagerReceiverDelayedLock;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityBlackScreenForDrawOverlayPermission;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityTransparent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Main settings screen. Each checkbox handler writes its choice to prefs and, when the service
 * object is present, to the matching field on the service. When gravityService is null, only the
 * preference changes.
 */
public class ActivityMain extends AppCompatActivity implements PurchasesUpdatedListener
{
    /**
     * Static so that every instance shares one preferences object and one editor.
     */
    public static SharedPreferences prefs;
	/**
	 * Every handler shares this one Editor. A SharedPreferences.Editor keeps pending puts until
	 * the next commit() or apply() on it, so a put that one method never flushes is written to the
	 * file, and becomes visible through prefs, when any later method flushes this editor. Both
	 * commit() and apply() flush everything queued so far, whichever one is called.
	 */
	public static SharedPreferences.Editor prefsEditor;

    public int defaultGravityAngle = 10;
    /**
     * Delay in the unit the timeout controls use, presumably seconds: 15 gives a 15-unit timeout.
     */
    public int defaultDelay = 15;

    /**
     * bindViews fills these first, then the init methods in onCreate look up the same ids again,
     * so both assignments end on the same views. Only the click listeners attached by the init
     * methods save changes. The setChecked calls elsewhere in this class fire no click listener,
     * so on their own they save nothing and push nothing to the service.
     */
    CheckBox lyingFaceUpCheckBox, suspendProximityInLandscapeCheckBox, smartLockCheckBox, turnScreenOnByProximityCheckBox,
            notificationCheckBox, headsetModeCheckBox, keepOnMotionBox, motionScreenOnCheck,
            anyDirectionCheckBox, lowPriorityCheckBox, phoneCallCheckBox, motionBoosterBox, falseTurnOnProtectionCheckBox,
            turnScreenOffByProximityCheckBox, motionCheckBox;

    RelativeLayout mainLayout;
    ImageView unlockButton;
    /**
     * Labels shown next to the seekbars. buyProText and buyProVersionText are looked up only in
     * onStopTrackingTouch of the table-angle and timeout bars and in unlockProVersion, so they
     * stay null until one of those runs. The onStartTrackingTouch handlers test them for null for
     * that reason.
     */
    TextView keepSensitivityText, delayValueText, angleValueText, motionTimeoutText, turnOnSensitivityText,
            tableAngleText, buyProText, buyProVersionText;
    /**
     * angleSeekBar holds the pocket (XY) angle and tableAngleSeekBar the table (XZ) angle. The
     * other three hold the motion timeout, the turn-on sensitivity and the keep-on sensitivity.
     * Each listener saves its value on every progress change, so a setProgress call from code also
     * writes the value back to prefs whenever it differs from the current position.
     */
    SeekBar angleSeekBar, motionTimeoutSeekBar, tableAngleSeekBar, turnOnSensitivitySeekBar, keepSensitivitySeekBar;
    ToggleButton serviceToggle;
    Button button, button2, button3;

    BroadcastReceiver noProximityReceiver;
    private BroadcastReceiver headsetReceiver, shakeReceiver, noGravityReceiver, stateReceiver;

    AlertDialog defaultSettingsDialog, alertDialog, aboveOreoNotificationDialog, phonePermissionDialog, alertDialog3, alertDialog4, alertDialog5;
	KeyguardManager keyguardManager;
	/**
	 * gravityServiceBound holds the boolean returned by the last bindService call.
	 * unbindGravityService checks it before calling unbindService, which throws for a connection
	 * that is not registered, so it must be cleared whenever an unbind has happened.
	 */
	boolean gravityServiceBound = false, hasPendingSetting = false, adminRequested = false;

    String lastTag = "", lastMessage = "";

    IntentFilter noProximityFilter;
    private IntentFilter headsetFilter, screenFilter, closeFilter;
    Locale locale;

    // Used for setting up BillingManager.
    private BillingClient billingClient;
    /**
     * The single in-app product id. launchPurchaseFlow queries only this id, and handlePurchases
     * acts on a purchase only when its product id equals this string, so purchases of any other
     * product are ignored.
     */
    String proSkuId = "pro_version";
    /**
     * Whether the "more settings" section is expanded. It is flipped by
     * relative_layout_More_settings_OnClick.
     */
    boolean moreSettingsExpanded = false, pendingAction = false, hasSaved = false;
    private Menu menu;

    /**
     * Receives the result of the acknowledgePurchase call started in handlePurchases. Code 0 is
     * BillingResponseCode.OK, and only then are the unlock and the toast run. handlePurchases has
     * already called unlockProVersion for the same purchase, so on success the unlock runs a
     * second time and repeats the same field and preference writes.
     */
    AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener()
	{
		@Override
		public void onAcknowledgePurchaseResponse(BillingResult result)
		{
			if (result.getResponseCode() == 0)
			{
				unlockProVersion();
				Toast.makeText(getApplicationContext(), "Item Purchased", Toast.LENGTH_SHORT).show();
			}
		}
	};

    /**
     * Does something only while READ_PHONE_STATE is not granted. It raises screenEventsIgnored,
     * then shows a dialog that a touch outside cannot close. OK starts the system request under
     * request code 0, which onRequestPermissionsResult answers, and Cancel ticks the
     * work-during-call box back on. Both buttons clear foregroundActive, which is set right after
     * show().
     */
    private void requestPhonePermission()
    {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            appState.screenEventsIgnored = true;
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
                            appState.foregroundActive = false;
                            // ActivityCompat.requestPermissions shows the system prompt on API 23
                            // and later. The answer arrives asynchronously in
                            // onRequestPermissionsResult, whose case 0 turns work-during-call back
                            // on in appState, prefs and the box when the permission is refused.
                            ActivityCompat.requestPermissions(ActivityMain.this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 0);
                        }
                    }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
					{
                        @Override
                        @TargetApi(23)
                        public void onClick(DialogInterface dialog, int which)
                        {
                            phonePermissionDialog.dismiss();
                            appState.foregroundActive = false;
                            // Only the box changes here. The preference keeps the value that the
                            // click handler committed before this dialog opened.
                            workDuringCallCheckBox.setChecked(true);
                        }
                    }).create();
            phonePermissionDialog.setCanceledOnTouchOutside(false);
            phonePermissionDialog.show();
            appState.foregroundActive = true;
        }
    }

	/**
	 * The binder is cast to GravityService.LocalBinder, so this connection works only with that
	 * service. Binding is asynchronous: gravityService stays null until onServiceConnected runs,
	 * which is why every handler in this class checks it before touching service fields.
	 * onServiceDisconnected runs only when the service's process goes away, not after
	 * unbindService, so a normal unbind leaves the reference set.
	 */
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
        // Every failure path returns an empty string: no user service, a reflection exception, or
        // a null serial. The am start command built in the next method appends the result after
        // --user, so on failure the command ends with an empty argument.
        Object userManager = getSystemService(Context.USER_SERVICE);
        if (userManager == null)
        {
            return "";
        }
        try
        {
            // myUserHandle is static, so the class object is passed as the receiver and ignored.
            // The runtime class of the returned handle selects the getSerialNumberForUser
            // overload, and its long result arrives boxed and is cast to Long.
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

    /**
     * Opens the vendor's protected-apps screen by running an am start shell command instead of
     * calling startActivity. From API 17, where several users can exist, the current user's serial
     * is added with --user. The process is neither waited on nor read, and an IOException from
     * exec is dropped, so a failed launch leaves no trace.
     */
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

    /**
     * Does nothing from API 24 on. Below that, unless the skip flag in the ProtectedApps
     * preference file is set, it checks whether the vendor's protect activity resolves. If it
     * does, a dialog with a don't-show-again checkbox is shown, and each toggle of that box writes
     * the flag at once. If it does not, the flag is set so later starts skip the lookup.
     * Uninstalling and the device defaults reset the flag to false.
     */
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
                                // The shared appState handler is emptied before posting, so an
                                // earlier pending reset cannot clear screenEventsIgnored while the
                                // external screen opens. The flag then drops 1.5 s after the
                                // button press. removeCallbacksAndMessages(null) also cancels
                                // every other callback queued on that handler.
                                appState.screenEventsIgnored = true;
                                appState.handler.removeCallbacksAndMessages(null);
                                appState.handler.postDelayed(new Runnable()
								{
                                    @Override
                                    public void run()
                                    {
                                        appState.screenEventsIgnored = false;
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
    /**
     * apiLevel is copied from SDK_INT in onCreate before any method that reads it runs.
     * angleTolerance only feeds scaleValue: 5 * 20 gives 100, which unlockProVersion stores in
     * both cachedValue and selectedIndex, so the seekbar limits sit at 100 after a purchase.
     */
    int apiLevel, cachedValue, angleTolerance = 5;
    AppState appState;

    /**
     * adminComponent and componentName name the two device-admin receivers. The uninstall dialog
     * and the EULA decline remove whichever of them is active, and several flows launch the grant
     * screen when adminComponent is inactive.
     */
    DevicePolicyManager devicePolicyManager;
    ComponentName componentName, adminComponent;
    String alternatePackage = "cc.madkite.freedom";
    String billingServiceAction = "com.android.vending.billing.InAppBillingService.LUCK";

    private void logMenuEvent(String menu, String subMenu, String action)
    {

    }

    /**
     * Holds one placeholder until setupDrawer calls toArray on it. Eleven items do not fit in a
     * one-element array, so toArray returns a new array and the field is replaced by it.
     */
    String[] drawerItems = {""};
    /**
     * Set by the root branches of the smart-lock and welcome dialogs to the su process they start.
     * The waiter thread each branch starts reads this field, waits for the process to exit and
     * destroys it.
     */
    Process rootProcess = null;

    /**
     * Builds the toggle that links the drawer to the toolbar's navigation icon, so toolbar and
     * drawerLayout must already be set by setupDrawer. onPostCreate and onConfigurationChanged
     * call through drawerToggle, so it must exist before onCreate returns. unlockProVersion calls
     * this again after setupDrawer to rebuild it.
     */
    private void setupDrawerToggle()
    {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
		{
			@Override
			public void onDrawerClosed(View view)
			{
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
			}
		};

        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Looks up the drawer views, hides the unlock button and fills the list with eleven string
     * resources. Their order is the position each case of the click switch below expects, so
     * adding, removing or reordering an item must be matched in the switch. onCreate calls this
     * once and unlockProVersion calls it again, which replaces the adapter and both listeners.
     */
    private void setupDrawer()
    {
        drawerList = (ListView) findViewById(R.id.left_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        unlockButton = (ImageView) findViewById(R.id.imageViewUnlockButton);
        prefs.getBoolean(appState.proVersionKey, false);
        // The unlock button is hidden on every call, whatever the stored pro flag holds.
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
        // The eleven entries are copied into drawerItems. The positions in this array are the ones
        // the switch below tests.
        drawerItems = items.toArray(drawerItems);
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, drawerItems);
        drawerList.setAdapter(arrayAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Cases that end with break fall through to the line after the switch, which sets
                // screenEventsIgnored for the external screen they opened. Cases that end with
                // return set the flag themselves before starting an activity, or leave it unset,
                // as the reset and uninstall dialogs do.
                switch (position)
                {
                    case 0:
                    {
                        // Request code 1000 has no branch of its own in onActivityResult.
                        // Returning with it only clears screenEventsIgnored there, which undoes
                        // the flag set after this switch.
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.xda-developers.com/showpost.php?p=40102037&postcount=3"));
                        startActivityForResult(viewIntent, 1000);
                        logMenuEvent("Menu", "menu_faq", "clicked");
                        break;
                    }
                    case 1:
                    {
                        // A market: URI needs an app that handles it. When none is installed,
                        // ActivityNotFoundException is caught and only logged, and the code still
                        // reaches the flag line after the switch.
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
                        // ACTION_SEND with text/plain goes through a chooser, so the user picks
                        // the target app and the chooser itself shows the case where no app
                        // matches.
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
                        // Request code 10 is checked in onActivityResult: when the exclusion list
                        // returns result code 105, the purchase flow starts from there.
                        appState.screenEventsIgnored = true;
                        startActivityForResult(new Intent(ActivityMain.this, ExListActivity.class), 10);
                        logMenuEvent("Menu", "menu_exclude_apps", "clicked");
                        return;
                    }
                    case 4:
                        // The fingerprint screen needs API 23. Below it a toast is shown that
                        // reuses the delayed-lock string, and no flag is set.
                        if (Build.VERSION.SDK_INT >= 23)
                        {
                            appState.screenEventsIgnored = true;
                            startActivity(new Intent(ActivityMain.this, ActivityFingerprint.class));
                            return;
                        }
                        Toast.makeText(getApplication(), R.string.toast_delayed_password_lock, Toast.LENGTH_LONG).show();
                        return;
                    case 5:
                    {
                        appState.screenEventsIgnored = true;
                        // The delayed-lock screen uses request code 1000 like the external links,
                        // so returning from it only clears screenEventsIgnored.
                        startActivityForResult(new Intent(ActivityMain.this, ActivityDelayedLock.class), 1000);
                        logMenuEvent("Menu", "menu_delayed_lock", "clicked");
                        return;
                    }
                    case 6:
                    {
                        // The reset order matters. applyDeviceDefaultSettings clears prefs and
                        // writes the device set, then the exclusion store is reset, then
                        // applyDefaultSettings clears prefs again and writes the plainer set, so
                        // its values are the ones left. A bound service reloads and applies them,
                        // and loadSettingsToViews finally repaints every widget from the stored
                        // values.
                        final ExcludedAppsStore excludedApps = new ExcludedAppsStore(ActivityMain.this);
                        defaultSettingsDialog = new AlertDialog.Builder(ActivityMain.this)
                                .setTitle(R.string.alert_dialog_default_settings_warning_title)
                                .setMessage(R.string.alert_dialog_default_settings_warning_message)
                                .setPositiveButton(R.string.alert_dialog_default_settings_warning_button_ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        applyDeviceDefaultSettings();
                                        excludedApps.resetToDefaults();
                                        applyDefaultSettings();
                                        if (gravityService != null)
                                        {
                                            gravityService.reloadSettings();
                                            gravityService.applySettings();
                                        }
                                        loadSettingsToViews();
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
                        // buildDeveloperReport gathers the device and settings block, and it also
                        // starts su through checkRootAccess. When cachedValue exceeds
                        // getYearCheckValue(), every "++" in the report becomes "oxo". The two are
                        // equal after refreshCachedValue, so the text is then sent unchanged.
                        // getYearCheckValue() is at most 99 - 24 = 75, so the 100 set by
                        // unlockProVersion always triggers the replacement.
                        String deviceInfo = buildDeveloperReport();
                        String mailPrefix = cachedValue > getYearCheckValue() ? deviceInfo.replace("++", "oxo") : deviceInfo;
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
                        // The uninstall confirmation runs its own flow, so this case returns
                        // without raising screenEventsIgnored.
                        showUninstallDialog();
                        logMenuEvent("Menu", "menu_uninstall", "clicked");
                        return;
                    case 9:
                        // API 11 is the floor for the special settings screen. Below it the
                        // delayed-lock toast is reused and no flag is set.
                        if (Build.VERSION.SDK_INT >= 11)
                        {
                            appState.screenEventsIgnored = true;
                            startActivity(new Intent(ActivityMain.this, ActivitySpecialSettings.class));
                            return;
                        }
                        Toast.makeText(getApplication(), R.string.toast_delayed_password_lock, Toast.LENGTH_LONG).show();
                        return;
                    case 10:
                        appState.screenEventsIgnored = true;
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
                // Reached only by the cases that break: the link, share and feedback entries, each
                // of which opened an external screen.
                appState.screenEventsIgnored = true;
            }
        });
        // Opens the buy-pro confirmation dialog.
        unlockButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showUnlockDialog();
                logMenuEvent("Menu", "menu_unlock", "clicked");
            }
        });
    }

    /**
     * Upper limit for the table-angle and timeout seekbars. When a drag ends past it, the bar is
     * snapped back. loadSettingsToViews and applyKeepCpuOnFlag set it through refreshCachedValue,
     * and unlockProVersion sets it to scaleValue(angleTolerance), which is 100.
     */
    int selectedIndex;
    Dialog hideNotificationDialog, aboutDialog2, welcomeDialog, smartLockSupportDialog, delayDialog;

    // Associated with the Service that runs the program.
    private GravityService gravityService = null;

    /**
     * Created from the base context in onCreate before any default method runs.
     * checkFingerprintSupport calls it on API 23 and later and catches anything it throws.
     */
    private FingerprintManagerCompat fingerprintManager;

    /**
     * Registered in onResume and unregistered in onPause, so it reacts only while this screen is
     * in front. It listens for the HEADSET_CONNECTED action and reads the isConnected extra.
     */
    public class HeadsetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only acts while the headset preference is on; otherwise the broadcast is ignored.
            // Controls are disabled while a headset is connected and re-enabled on disconnect. A
            // missing isConnected extra counts as disconnected.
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

    /**
     * Receiver that closes the activity when its broadcast arrives.
     */
    public class CloseActivityReceiver extends BroadcastReceiver
    {
        /**
         * Registered in onResume for the CLOSE_SETTINGS action and removed in onPause, so it only
         * closes a screen that is in front.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The activity is closed whenever this broadcast arrives, with no check of the
            // intent's contents.
            finish();
        }
    }

    /**
     * Never looked up on its own. bindViews points it at the same power-button-support checkbox as
     * powerButtonSupportCheckBox, so the default methods, which use this name, and
     * loadSettingsToViews, which uses the other, set the same widget.
     */
    CheckBox falseTurnOnHandAndCarCheckBox;

    /**
     * Resets prefs to the fixed default set, with no per-device values. It runs in the same order
     * as applyDeviceDefaultSettings: clear, write, read back into the widgets, then write the
     * extra flags. Keep the two lists in step when adding a key.
     */
    @SuppressLint({"CommitPrefEdits"})
    private void applyDefaultSettings() {
        // The low-priority notification flag defaults to true, except below API 16 where it is
        // false.
        boolean jellyBeanOrLater = true;

        //if build version is 15-
        if (apiLevel < 16) {
            jellyBeanOrLater = false;
        }


        //clear all the preference key data
        prefsEditor.clear().commit();

        // commit() makes the clear and this EULA flag reach the file synchronously before the long
        // run of puts below.
        prefsEditor.putBoolean("KEY_EULA_ACCEPTED", true).commit();

        //Toggle button state, whether is on or off
        prefsEditor.putBoolean("TOGGLE_BTN_CHK_BOX_SET", true);
        // apply() after each put flushes everything queued on the shared editor so far. apply()
        // updates the in-memory map at once, so the prefs reads further down already see every
        // value written here even while the file write is pending.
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
        // Progress 55 is the top of the timeout scale. formatDelayLabel turns it into the infinity
        // sign, and the timeout listener sets the service timeout to 2147463647 ms.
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
        prefsEditor.putBoolean("FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", jellyBeanOrLater);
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
        // Only enabled here. Its checked state is left as it was, because no landscape value is
        // read in this method.
        suspendProximityInLandscapeCheckBox.setEnabled(true);
        lyingFaceUpCheckBox.setChecked(prefs.getBoolean("FLAG_TURN_SCREEN_OFF_IF_LYING_ON_TABLE_FACE_UP", false));
        turnScreenOnByProximityCheckBox.setChecked(prefs.getBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", false));
        motionScreenOnCheck.setChecked(prefs.getBoolean("TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true));
        keepOnMotionBox.setChecked(prefs.getBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true));
        motionBoosterBox.setChecked(prefs.getBoolean("KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", true));
        // setProgress on a bar with a listener runs onProgressChanged when the position changes.
        // The timeout listener therefore also relabels the bar, pushes the value to a bound
        // service and commits it again.
        motionTimeoutSeekBar.setProgress(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 55));
        // Unlike the device variant, the keep-on sensitivity here is 90 for every model, and it is
        // written between the widget reads.
        prefsEditor.putInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 90);
        prefsEditor.apply();
        keepSensitivitySeekBar.setProgress(prefs.getInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 90));
        // Set after setProgress, so this text with its trailing space replaces the plain number
        // that the sensitivity listener just wrote.
        keepSensitivityText.setText("" + 90 + " ");
        turnOnSensitivitySeekBar.setProgress(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 70));
        // (char) 176 is the degree sign. The labels are hardcoded to the defaults just written, so
        // 35 and 0 must change together with the XY and XZ progress values.
        angleValueText.setText("" + 35 + (char) 176);
        tableAngleText.setText("" + 0 + (char) 176);
        motionTimeoutText.setText(formatDelayLabel(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 55)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            workDuringCallCheckBox.setChecked(prefs.getBoolean("FLAG_WORK_DURING_CALL", true));
        } else {
            workDuringCallCheckBox.setChecked(prefs.getBoolean("FLAG_WORK_DURING_CALL", false));
        }
        notificationCheckBox.setChecked(prefs.getBoolean("NOTIFICATION_CHK_BOX_SET", true));
        lowPriorityCheckBox.setChecked(prefs.getBoolean("FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", jellyBeanOrLater));
        turnScreenOffByProximityCheckBox.setChecked(prefs.getBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", false));
        headsetModeCheckBox.setChecked(prefs.getBoolean("HEADSET_CHK_BOX_SET", false));
        falseTurnOnProtectionCheckBox.setChecked(prefs.getBoolean("FALSE_TURN_ON_PROTECTION", true));
        falseTurnOnHandAndCarCheckBox.setChecked(prefs.getBoolean("FLAG_FALSE_TURN_ON_PROTECTION_IN_HAND_AND_CAR", false));
        // The XY listener fires here too when the position changes. A bound service then gets the
        // new angle as a tangent, and the label becomes "35°".
        angleSeekBar.setProgress(prefs.getInt("SEEKBAR_GRAVITY_XY_PROGRESS", 35));
        // The static angle fields on GravityService are only pushed while a service reference is
        // held. Otherwise the service is left to pick up the new values from prefs.
        if (gravityService != null) {
            GravityService.xyAngleProgress = prefs.getInt("SEEKBAR_GRAVITY_XY_PROGRESS", 35);
        }
        tableAngleSeekBar.setProgress(prefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 0));
        if (gravityService != null) {
            GravityService.xzAngleProgress = prefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 0);
        }
        // Any-direction mode disables both angle seekbars and the false turn-on protection. With
        // the default of false they stay enabled.
        if (!anyDirectionCheckBox.isChecked()) {
            angleSeekBar.setEnabled(true);
            tableAngleSeekBar.setEnabled(true);
            falseTurnOnProtectionCheckBox.setEnabled(true);
        } else {
            angleSeekBar.setEnabled(false);
            tableAngleSeekBar.setEnabled(false);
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

        // The fingerprint gesture settings live in their own file and are wiped rather than set,
        // so every later read of that file falls back to its default.
        getSharedPreferences("preferences_fingerprint", Context.MODE_PRIVATE).edit()
                .clear()
                .apply();

        prefsEditor.putBoolean("KEY_DISABLE_ON_CHARGE_WHILE_PLUGGED_IN", true).apply();

        // Stores the current appState.installedVersionCode together with the freshly written defaults.
        prefsEditor.putInt("VERSION_CODE", appState.installedVersionCode).apply();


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

        // False below API 16. It is the fallback for the low-priority flag and, recomputed further
        // down, the value stored for the motion booster.
        boolean jellyBeanOrLater = true;

        if (apiLevel < 16) {
            jellyBeanOrLater = false;
        }

        // Build.MODEL is compared exactly against three model strings further down to pick the
        // keep-on sensitivity.
        String deviceModel = Build.MODEL;

        // commit() writes synchronously, so the wipe is finished before the new defaults are put.
        // The EULA flag is written back straight away so that a reset never loses the acceptance.
        prefsEditor.clear().commit();

        prefsEditor.putBoolean("KEY_EULA_ACCEPTED", true).commit();

        //Toggle button state, whether is on or off
        prefsEditor.putBoolean("TOGGLE_BTN_CHK_BOX_SET", true);
        prefsEditor.apply();
        // The angles stored here are 60 and 15. The labels set later are hardcoded to the same two
        // numbers, so the two pairs must change together.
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
        // Timeout progress 10 means ten minutes: formatDelayLabel shows "10 min", and the listener
        // sets 10 * 1000 * 60 = 600000 ms on a bound service.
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
        prefsEditor.putBoolean("FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", jellyBeanOrLater);
        prefsEditor.apply();
        prefsEditor.putBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", true);
        prefsEditor.apply();
        // apiLevel > 15 is the same test as !(apiLevel < 16), so jellyBeanOrLater keeps its value. The motion
        // booster is on from API 16 upward.
        if (apiLevel > 15) {
            jellyBeanOrLater = true;
        } else {
            jellyBeanOrLater = false;
        }
        prefsEditor.putBoolean("KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", jellyBeanOrLater);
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
        suspendProximityInLandscapeCheckBox.setEnabled(true);
        lyingFaceUpCheckBox.setChecked(prefs.getBoolean("FLAG_TURN_SCREEN_OFF_IF_LYING_ON_TABLE_FACE_UP", true));
        turnScreenOnByProximityCheckBox.setChecked(prefs.getBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", true));
        motionScreenOnCheck.setChecked(prefs.getBoolean("TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true));
        keepOnMotionBox.setChecked(prefs.getBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true));
        motionBoosterBox.setChecked(prefs.getBoolean("KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", jellyBeanOrLater));
        motionTimeoutSeekBar.setProgress(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 10));
        // The keep-on sensitivity depends on the model. contentEquals is an exact, case-sensitive
        // match: three model strings get 20, 10 or 25, and every other model gets 50. Each branch
        // writes the value, reads it back into the seekbar and echoes it in keepSensitivityText.
        if (deviceModel.contentEquals("HTC One X") || deviceModel.contentEquals("ZP998")) {
            prefsEditor.putInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 20);
            prefsEditor.apply();
            keepSensitivitySeekBar.setProgress(prefs.getInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 20));
            keepSensitivityText.setText("" + 20 + " ");
        } else if (deviceModel.contentEquals("HTC6500LVW")) {
            prefsEditor.putInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 10);
            prefsEditor.apply();
            keepSensitivitySeekBar.setProgress(prefs.getInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 10));
            keepSensitivityText.setText("" + 10 + " ");
        } else if (deviceModel.contentEquals("Nexus 6")) {
            prefsEditor.putInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 25);
            prefsEditor.apply();
            keepSensitivitySeekBar.setProgress(prefs.getInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 25));
            keepSensitivityText.setText("" + 25 + " ");
        } else {
            prefsEditor.putInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 50);
            prefsEditor.apply();
            keepSensitivitySeekBar.setProgress(prefs.getInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 50));
            keepSensitivityText.setText("" + 50 + " ");
        }

        // This is overridden to 50 further down for the Samsung case.
        turnOnSensitivitySeekBar.setProgress(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 25));
        angleValueText.setText("" + 60 + (char) 176);
        tableAngleText.setText("" + 15 + (char) 176);
        motionTimeoutText.setText(formatDelayLabel(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 10)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            workDuringCallCheckBox.setChecked(prefs.getBoolean("FLAG_WORK_DURING_CALL", true));
        } else {
            workDuringCallCheckBox.setChecked(prefs.getBoolean("FLAG_WORK_DURING_CALL", false));
        }
        notificationCheckBox.setChecked(prefs.getBoolean("NOTIFICATION_CHK_BOX_SET", true));
        lowPriorityCheckBox.setChecked(prefs.getBoolean("FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", jellyBeanOrLater));
        turnScreenOffByProximityCheckBox.setChecked(prefs.getBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", true));
        headsetModeCheckBox.setChecked(prefs.getBoolean("HEADSET_CHK_BOX_SET", false));
        falseTurnOnProtectionCheckBox.setChecked(prefs.getBoolean("FALSE_TURN_ON_PROTECTION", true));
        falseTurnOnHandAndCarCheckBox.setChecked(prefs.getBoolean("FLAG_FALSE_TURN_ON_PROTECTION_IN_HAND_AND_CAR", false));
        // As in the other reset, this setProgress fires the XY listener, which commits 60 again
        // and, when the service is bound, sets its tangent.
        angleSeekBar.setProgress(prefs.getInt("SEEKBAR_GRAVITY_XY_PROGRESS", 60));
        if (gravityService != null) {
            GravityService.xyAngleProgress = prefs.getInt("SEEKBAR_GRAVITY_XY_PROGRESS", 60);
        }
        tableAngleSeekBar.setProgress(prefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 15));
        if (gravityService != null) {
            GravityService.xzAngleProgress = prefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 15);
        }
        if (!anyDirectionCheckBox.isChecked()) {
            angleSeekBar.setEnabled(true);
            tableAngleSeekBar.setEnabled(true);
            falseTurnOnProtectionCheckBox.setEnabled(true);
        } else {
            angleSeekBar.setEnabled(false);
            tableAngleSeekBar.setEnabled(false);
            falseTurnOnProtectionCheckBox.setEnabled(false);
        }
        prefsEditor.putBoolean("FLAG_TURN_SCREEN_OFF_BY_PROXIMITY_IN_HEADSET_MODE", true);
        prefsEditor.apply();
        prefsEditor.putBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", true);
        prefsEditor.apply();

        // The probe result goes both to appState and to the stored flag, so the in-memory value
        // and the stored one agree after a reset.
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
        appState.fingerprintSingleTapHandleCall =
                fingerprintPrefs.getBoolean("KEY_FINGERPRINT_SINGLE_TAP_HANDLE_CALL", false);
        appState.fingerprintSingleTapAction =
                fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_TAP_ACTION",
                        "home");
        appState.fingerprintSingleTapActionOnHomeScreen =
                fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_TAP_ACTION_ON_HOME_SCREEN",
                        "none");
        appState.fingerprintSingleTapActionUnregisteredFinger =
                fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_TAP_ACTION_UNREGISTERED_FINGER", "none");

        appState.fingerprintSingleSwipeAction =
                fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_SWIPE_ACTION",
                        "toggle_notifications_panel");
        appState.fingerprintSingleSwipeActionOnHomeScreen =
                fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_SWIPE_ACTION_ON_HOME_SCREEN",
                        "toggle_notifications_panel");
        appState.fingerprintDoubleSwipeAction =
                fingerprintPrefs.getString("KEY_FINGERPRINT_DOUBLE_SWIPE_ACTION",
                        "back");
        appState.fingerprintDoubleSwipeActionOnHomeScreen =
                fingerprintPrefs.getString("KEY_FINGERPRINT_DOUBLE_SWIPE_ACTION_ON_HOME_SCREEN",
                        "toggle_torch");

        //Reset phone_state permission dialog
        prefsEditor.putBoolean("ALERT_DIALOG_DONT_SHOW_AGAIN_PHONE_STATE_PERMISSION",
                false).apply();

        //Reset Huawei protected apps dialog
        getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE).edit().putBoolean("HUAWEI_SKIPP_ROTECTED_APPS_MESSAGE",
                false).apply();

        //Updated saved app version code
        prefsEditor.putInt("VERSION_CODE", appState.installedVersionCode).apply();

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

            // Two different keys get two different values here: the literal seekbar key gets 1 and
            // alternativeTimeoutKey gets 5.
            prefsEditor.putInt("Alternative_proximity_timeout_SEEKBAR", 1).apply();
            prefsEditor.putInt(appState.alternativeTimeoutKey, 5).apply();

            prefsEditor.putInt("TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 50);
            prefsEditor.apply();
            turnOnSensitivitySeekBar.setProgress(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 50));

            // The alternative timeout seekbar ends at 1 either way, since this writes the same 1
            // that was written above.
            appState.alternativeProximityTimeout = 1;
            prefsEditor.putInt("Alternative_proximity_timeout_SEEKBAR", appState.alternativeProximityTimeout).apply();
        }
    }

        Button menuButton;
        Button uninstallButton;
        AlertDialog smartLockDialog;
        AlertDialog confirmDialog;
        CheckBox powerButtonSupportCheckBox;
        private BroadcastReceiver closeActivityReceiver;
        boolean pendingRequest = false;

/**
 * Asks the billing client for the details of the single in-app product proSkuId and, when the
 * store returns it, starts the purchase UI on this activity. The outcome arrives later in
 * onPurchasesUpdated, not here. The client must already be connected, which checkProVersion
 * ensures. Response code 0 is OK; any other code, or an empty or null list, only shows a toast.
 */
private void launchPurchaseFlow() {
		
		List<String> skuList = new ArrayList<>();
			
		skuList.add(proSkuId);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType("inapp");
		
				billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
			
			@Override
			public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
			//Check if valid Purchase Response
				if (result.getResponseCode() == 0) {	//Check if Purchase SkU Exists
					if (skuDetails != null && skuDetails.size() > 0) {											// Get the proSku details
					// Only the first returned detail is used, since the query asks for proSkuId
					// alone. launchBillingFlow shows the store sheet, and the result comes back
					// through onPurchasesUpdated.
					BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails.get(0)).build();
					   billingClient.launchBillingFlow(ActivityMain.this,billingFlowParams);					// Launch the billing flow
					    }
					
					else  Toast.makeText( getApplicationContext(), "Purchase Item not Found", Toast.LENGTH_SHORT) .show(); }
				
				else  Toast.makeText( getApplicationContext(), " Error " + result.getDebugMessage() , Toast.LENGTH_SHORT) .show(); 
			
					}
			});
		
								}
					
	/**
	 * Repaints every widget from prefs. The fallbacks here differ from both default sets (headset
	 * falls back to true, the seekbars to 0), so they matter only when a key is missing.
	 * setChecked fires no click listener, so the checkbox reads push nothing to the service, while
	 * the setProgress calls do run the seekbar listeners. The order matters: checked states first,
	 * then enabled states derived from them, then layout visibility at the end. onCreate calls
	 * this after the defaults, and the reset dialog calls it after both reset methods.
	 */
	@TargetApi( 23 )
	private void loadSettingsToViews() {
				
		serviceToggle.setChecked( prefs.getBoolean( "TOGGLE_BTN_CHK_BOX_SET", true ) );
				
		anyDirectionCheckBox.setChecked( prefs.getBoolean( "ANY_DIRECTION_CHK_BOX_SET", false ) );
				
		suspendProximityInLandscapeCheckBox.setChecked( prefs.getBoolean( "FLAG_SUSPEND_PROXIMITY_IN_LANDSCAPE_MODE", false ) ); // Suspend proximity sensor if display in Landscape mode
		
		smartLockCheckBox.setChecked( prefs.getBoolean( appState.smartLockKey, false ) );
				
		lyingFaceUpCheckBox.setChecked( prefs.getBoolean( "FLAG_TURN_SCREEN_OFF_IF_LYING_ON_TABLE_FACE_UP", false ) );				
		turnScreenOnByProximityCheckBox.setChecked( prefs.getBoolean( "TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", true ) );
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			   workDuringCallCheckBox.setChecked( prefs.getBoolean( "FLAG_WORK_DURING_CALL", true ) );	// default true for Android Marshmallow 
			else workDuringCallCheckBox.setChecked( prefs.getBoolean( "FLAG_WORK_DURING_CALL", false ) );
		appState.workDuringCall = workDuringCallCheckBox.isChecked();	// onResume shows the box from appState
		
		notificationCheckBox.setChecked( prefs.getBoolean( "NOTIFICATION_CHK_BOX_SET", true ) );
		
		lowPriorityCheckBox.setChecked( prefs.getBoolean( "FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", true ) );
		
		turnScreenOffByProximityCheckBox.setChecked( prefs.getBoolean( "TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", true ) );
		
		motionBoosterBox.setChecked( prefs.getBoolean( "KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", false ) );
		
		headsetModeCheckBox.setChecked( prefs.getBoolean( "HEADSET_CHK_BOX_SET", true ) );
		
		motionScreenOnCheck.setChecked( prefs.getBoolean( "TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", false ) );
		
		falseTurnOnProtectionCheckBox.setChecked( prefs.getBoolean( "FALSE_TURN_ON_PROTECTION", false ) );
		
		// This widget is the same view that the default methods set as
		// falseTurnOnHandAndCarCheckBox.
		powerButtonSupportCheckBox.setChecked( prefs.getBoolean( "FLAG_FALSE_TURN_ON_PROTECTION_IN_HAND_AND_CAR", false ) );
					
		if ( !anyDirectionCheckBox.isChecked() ) {
								angleSeekBar.setEnabled( true );
								tableAngleSeekBar.setEnabled( true );
				falseTurnOnProtectionCheckBox.setEnabled( true );
												              }
		
		else {			angleSeekBar.setEnabled( false );
				tableAngleSeekBar.setEnabled( false );
   falseTurnOnProtectionCheckBox.setEnabled( false );
										      }
		
		// This runs after the any-direction block, so the false-turn-on box ends disabled when
		// any-direction is on or when turn-on-by-motion is off. Neither block enables the motion
		// bars again here; they keep whatever enabled state they already had.
		if ( !motionScreenOnCheck.isChecked() ) 
			{	motionTimeoutSeekBar.setEnabled( false );
				 turnOnSensitivitySeekBar.setEnabled( false );
	falseTurnOnProtectionCheckBox.setEnabled( false );
			}
		
		keepOnMotionBox.setChecked( prefs.getBoolean( "KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true ) );
			
		// Keep-on off disables its sensitivity bar and the booster box, the same pairing the
		// keep-on click handler uses.
		if ( !keepOnMotionBox.isChecked() ) {	  keepSensitivitySeekBar.setEnabled( false);
		                                     			  motionBoosterBox.setEnabled( false);
											}
		
		// Each setProgress triggers that bar's listener when the value changes. The listener
		// relabels the bar, pushes the value to a bound service and commits it back to prefs.
		motionTimeoutSeekBar.setProgress( prefs.getInt( "TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 0 ) );
		keepSensitivitySeekBar.setProgress( prefs.getInt( "KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 0 ) );
		turnOnSensitivitySeekBar.setProgress( prefs.getInt( "TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 0 ) );
		// These labels are set before the matching setProgress. The angle listeners then overwrite
		// them with "N°" or "OFF" if the position changes.
		angleValueText.setText( prefs.getInt( "SEEKBAR_GRAVITY_XY_PROGRESS", 60 ) + "°" );
		tableAngleText.setText( prefs.getInt( "SEEKBAR_GRAVITY_XZ_PROGRESS", 10 ) + "°" );
		motionTimeoutText.setText( formatDelayLabel( prefs.getInt( "TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 0 ) )  );
		turnOnSensitivityText.setText( prefs.getInt( appState.turnOnSensitivityKey, 0 ) + " " );
		turnOnSensitivityText.requestLayout();
		keepSensitivityText.setText(  prefs.getInt( "KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 0 ) + " " );
		angleSeekBar.setProgress( prefs.getInt( "SEEKBAR_GRAVITY_XY_PROGRESS", 60 ) );
                     
        if ( gravityService != null ) { GravityService.xyAngleProgress = prefs.getInt( "SEEKBAR_GRAVITY_XY_PROGRESS", 60 ); }
        
        tableAngleSeekBar.setProgress( prefs.getInt( "SEEKBAR_GRAVITY_XZ_PROGRESS", 10 ) );
        // a progress equal to the bar's start fires no change, so the setting views take the angles here too
        PhoneXYsettingView.arcAngle = angleSeekBar.getProgress();
        PhoneXZsettingView.arcAngle = tableAngleSeekBar.getProgress();
	    
	    if ( gravityService != null )  {  GravityService.xzAngleProgress = prefs.getInt( "SEEKBAR_GRAVITY_XZ_PROGRESS", 10 ); }
	    
	    // NoProximityReceiver writes NO_PROXIMITY_SENSOR_FOUND. Once set, it keeps the proximity
	    // and any-direction boxes disabled on every later load.
	    if ( prefs.getBoolean( "NO_PROXIMITY_SENSOR_FOUND", false ) ) {
		                                      turnScreenOnByProximityCheckBox.setEnabled( false );
		                                     turnScreenOffByProximityCheckBox.setEnabled( false );
										            anyDirectionCheckBox.setEnabled( false );
                                             												   }
	    
	    // Headset mode in a bound service locks the motion and angle controls and shows the
	    // headset proximity flags, as HeadsetReceiver does when a headset connects.
	    if ( gravityService != null && gravityService.headsetModeActive ) setHeadsetControlsEnabled( false );
	    
	    // The low-priority option depends on the notification being on; the notification click
	    // handler applies the same rule.
	    if ( prefs.getBoolean( "NOTIFICATION_CHK_BOX_SET", true ) ) lowPriorityCheckBox.setEnabled( true );
		else lowPriorityCheckBox.setEnabled( false );
	    
	    // Without pro, the landscape option's title gets the buy-pro suffix in brackets.
	    // unlockProVersion sets the plain title back.
	    if ( !appState.proUnlocked ) {
	    											( ( TextView )findViewById( R.id.SuspendProximityInLandscapeModeTextTitle) ).setText
	    														(getResources().getString( R.string.SuspendProximityInLandscapeMode_title) + " ("+

	    																	getResources().getString( R.string.buy_pro_version_2) + ")" );
	    											}
	    // refreshCachedValue sets cachedValue to getYearCheckValue() and returns the same number,
	    // so selectedIndex and cachedValue end equal here. The drag-end checks of the table-angle
	    // and timeout bars compare against these two.
	    selectedIndex = refreshCachedValue( getYearCheckValue() );
	    if ( appState.proUnlocked ) selectedIndex = cachedValue = scaleValue( angleTolerance );	// a buyer keeps the pro limits, as unlockProVersion sets them
	   
	    if (  prefs.getBoolean( "TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", false ) )      { setMotionLayoutsVisibility( true ); }
	    else    																	   { setMotionLayoutsVisibility( false ); }
		    
		    if (  prefs.getBoolean( "KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true ) )   { setMotionSensitivityVisible( true ); }
		    else   																	   { setMotionSensitivityVisible( false ); }
		 
		// Loaded into the field so that relative_layout_More_settings_OnClick flips from the
		// stored state rather than from false.
		moreSettingsExpanded = prefs.getBoolean( "FLAG_MORE_SETTINGS", true );
		    		
	    if ( moreSettingsExpanded )  setMoreSettingsVisible( true );
		else setMoreSettingsVisible( false );
	    
		  // Below API 16 the low-priority box is forced off and locked, so it shows unchecked
		  // whatever prefs hold.
		  if ( apiLevel < Build.VERSION_CODES.JELLY_BEAN ) { 	   lowPriorityCheckBox.setChecked( false );
			                                          		         lowPriorityCheckBox.setEnabled( false );
				                                       			     						}
		
		  // The smart lock support row is hidden below API 21.
		  if ( apiLevel < Build.VERSION_CODES.LOLLIPOP )	findViewById( R.id.relative_layout_SmartLockSupport ).setVisibility( View.GONE );
		  
		  // JELLY_BEAN_MR2 is API 18, so the booster row is hidden from API 19 on.
		  // setMotionSensitivityVisible uses the same cutoff.
		  if ( apiLevel >  Build.VERSION_CODES.JELLY_BEAN_MR2 )  findViewById( R.id.relative_layout_keep_screen_on_by_motion_booster ).setVisibility( View.GONE );
		  
		  // Probed again on every load, but only into appState; the two default methods are what
		  // store the flag.
		  appState.fingerprintSupported = checkFingerprintSupport();
		  
		  RelativeLayout lowPriorityNotificationLayout = ( RelativeLayout ) findViewById( R.id.relative_layout_notification_low_priority );
		  
		  // N_MR1 is API 25, so the low-priority row is hidden from API 26 on.
		  if (apiLevel > Build.VERSION_CODES.N_MR1)	lowPriorityNotificationLayout.setVisibility( RelativeLayout.GONE );
		  
	 											}
	
	 	    	
		 /**
		  * True when at least one activity matches with MATCH_DEFAULT_ONLY, the flag used to
		  * resolve implicit intents for startActivity. The vendor dialog calls this so it offers a
		  * screen only when one can be opened.
		  */
		 private boolean isIntentResolvable( Intent intent ) {
			
		 					 List< ResolveInfo >  resolveInfo = getPackageManager().queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY);
						
		 			if ( resolveInfo.size() > 0 )	{  return true; }			   
		 					
		 			else  return false;					
		 										}
	
		 /**
		  * Probes for root by starting "su -c" with a blank command. It returns false only when
		  * exec throws, for example when no su binary can be started, and true in every other
		  * case. The process is destroyed at once without reading its exit status, so any su that
		  * starts counts as root. Callers include the smart lock dialog and the developer report,
		  * so opening either can trigger a root prompt.
		  */
		 private boolean checkRootAccess() {
			
			Process process = null;
		 			
			 appState.screenEventsIgnored = true;
		 			
			   // screenEventsIgnored stays raised for 3.5 s, long enough to cover a root prompt.
			   // The shared handler is emptied first so an older pending reset cannot clear the
			   // flag early.
			   appState.handler.removeCallbacksAndMessages( null );
			   appState.handler.postDelayed( new Runnable() {
			   	 
			    public void run() { appState.screenEventsIgnored = false; }
			   	
			   	}, 3500);
		 			
              // The blank command means su runs nothing. The caught exception is the only route to
              // false.
              try {       process = Runtime.getRuntime().exec(new String[]{"su", "-c", " "});
         
                                if ( process == null ) {return true;} }
 
                            catch ( Exception e ) {return false;}
 			
                  finally { if ( process != null ) {
				  				
                  			try { process.destroy(); }
                  			
                  			catch ( Exception e) {}
                  			}
                  		}
 			
		  return true;
		  								}
		 
		    /**
		     * Confirming first removes both admin receivers, because Android does not let an app
		     * with an active device admin be uninstalled. A SecurityException there only shows a
		     * toast pointing to the settings. It then resets the vendor dialog flag, asks a bound
		     * service to restore the screen timeout, and opens the system uninstall screen for
		     * this package.
		     */
		    private void showUninstallDialog(){
 			
 			AlertDialog.Builder builder = new AlertDialog.Builder(this);
 			builder.setMessage(R.string.uninstall_dialog_text)
 					.setPositiveButton(R.string.uninstall_dialog_text_button_ok, new DialogInterface.OnClickListener() {
 						@Override
 						public void onClick(DialogInterface dialog, int id) {
 							try {
 								if(devicePolicyManager.isAdminActive(adminComponent)) {
 									devicePolicyManager.removeActiveAdmin(adminComponent);
 								}
 								if(devicePolicyManager.isAdminActive(componentName)) {
 									devicePolicyManager.removeActiveAdmin(componentName);
 								}
 							} 
 							catch(SecurityException ex) {
 								Toast.makeText(ActivityMain.this, "Please, go Android settings and un-select the app in Device Administrator list.", Toast.LENGTH_SHORT).show();
 							}
 							
 							// This local prefs shadows the static settings field and points at the
 							// ProtectedApps file, where the skip flag for the vendor dialog lives.
 							SharedPreferences prefs = getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);
 							prefs.edit().putBoolean( "HUAWEI_SKIPP_ROTECTED_APPS_MESSAGE", false).apply();							
 							// Only a bound service can restore the screen timeout it changed. When
 							// it is unbound, the current system timeout is left as it is.
 							if (gravityService != null) gravityService.restoreScreenTimeout();
 																					
 							Uri packageUri = Uri.parse("package:" + getPackageName());
 							Intent uninstallIntent =
 							          new Intent(Intent.ACTION_DELETE, packageUri);
 							startActivity(uninstallIntent);
 						}
 					})
 					.setNegativeButton(R.string.uninstall_dialog_text_button_cancel, new DialogInterface.OnClickListener() {
 						@Override
 						public void onClick(DialogInterface dialog, int id) {
 							dialog.cancel();
 						}
 					});
 			AlertDialog dialog = builder.create();
 			dialog.setTitle(R.string.uninstall_dialog_title);
 			dialog.setIcon(R.drawable.ic_launcher);		
 			dialog.show();
 			
 			     }
		
	        /**
	         * Loads the saved version code into appState, reads the installed code from the
	         * package manager, and commits the installed code when it is newer. onCreate runs this
	         * before the default methods, which store appState.installedVersionCode, so the code
	         * they write is the installed one.
	         */
	        private void checkVersionUpgrade() {
	        	
	        	appState.savedVersionCode = prefs.getInt("VERSION_CODE", 0);
	        	PackageInfo packageInfo = null;
								
				try {   packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					
				} catch (PackageManager.NameNotFoundException e) {
																
	                 e.printStackTrace();
	                                                   }
				                       
				// versionCode is the integer build number that VERSION_CODE in prefs is compared
				// against. A saved code of 0, as on a first run, is always lower.
				appState.installedVersionCode = packageInfo.versionCode;
				
				if (appState.installedVersionCode > appState.savedVersionCode) {
					prefsEditor.putInt("VERSION_CODE", appState.installedVersionCode).commit();				 
																			   }	
	                                            }

	    /**
	     * Checking starts the service, binds it, commits the toggle state and, below API 21 or
	     * without power-button support, launches the device-admin grant screen once. Unchecking
	     * broadcasts the notification cancel, stops and unbinds the service, and commits the
	     * toggle and the pause flag as false. No other widget changes with the toggle; the other
	     * handlers read its state when clicked.
	     */
	    public void setupToggleButton()
	    	{
	    		 serviceToggle = ( ToggleButton ) findViewById( R.id.toggleButton_SensorService );
	    			       serviceToggle.setOnClickListener(
	                 
	                       new View.OnClickListener() {
	    		   
						@Override
						public void onClick( View v ) {

	       			// startService keeps the service running after this screen unbinds in onPause.
	       			// The binding only gives direct field access while the screen is open.
	       			if ( ( (ToggleButton) v).isChecked() ) { startService( serviceIntent );  //Start Gravity Service here
	       			                                         bindGravityService();
	       			                  					 prefsEditor.putBoolean( "TOGGLE_BTN_CHK_BOX_SET", true );
	       			                  					 prefsEditor.commit();
	       			                  					 
	       			                  	 // Device admin is needed below API 21 or when
	       			                  	 // power-button support is missing.
	       			                  	 // permissionDialogLaunched keeps the grant screen from
	       			                  	 // being launched twice until onDestroy clears it.
	       			                  	 if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !appState.powerButtonSupported ) {      // Check if Device Admin is needed
	                					   if( !devicePolicyManager.isAdminActive(adminComponent) && !appState.permissionDialogLaunched ) {
	           
	                						    appState.screenEventsIgnored = true;
	                						    
	                                            final Intent adminIntent 
	                                             = new Intent(getApplicationContext(), ActivityTransparent.class);
	                                                         // The helper starts 50 ms later from the application
	                                                         // context. That context is not an activity, so
	                                                         // FLAG_ACTIVITY_NEW_TASK is needed.
	                                                         new Handler().postDelayed( new Runnable() {
	                  				          public void run() {
	                						    	 
	                						    	 adminIntent.putExtra( "purpose", "ALERT_DIALOG_GRANT_DEVICE_ADMIN_LOCK_NOW_PERMISSION" );
	                  		                     adminIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
	                  			                 getApplicationContext().startActivity( adminIntent );
	                    									   }
	                    							   }, 50);
	                    		
	                    		appState.permissionDialogLaunched = true;
	           
		                        }
	                    	               			                  	  }
							   } 
						
		                else {
		                	                                             // The cancel broadcast goes out before stopService,
		                	                                             // and IS_PAUSED is cleared so the next start does
		                	                                             // not begin paused.
		                	                                             sendBroadcast( new Intent( "com.eldeto.gravityscreenofffree.NOTIFICATION_CANCEL" ) );
		                	                                             stopService( serviceIntent );
		                	                                          unbindGravityService();
		                	                                          prefsEditor.putBoolean( "TOGGLE_BTN_CHK_BOX_SET", false );
		                	                                          prefsEditor.commit();
		                	                                          prefsEditor.putBoolean( "IS_PAUSED", false);
		                	                                          prefsEditor.commit();
				   						                                                                         }
							            } 
					               }

	    		);
	    		                                              }
	   
	    		/**
	    		 * The assignment inside the if stores the result of bindService, so
	    		 * gravityServiceBound is true once the bind request is accepted, before
	    		 * onServiceConnected fills gravityService. GravityService.isBound is a static flag
	    		 * the service side can read. Both onResume and the toggle call this.
	    		 */
	    		void bindGravityService(){
	    			if( gravityServiceBound = bindService( new Intent( this, GravityService.class ), 
	                                    	        serviceConnection, BIND_AUTO_CREATE ) ) 
	    		{ GravityService.isBound = true; }
	    		
			   Log.i( "ActivityMain", "bindService" );
			   
			                    }
	    
	    		/**
	    		 * Guarded by gravityServiceBound, so repeated calls, such as onPause after the
	    		 * toggle already unbound, do nothing. gravityService is not cleared here, and a
	    		 * normal unbind does not call onServiceDisconnected, so the reference stays set
	    		 * after this.
	    		 */
	    		void unbindGravityService()
		    {
		       if( gravityServiceBound ) {
		    	   gravityServiceBound = false;
		    	   GravityService.isBound = false;
		    	  
		    			  unbindService( serviceConnection );
		                   
		    		Log.i( "ActivityMain", "doUnbindService" );
		                             }
		    	
		                           }
	        
	   
	        /**
	         * Walks every purchase for proSkuId. A purchased one is acknowledged when needed and
	         * unlocks pro at once; pending and unspecified states only show a toast. Purchases of
	         * other products are ignored. The fresh results in onPurchasesUpdated, the
	         * already-owned list and the owned list queried at startup all go through this method.
	         */
	        void  handlePurchases( List<Purchase> purchases ) {
	        	
	           for ( Purchase purchase : purchases ) {
	        	   
	        			  if( proSkuId.equals( purchase.getSku() ) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {
	        				  
	        				  if(!purchase.isAcknowledged()) { AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken( purchase.getPurchaseToken()).build();
	        				  						   billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseListener );
	        				  					}    
	        				  
	        				  unlockProVersion();   	      			      	                	     
	        				  
	      		      		} 
	        			  
  	        	   else if( proSkuId.equals( purchase.getSku() ) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING ) 
	        		    { Toast.makeText( getApplicationContext(), "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();	}
         
	        	   else if( proSkuId.equals( purchase.getSku() ) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE ) 
	        		    { Toast.makeText( getApplicationContext(), "Purchase Status Unknown", Toast.LENGTH_SHORT).show(); }
	        	                         }}

	        
	        
	        /**
	         * True only when USE_FINGERPRINT is granted, the API is 23 or later, hardware is
	         * present and at least one finger is enrolled. Any exception from the manager also
	         * gives false. The callers store the result in appState; this method only returns it.
	         */
	        boolean checkFingerprintSupport() {
	        									
	        	if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.USE_FINGERPRINT) ==
                                                           PackageManager.PERMISSION_GRANTED) {
                                                    					
	        		try {
                                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                                                    				
                                            Log.i( "ActivityMain", "USE_FINGERPRINT true");
                                            
                    						                                                                                    return true; }
                                                    					
                                else { /*no fingerprint scanner or no enrolled fingerprint*/                return false; }
	        			}
	        	
	        		catch( Exception e) { e.printStackTrace();
	        	                      Log.i( "ActivityMain", "USE_FINGERPRINT false");
	        		}
                                                                            }

	        		else {                     Log.i( "ActivityMain", "permission.USE_FINGERPRINT");
	        			
	        			                                                                                     }
	        	
	             	return false;
	                                  }
	        
	        /**
	         * Looks up most widgets by id and clears the buttons' transformation method, so their
	         * text is not shown in the theme's all-caps form. The init methods that onCreate calls
	         * afterwards look up the same ids again, so both assignments point at the same views.
	         */
	        void bindViews() {
	        	
	             serviceToggle = ( ToggleButton ) findViewById( R.id.toggleButton_SensorService );
	                    button = ( Button ) findViewById( R.id.Close_settings );
	                  menuButton = ( Button ) findViewById( R.id.Menu_button );
	                uninstallButton = ( Button ) findViewById( R.id.button_uninstall );
	              
	             serviceToggle.setTransformationMethod( null );
	                    button.setTransformationMethod( null );
	                  menuButton.setTransformationMethod( null );
	                uninstallButton.setTransformationMethod( null );
	                
	           anyDirectionCheckBox =          ( (CheckBox ) findViewById( R.id.checkBoxAnyDirection) );
	            suspendProximityInLandscapeCheckBox =             ( (CheckBox ) findViewById( R.id.checkBoxSuspendProximityInLandscapeMode ) ); 
	             smartLockCheckBox =           ( (CheckBox ) findViewById( R.id.checkBoxSmartLockSupport ) ); 
	                     mainLayout =            ( RelativeLayout )findViewById( R.id.relative_layout_SuspendProximityInLandscapeMode );
	           lyingFaceUpCheckBox =           ( (CheckBox ) findViewById( R.id.checkBoxLyingFaceUpOnTable ) );
	           turnScreenOnByProximityCheckBox = ( (CheckBox ) findViewById( R.id.checkBoxTurn_screen_on_by_proximity ) ); 
	           motionScreenOnCheck =           ( (CheckBox ) findViewById( R.id.checkBoxTurn_screen_on_by_motion ) ); 
	           falseTurnOnProtectionCheckBox = ( (CheckBox ) findViewById( R.id.checkBoxFalseTurnOnProtection ) );
	           powerButtonSupportCheckBox =    ( ( CheckBox )findViewById( R.id.checkBoxPowerButtonSupport ) );
	           falseTurnOnHandAndCarCheckBox = powerButtonSupportCheckBox;
	           keepOnMotionBox =               ( (CheckBox ) findViewById( R.id.checkBoxKeep_screen_on_by_motion ) );
	           turnScreenOffByProximityCheckBox = ( (CheckBox ) findViewById(  R.id.checkBoxTurnScreenOffByProximity ));
	           motionBoosterBox =                ( (CheckBox ) findViewById( R.id.checkBoxkeep_screen_on_by_motion_booster ) );
	           workDuringCallCheckBox =        ( (CheckBox ) findViewById( R.id.checkBoxWorkDuringCall ) );
	                 headsetModeCheckBox =        ( (CheckBox ) findViewById( R.id.checkBoxHeadset ) ); 
	           notificationCheckBox =          ( (CheckBox ) findViewById( R.id.checkBoxNotification ) ); 
	           lowPriorityCheckBox =                 ( (CheckBox ) findViewById( R.id.checkBoxnotification_low_priority ) ); 
	           angleSeekBar =                  ( SeekBar ) findViewById( R.id.seekBarGravityXY );
	           
	           // Despite its id, seekBarGravityY is the table-angle (XZ) bar that
	           // initGravityYSeekBar wires up.
	           tableAngleSeekBar =                  ( SeekBar ) findViewById( R.id.seekBarGravityY );
	           angleValueText =                ( TextView ) findViewById( R.id.seekBarValue );
	           tableAngleText =                    ( TextView ) findViewById( R.id.seekBarGravityYvalue );
	           motionTimeoutText =                     ( TextView ) findViewById( R.id.turn_screen_on_by_motion_timeout_seek_bar_currentValue );
	           motionTimeoutSeekBar =                 ( SeekBar ) findViewById( R.id.turn_screen_on_by_motion_timeout_seekBar );
	           keepSensitivityText =                     ( TextView ) findViewById( R.id.keep_screen_on_by_motion_sensitivity_seek_bar_current_value );
	           keepSensitivitySeekBar =        ( SeekBar ) findViewById( R.id.keep_screen_on_by_motion_sensitivity_seek_bar );
	           turnOnSensitivityText =        ( TextView ) findViewById( R.id.turn_screen_on_by_motion_sensitivity_seek_bar_current_value );    
	           turnOnSensitivitySeekBar =                ( SeekBar ) findViewById( R.id.turn_screen_on_by_motion_sensitivity_seek_bar );
	                                                                                       }

    ImageView logoImage;
    String[] commandArgs = {""};
    CheckBox headsetCheckBox;

    // Reports access as granted below API 21 and when the check itself fails.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    boolean hasUsageAccess(Context context) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(APP_OPS_SERVICE);
                // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts as
                // granted, so MODE_DEFAULT and MODE_IGNORED both give false.
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    granted = false;
                }

            } catch (Exception e) {

            }
        }
        return granted;
    }

    /**
     * Runs from the billing setup when no purchase exists. It resets cachedValue and selectedIndex
     * through refreshCachedValue, sets keepCpuOn, stores FLAG_KEEP_CPU_ON, and appends the buy-pro
     * suffix to the landscape title, as loadSettingsToViews does for non-buyers.
     */
    void applyKeepCpuOnFlag() {
        this.cachedValue = refreshCachedValue(15);
        this.selectedIndex = refreshCachedValue(getYearCheckValue());
        this.appState.keepCpuOn = true;
        prefsEditor.putBoolean("FLAG_KEEP_CPU_ON", true);
        prefsEditor.apply();
        TextView suspendProximityInLandscapeModeTextTitle = (TextView) findViewById(R.id.SuspendProximityInLandscapeModeTextTitle);
        suspendProximityInLandscapeModeTextTitle.setText(getResources().getString(R.string.SuspendProximityInLandscapeMode_title) + " (" + getResources().getString(R.string.buy_pro_version_2) + ")");
    }

    /**
     * Multiplies by 20: the square root of 100, cast to int, is 10, times 2. With angleTolerance 5
     * this gives 100.
     */
    int scaleValue(int i) {
        return i * ((int) Math.sqrt((double) 100)) * 2;
    }

    /**
     * Builds the diagnostic block placed in the feedback mail: excluded packages, device fields,
     * every stored setting and the permission state. It has side effects: canWriteSettings and
     * canDrawOverlay in appState are refreshed, and checkRootAccess starts su, which may show a
     * root prompt and ignores screen events for 3.5 s. A NameNotFoundException from the version
     * lookup makes it return an empty string instead of the report.
     */
    String buildDeveloperReport() {
        String excludedApps = "";
        ExcludedAppsStore excludedAppsStore = new ExcludedAppsStore(this);
        List l;
        try {
            // A SQLiteException while reading the exclusion store is logged, and the package list
            // keeps whatever was read before it, possibly nothing.
            l = excludedAppsStore.getExcludedPackages();

            for (Object o : l) {
                String packageName = (String) o;
                excludedApps += packageName + "\n";
            }
        } catch (SQLiteException sqLiteException) {
            Log.d("ActivityMain", "android.database.sqlite.SQLiteException: not an error (code 0): Could not open the database in read/write mode. 481388048");
        }

        // Both permission flags in appState are refreshed here and read again in the permissions
        // part of the report.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(getApplicationContext()))
                ActivityMain.this.appState.canWriteSettings = false;
            else
                ActivityMain.this.appState.canWriteSettings = true;
        } else {
            ActivityMain.this.appState.canWriteSettings = true;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(getApplicationContext()))
                ActivityMain.this.appState.canDrawOverlay = false;
            else
                ActivityMain.this.appState.canDrawOverlay = true;
        } else {
            ActivityMain.this.appState.canDrawOverlay = true;
        }

        boolean isNotificationServiceEnabled = false;

        try {
            String pkgName = getApplicationContext().getPackageName();
            // enabled_notification_listeners is a colon-separated list of component names, so a
            // substring test on the package name detects this app's listener. A null setting
            // counts as not enabled.
            final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            if (flat != null && flat.contains(pkgName)) {
                isNotificationServiceEnabled = true;
            }
        } catch (Exception notificationException) {
            Log.i("InteractiveArrayAdapter", "ACTION_NOTIFICATION_LISTENER_SETTINGS Exception");
        }

        int screenTimeOut = 0;
        try {
            // Falls back to 60000 ms when the system setting is missing. On any other exception
            // the value stays 0.
            screenTimeOut = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, 1 * 60 * 1000);
        } catch (Exception e) {
            Log.i("ActivityMain", "Exception at write settings");
        }

        int defaultScreenTimeout = 0;

        // 0 when the service is not bound.
        if (gravityService != null) {
            defaultScreenTimeout = gravityService.defaultScreenTimeout;
        }

        try {
            // The fallbacks in these reads differ from the stored defaults and show only when a
            // key is missing. The motion timeout is reported converted by
            // GravityService.timeoutMillisForProgress rather than as raw progress, with 1 as the
            // progress fallback.
            return "\n ++------- FOR DEVELOPER ----++ \n" +
                    "\nMANUFACTURER = " + Build.MANUFACTURER +
                    "\nBRAND = " + Build.BRAND +
                    "\nDEVICE = " + Build.DEVICE +
                    "\nPRODUCT = " + Build.PRODUCT +
                    "\nMODEL NR = " + Build.MODEL +
                    "\nAPI Version = " + Build.VERSION.SDK_INT +
                    "\nROM = " + Build.DISPLAY +
                    "\nVERSION CODE =" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode +
                    "\n\n --- APP SETTINGS ---\n" +
                    "\n POCKET SENSOR ANGLE = " + prefs.getInt("SEEKBAR_GRAVITY_XY_PROGRESS", 0) +
                    "\nANY_DIRECTION = " + prefs.getBoolean("ANY_DIRECTION_CHK_BOX_SET", true) +
                    "\nANY_DIRECTION DELAY = " + prefs.getInt(this.appState.anyDirectionDelayPrefKey, 1500) +
                    "\nLANDSCAPE MODE = " + prefs.getBoolean("FLAG_SUSPEND_PROXIMITY_IN_LANDSCAPE_MODE", false) +
                    "\n\nTABLE SENSOR ANGLE = " + prefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 0) +
                    "\nLYING FACE UP = " + prefs.getBoolean("FLAG_TURN_SCREEN_OFF_IF_LYING_ON_TABLE_FACE_UP", true) +
                    "\n\nTURN SCREEN OFF BY PROXIMITY = " + prefs.getBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", true) +
                    "\nTURN SCREEN ON BY PROXIMITY = " + prefs.getBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", true) +
                    "\n\nTURN SCREEN ON BY MOTION = " + prefs.getBoolean("TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true) +
                    "\nTURN SCREEN ON BY MOTION TIMEOUT = " + GravityService.timeoutMillisForProgress(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 1)) +
                    "\nTURN SCREEN ON BY MOTION SENSITIVITY = " + prefs.getInt("TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 25) +
                    "\nFALSE TURN ON PROTECTION IN POCKET = " + prefs.getBoolean("FALSE_TURN_ON_PROTECTION", false) +
                    "\nPOWER BUTTON SUPPORT = " + prefs.getBoolean("FLAG_FALSE_TURN_ON_PROTECTION_IN_HAND_AND_CAR", false) +
                    "\n\nKEEP SCREEN ON BY MOTION = " + prefs.getBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", false) +
                    "\nKEEP SCREEN BY MOTION SENSITIVITY = " + prefs.getInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 15) +
                    "\nKEEP SCREEN ON BY MOTION BOOSTER = " + prefs.getBoolean("KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", false) +
                    "\n\nDELAYED PASSWORD LOCK = " + prefs.getBoolean("FLAG_DELAYED_LOCK_BY_PASSWORD_CHCK_BOX", false) +
                    "\nTURN SCREEN BY PROXIMITY ALTERNATIVELY = " + prefs.getBoolean("KEY_TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", true) +
                    "\nSMART LOCK SUPPORT = " + prefs.getBoolean(this.appState.smartLockKey, false) +
                    "\nROOTED = " + checkRootAccess() +
                    "\nTIMEOUT METHOD = " + this.appState.timeoutMode +
                    "\nACTIVITY METHOD = " + this.appState.lockActivityMode + " LOCK ACTIVITY = " + this.appState.lockActivityName +
                    "\nROOT METHOD = " + this.appState.rootMode +
                    "\nENHANCED ROOT METHOD = " + this.appState.enhancedRootMode +
                    "\nACCESSIBILITY METHOD = " + this.appState.accessibilityMode +
                    "\n\nRUNNING DURING CALL = " + prefs.getBoolean("FLAG_WORK_DURING_CALL", false) +
                    "\nHEADSET CHK BOX SET = " + prefs.getBoolean("HEADSET_CHK_BOX_SET", false) +
                    "\nTURN SCREEN OFF BY PROXIMITY IN HEADSET MODE = " + prefs.getBoolean("FLAG_TURN_SCREEN_OFF_BY_PROXIMITY_IN_HEADSET_MODE", true) +
                    "\nTURN SCREEN ON BY PROXIMITY IN HEADSET MODE = " + prefs.getBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", true) +
                    "\nHEADSET MODE DELAY = " + prefs.getInt(this.appState.headsetDelayPrefKey, 1500) +
                    "\n\nNOTIFICATION CHK BOX = " + prefs.getBoolean("NOTIFICATION_CHK_BOX_SET", true) +
                    "\nLOW PRIORITY = " + prefs.getBoolean("FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", true) +
                    "\n\nWIRELESS CHARGING = " + prefs.getBoolean("KEY_CHARGING_WIRELESS_TURN_SCREEN_ON_OFF", false) +
                    "\nPLUGGED-IN CHARGING = " + prefs.getBoolean("KEY_DISABLE_ON_CHARGE_WHILE_PLUGGED_IN", false) +
                    "\nVIBRATION = " + prefs.getBoolean("FLAG_VIBRATION", false) +
                    "\nSCREEN LOCK DISABLED = " + prefs.getBoolean("NO_LOCK_CHK_BOX_SET", false) +
                    "\n\nACTUAL SCREEN TIMEOUT = " + String.valueOf(screenTimeOut) +
                    "\nDEFAULT SCREEN TIMEOUT = " + String.valueOf(defaultScreenTimeout) +
                    "\n\nEXCLUDED APPS:\n" + excludedApps +
                    "\n\n --FINGERPRINT-- \n" +
                    "\nSENSOR AVAILABLE = " + this.appState.fingerprintSupported +
                    "\nGESTURES ENABLED = " + this.appState.fingerprintGesturesEnabled +
                    "\nSINGLE TAP ACTION = " + this.appState.fingerprintSingleTapAction +
                    "\nSINGLE TAP ACTION ON HOME SCREEN = " + this.appState.fingerprintSingleTapActionOnHomeScreen +
                    "\nSINGLE TAP ACTION UNREGISTERED FINGER = " + this.appState.fingerprintSingleTapActionUnregisteredFinger +
                    "\nSINGLE SWIPE ACTION = " + this.appState.fingerprintSingleSwipeAction +
                    "\nSINGLE SWIPE ACTION ON HOME SCREEN = " + this.appState.fingerprintSingleSwipeActionOnHomeScreen +
                    "\nDOUBLE SWIPE ACTION = " + this.appState.fingerprintDoubleSwipeAction +
                    "\nDOUBLE SWIPE ACTION ON HOME SCREEN = " + this.appState.fingerprintDoubleSwipeActionOnHomeScreen +
                    "\n\n --PERMISSIONS-- \n" +
                    "\nDEVICE ADMIN LOCK NOW = " + String.valueOf(devicePolicyManager.isAdminActive(adminComponent)) +
                    "\nCAN DRAW OVERLAY = " + String.valueOf(appState.canDrawOverlay) +
                    "\nCAN_WRITE_SETTINGS = " + String.valueOf(appState.canWriteSettings) +
                    "\nPHONE_CALLS = " + String.valueOf(ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) +
                    "\nACCESSIBILITY SERVICE = " + String.valueOf(MyAccessibilityService.getInstance() != null) +
                    "\nUSAGE ACCESS = " + String.valueOf(hasUsageAccess(this)) +
                    "\nNOTIFICATION ACCESS = " + String.valueOf(isNotificationServiceEnabled) +
                    "\n\n\n ------ DEVELOPER PART END ------ \n\n";
        } catch (PackageManager.NameNotFoundException notFoundException) {
            notFoundException.printStackTrace();
        }
        return "";
    }

    /**
     * When the client is ready, the purchase flow starts at once. Otherwise a new client replaces
     * the old one and the flow starts from its setup callback when the result is OK; any other
     * result shows a toast. The disconnect callback is empty, so a dropped connection is noticed
     * only on the next call, through isReady.
     */
    public void checkProVersion() {
        if (billingClient.isReady()) {
            this.appState.screenEventsIgnored = true;
            launchPurchaseFlow();
        } else {
            this.billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        launchPurchaseFlow();
                    } else
                        Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * Recreates the screen so the locale just applied is used for the resources. From API 11 it
     * finishes and starts a fresh instance. Below that it reuses the launch intent and suppresses
     * the animations on both ends.
     */
    @TargetApi(11)
    void restartActivity() {
        if (Build.VERSION.SDK_INT >= 11) {
            finish();
            Intent intent = new Intent(this, ActivityMain.class);
            startActivity(intent);
        } else {
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Locks or unlocks the motion and angle controls for headset mode. Disabling shows the
     * headset-mode proximity flags in the two proximity boxes, and enabling shows the normal ones
     * again. Only the checked state of those two boxes changes, and setChecked fires no click
     * listener, so nothing is saved here.
     */
    void setHeadsetControlsEnabled(boolean enabled) {
        this.motionScreenOnCheck.setEnabled(enabled);
        this.angleSeekBar.setEnabled(enabled);
        this.tableAngleSeekBar.setEnabled(enabled);
        this.motionTimeoutSeekBar.setEnabled(enabled);
        this.keepSensitivitySeekBar.setEnabled(enabled);
        this.turnOnSensitivitySeekBar.setEnabled(enabled);
        this.falseTurnOnProtectionCheckBox.setEnabled(enabled);
        if (!enabled) {
            turnScreenOffByProximityCheckBox.setChecked(prefs.getBoolean("FLAG_TURN_SCREEN_OFF_BY_PROXIMITY_IN_HEADSET_MODE", true));
            turnScreenOnByProximityCheckBox.setChecked(prefs.getBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", true));
        } else {
            turnScreenOffByProximityCheckBox.setChecked(prefs.getBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", true));
            turnScreenOnByProximityCheckBox.setChecked(prefs.getBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", true));
        }
    }

    /**
     * onCreate calls this before setContentView, so the layout inflates with the stored language.
     * "default" keeps the system locale.
     */
    public void loadSavedLanguage() {
        String selectedLanguage = prefs.getString("LANGUAGE_SELECTED", "default");
        if (!selectedLanguage.equals("default"))
            applyLanguage(selectedLanguage);
    }

    /**
     * new Locale(loc) takes the whole string as the language, so "zh_CN" and "zh_TW" are mapped to
     * the predefined Chinese locales instead. updateConfiguration changes the app resources in
     * place, and the code is committed so the next onCreate applies it again. The locale field is
     * also used by the delay dialogs' number formatting and by the about dialog.
     */
    public void applyLanguage(String loc) {
        locale = new Locale(loc);
        if (loc.equals("zh_CN")) {
            this.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (loc.equals("zh_TW")) {
            this.locale = Locale.TRADITIONAL_CHINESE;
        }

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = this.locale;
        res.updateConfiguration(conf, dm);


        prefsEditor.putString("LANGUAGE_SELECTED", loc);
        prefsEditor.commit();
    }

    /**
     * Chooses between two policy texts by a stored flag, and shows the translators link only for
     * the "uk" locale. screenEventsIgnored is raised while the dialog is open and cleared only by
     * OK. "Read more" raises it again before opening the store page with request code 1000.
     */
    void showAboutDialog() {
        this.aboutDialog2 = new Dialog(this, R.style.styleDialog);
        this.aboutDialog2.setContentView(R.layout.about_dialog_about);
        this.aboutDialog2.setTitle(R.string.about_dialog_text_title);
        this.aboutDialog2.setCancelable(true);

        TextView privacyPolicyText = (TextView) this.aboutDialog2.findViewById(R.id.TextView03);

        TextView ukrainianTranslatorsLink = (TextView) this.aboutDialog2.findViewById(R.id.TextView_ukrainian_tranlators_link);

        if (prefs.getBoolean(this.appState.keyShowPrivacyPolicyOnly, false))
            privacyPolicyText.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy)));
        else
            privacyPolicyText.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy_AND_term_of_use)));

        // locale.toString() must equal "uk" exactly, so a locale with a region, such as "uk_UA",
        // hides the link.
        if (locale.toString().equals("uk")) {
            ukrainianTranslatorsLink.setText(Html.fromHtml(getResources().getString(R.string.ukrainian_tranlators_link)));
        } else {
            ukrainianTranslatorsLink.setVisibility(View.GONE);
        }

        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        ukrainianTranslatorsLink.setMovementMethod(LinkMovementMethod.getInstance());

        this.appState.screenEventsIgnored = true;
        ((Button) this.aboutDialog2.findViewById(R.id.ButtonOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain.this.appState.screenEventsIgnored = false;
                ActivityMain.this.aboutDialog2.dismiss();
            }
        });
        ((Button) this.aboutDialog2.findViewById(R.id.ButtonReadMore)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain.this.appState.screenEventsIgnored = true;
                Uri parse = Uri.parse("market://details?id=com.eldeto.gravityscreenofffree");
                Intent intent = new Intent(Intent.ACTION_VIEW, parse);
                ActivityMain.this.startActivityForResult(intent, 1000);
            }
        });
        this.aboutDialog2.show();
    }

    /**
     * Builds the dialog first, then decides whether to show it. From API 26 only the
     * notification-access button is kept, and the dialog is skipped when this app is already a
     * listener. On API 23 to 25 only the battery button is kept, and the dialog is skipped when
     * battery optimizations are already ignored. Below 23 it is never shown.
     */
    void showHideNotificationDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_hide_notificaton, null);

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        Button notificationService = (Button) alertLayout.findViewById(R.id.dialog_hide_notification_button_notification_service);
        notificationService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.this.appState.openingSettingsScreen = true;
                if (Build.VERSION.SDK_INT >= 26) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.i("InteractiveArrayAdapter", "ACTION_NOTIFICATION_LISTENER_SETTINGS Exception");
                    }
                }
            }
        });

        Button battery = (Button) alertLayout.findViewById(R.id.dialog_hide_notification_button_battery_optimization);
        battery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.this.appState.openingSettingsScreen = true;
                if (Build.VERSION.SDK_INT > 21) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.i("InteractiveArrayAdapter", "ACTION_NOTIFICATION_LISTENER_SETTINGS Exception");
                    }
                }
                // Only the battery button closes the dialog. The notification-access button leaves
                // it open behind the settings screen.
                hideNotificationDialog.cancel();
            }
        });

        alert.setView(alertLayout);
        alert.setTitle(R.string.dialog_hide_notification_text_title);
        alert.setIcon(R.drawable.ic_launcher);

        this.hideNotificationDialog = alert.create();

        // The dialog is only shown while the relevant permission is still missing.
        if (Build.VERSION.SDK_INT >= 26) {
            battery.setVisibility(View.GONE);
            try {
                String pkgName = getApplicationContext().getPackageName();
                final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
                if (flat != null && flat.contains(pkgName)) {
                    return;
                }

            } catch (Exception e) {
                Log.i("InteractiveArrayAdapter", "ACTION_NOTIFICATION_LISTENER_SETTINGS Exception");
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            notificationService.setVisibility(View.GONE);
            Intent intent = new Intent();
            String packageName = this.getPackageName();
            PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName))
                return;
        } else {
            return;
        }

        this.appState.screenEventsIgnored = true;
        this.hideNotificationDialog.show();
    }

	Dialog eulaDialog;
    private IntentFilter screenOffIntentFilter;
	CheckBox featureCheckBox;
	CheckBox settingCheckBox;

    /**
     * Opens the left drawer. drawerLayout is set later in onCreate by setupDrawer, before any
     * click can arrive.
     */
    public void bindMenuButton() {
        menuButton = (Button) findViewById(R.id.Menu_button);
        //and set onClick action
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show navigation bar (left)
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
    }

    /**
     * Plain information dialog. The notification click handler shows it on API 23 and later when
     * the notification is turned on.
     */
    void showAboveOreoNotificationDialog() {
        aboveOreoNotificationDialog = new AlertDialog.Builder(ActivityMain.this)
                .setTitle(R.string.alert_dialog_above_oreo_notification_removed_until_reboot_title)
                .setMessage(R.string.alert_dialog_above_oreo_notification_removed_until_reboot_message)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    @TargetApi(23)
                    public void onClick(DialogInterface dialog, int which) {
                        aboveOreoNotificationDialog.dismiss();
                    }
                })
                .create();
        aboveOreoNotificationDialog.show();
    }

    /**
     * Public with a single View parameter, the form a layout's onClick attribute calls. Both buy
     * handlers raise screenEventsIgnored and start checkProVersion.
     */
    public void buyProVersionTextInTableSensor_OnClick(View view) {
        appState.screenEventsIgnored = true;
        checkProVersion();
    }

    public void buyProVersionTextInTurnOnByMotion_OnClick(View view) {
        appState.screenEventsIgnored = true;
        checkProVersion();
    }

    /**
     * The same confirmation as the drawer's uninstall entry.
     */
    public void bindUninstallButton() {
        uninstallButton = (Button) findViewById(R.id.button_uninstall);
        //and set onClick action
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUninstallDialog();
            }
        });
    }

    void showBadProximityDialog() {

        // This dialog edits the alternative proximity timeout in whole hours. The seekbar progress
        // is stored as is, so progress 6 shows "6 h" and saves 6.
        Dialog dialog = new Dialog(ActivityMain.this, R.style.styleDialog);
        dialog.setContentView(R.layout.dialo_samsung_with_bad_proximity);
        dialog.setTitle(R.string.alert_dialog_samsung_with_bad_proximity_title);
        dialog.setCancelable(true);

        // Marks external UI as shown, then clears the flag after 1.5 s instead of when the dialog
        // closes.
        appState.screenEventsIgnored = true;
        new Handler().postDelayed
                (new Runnable() {
                    @Override
                    public void run() {
                        appState.screenEventsIgnored = false;
                    }
                }, 1500L);


        SeekBar seekBar = dialog.findViewById(R.id.Alternative_proximity_timeout_SEEKBAR);

        TextView valueText = dialog.findViewById(R.id.Alternative_proximity_timeout_seekBar_current_value);
        // The float exists only for the %.0f format, which uses the locale field, so the digits
        // follow the chosen language.
        float hours = appState.alternativeProximityTimeout ;
        valueText.setText(String.format(locale,"%.0f h",hours));
        // setProgress runs the listener when the value differs, which saves the same value again.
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

    /**
     * finish() only closes the screen. A started service keeps running, and onPause unbinds it.
     */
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
        // This reuses the delayDialog field, which showHeadsetDelayDialog also assigns, so only
        // the most recently opened delay dialog is held.
        delayDialog = new Dialog(ActivityMain.this, R.style.styleDialog);
        delayDialog.setContentView(R.layout.dialog_turn_off_delay);
        delayDialog.setTitle(R.string.dialog_turn_off_delay_title);
        delayDialog.setCancelable(true);

        appState.screenEventsIgnored = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appState.screenEventsIgnored = false;
            }
        }, 1500L);

        // Falls back to 1.5 s for the label when the service is not bound. The seekbar position
        // comes from the preference instead, so the two can differ.
        long turnOffDelay = 1500L;
        if (gravityService != null) turnOffDelay = gravityService.anyDirectionTurnOffDelay;
        SeekBar sb = delayDialog.findViewById(R.id.dialog_turn_off_delay_seekBar);
        // The listener reads the delayValueText field, not a local. Opening another dialog that
        // reassigns delayValueText moves where this seekbar's label is written.
        delayValueText = delayDialog.findViewById(R.id.dialog_turn_off_delay_seekBar_current_value);
        delayValueText.setText(String.format(locale, "%.1f s", turnOffDelay / 1000f));
        // The preference holds milliseconds and the seekbar holds tenths of a second, so 1500 ms
        // gives progress 15.
        sb.setProgress((int) (prefs.getInt(appState.anyDirectionDelayPrefKey, 1500) / 100f));
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The inverse of the setup above: progress 15 shows "1.5 s" and stores 1500 ms.
                float f = progress / 10f;
                delayValueText.setText(String.format(locale, "%.1f s", f));
                if (gravityService != null) gravityService.anyDirectionTurnOffDelay = 100 * progress;

                // Stored in milliseconds under anyDirectionDelayPrefKey, the same key
                // buildDeveloperReport reads with its 1500 fallback.
                prefsEditor.putInt(appState.anyDirectionDelayPrefKey, 100 * progress);
                prefsEditor.apply();
                // The running delay is replaced only while any-direction mode is active. Otherwise
                // the new value takes effect only through anyDirectionTurnOffDelay.
                if (gravityService != null && gravityService.anyDirection)
                    gravityService.currentTurnOffDelay = 100 * progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        delayDialog.show();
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
            // The list comes from queryPurchases, the client's cached owned in-app items, so
            // handlePurchases unlocks an owned pro item without a new purchase.
            if (alreadyPurchases != null)
                handlePurchases(alreadyPurchases);
        } else if (billingResult.getResponseCode() == 1) { //user cancelled
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Attaches the face-up-on-table handler. Checking turns the option on in a bound service and,
     * without overlay permission, starts the helper under request code 2, for which
     * onActivityResult only reads canDrawOverlays again. Unchecking turns the option off.
     */
    public void bindLyingFaceUpCheckBox() {
        lyingFaceUpCheckBox = (CheckBox) findViewById(R.id.checkBoxLyingFaceUpOnTable);
        lyingFaceUpCheckBox.setOnClickListener(new View.OnClickListener() {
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
                            appState.screenEventsIgnored = true;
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

    /**
     * Shows the bundled privacy page. Accept commits KEY_EULA_ACCEPTED; decline removes admin
     * rights, stops the service and closes the screen. onCreate shows it on first run unless
     * dialogShownKey is set, and on later runs until it has been accepted.
     */
    public void showEulaDialog() {
        eulaDialog = new Dialog(ActivityMain.this, R.style.styleDialog);
        eulaDialog.setContentView(R.layout.dialog_eula);
        eulaDialog.setTitle("Privacy Policy");
        eulaDialog.setCancelable(true);
        Button buttonAccept = (Button) eulaDialog.findViewById(R.id.ButtonAccept_eula);
        Button buttonDecline = (Button) eulaDialog.findViewById(R.id.ButtonDecline_eula);

        // Unlike the other dialogs, nothing here resets screenEventsIgnored to false.
        appState.screenEventsIgnored = true;

        WebView myWebView = eulaDialog.findViewById(R.id.dialog_web_view_eula);
        // Loaded from the app's assets, so no network is needed.
        myWebView.loadUrl("file:///android_asset/GS_PrivacyPolicy.html");

        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting only records the flag. Declining undoes admin rights and stops the
                // app.
                prefsEditor.putBoolean("KEY_EULA_ACCEPTED", true).commit();
                eulaDialog.cancel();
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

        eulaDialog.show();
    }

    /**
     * The delay icon opens the any-direction delay dialog.
     */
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
     * preference and headsetModeActive.
     */
    void showHeadsetDelayDialog() {
        delayDialog = new Dialog(ActivityMain.this, R.style.styleDialog);
        delayDialog.setContentView(R.layout.dialog_turn_off_delay);
        delayDialog.setTitle(R.string.dialog_turn_off_delay_title);
        delayDialog.setCancelable(true);

        appState.screenEventsIgnored = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appState.screenEventsIgnored = false;
            }
        }, 1500L);

        long turnOffDelay = 1500L;
        if (gravityService != null) turnOffDelay = gravityService.headsetTurnOffDelay;
        SeekBar sb = delayDialog.findViewById(R.id.dialog_turn_off_delay_seekBar);
        delayValueText = delayDialog.findViewById(R.id.dialog_turn_off_delay_seekBar_current_value);
        delayValueText.setText(String.format(locale, "%.1f s", turnOffDelay / 1000f));
        // The 1500 ms fallback gives progress 15, matching the "1.5 s" label used when the service
        // is unbound.
        sb.setProgress((int) (prefs.getInt(appState.headsetDelayPrefKey, 1500) / 100f));
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float f = progress / 10f;
                delayValueText.setText(String.format(locale, "%.1f s", f));
                if (gravityService != null) gravityService.headsetTurnOffDelay = 100 * progress;

                prefsEditor.putInt(appState.headsetDelayPrefKey, 100 * progress);
                prefsEditor.apply();
                // The running delay is replaced only while headset mode is active.
                if (gravityService != null && gravityService.headsetModeActive)
                    gravityService.currentTurnOffDelay = 100 * progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        delayDialog.show();
    }

    /**
     * The headset delay icon opens the headset delay dialog.
     */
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

    /**
     * This listener is the only place that sets keepScreenOnByMotionSensitivity on a running
     * service. The default methods and loadSettingsToViews reach it by calling setProgress.
     */
    public void initSensitivitySeekBar() {

        keepSensitivityText = (TextView) findViewById(R.id.keep_screen_on_by_motion_sensitivity_seek_bar_current_value);
        keepSensitivitySeekBar = (SeekBar) findViewById(R.id.keep_screen_on_by_motion_sensitivity_seek_bar);
        keepSensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is shown raw, with no unit or scaling.
                keepSensitivityText.setText(Integer.toString(progress));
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

    /**
     * Changes only the visibility of the group. The caller keeps the field and the preference in
     * step.
     */
    void setMoreSettingsVisible(boolean visible) {
        RelativeLayout gravityXYLayout = (RelativeLayout) findViewById(R.id.relative_layout_More_settings_group);
        gravityXYLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void initGravitySeekBar() {
        angleValueText = (TextView) findViewById(R.id.seekBarValue);
        angleSeekBar = (SeekBar) findViewById(R.id.seekBarGravityXY);
        // This bar has no drag-end limit, unlike the table-angle and timeout bars, so every
        // position is kept.
        angleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The angle is in degrees, and 0 replaces the label with "OFF".
                angleValueText.setText(progress + "\u00B0");
                if (progress == 0) angleValueText.setText("OFF");
                // Converts the angle to a tangent threshold: 45 gives 1.0 and 0 gives 0. The
                // static field is set only while the service is bound, although the preference is
                // always saved.
                if (gravityService != null) GravityService.xyAngleTan = (float) Math.tan(Math.toRadians(progress));
                // The static arcAngle must be updated before invalidate(), so the redraw picks up
                // the new angle.
                PhoneXYsettingView.arcAngle = progress;
                // Committed synchronously on every step while dragging.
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

    CheckBox checkBox;
    private IntentFilter shakeFilter;

    /**
     * Offers the five screen-off methods as radio buttons, preselected from appState. Root choices
     * are hidden when checkRootAccess fails, the lock-activity choice when no lock activity name
     * is known, and accessibility below API 28. Each selection sets its own flag and clears the
     * other four, in appState and prefs, so at most one method stays on. Some selections then
     * request a permission. Opening the dialog runs checkRootAccess, which starts su.
     */
    void showSmartLockSupportDialog() {
        smartLockSupportDialog = new Dialog(this, R.style.styleDialog);
        smartLockSupportDialog.setContentView(R.layout.dialog_smart_lock_support);
        smartLockSupportDialog.setTitle(R.string.dialog_smart_lock_support_title);
        smartLockSupportDialog.setCancelable(true);

        appState.screenEventsIgnored = true;

        RadioGroup radioGroup_smar_lock_support_dialog = (RadioGroup) smartLockSupportDialog.findViewById(R.id.radioGroup_smar_lock_support_dialog);
        final RadioButton radio_button_smart_lock_support_dialog_accessibility = (RadioButton) smartLockSupportDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_accessibility);
        final RadioButton radio_button_smart_lock_support_dialog_timeout = (RadioButton) smartLockSupportDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_timeout);
        final RadioButton radio_button_smart_lock_support_dialog_lock_activity = (RadioButton) smartLockSupportDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_lock_activity);
        final RadioButton radio_button_smart_lock_support_dialog_root = (RadioButton) smartLockSupportDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_root);
        final RadioButton radio_button_smart_lock_support_dialog_enhanced_root = (RadioButton) smartLockSupportDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_enhanced_root);

        // The preselection runs before the listener is attached, so it saves nothing. If several
        // flags are set, the radio group keeps only the last button checked in this order.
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

        // Shows the simple class name, the text after the last dot, so "a.b.LockActivity" becomes
        // "LockActivity". With no dot, lastIndexOf gives -1 and the whole name is shown.
        radio_button_smart_lock_support_dialog_lock_activity.setText(appState.lockActivityName.substring(appState.lockActivityName.lastIndexOf(".") + 1));

        radioGroup_smar_lock_support_dialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch compares checkedId with the id of a view looked up again in the
                // dialog. Only one id can match, so only one branch runs per change.
                if (checkedId == smartLockSupportDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_timeout).getId()) {
                    appState.timeoutMode = true;
                    prefsEditor.putBoolean(appState.keyInvisibleLockMethod, true);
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

                    // The timeout method needs WRITE_SETTINGS. When it is missing, the helper asks
                    // for it under request code 1, and onActivityResult unticks smart lock if it
                    // is still refused.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            appState.screenEventsIgnored = true;
                            Intent permissionIntent = new Intent(getBaseContext(), ActivityTransparent.class);
                            permissionIntent.putExtra("purpose", "WRITE_SETTINGS_PERMISSION");
                            startActivityForResult(permissionIntent, 1);
                        }
                    }
                }
                if (checkedId == smartLockSupportDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_lock_activity).getId()) {
                    appState.lockActivityMode = true;
                    prefsEditor.putBoolean(appState.lockActivityKey, true);
                    prefsEditor.apply();

                    appState.timeoutMode = false;
                    prefsEditor.putBoolean(appState.keyInvisibleLockMethod, false);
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
                if (checkedId == smartLockSupportDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_root).getId()) {
                    appState.rootMode = true;
                    prefsEditor.putBoolean(appState.rootKey, true);
                    prefsEditor.apply();

                    appState.lockActivityMode = false;
                    prefsEditor.putBoolean(appState.lockActivityKey, false);
                    prefsEditor.apply();

                    appState.timeoutMode = false;
                    prefsEditor.putBoolean(appState.keyInvisibleLockMethod, false);
                    prefsEditor.apply();

                    appState.enhancedRootMode = false;
                    prefsEditor.putBoolean(appState.enhancedRootKey, false);
                    prefsEditor.apply();

                    appState.accessibilityMode = false;
                    prefsEditor.putBoolean("KEY_ACCESSIBILITY_LOCK_SCREEN", false);
                    prefsEditor.apply();

                    // Raised before su starts, since su may show a root prompt on top of this
                    // screen.
                    appState.screenEventsIgnored = true;

                    try {
                        rootProcess = Runtime.getRuntime().exec(new String[]{"su", "-c", " "});
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The root prompt is awaited off the main thread
                        new Thread(new Runnable() { public void run() {
                            try {
                                if (rootProcess != null) {
                                    rootProcess.waitFor();
                                    rootProcess.destroy();
                                }
                            } catch (Exception e) {
                            }
                        }}).start();
                    }
                }
                if (checkedId == smartLockSupportDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_enhanced_root).getId()) {
                    appState.enhancedRootMode = true;
                    prefsEditor.putBoolean(appState.enhancedRootKey, true);
                    prefsEditor.apply();

                    appState.lockActivityMode = false;
                    prefsEditor.putBoolean(appState.lockActivityKey, false);
                    prefsEditor.apply();

                    appState.timeoutMode = false;
                    prefsEditor.putBoolean(appState.keyInvisibleLockMethod, false);
                    prefsEditor.apply();

                    appState.rootMode = false;
                    prefsEditor.putBoolean(appState.rootKey, false);
                    prefsEditor.apply();

                    appState.accessibilityMode = false;
                    prefsEditor.putBoolean("KEY_ACCESSIBILITY_LOCK_SCREEN", false);
                    prefsEditor.apply();

                    appState.screenEventsIgnored = true;
                    try {
                        rootProcess = Runtime.getRuntime().exec(new String[]{"su", "-c", " "});
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The root prompt is awaited off the main thread
                        new Thread(new Runnable() { public void run() {
                            try {
                                if (rootProcess != null) {
                                    rootProcess.waitFor();
                                    rootProcess.destroy();
                                }
                            } catch (Exception e) {
                            }
                        }}).start();
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            appState.screenEventsIgnored = true;
                            Intent permissionIntent = new Intent(getBaseContext(), ActivityTransparent.class);
                            permissionIntent.putExtra("purpose", "WRITE_SETTINGS_PERMISSION");
                            startActivityForResult(permissionIntent, 1);
                        }
                    }
                }
                if (checkedId == smartLockSupportDialog.findViewById(R.id.radio_button_smart_lock_support_dialog_accessibility).getId()) {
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
                    prefsEditor.putBoolean(appState.keyInvisibleLockMethod, false);
                    prefsEditor.apply();

                    appState.rootMode = false;
                    prefsEditor.putBoolean(appState.rootKey, false);
                    prefsEditor.apply();

                    // From API 23, when the accessibility service has no instance, the grant
                    // screen opens 50 ms later through the application context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
                            appState.permissionDialogLaunched = true;
                        }
                    }

                }
            }
        });

        // Screen events are ignored for 1.5 s after the dialog opens, not for the whole time it
        // stays open.
        appState.screenEventsIgnored = true;

        Handler handler = new Handler();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                appState.screenEventsIgnored = false;
            }
        }, 1500);

        smartLockSupportDialog.show();
    }

    /**
     * Table-angle bar with a pro limit. While dragging, every step is shown, pushed to a bound
     * service as a tangent and committed. When the drag ends above selectedIndex, the bar is put
     * back to cachedValue and the buy-pro text is shown. The listener keeps the last position in
     * its own field.
     */
    public void initGravityYSeekBar() {
        tableAngleText = (TextView) findViewById(R.id.seekBarGravityYvalue);
        tableAngleSeekBar = (SeekBar) findViewById(R.id.seekBarGravityY);
        tableAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Set once from the arc angle when the listener is built. onProgressChanged keeps it
            // equal to the last position, and onStopTrackingTouch compares it with selectedIndex.
            int progress = (int) PhoneXZsettingView.arcAngle;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                tableAngleText.setText(progressValue + "°");
                if (progressValue == 0)
                    tableAngleText.setText("OFF");
                if (gravityService != null)
                    GravityService.xzAngleTan = (float) Math.tan(Math.toRadians(progressValue));
                PhoneXZsettingView.arcAngle = progressValue;
                progress = progressValue;

                prefsEditor.putInt("SEEKBAR_GRAVITY_XZ_PROGRESS", progressValue);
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
                // The buy text is styled and filled on every drag end, before the code decides
                // whether it shows.
                buyProText.setTextColor(getResources().getColor(R.color.text_title));
                buyProText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_buy_pro_version));
                buyProText.setText(Html.fromHtml(getResources().getString(R.string.buy_pro_version_1) + " " + "<b><u>" + getResources().getString(R.string.buy_pro_version_2) + "</u></b>"));

                // Example: with selectedIndex and cachedValue both 30, a drag ending at 40 puts
                // the bar back at 30 and shows the buy text, while a drag ending at 20 hides it.
                // The setProgress here also fires onProgressChanged, which commits 30 again.
                if (progress > selectedIndex) {
                    tableAngleText.setText(cachedValue + "°");
                    buyProText.setVisibility(View.VISIBLE);
                    if (gravityService != null)
                        GravityService.xzAngleProgress = cachedValue;
                    PhoneXZsettingView.arcAngle = cachedValue;
                    tableAngleSeekBar.setProgress(cachedValue);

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

    /**
     * Shows or hides the timeout, sensitivity and false-turn-on protection rows together. The
     * turn-on-by-motion handler and loadSettingsToViews call it with that option's state.
     */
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

	AlertDialog currentDialog;
	AlertDialog buyProDialog;
    CheckBox suspendInLandscapeCheckBox;
    private Menu optionsMenu; // Store the Menu to be able to change menu (for example change the Pro version menu icon)

    // If turn screen on by motion timeout, means timeout on how much time user wants to wait
    // until Gravity Screen On will be active the next time
    public void initTurnOnByMotionTimeout () {

        // Initialize count text view, display the progress number in it, for example: 7 minutes, etc
        motionTimeoutText = (TextView) findViewById(R.id.turn_screen_on_by_motion_timeout_seek_bar_currentValue);

        motionTimeoutSeekBar = (SeekBar) findViewById(R.id.turn_screen_on_by_motion_timeout_seekBar);

        motionTimeoutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Set from selectedIndex when the listener is built. In onCreate that happens before
            // loadSettingsToViews sets selectedIndex.
            int lastProgress = selectedIndex;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                // Display progress
                // minutes
                if(progress == 0) {
                    motionTimeoutText.setText(progress + " min");
                    if (gravityService != null) {
                        // Progress 0 shows "0 min" but sets 1500 ms, not zero.
                        gravityService.motionTimeoutMs = 1500;
                    }
                }
                if(progress > 0 && progress <= 15) {
                    motionTimeoutText.setText(progress + " min");
                    if (gravityService != null) {
                        gravityService.motionTimeoutMs = progress * 1000 * 60;
                    }
                }
                // quarter-hour steps
                if(15 < progress && progress <= 45) {
                    int hours;
                    int minutes;
                    // The quarter-hour scale starts at index 2: progress 16 gives 2 * 15 = 30 min
                    // ("0 h 30 m"), and progress 45 gives 31 * 15 = 465 min ("7 h 45 m").
                    int index = progress - 14;
                    int totalMinutes = index * 15;
                    hours = totalMinutes / 60;
                    minutes = totalMinutes % 60;
                    motionTimeoutText.setText(hours + " h " + minutes + " m");
                    if (gravityService != null) {
                        gravityService.motionTimeoutMs = (index) * 1000 * 60 * 15;
                    }
                }
                // whole-hour steps
                if(45 < progress && progress < 55) {
                    int hours;
                    int numberProgress = progress;
                    // The whole-hour scale uses hours = progress - 38, so 46 gives 8 h and 54
                    // gives 16 h. The minutes part is always 0.
                    hours = numberProgress - 38;
                    int totalMinutes = hours * 60;
                    hours = totalMinutes / 60;
                    int minutes = totalMinutes % 60;
                    motionTimeoutText.setText(hours + " h " + minutes + " m");
                    if (gravityService != null) {
                        gravityService.motionTimeoutMs = (hours) * 1000 * 60 * 60;
                    }
                }
                // (always) - if you always want to turn on the screen with motion detector
                if(55 == progress) {
                    motionTimeoutText.setText("\u221E");
                    if (gravityService != null) {
                        // The infinity position stores a fixed large millisecond value rather than
                        // a separate flag.
                        gravityService.motionTimeoutMs = 2147463647;
                    }
                }


                lastProgress = progress;

                // Saved on every step, including the steps caused by setProgress from code.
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


                // Uses the value stored by onProgressChanged rather than asking the bar for its
                // position.
                int progress = lastProgress;

                // Show the buy-pro text and reset the bar to selectedIndex
                if(progress > selectedIndex) {
                    // The snapped label uses the quarter-hour formula. For example, selectedIndex
                    // 20 gives (20 - 14) * 15 = 90 minutes, shown as "1 h 30 m", and sets 5400000
                    // ms on a bound service.
                    int numberProgress = selectedIndex;
                    int hours = numberProgress - 14;
                    int minutes;
                    int totalMinutes = hours * 15;
                    hours = totalMinutes / 60;
                    minutes = totalMinutes % 60;
                    motionTimeoutText.setText(hours + " h " + minutes + " m");

                    buyProVersionText.setVisibility(View.VISIBLE);

                    if (gravityService != null) {
                        gravityService.motionTimeoutMs = (selectedIndex - 14) * 1000 * 60 * 15;
                    }

                    // Lock the bar in it's old position
                    lastProgress = selectedIndex;
                    // setProgress runs onProgressChanged again, which relabels through the normal
                    // mapping and commits the same value.
                    motionTimeoutSeekBar.setProgress(selectedIndex);

                    prefsEditor.putInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", selectedIndex);
                    prefsEditor.commit();
                } else {
                    buyProVersionText.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Shown once after the first-run defaults. OK either takes the vendor path (API 21 to 23 on
     * the two manufacturers in the check: a device-admin request, the root method when root is
     * available, then the protected-apps dialog) or asks whether to use smart lock. Yes picks a
     * screen-off method by what is available: a known lock activity, then accessibility on API 28
     * and later, then the invisible lock or root. No asks for device admin and, with root, selects
     * the root method. Every answer ends in the protected-apps dialog.
     */
    void showWelcomeDialog() {

        welcomeDialog = new Dialog(this, R.style.styleDialog);
        welcomeDialog.setContentView(R.layout.dialog_welcome);
        welcomeDialog.setTitle(R.string.welcome_dialog_text_title);

        // Set dialog cancelable (if touched out side or if back button is pressed)
        welcomeDialog.setCancelable(true);


        // Initialize OK button
        Button buttonOK = (Button) welcomeDialog.findViewById(R.id.ButtonOK);

        // Build the TextView and info
        TextView textLegal = (TextView) welcomeDialog.findViewById(R.id.welcome_dialog_text_view_legal);

        textLegal.setText(Html.fromHtml(getResources().getString(R.string.welcome_dialog_text_legal)));

        // By using that line below, we can click on hyperlinks, for example click on a link that opens a website
        textLegal.setMovementMethod(LinkMovementMethod.getInstance());


        // The legal text is filled and made clickable, then hidden.
        textLegal.setVisibility(View.GONE);

        appState.screenEventsIgnored = true;


        // OK button closes the dialog and sets up the display off method
        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Close the dialog
                welcomeDialog.dismiss();

                // -----------
                // Huawei/Redmi phones on Android Lollipop to Marshmallow
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (Build.MANUFACTURER.toUpperCase().contains("HUAWEI") || Build.MANUFACTURER.toUpperCase().contains("REDMI")) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

                    // Check if GSO Free has device administration permission
                    if (!devicePolicyManager.isAdminActive(adminComponent) && !appState.permissionDialogLaunched) {
                        // App has not device admin permission, so launch a transparent activity
                        // that shows a dialog where the user can grant the permission

                        appState.screenEventsIgnored = true;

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
                        appState.rootMode = true;
                        appState.timeoutMode = false; // Deactivate invisible lock method

                        prefsEditor.putBoolean(appState.rootKey, true).apply();
                        prefsEditor.putBoolean(appState.keyInvisibleLockMethod, false).apply();

                    }
                    // This path ends with the vendor dialog and returns before the smart lock
                    // question is built.
                    showHuaweiProtectedAppsDialog();
                    return;
                    // -----------
                }


                // Select between available Display Off Methods (Invisible Lock Screen Service, Native Lock Method, Root Method)
                smartLockDialog = new AlertDialog.Builder(ActivityMain.this)
                        .setTitle(R.string.alert_dialog_smart_lock_support_title)
                        .setMessage(R.string.alert_dialog_smart_lock_support_message)
                        .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                            @TargetApi(23) // Settings.System#canWrite is available only for Android API 23+
                            public void onClick(DialogInterface dialog, int which) {

                                smartLockDialog.cancel();

                                appState.smartLockEnabled = true; // Turn ON
                                // Present the Smart Lock option as checked in the menu
                                smartLockCheckBox.setChecked(true);

                                prefsEditor.putBoolean(appState.smartLockKey, true); // Smart Lock = true
                                prefsEditor.commit();

                                // A known lock activity wins over every other method.
                                if (!appState.lockActivityName.isEmpty()) {
                                    appState.lockActivityMode = true; // use native lock screen
                                    prefsEditor.putBoolean(appState.lockActivityKey, true).apply(); // true = set "use native lock screen" in shared preferences
                                    appState.timeoutMode = false; // turn off "invisible lock" method
                                    prefsEditor.putBoolean(appState.keyInvisibleLockMethod, false).apply(); // false = set "use invisible lock screen" in shared preferences
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    // If API level 28+ (Android 9)

                                    // Get the instance of the accessibility service,
                                    // if the service is enabled this will return an instance of the service,
                                    // otherwise this will return null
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
                                    appState.accessibilityMode = true;

                                    // Save shared preference
                                    prefsEditor.putBoolean("KEY_ACCESSIBILITY_LOCK_SCREEN", true).apply();
                                } else {
                                    // Without root the invisible lock method is chosen, after
                                    // asking for WRITE_SETTINGS on API 23 and later when it is
                                    // missing. Both flags are committed synchronously.
                                    if (!appState.rootAvailable) {
                                        // Check if Android M and if so, Check if WRITE SETTINGS permission is granted
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
                                            appState.screenEventsIgnored = true;
                                            final Intent intent = new Intent(getBaseContext(), ActivityTransparent.class);
                                            intent.putExtra("purpose", "WRITE_SETTINGS_PERMISSION");
                                            startActivityForResult(intent, 1);

                                        }

                                        // Use the invisible lock screen method instead of the root method
                                        appState.rootMode = false;
                                        appState.timeoutMode = true;

                                        prefsEditor.putBoolean(appState.rootKey, false).commit();
                                        prefsEditor.putBoolean(appState.keyInvisibleLockMethod, true).commit();
                                    } else {
                                        appState.screenEventsIgnored = true;
                                        // Request root permissions before activating Root Method to initialize ROOT environment
                                        try {
                                            rootProcess = Runtime.getRuntime().exec(new String[]{"su", "-c", " "});
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Close the process no matter what
                                            // once the root prompt is answered, off the main thread
                                            new Thread(new Runnable() { public void run() {
                                                if (rootProcess != null) {
                                                    try {
                                                        rootProcess.waitFor();
                                                        rootProcess.destroy();
                                                    } catch (Exception e) {
                                                        // ignored
                                                    }
                                                }
                                            }}).start();
                                        }

                                        // Activating root method will let the GravityService to be aware that Root Method is activated
                                        appState.rootMode = true;
                                        appState.timeoutMode = false; // Deactivate invisible lock method

                                        prefsEditor.putBoolean(appState.rootKey, true).apply();
                                        prefsEditor.putBoolean(appState.keyInvisibleLockMethod, false).apply();
                                    }
                                }
                                showHuaweiProtectedAppsDialog();
                            }
                        })
                        .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                smartLockDialog.cancel();

                                // Check if GSO Free has device administration permission
                                if (!devicePolicyManager.isAdminActive(adminComponent) && !appState.permissionDialogLaunched) {
                                    // App has not device admin permission, so launch a transparent activity
                                    // that shows a dialog where the user can grant the permission

                                    appState.screenEventsIgnored = true;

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
                                    appState.rootMode = true;
                                    appState.timeoutMode = false; // Deactivate invisible lock method

                                    prefsEditor.putBoolean(appState.rootKey, true).apply();
                                    prefsEditor.putBoolean(appState.keyInvisibleLockMethod, false).apply();
                                }
                                showHuaweiProtectedAppsDialog();
                            }
                        })
                        .create();
                smartLockDialog.show();
            }
        });

        welcomeDialog.show();

    }


    void showUnlockDialog() {
        // Create a Dialog that asks user if he wants to buy the pro version right now?

        buyProDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_dialog_unlock_title)
                .setMessage(R.string.alert_dialog_unlock_text)
                .setPositiveButton(R.string.alert_dialog_unlock_button_ok, new DialogInterface.OnClickListener() {
                    // The button closes the dialog by itself. Ignoring screen events covers the
                    // store sheet that checkProVersion may open.
                    public void onClick(DialogInterface dialog, int which) {
                        appState.screenEventsIgnored = true;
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

    // First two digits of the current year minus a quarter of them
    int getYearCheckValue() {
        // Both substrings are the same two characters, parsed twice. With integer division, n = 12
        // gives 12 - 3 = 9. Locale.ENGLISH keeps the digits ASCII, so Integer.valueOf can parse
        // them.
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

    /**
     * Checking switches a bound service to any-direction mode: proximity registered, false-turn-on
     * protection off, any-direction delay in use. The angle bars and the protection box are
     * disabled and the landscape option is shown. When alternative proximity is available, it is
     * turned on and the hours dialog opens. Unchecking re-registers only gravity and restores
     * protection and alternative proximity, but those restores run only while the service is
     * bound; the any-direction flag and the widgets change either way.
     */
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
                        gravityService.currentTurnOffDelay = gravityService.anyDirectionTurnOffDelay;
                        gravityService.registerProximitySensor();
                    }
                    prefsEditor.putBoolean("ANY_DIRECTION_CHK_BOX_SET", true);
                    prefsEditor.commit();

                    angleSeekBar.setEnabled(false);

                    tableAngleSeekBar.setEnabled(false);

                    /* Turn off false turn on protection*/
                    falseTurnOnProtectionCheckBox.setEnabled(false);
                    // The protection box keeps its checked state while disabled. The uncheck
                    // branch reads that state to decide whether to turn protection back on.
                    prefsEditor.putBoolean("FALSE_TURN_ON_PROTECTION", false);
                    prefsEditor.commit();

                    /* Show the "suspend proximity in landscape mode" option */
                    suspendInLandscapeRelativeLayout.setVisibility(View.VISIBLE);

                    suspendProximityInLandscapeCheckBox.setEnabled(true);

                    /* If only alternative proximity works on this device, switch to it and inform the user */
                    if (appState.alternativeProximityAvailable) {
                        appState.alternativeProximityEnabled = true;
                        prefsEditor.putBoolean("KEY_TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", true);
                        prefsEditor.commit();
                        showBadProximityDialog();

                    }
                } else { // Unchecked

                    if (gravityService != null) {
                        gravityService.anyDirection = false;
                        gravityService.currentTurnOffDelay = gravityService.defaultDelayMs;

                        // Unregistering every sensor and then registering only gravity drops the
                        // proximity listener that any-direction mode added.
                        gravityService.unregisterSensors();
                        gravityService.registerGravitySensor();

                        if (falseTurnOnProtectionCheckBox.isChecked()) {
                            prefsEditor.putBoolean("FALSE_TURN_ON_PROTECTION", true);
                            prefsEditor.commit();
                            gravityService.falseTurnOnProtection = true;
                            falseTurnOnProtectionCheckBox.setEnabled(true);
                        }

                        if (appState.alternativeProximityAvailable && !prefs.getBoolean(appState.keyAlternativeProximityChosen, false)) { // Only if the user has not chosen to use it
                            appState.alternativeProximityEnabled = false;
                            prefsEditor.putBoolean("KEY_TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", false);
                            prefsEditor.commit();
                        }
                    }

                    prefsEditor.putBoolean("ANY_DIRECTION_CHK_BOX_SET", false);
                    prefsEditor.commit();

                    angleSeekBar.setEnabled(true);
                    tableAngleSeekBar.setEnabled(true);
                    /* Enable false turn on protection*/
                    falseTurnOnProtectionCheckBox.setEnabled(true);

                }
            }
        });
    }

    /**
     * Turn-on sensitivity: the raw progress goes to the service's sensitivity field and is
     * committed on every step.
     */
    public void initMotionSensitivitySeekBar() {
        turnOnSensitivityText = (TextView) findViewById(R.id.turn_screen_on_by_motion_sensitivity_seek_bar_current_value);

        turnOnSensitivitySeekBar = (SeekBar) findViewById(R.id.turn_screen_on_by_motion_sensitivity_seek_bar);

        turnOnSensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                // Display how much progress the user has made
                turnOnSensitivityText.setText(Integer.toString(progress));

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

	CheckBox suspendProximityCheckBox;
	CheckBox powerButtonGravityCheckBox;
	ImageView headsetDelayImageView;
	private IntentFilter noGravityFilter;

	/**
	 * Acts only while the service toggle is on; otherwise the click changes the box without
	 * saving. With the service bound and a headset plugged, checking puts the service into headset
	 * mode at once, and unchecking restores the normal proximity and motion values from prefs. The
	 * preference is saved whether a headset is plugged or not, so the choice applies on the next
	 * plug.
	 */
	public void setupHeadsetCheckBox() {
		// headsetModeCheckBox from bindViews is this same view.
		headsetCheckBox = (CheckBox) findViewById(R.id.checkBoxHeadset);
		headsetCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (serviceToggle.isChecked()) {
					CheckBox checkBox = (CheckBox) view;
					if (checkBox.isChecked()) {
						if (gravityService != null
								&& gravityService.headsetPlugged == true) {
							gravityService.registerProximitySensor();
							gravityService.currentTurnOffDelay = gravityService.headsetTurnOffDelay;
							gravityService.headsetModeActive = true;
							gravityService.turnScreenOffByProximity = gravityService.turnScreenOffByProximityInHeadset;
							gravityService.turnScreenOnByProximity = gravityService.turnScreenOnByProximityInHeadset;
							gravityService.turnScreenOnByMotion = false;
							setHeadsetControlsEnabled(false);
							Toast.makeText(ActivityMain.this,
									"Headset support is ACTIVATED",
									Toast.LENGTH_LONG).show();
						}
						prefsEditor.putBoolean("HEADSET_CHK_BOX_SET", true);
					} else {
						if (gravityService != null
								&& gravityService.headsetPlugged == true) {
							gravityService.unregisterSensors();
							// The delay goes back to whichever mode still applies: the
							// any-direction delay when that mode is on, otherwise the default
							// delay.
							gravityService.currentTurnOffDelay = gravityService.anyDirection ? gravityService.anyDirectionTurnOffDelay
									: gravityService.defaultDelayMs;
							gravityService.headsetModeActive = false;
							gravityService.turnScreenOffByProximity = prefs
									.getBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", true);
							gravityService.turnScreenOnByProximity = prefs
									.getBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", true);
							gravityService.turnScreenOnByMotion = prefs
									.getBoolean("TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true);
							setHeadsetControlsEnabled(true);
							Toast.makeText(ActivityMain.this,
									"Headset support is DISABLED",
									Toast.LENGTH_LONG).show();
						}
						prefsEditor.putBoolean("HEADSET_CHK_BOX_SET", false);
					}
					prefsEditor.commit();
				}
			}
		});
	}

	@SuppressWarnings("unused")
	int refreshCachedValue(int val) {
		cachedValue = getYearCheckValue();
		return cachedValue;
	}

	/**
	 * Acts only while the service toggle is on. Turning on enables the low-priority box,
	 * broadcasts the start event and, from API 23, shows the info dialog. Turning off disables the
	 * low-priority box, sends the cancel broadcast below API 26 or the start event from 26, and
	 * from 23 offers the hide-notification dialog. With the toggle off, a cancel is broadcast and
	 * nothing is saved.
	 */
	public void setupNotificationCheckBox() {
		// Notification checkbox
		notificationCheckBox = (CheckBox) findViewById(R.id.checkBoxNotification);
		notificationCheckBox.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (serviceToggle.isChecked()) {
					CheckBox notificationCheckBox = (CheckBox) view;
					if (notificationCheckBox.isChecked()) {
						appState.notificationEnabled = true;
						sendBroadcast(new Intent(
								"com.eldeto.gravityscreenofffree.NOTIFICATION_EVENT_SERVICE_START"));
						prefsEditor.putBoolean("NOTIFICATION_CHK_BOX_SET",
								true);
						prefsEditor.commit();
						lowPriorityCheckBox.setEnabled(true);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							showAboveOreoNotificationDialog();
						}
					} else {
						appState.notificationEnabled = false;
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
							sendBroadcast(new Intent(
									"com.eldeto.gravityscreenofffree.NOTIFICATION_CANCEL"));
						} else {
							sendBroadcast(new Intent(
									"com.eldeto.gravityscreenofffree.NOTIFICATION_EVENT_SERVICE_START"));
						}

						prefsEditor
								.putBoolean("NOTIFICATION_CHK_BOX_SET", false);
						prefsEditor.commit();
						lowPriorityCheckBox.setEnabled(false);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							showHideNotificationDialog();
						}
					}
				} else {
					sendBroadcast(new Intent(
							"com.eldeto.gravityscreenofffree.NOTIFICATION_CANCEL"));
				}
			}
		});
	}

	@SuppressLint({ "StringFormatInvalid", "StringFormatMatches" })
	String formatDelayLabel(int timeoutProgress) {
		String s = "";
		if (timeoutProgress == 0) {
			s = timeoutProgress + " min";
		} else if (timeoutProgress > 0 && timeoutProgress <= 15) {
			s = timeoutProgress + " min";
		} else if (15 < timeoutProgress && timeoutProgress <= 45) {
			int timeoutMinutes = (timeoutProgress - 14) * 15;
			s = timeoutMinutes / 60 + " h " + timeoutMinutes % 60 + " m";
		} else if (45 < timeoutProgress && timeoutProgress < 55) {
			int timeoutMinutes = (timeoutProgress - 38) * 60;
			s = timeoutMinutes / 60 + " h " + timeoutMinutes % 60 + " m";
		} else if (55 == timeoutProgress) {
			s = "\u221E";
		}
		return s;
	}

	/**
	 * Every returning result first clears screenEventsIgnored. Request code 1 from the
	 * write-settings helper, on API 23 and later: if the permission is still refused, the
	 * permission flag and the smart lock box are cleared; if granted, it chains to the phone-state
	 * helper under code 3. Code 2 reads the overlay permission, code 10 with result 105 starts the
	 * purchase flow, and other codes do nothing more here.
	 */
	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("ActivityMain", "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);
		appState.screenEventsIgnored = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (requestCode == 1) {
				if (!Settings.System.canWrite(this)) {
					Toast.makeText(this, R.string.permission_refused,
							Toast.LENGTH_LONG).show();
					appState.canWriteSettings = false;
					prefsEditor.putBoolean(appState.writeSettingsPrefKey, false);
					prefsEditor.commit();
					smartLockCheckBox.setChecked(false);
				} else {
					// Granting write settings chains straight into the phone-state helper under
					// request code 3 when that permission is missing too.
					if (ContextCompat.checkSelfPermission(
							getApplicationContext(),
							android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
						appState.screenEventsIgnored = true;
						Intent intent = new Intent(getBaseContext(),
								ActivityTransparent.class);
						intent.putExtra("purpose", "READ_PHONE_STATE_PERMISSION");
						startActivityForResult(intent, 3);
					}
				}

			}
		}
		if (requestCode == 2) {
			Settings.canDrawOverlays(this);
		}

		if (requestCode == 10 && resultCode == 105) {
			appState.screenEventsIgnored = true;
			checkProVersion();
		}
		// super.onActivityResult runs last, and any RuntimeException from it is swallowed.
		try {
			super.onActivityResult(requestCode, resultCode, data);
		} catch (RuntimeException e) {
		}
	}

	/**
	 * drawerToggle must already exist; onCreate creates it in setupDrawerToggle.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppState is a process-wide singleton, so flags such as permissionDialogLaunched and
		// screenEventsIgnored outlive a recreate of this screen.
		appState = AppState.getInstance();
		locale = getResources().getConfiguration().locale;

		billingClient = BillingClient
				.newBuilder(ActivityMain.this)
				.enablePendingPurchases()
				.setListener(ActivityMain.this)
				.build();

		billingClient = BillingClient
				.newBuilder(ActivityMain.this)
				.enablePendingPurchases()
				.setListener(ActivityMain.this)
				.build();
		// Setup runs asynchronously. On OK, the cached owned purchases are processed; with none,
		// the free-version limits are applied through applyKeepCpuOnFlag. Other results do
		// nothing.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingServiceDisconnected() {
			}

			@Override
			public void onBillingSetupFinished(BillingResult result) {
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// The billing client is ready. You can query purchases here.
					List<Purchase> purchasesList = billingClient.queryPurchases("inapp").getPurchasesList();
					if ((purchasesList != null) && (purchasesList.size() > 0)) {
						handlePurchases(purchasesList);
					} else {
						appState.purchasesChecked = true;
						applyKeepCpuOnFlag();
					}

				}
			}
		});

		// The static prefs and editor are assigned again on every onCreate from the application
		// context's "settings" file.
		prefs = this.getApplicationContext()
				.getSharedPreferences("settings", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// The language must be applied before setContentView so the layout inflates with the
		// chosen strings.
		loadSavedLanguage();
		setContentView(R.layout.activity_main_layout);
		apiLevel = Build.VERSION.SDK_INT;

		Log.i("ActivityMain", "On Create .....");
		lastTag = getApplicationContext().getPackageName();
		bindViews();
		// Setting the package makes the action intent explicit, which startService and bindService
		// require from API 21.
		serviceIntent = new Intent(appState.serviceAction);
		serviceIntent.setPackage("com.eldeto.gravityscreenofffree");
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		fingerprintManager = FingerprintManagerCompat.from(getBaseContext());
		// Toggle button
		setupToggleButton();
		// Each init method below looks up its widget again and attaches its listener. They must
		// run before loadSettingsToViews, so that its setProgress calls reach the listeners and
		// the fields those listeners use are set.
		bindCloseButton();
		initAnyDirectionCheckBox();
		bindDelayImageView();
		initSuspendProximityCheckBox();
		initSmartLockSupportCheckBox();
		initTurnScreenOnByProximityCheckBox();
		initTurnScreenOnByMotionCheckBox();
		initFalseTurnOnProtectionCheckBox();
		initPowerButtonSupportCheckBox();
		initTurnOnByMotionTimeout();
		initMotionSensitivitySeekBar();
		initKeepScreenOnByMotionCheckBox();

		initSensitivitySeekBar();

		initMotionBoosterCheckBox();
		initWorkDuringCallCheckBox();

		initTurnScreenOffByProximityCheckBox();
		setupNotificationCheckBox();

		initLowPriorityCheckBox();
		initGravityYSeekBar();
		initGravitySeekBar();
		bindUninstallButton();
		bindMenuButton();
		setupHeadsetCheckBox();

		bindHeadsetDelayImageView();
		bindLyingFaceUpCheckBox();
		// Receivers and filters are only created here. onStart registers the sensor-missing pair,
		// and onResume registers the shake, headset and close receivers.
		noGravityFilter = new IntentFilter("com.eldeto.gravityscreenofffree.NO_GRAVITY_SENSOR_FOUND");
		noGravityReceiver = new NoGravityReceiver();
		noProximityFilter = new IntentFilter("com.eldeto.gravityscreenofffree.NO_PROXIMITY_SENSOR_FOUND");
		noProximityReceiver = new NoProximityReceiver();
		shakeFilter = new IntentFilter("com.eldeto.gravityscreenofffree.SHAKE");
		shakeReceiver = new ShakeReceiver();
		headsetFilter = new IntentFilter("com.eldeto.gravityscreenofffree.HEADSET_CONNECTED");
		headsetReceiver = new HeadsetReceiver();
		closeActivityReceiver = new CloseActivityReceiver();
		devicePolicyManager = (DevicePolicyManager) getSystemService(
				Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, DeviceManagerReceiver.class);
		componentName = new ComponentName(this, DeviceManagerReceiverDelayedLock.class);
		// checkVersionUpgrade fills appState.installedVersionCode, which both default methods
		// store, so it must come before them.
		checkVersionUpgrade();


		// The custom edition applies the device defaults on every start and asks once for device
		// admin, skipping the welcome and EULA flow.
		if (appState.customEdition) {
			applyDeviceDefaultSettings();
			Toast.makeText(getApplicationContext(), "Northwind Heritage version", Toast.LENGTH_LONG).show();
			if (!devicePolicyManager.isAdminActive(adminComponent) && !appState.permissionDialogLaunched) {
				appState.screenEventsIgnored = true;

				final Intent intent = new Intent(getApplicationContext(), ActivityTransparent.class);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						intent.putExtra("purpose", "ALERT_DIALOG_GRANT_DEVICE_ADMIN_LOCK_NOW_PERMISSION");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent);
					}
				}, 50);

				appState.permissionDialogLaunched = true;
			}
		} else {
			if (prefs.getBoolean("FIRST_TIME_RUN_SET", true)) {
				applyDeviceDefaultSettings();
				// No commit or apply follows. The false value reaches prefs and the file with the
				// next commit or apply on the shared editor.
				prefsEditor.putBoolean("FIRST_TIME_RUN_SET", false);
				// The dialogs open 500 ms later. The EULA dialog is shown on top of the welcome
				// dialog only when dialogShownKey is false.
				final Runnable eulaCheck = new Runnable() {
					public void run() {
						showWelcomeDialog();
						if (!prefs.getBoolean(appState.dialogShownKey, false)) {
							showEulaDialog();
						}
					}
				};
				new Handler().postDelayed(eulaCheck, 500);

			} else {
				// On later starts the EULA dialog appears until it is accepted, and the vendor
				// dialog is offered each time its skip flag is unset.
				if (!prefs.getBoolean("KEY_EULA_ACCEPTED", false)) {
					showEulaDialog();
				}
				showHuaweiProtectedAppsDialog();
			}
		}

		// Runs after the defaults, so it shows the values just written, and after the init
		// methods, so the seekbar listeners fire for changed positions.
		loadSettingsToViews();

		setupDrawer();

		if (toolbar != null) {
			toolbar.setTitle(R.string.main_activity_title_pro);
			setSupportActionBar(toolbar);
		}
		// The toggle is built after setSupportActionBar, so it attaches to the toolbar now acting
		// as the action bar.
		setupDrawerToggle();
		if (toolbar != null)
			toolbar.inflateMenu(R.menu.menu_main_activity);
		// The custom edition unlocks pro directly, after the drawer and toolbar exist, because
		// unlockProVersion rebuilds both.
		if (appState.customEdition) {
			unlockProVersion();
			Toast.makeText(getApplicationContext(), "Northwind Heritage version", Toast.LENGTH_LONG).show();
		}
		// The fallback false means a missing key leaves the service stopped.
		if (prefs.getBoolean("TOGGLE_BTN_CHK_BOX_SET", false)) {
			startService(serviceIntent);
			bindGravityService();
		}
	}

	/**
	 * The menu is inflated into the options menu and kept in optionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main_activity, menu);
		optionsMenu = menu;
		appState = AppState.getInstance();
		return true;
	}

	/**
	 * API 11 added the overload with a parent view; older versions use the three-argument form.
	 */
	@TargetApi(11)
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		View v = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v = super.onCreateView(parent, name, context, attrs);
		} else {
			v = super.onCreateView(name, context, attrs);
		}
		return v;
	}

	/**
	 * Clears permissionDialogLaunched so the next instance may launch a grant screen again, then
	 * removes the sensor-missing receivers registered in onStart. A receiver that was never
	 * registered throws IllegalArgumentException, which is only printed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		appState.permissionDialogLaunched = false;
		try {
			if (noGravityReceiver != null)
				unregisterReceiver(noGravityReceiver);
			if (noProximityReceiver != null)
				unregisterReceiver(noProximityReceiver);

		} catch (IllegalArgumentException ex) {
			System.out.println("Just caught an IllegalArgumentException..."
					+ ex.getMessage());
		}
	}

	/**
	 * Each language entry stores its code through applyLanguage and recreates the screen so the
	 * new strings load. About opens the about dialog.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_language_english:
				applyLanguage("en");
				restartActivity();
				return true;
			case R.id.menu_language_french:
				applyLanguage("fr");
				restartActivity();
				return true;
			case R.id.menu_language_hungarian:
				applyLanguage("hu");
				restartActivity();
				return true;
			case R.id.menu_language_dutch:
				applyLanguage("nl");
				restartActivity();
				return true;
			case R.id.menu_language_german:
				applyLanguage("de");
				restartActivity();
				return true;
			case R.id.menu_language_italian:
				applyLanguage("it");
				restartActivity();
				return true;
			case R.id.menu_language_spanish:
				applyLanguage("es");
				restartActivity();
				return true;
			case R.id.menu_language_russian:
				applyLanguage("ru");
				restartActivity();
				return true;
			case R.id.menu_language_ukrainian:
				applyLanguage("uk");
				restartActivity();
				return true;
			case R.id.menu_language_turkish:
				applyLanguage("tr");
				restartActivity();
				return true;
			case R.id.menu_language_arabic:
				applyLanguage("ar");
				restartActivity();
				return true;
			// Chinese Simplified
			case R.id.menu_language_chinese:
				applyLanguage("zh_CN");
				restartActivity();
				return true;
			// Chinese Traditional
			case R.id.menu_language_chinese_taiwan:
				applyLanguage("zh_TW");
				restartActivity();
				return true;
			case R.id.menu_language_daniish:
				applyLanguage("da");
				restartActivity();
				return true;
			case R.id.menu_language_japanese:
				applyLanguage("ja");
				restartActivity();
				return true;
			case R.id.menu_language_polish:
				applyLanguage("pl");
				restartActivity();
				return true;
			case R.id.menu_language_czech:
				applyLanguage("cz");
				restartActivity();
				return true;
			case R.id.menu_language_brazilian:
				applyLanguage("pt");
				restartActivity();
				return true;
			case R.id.menu_language_romanian:
				applyLanguage("ro");
				restartActivity();
				return true;
			case R.id.menu_language_korean:
				applyLanguage("ko");
				restartActivity();
				return true;
			case R.id.menu_language_vietnamese:
				applyLanguage("vi");
				restartActivity();
				return true;
			case R.id.menu_about:
				showAboutDialog();
				logMenuEvent("Menu", "menu_about", "clicked");
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Unbinds the service and removes the three receivers registered in onResume. Emptying the
	 * shared appState handler also drops any pending reset of screenEventsIgnored posted by the
	 * vendor dialog or checkRootAccess, so a flag raised before leaving stays raised until
	 * onActivityResult or another path clears it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unbindGravityService();

		appState.handler.removeCallbacksAndMessages(null);
		{
			try {

				if (shakeReceiver != null)
					unregisterReceiver(shakeReceiver);
				if (headsetReceiver != null)
					unregisterReceiver(headsetReceiver);
				if (closeActivityReceiver != null)
					unregisterReceiver(closeActivityReceiver);

			} catch (IllegalArgumentException ex) {
				System.out.println("Just caught an IllegalArgumentException..."
						+ ex.getMessage());
			}

			if (!appState.screenEventsIgnored) {
				appState.handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						if (!appState.screenEventsIgnored) {
							if (hasWindowFocus() == false) {
							}
						}
					}
				}, 1000);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after
		// onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only request code 0 from requestPhonePermission is handled. A refusal, including an
		// empty result from a cancelled request, turns work-during-call back on in appState, prefs
		// and the box.
		switch (requestCode) {
			case 0: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// we have got the permission.
				} else {
					appState.workDuringCall = true;
					prefsEditor.putBoolean("FLAG_WORK_DURING_CALL", true);
					prefsEditor.apply();
					workDuringCallCheckBox.setChecked(true);
					Toast.makeText(this, "Permission was not granted!",
							Toast.LENGTH_LONG).show();
				}
				// User returned from the permission dialog
				appState.screenEventsIgnored = false;
				return;
			}
		}
	}

	/**
	 * Binds again if the toggle was saved on and registers the shake, headset and close receivers
	 * that onPause removes. It then shows headset mode and the work-during-call state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("ActivityMain", "On Resume .....");

		if (prefs.getBoolean("TOGGLE_BTN_CHK_BOX_SET", false)) {
			bindGravityService();
		}
		registerAppReceiver(shakeReceiver, shakeFilter);
		registerAppReceiver(headsetReceiver, headsetFilter);
		registerAppReceiver(closeActivityReceiver, new IntentFilter(
				"com.eldeto.gravityscreenofffree.ActivityMain.CLOSE_SETTINGS"));
		if (gravityService != null && gravityService.headsetModeActive) {
			setHeadsetControlsEnabled(false);
		}
		// The box is shown from appState.workDuringCall rather than from prefs, so a refusal
		// handled while the screen was away shows up here.
		if (appState.workDuringCall) {
			workDuringCallCheckBox.setChecked(true);
		} else {
			workDuringCallCheckBox.setChecked(false);
		}
	}

	/**
	 * Registers the sensor-missing receivers, which stay registered until onDestroy.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("ActivityMain", "On Start .....");

		registerAppReceiver(noGravityReceiver, noGravityFilter);
		registerAppReceiver(noProximityReceiver, noProximityFilter);
	}

	/**
	 * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts from
	 * this app reach it.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Only logs; no receiver is removed here.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("ActivityMain", "On Stop .....");
	}

    CheckBox optionCheckBox;
    ComponentName gsoDeviceAdmin;
    TextView timeoutText;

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
                    appState.notificationEnabled = true;
                    prefsEditor.putBoolean("NOTIFICATION_CHK_BOX_SET", true);
                    prefsEditor.commit();
                    // setChecked fires no click listener, so the notification handler's broadcasts
                    // are not sent here.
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
        // The box is disabled while the notification is off, both by the notification handler and
        // by loadSettingsToViews.
        lowPriorityCheckBox = (CheckBox) findViewById(R.id.checkBoxnotification_low_priority);
        lowPriorityCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the service toggle is off. In that case the box can change without
                // the preference being saved.
                if (serviceToggle.isChecked()){
                    if (!((CheckBox) v).isChecked()){
                        if (gravityService != null){
                            gravityService.lowPriorityNotification = false;
                            // The running notification is rebuilt only when it is not paused, so a
                            // paused notification is not shown again.
                            if (!appState.notificationPaused)
                                gravityService.showRunningNotification();
                        }
                        prefsEditor.putBoolean("FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", false);
                        prefsEditor.commit();
                    } else{
                        if (gravityService != null){
                            gravityService.lowPriorityNotification = true;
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
        // Saves whatever the service toggle's state; the service field changes only while the
        // service is bound.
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

        // Both buy-pro texts are looked up and hidden, so they are set from here on even if no
        // drag has happened yet.
        buyProText = (TextView) findViewById(R.id.tableAngleBuyProVersionText);
        buyProText.setVisibility(View.GONE);
        buyProVersionText = (TextView) findViewById(R.id.turnScreenOnByMotionTimeoutBuyProVersionText);
        buyProVersionText.setVisibility(View.GONE);
        // The flag and preferences are set before setupDrawer() rebuilds the drawer and before the
        // toolbar title changes.
        appState.proUnlocked = true;

        // apply() writes asynchronously, unlike the commit() calls used elsewhere. The values are
        // in memory right away but may not be on disk yet.
        prefsEditor.putBoolean("FLAG_KEEP_CPU_ON", true).apply();
        prefsEditor.putBoolean("KEY_EULA_ACCEPTED", true).apply();
        TextView SuspendProximityInLandscapeModeTextTitle = findViewById(R.id.SuspendProximityInLandscapeModeTextTitle);
        SuspendProximityInLandscapeModeTextTitle.setText(R.string.SuspendProximityInLandscapeMode_title);
        // setupDrawer runs again and replaces the adapter and listeners. setupDrawerToggle
        // afterwards rebuilds the toggle for the new action bar.
        setupDrawer();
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
        boolean nextState = !moreSettingsExpanded;

        setMoreSettingsVisible(nextState);
        moreSettingsExpanded = nextState;

        prefsEditor.putBoolean("FLAG_MORE_SETTINGS", nextState).apply();
    }

    //Links the Settings to the component and what to do if clicked.
    public void initMotionBoosterCheckBox(){
        // The booster flag is saved on every click and mirrored to a bound service.
        motionBoosterBox = (CheckBox) findViewById(R.id.checkBoxkeep_screen_on_by_motion_booster);
        motionBoosterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((CheckBox) v).isChecked()){
                    if (gravityService != null) gravityService.keepScreenOnByMotionBooster = false;
                    prefsEditor.putBoolean("KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", false);
                    prefsEditor.commit();
                } else{
                    if (gravityService != null) gravityService.keepScreenOnByMotionBooster = true;
                    prefsEditor.putBoolean("KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", true);
                    prefsEditor.commit();
                }
            }
        });
    }


    //Links the Settings to the component and what to do if clicked.
    public void initPowerButtonSupportCheckBox(){
        // Unchecking turns the hand-and-car protection off in a bound service, removes its overlay
        // and empties the lock-delay handler. Checking turns it on, shows the overlay and saves
        // the flag under powerButtonPrefKey; on API 23 and later it asks for overlay permission
        // when missing.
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
                        appState.screenEventsIgnored = true;
                        Intent overlayPermissionIntent = new Intent(getBaseContext(), ActivityBlackScreenForDrawOverlayPermission.class);
                        // Request the permission from the calling Activity.
                        startActivityForResult(overlayPermissionIntent, 2);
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
                // Unchecking only clears the smart lock flag. The chosen screen-off method flags
                // stay as they were.
                if (!((CheckBox) v).isChecked()){
                    appState.smartLockEnabled = false;
                    prefsEditor.putBoolean(appState.smartLockKey, false);
                    prefsEditor.commit();
                } else{
                    appState.smartLockEnabled = true;
                    prefsEditor.putBoolean(appState.smartLockKey, true);
                    prefsEditor.commit();
                    // Below API 28, when smart lock is unsupported and lockActivityName is empty, the
                    // write-settings path is taken and no dialog is shown. In every other case the
                    // dialog is shown.
                    if (!appState.smartLockSupported && appState.lockActivityName.isEmpty() &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        appState.timeoutMode = true;
                        prefsEditor.putBoolean(appState.keyInvisibleLockMethod, true).commit();

                        // WRITE_SETTINGS needs a runtime grant only from API 23. The helper
                        // activity is started with request code 1 and a "purpose" extra.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
                            appState.screenEventsIgnored = true;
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
        suspendProximityInLandscapeCheckBox = (CheckBox) findViewById(R.id.checkBoxSuspendProximityInLandscapeMode);
        suspendProximityInLandscapeCheckBox.setOnClickListener(new View.OnClickListener() {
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
                        appState.screenEventsIgnored = true;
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
                // Headset handling applies only when the service reports headsetPlugged and
                // HEADSET_CHK_BOX_SET is true. Otherwise the first two branches decide.
                boolean headset = false;
                if (gravityService != null){
                    headset = gravityService.headsetPlugged;
                }
                // Unchecking outside headset mode also clears turn-on-by-proximity, since it
                // cannot stay on without turn-off.
                if (!((CheckBox) v).isChecked()&& (!headset || !prefs.getBoolean("HEADSET_CHK_BOX_SET", false))){
                    if (gravityService != null) gravityService.turnScreenOffByProximity = false;
                    prefsEditor.putBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", false);
                    prefsEditor.commit();
                    appState.turnOnByProximityEnabled = false;
                    prefsEditor.putBoolean(appState.turnOnByProximityKey, false).apply();
                    // appState.turnOffByProximity takes one of the two constants
                    // turnOffByProximityOn or turnOffByProximityOff, and only the two non-headset
                    // branches set it.
                    appState.turnOffByProximity = appState.turnOffByProximityOff;
                }
                else if (((CheckBox) v).isChecked() && (!headset || !prefs.getBoolean("HEADSET_CHK_BOX_SET", false))){
                    if (gravityService != null) gravityService.turnScreenOffByProximity = true;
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
                        // In headset mode the proximity sensor is registered directly and
                        // headsetModeActive set on the service at once, without waiting for a new
                        // headset broadcast.
                        gravityService.turnScreenOffByProximityInHeadset = true;
                    }
                    if (gravityService != null) gravityService.registerProximitySensor();
                    prefsEditor.putBoolean("FLAG_TURN_SCREEN_OFF_BY_PROXIMITY_IN_HEADSET_MODE", true);
                    prefsEditor.commit();
                    if (gravityService != null) gravityService.headsetModeActive = true;
                    if (gravityService != null) gravityService.turnScreenOffByProximity = true;
                }else if (!((CheckBox) v).isChecked() && headset && (prefs.getBoolean("HEADSET_CHK_BOX_SET", false))
                        ){
                    if (gravityService != null){
                        gravityService.turnScreenOffByProximityInHeadset = false;
                    }
                    prefsEditor.putBoolean("FLAG_TURN_SCREEN_OFF_BY_PROXIMITY_IN_HEADSET_MODE", false);
                    prefsEditor.commit();
                    if (gravityService != null) gravityService.headsetModeActive = false;
                    if (gravityService != null) gravityService.turnScreenOffByProximity = false;
                    if (gravityService != null) gravityService.unregisterSensors();
                    // The default here is true, so a missing key is treated as set and gets
                    // cleared. The turn-on box is unchecked to match.
                    if (prefs.getBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", true)){
                        if (gravityService != null){
                            gravityService.turnScreenOnByProximityInHeadset = false;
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
                    gravityService.turnScreenOnByMotion = false;
                }prefsEditor.putBoolean("TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", false);
                    prefsEditor.commit();
                    motionTimeoutSeekBar.setEnabled(false);
                    turnOnSensitivitySeekBar.setEnabled(false);
                    falseTurnOnProtectionCheckBox.setEnabled(false);
                    setMotionLayoutsVisibility(false);
                } else{
                    if (gravityService != null) gravityService.turnScreenOnByMotion = true;
                    prefsEditor.putBoolean("TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true);
                    prefsEditor.commit();
                    motionTimeoutSeekBar.setEnabled(true);
                    turnOnSensitivitySeekBar.setEnabled(true);
                    falseTurnOnProtectionCheckBox.setEnabled(true);
                    setMotionLayoutsVisibility(true);
                }
            }
        });
    }

	int value;
	boolean stateFlag = false;
	boolean optionFlag = false;
	String luckyPatcherPackage = "com.android.vending.billing.InAppBillingService.LUCK";

	public void initTurnScreenOnByProximityCheckBox()
	{
		turnScreenOnByProximityCheckBox = findViewById(R.id.checkBoxTurn_screen_on_by_proximity);
		turnScreenOnByProximityCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Headset mode counts as active only while the service is bound with
				// headsetPlugged set and the headset preference is on. Exactly one of the four
				// branches below runs per click: the first pair writes the general proximity keys,
				// the second pair only the headset-mode flag.
				boolean headsetPlugged = gravityService != null && gravityService.headsetPlugged ? true : false;
				// Save state of proximity sensor checkbox
				if (( (CheckBox) v).isChecked() && !(headsetPlugged && prefs.getBoolean("HEADSET_CHK_BOX_SET", false)))
				{
					// Service fields change only while it is bound, but the preferences are
					// written either way, so the choice persists without the service.
					if (gravityService != null)
						gravityService.turnScreenOnByProximity = true;

					prefsEditor.putBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", true);
					prefsEditor.commit();
					// When the alternative proximity mode is available, enabling
					// screen-on-by-proximity also saves screen-off-by-proximity and the
					// alternative mode as on. The screen-off box is ticked so the layout matches
					// the saved state.
					if (appState.alternativeProximityAvailable) {
						if (gravityService != null)
							gravityService.turnScreenOffByProximity = true;

						prefsEditor.putBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", true);
						prefsEditor.commit();
						prefsEditor.putBoolean("KEY_TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", true);
						prefsEditor.commit();
						appState.alternativeProximityEnabled = true;

						turnScreenOffByProximityCheckBox = findViewById(R.id.checkBoxTurnScreenOffByProximity);
						turnScreenOffByProximityCheckBox.setChecked(true);

						showBadProximityDialog();
					}
				}
				else if (!(( (CheckBox) v).isChecked()) && !(headsetPlugged && prefs.getBoolean("HEADSET_CHK_BOX_SET", false)))
				{
					if (gravityService != null)
						gravityService.turnScreenOnByProximity = false;

					prefsEditor.putBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", false);
					prefsEditor.commit();
					// Unchecking clears only the alternative flag; screen-off-by-proximity stays
					// saved as on.
					if (appState.alternativeProximityAvailable)
					{ //alternative checkbox unchecking
						prefsEditor.putBoolean("KEY_TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", false);
						prefsEditor.commit();
						appState.alternativeProximityEnabled = false;
					}
				}

				// Turn screen by proximity in headset mode
				if (( (CheckBox) v).isChecked() && headsetPlugged && prefs.getBoolean("HEADSET_CHK_BOX_SET", false))
				{
					if (gravityService != null)
						gravityService.turnScreenOnByProximityInHeadset = true;
					prefsEditor.putBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", true);
					prefsEditor.commit();

					if (gravityService != null)
						gravityService.turnScreenOnByProximity = true;

				}
				else if (!( (CheckBox) v).isChecked() && headsetPlugged && prefs.getBoolean("HEADSET_CHK_BOX_SET", false))
				{
					if (gravityService != null)
						gravityService.turnScreenOnByProximityInHeadset = false;

					prefsEditor.putBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", false);
					prefsEditor.commit();

					if (gravityService != null)
						gravityService.turnScreenOnByProximity = false;
				}
			}
		});
	}

	/**
	 * Checkbox for the "Work during call" option
	 */
	CheckBox workDuringCallCheckBox;

	public void initWorkDuringCallCheckBox()
	{
		workDuringCallCheckBox = findViewById(R.id.checkBoxWorkDuringCall);
		workDuringCallCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			@TargetApi(Build.VERSION_CODES.M)
			public void onClick(View v)
			{
				// The permission request runs only when unchecking, and only on API 23 and later,
				// where runtime permissions exist. The flag is saved in both cases.
				if (( (CheckBox) v).isChecked()) {
					appState.workDuringCall = true;
				} else {
					if (android.os.Build.VERSION.SDK_INT >= 23)
						requestPhonePermission();
					appState.workDuringCall = false;
				}
				prefsEditor.putBoolean("FLAG_WORK_DURING_CALL", appState.workDuringCall);
				prefsEditor.commit();
			}
		});
	}

	/** "No gravity sensor found" Dialog */
	public class NoGravityReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The dialog is built on the activity, not the receiver's context, because a dialog
			// needs an activity window.
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this);
			builder.setMessage("Sorry, no gravity sensor was recognized. Do you want to close this application ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// The toggle is saved as off together with stopping and unbinding the
							// service, so the stored state matches the stopped service.
							sendBroadcast(new Intent("com.eldeto.gravityscreenofffree.NOTIFICATION_CANCEL"));
							stopService(serviceIntent);
							unbindGravityService();
							prefsEditor.putBoolean("TOGGLE_BTN_CHK_BOX_SET", false);
							prefsEditor.commit();

							// finish() comes last, after the toggle is saved off, so the next
							// launch does not start the service again.
							finish();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
				AlertDialog alert = builder.create();
				alert.setTitle("No Gravity Sensor Found");
				alert.setIcon(R.drawable.ic_launcher);
			alert.show();
		}
	}

	/** "No proximity sensor found" Dialog */
	public class NoProximityReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// With no proximity sensor, every proximity-dependent option is switched off in the
			// service when bound, then unchecked, disabled and saved as false.
			// NO_PROXIMITY_SENSOR_FOUND records the absence.
			if (gravityService != null)
				gravityService.anyDirection = false;

				anyDirectionCheckBox = findViewById(R.id.checkBoxAnyDirection);
				anyDirectionCheckBox.setChecked(false);
				anyDirectionCheckBox.setEnabled(false);
				prefsEditor.putBoolean(appState.anyDirectionKey, false);
				prefsEditor.commit();

			if (gravityService != null)
				gravityService.turnScreenOffByProximity = false;

				turnScreenOffByProximityCheckBox = findViewById(R.id.checkBoxTurnScreenOffByProximity);
				turnScreenOffByProximityCheckBox.setChecked(false);
				turnScreenOffByProximityCheckBox.setEnabled(false);
				prefsEditor.putBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", false);
				prefsEditor.commit();

			if (gravityService != null)
				gravityService.turnScreenOnByProximity = false;

				prefsEditor.putBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", false);
				prefsEditor.commit();
				turnScreenOnByProximityCheckBox = findViewById(R.id.checkBoxTurn_screen_on_by_proximity);
				turnScreenOnByProximityCheckBox.setChecked(false);
				turnScreenOnByProximityCheckBox.setEnabled(false);

				// loadSettingsToViews reads this flag and keeps the proximity and any-direction
				// boxes disabled on every later load.
				prefsEditor.putBoolean("NO_PROXIMITY_SENSOR_FOUND", true);
				prefsEditor.commit();



            	// The dialog only informs, since the proximity options were already switched off
            	// above.
            	AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this);
				builder.setMessage("Sorry, no proximity sensor was recognized.")
						.setCancelable(true)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.setTitle("No Proximity Sensor Found");
				alert.setIcon(R.drawable.ic_launcher);
			alert.show();


		}

	}

	/**
	 * Receiver that highlights the status texts briefly whenever a shake event occurs
	 */
	public class ShakeReceiver extends BroadcastReceiver
	{
		/**
		 * Registered in onResume and removed in onPause, so the flashes appear only while the
		 * sensitivity labels are on screen.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{

			// Any highlight set below is reverted to white 100 ms later, giving a brief flash.
			// Both texts are reset even if only one was highlighted.
			keepSensitivityText.postDelayed(new Runnable() {
				public void run() {
					keepSensitivityText.setTextColor(getResources().getColor(R.color.white));
				}
			}, 100);

			turnOnSensitivityText.postDelayed(new Runnable() {
				public void run() {
					turnOnSensitivityText.setTextColor(getResources().getColor(R.color.white));
				}
			}, 100);

			// The two tests use different defaults for isForKeepScreenOn. A missing extra counts
			// as true here and as false in the next test, so a shake broadcast without it
			// highlights both texts. A missing isShake counts as a shake.
			if (intent.getBooleanExtra("isShake", true) && intent.getBooleanExtra("isForKeepScreenOn", true))
			{
				keepSensitivityText.setTextColor(getResources().getColor(R.color.hr_line));
			}

			if (intent.getBooleanExtra("isShake", true) && !(intent.getBooleanExtra("isForKeepScreenOn", false)))
			{
				turnOnSensitivityText.setTextColor(getResources().getColor(R.color.hr_line));
				Log.i("ActivityMain", "Shake received");
			}
		}
	}
}
