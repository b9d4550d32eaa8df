package com.eldeto.gravityscreenofffree;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.eldeto.gravityscreenofffree.exclude_apps.ExcludedAppsStore;
import java.util.List;
import java.util.Locale;

public class ActivityMain extends AppCompatActivity implements PurchasesUpdatedListener {
    int selectedIndex;
    boolean billingReady = false;
    boolean pendingAction = false;
    boolean hasSaved = false;
    String alternatePackage = "cc.madkite.freedom";
    String billingServiceAction = "com.android.vending.billing.InAppBillingService.LUCK";
    Dialog aboutDialog2;
    ComponentName adminComponent;
    DevicePolicyManager devicePolicyManager;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private BroadcastReceiver closeReceiver;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    AlertDialog alertDialog;
    AppState appState;
    Locale locale;
    ImageView logoImage;
    AlertDialog aboutDialog;
    CheckBox turnScreenOffByProximityCheckBox;
    CheckBox turnScreenOnByProximityCheckBox;
    int cachedValue;
    CheckBox motionScreenOnCheck;
    String[] commandArgs = {""};
    Process rootProcess = null;
    SeekBar timeoutSeekBar;
    SeekBar angleSeekBar;
    SeekBar keepSensitivitySeekBar;
    SeekBar delaySeekBar;
    SeekBar angleSeekBar2;
    CheckBox headsetCheckBox;
    CheckBox falseTurnOnProtectionCheckBox;
    TextView statusText;
    private BillingClient billingClient;
    private GravityService gravityService = null;

    AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener() {

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult gvar) {
            if (gvar.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                unlockProVersion();
                Toast.makeText(getApplicationContext(), "Item Purchased", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public class CloseActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    // Reports access as granted below API 21 and when the check itself fails.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    boolean hasUsageAccess(Context context) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(APP_OPS_SERVICE);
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

    void applyKeepCpuOnFlag() {
        this.cachedValue = refreshCachedValue(15);
        this.selectedIndex = refreshCachedValue(getYearCheckValue());
        this.appState.keepCpuOn = true;
        prefsEditor.putBoolean("FLAG_KEEP_CPU_ON", true);
        prefsEditor.apply();
        TextView suspendProximityInLandscapeModeTextTitle = (TextView) findViewById(R.id.SuspendProximityInLandscapeModeTextTitle);
        suspendProximityInLandscapeModeTextTitle.setText(getResources().getString(R.string.SuspendProximityInLandscapeMode_title) + " (" + getResources().getString(R.string.buy_pro_version_2) + ")");
    }

    int scaleValue(int i) {
        return i * ((int) Math.sqrt((double) 100)) * 2;
    }

    String buildDeveloperReport() {
        String excludedApps = "";
        ExcludedAppsStore excludedAppsStore = new ExcludedAppsStore(this);
        List l;
        try {
            l = excludedAppsStore.getExcludedPackages();

            for (Object o : l) {
                String packageName = (String) o;
                excludedApps += packageName + "\n";
            }
        } catch (SQLiteException sqLiteException) {
            Log.d("ActivityMain", "android.database.sqlite.SQLiteException: not an error (code 0): Could not open the database in read/write mode. 481388048");
        }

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
            final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            if (flat != null && flat.contains(pkgName)) {
                isNotificationServiceEnabled = true;
            }
        } catch (Exception notificationException) {
            Log.i("InteractiveArrayAdapter", "ACTION_NOTIFICATION_LISTENER_SETTINGS Exception");
        }

        int screenTimeOut = 0;
        try {
            screenTimeOut = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, 1 * 60 * 1000);
        } catch (Exception e) {
            Log.i("ActivityMain", "Exception at write settings");
        }

        int defaultScreenTimeout = 0;

        if (gravityService != null) {
            defaultScreenTimeout = gravityService.defaultScreenTimeout;
        }

        try {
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
                    "\nANY_DIRECTION DELAY = " + prefs.getInt(this.appState.keyAnyDirectionDelay, 1500) +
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
                    "\nSMART LOCK SUPPORT = " + prefs.getBoolean(this.appState.keySmartLockSupport, false) +
                    "\nROOTED = " + checkRootAccess() +
                    "\nTIMEOUT METHOD = " + this.appState.timeoutMethod +
                    "\nACTIVITY METHOD = " + this.appState.activityMethod + " LOCK ACTIVITY = " + this.appState.lockActivity +
                    "\nROOT METHOD = " + this.appState.rootMethod +
                    "\nENHANCED ROOT METHOD = " + this.appState.enhancedRootMethod +
                    "\nACCESSIBILITY METHOD = " + this.appState.accessibilityMethod +
                    "\n\nRUNNING DURING CALL = " + prefs.getBoolean("FLAG_WORK_DURING_CALL", false) +
                    "\nHEADSET CHK BOX SET = " + prefs.getBoolean("HEADSET_CHK_BOX_SET", false) +
                    "\nTURN SCREEN OFF BY PROXIMITY IN HEADSET MODE = " + prefs.getBoolean("FLAG_TURN_SCREEN_OFF_BY_PROXIMITY_IN_HEADSET_MODE", true) +
                    "\nTURN SCREEN ON BY PROXIMITY IN HEADSET MODE = " + prefs.getBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", true) +
                    "\nHEADSET MODE DELAY = " + prefs.getInt(this.appState.keyHeadsetModeDelay, 1500) +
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
                    "\nSENSOR AVAILABLE = " + this.appState.fingerprintSensorAvailable +
                    "\nGESTURES ENABLED = " + this.appState.fingerprintGesturesEnabled +
                    "\nSINGLE TAP ACTION = " + this.appState.singleTapAction +
                    "\nSINGLE TAP ACTION ON HOME SCREEN = " + this.appState.singleTapActionOnHomeScreen +
                    "\nSINGLE TAP ACTION UNREGISTERED FINGER = " + this.appState.singleTapActionUnregisteredFinger +
                    "\nSINGLE SWIPE ACTION = " + this.appState.singleSwipeAction +
                    "\nSINGLE SWIPE ACTION ON HOME SCREEN = " + this.appState.singleSwipeActionOnHomeScreen +
                    "\nDOUBLE SWIPE ACTION = " + this.appState.doubleSwipeAction +
                    "\nDOUBLE SWIPE ACTION ON HOME SCREEN = " + this.appState.doubleSwipeActionOnHomeScreen +
                    "\n\n --PERMISSIONS-- \n" +
                    "\nDEVICE ADMIN LOCK NOW = " + String.valueOf(devicePolicyManager.isAdminActive(adminComponent)) +
                    "\nCAN DRAW OVERLAY = " + String.valueOf(appState.canDrawOverlay) +
                    "\nCAN_WRITE_SETTINGS = " + String.valueOf(appState.canWriteSettings) +
                    "\nPHONE_CALLS = " + String.valueOf(ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) +
                    "\nACCESSIBILITY SERVICE = " + String.valueOf(MyAccessibilityService.getInstance() != null) +
                    "\nUSAGE ACCESS = " + String.valueOf(hasUsageAccess(this)) +
                    "\nNOTIFICATION ACCESS = " + String.valueOf(isNotificationServiceEnabled) +
                    "\n\n\n ------ DEVELOPER PART END ------ \n\n";
        } catch (PackageManager.NameNotFoundException e6) {
            e6.printStackTrace();
        }
        return "";
    }

    public void checkProVersion() {
        if (billingClient.isReady()) {
            this.appState.dialogShown = true;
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

    void setHeadsetControlsEnabled(boolean z) {
        this.motionScreenOnCheck.setEnabled(z);
        this.angleSeekBar.setEnabled(z);
        this.delaySeekBar.setEnabled(z);
        this.angleSeekBar2.setEnabled(z);
        this.keepSensitivitySeekBar.setEnabled(z);
        this.timeoutSeekBar.setEnabled(z);
        this.falseTurnOnProtectionCheckBox.setEnabled(z);
        if (!z) {
            turnScreenOffByProximityCheckBox.setChecked(prefs.getBoolean("FLAG_TURN_SCREEN_OFF_BY_PROXIMITY_IN_HEADSET_MODE", true));
            turnScreenOnByProximityCheckBox.setChecked(prefs.getBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", true));
        } else {
            turnScreenOffByProximityCheckBox.setChecked(prefs.getBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", false));
            turnScreenOnByProximityCheckBox.setChecked(prefs.getBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", false));
        }
    }

    public void loadSavedLanguage() {
        String lan = prefs.getString("LANGUAGE_SELECTED", "default");
        if (!lan.equals("default"))
            applyLanguage(lan);
    }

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

    void showAboutDialog() {
        this.aboutDialog2 = new Dialog(this, R.style.styleDialog);
        this.aboutDialog2.setContentView(R.layout.about_dialog_about);
        this.aboutDialog2.setTitle(R.string.about_dialog_text_title);
        this.aboutDialog2.setCancelable(true);

        TextView textView2 = (TextView) this.aboutDialog2.findViewById(R.id.TextView03);

        TextView ukrainain_translators_link = (TextView) this.aboutDialog2.findViewById(R.id.TextView_ukrainian_tranlators_link);

        if (prefs.getBoolean(this.appState.keyShowPrivacyPolicyOnly, false))
            textView2.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy)));
        else
            textView2.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy_AND_term_of_use)));

        if (locale.toString().equals("uk")) {
            ukrainain_translators_link.setText(Html.fromHtml(getResources().getString(R.string.ukrainian_tranlators_link)));
        } else {
            ukrainain_translators_link.setVisibility(View.GONE);
        }

        textView2.setMovementMethod(LinkMovementMethod.getInstance());
        ukrainain_translators_link.setMovementMethod(LinkMovementMethod.getInstance());

        this.appState.dialogShown = true;
        ((Button) this.aboutDialog2.findViewById(R.id.ButtonOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain.this.appState.dialogShown = false;
                ActivityMain.this.aboutDialog2.dismiss();
            }
        });
        ((Button) this.aboutDialog2.findViewById(R.id.ButtonReadMore)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain.this.appState.dialogShown = true;
                Uri parse = Uri.parse("market://details?id=com.eldeto.gravityscreenofffree");
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                ActivityMain.this.startActivityForResult(intent, 1000);
            }
        });
        this.aboutDialog2.show();
    }

    void showHideNotificationDialog() {
        this.appState.dialogShown = true;
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_hide_notificaton, null);

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        Button notificationService = (Button) alertLayout.findViewById(R.id.dialog_hide_notification_button_notification_service);
        notificationService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.this.appState.settingsOpened = true;
                if (Build.VERSION.SDK_INT >= 26) {
                    try {
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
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
                ActivityMain.this.appState.settingsOpened = true;
                if (Build.VERSION.SDK_INT > 21) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.i("InteractiveArrayAdapter", "ACTION_NOTIFICATION_LISTENER_SETTINGS Exception");
                    }
                }
                aboutDialog.cancel();
            }
        });

        alert.setView(alertLayout);
        alert.setTitle(R.string.dialog_hide_notification_text_title);
        alert.setIcon(R.drawable.ic_launcher);

        this.aboutDialog = alert.create();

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

        this.aboutDialog.show();
    }

}
