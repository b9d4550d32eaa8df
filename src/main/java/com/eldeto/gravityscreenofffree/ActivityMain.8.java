package com.eldeto.gravityscreenofffree;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.eldeto.gravityscreenofffree.delayedlock.DeviceManagerReceiverDelayedLock;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityTransparent;
import java.util.List;
import java.util.Locale;

public class ActivityMain extends AppCompatActivity implements PurchasesUpdatedListener {

	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;
	IntentFilter headsetFilter;
	BroadcastReceiver headsetReceiver;
	Locale locale;
	ToggleButton serviceToggle;
	Button actionButton;
	AlertDialog infoDialog;
	CheckBox anyDirectionCheckBox;
	AlertDialog confirmDialog;
	AlertDialog currentDialog;
	CheckBox smartLockCheckBox;
	AlertDialog buyProDialog;
	CheckBox suspendProximityCheckBox;
	CheckBox turnScreenOnByProximityCheckBox;
	int cachedValue;
	CheckBox turnScreenOffByProximityCheckBox;
	AppState appState;
	CheckBox falseTurnOnProtectionCheckBox;
	CheckBox workDuringCallCheckBox;
	CheckBox powerButtonGravityCheckBox;
	// notification checking
	CheckBox notificationCheckBox;
	CheckBox delayCheckBox;
	CheckBox headsetCheckBox;
	ImageView headsetDelayImageView;
	private BroadcastReceiver closeReceiver;
	TextView buyProText;
	private BroadcastReceiver broadcastReceiver;
	Intent serviceIntent;
	private IntentFilter intentFilter;
	DevicePolicyManager devicePolicyManager;
	private IntentFilter intentFilter2;
	ComponentName adminComponent;
	ComponentName componentName;
	int apiLevel;
	KeyguardManager keyguardManager;
	private BroadcastReceiver screenReceiver;
	SeekBar delaySeekBar;
	private IntentFilter intentFilter3;
	SeekBar keepSensitivitySeekBar;
	private BillingClient billingClient;
	TextView keepScreenOnStatusText;
	private Menu optionsMenu;
	TextView delayText;
	private Toolbar toolbar;
	TextView countText;
	private DrawerLayout drawerLayout;
	SeekBar angleSeekBar;
	private ActionBarDrawerToggle drawerToggle;
	TextView statusText;
	private ListView drawerList;
	SeekBar timeoutSeekBar;
	TextView angleLabel;
	SeekBar angleSeekBar2;
	private c.g.f.a.a fingerprintManager;
	TextView angleValueText;
	private BroadcastReceiver broadcastReceiver3;
	Dialog aboutDialog3;
	Dialog batteryDialog;
	Dialog helpDialog;
	Dialog donateDialog;
	Dialog aboutDialog2;
	int selectedIndex;
	boolean headsetConnected = false;
	boolean pendingRequest = false;
	boolean adminRequested = false;
	String lastTag = "";
	String lastMessage = "";
	boolean billingReady = false;
	boolean hasSaved = false;
	String alternatePackage = "cc.madkite.freedom";
	String billingServiceAction = "com.android.vending.billing.InAppBillingService.LUCK";
	String commandArgs[] = { "" };
	Process rootProcess = null;
	private GravityService gravityService = null;
	com.android.billingclient.api.b_2 purchaseResponseListener = new com.android.billingclient.api.b_2() {
		@Override
		public void a(BillingResult result) {
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				unlockProVersion();
				Toast.makeText(getApplicationContext(), "Item Purchased",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	public class HeadsetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getBooleanExtra("isConnected", false) == true
					&& prefs.getBoolean("HEADSET_CHK_BOX_SET", false) == true) {
				setHeadsetControlsEnabled(false);
			}
			if (intent.getBooleanExtra("isConnected", false) == false
					&& prefs.getBoolean("HEADSET_CHK_BOX_SET", false) == true) {
				setHeadsetControlsEnabled(true);
				Log.i("ActivityMain",
						"headset unconnected, called: setEnebleViewsWhileHeadphoneConnected(true)");
			}
		}
	}

	public class CloseActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	public void setupHeadsetCheckBox() {
		headsetCheckBox = (CheckBox) findViewById(R.id.checkBoxHeadset);
		headsetCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (serviceToggle.isChecked()) {
					CheckBox checkBox = (CheckBox) view;
					if (checkBox.isChecked()) {
						if (gravityService != null
								&& gravityService.dismissOnPocket == true) {
							gravityService.registerProximitySensor();
							gravityService.savedDelayMs = gravityService.delayMs;
							gravityService.alarmEnabled = true;
							gravityService.facingDownEnabled = gravityService.flipActive;
							gravityService.forceShake = gravityService.isHeadsetSupported;
							gravityService.screenOffEnabled = false;
							setHeadsetControlsEnabled(false);
							Toast.makeText(ActivityMain.this,
									"Headset support is ACTIVATED",
									Toast.LENGTH_LONG).show();
						}
						prefsEditor.putBoolean("HEADSET_CHK_BOX_SET", true);
					} else {
						if (gravityService != null
								&& gravityService.dismissOnPocket == true) {
							gravityService.unregisterSensors();
							gravityService.savedDelayMs = gravityService.anyDirection ? gravityService.delayMillis
									: gravityService.defaultDelayMs;
							gravityService.alarmEnabled = false;
							gravityService.facingDownEnabled = prefs
									.getBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", true);
							gravityService.forceShake = prefs
									.getBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", true);
							gravityService.screenOffEnabled = prefs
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
						delayCheckBox.setEnabled(true);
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
						delayCheckBox.setEnabled(false);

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
	String formatDelayLabel(int iValue) {
		String s = "";
		if (iValue == 0) {
			s = iValue + " min";
		} else if (iValue > 0 && iValue <= 15) {
			s = iValue + " min";
		} else if (15 < iValue && iValue <= 45) {
			int i1 = (iValue - 14) * 15;
			s = i1 / 60 + " h " + i1 % 60 + " m";
		} else if (45 < iValue && iValue < 55) {
			int i2 = (iValue - 38) * 60;
			s = i2 / 60 + " h " + i2 % 60 + " m";
		} else if (55 == iValue) {
			s = "\u221E";
		}
		return s;
	}

	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("ActivityMain", "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);
		appState.awaitingResult = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (requestCode == 1) {
				if (!Settings.System.canWrite(this)) {
					Toast.makeText(this, R.string.permission_refused,
							Toast.LENGTH_LONG).show();
					appState.writeSettingsEnabled = false;
					prefsEditor.putBoolean(appState.writeSettingsKey, false);
					prefsEditor.commit();
					smartLockCheckBox.setChecked(false);
				} else {
					if (c.g.d.a.a(
							getApplicationContext(),
							android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
						appState.awaitingResult = true;
						Intent intent = new Intent(getBaseContext(),
								ActivityTransparent.class);
						intent.putExtra("purpose", "READ_PHONE_STATE_PERMISSION");
						startActivityForResult(intent, 1);
					}
				}

			}
		}
		if (requestCode == 2) {
			Settings.canDrawOverlays(this);
		}

		if (requestCode == 10 && resultCode == 105) {
			appState.awaitingResult = true;
			checkProVersion();
		}
		try {
			super.onActivityResult(requestCode, resultCode, data);
		} catch (RuntimeException e) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
						onPurchasesChecked();
					}

				}
			}
		});

		prefs = (SharedPreferences) this.getApplicationContext()
				.getSharedPreferences("settings", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		loadSavedLanguage();
		setContentView(R.layout.activity_main_layout);
		apiLevel = Build.VERSION.SDK_INT;

		Log.i("ActivityMain", "On Create .....");
		lastTag = getApplicationContext().getPackageName();
		bindViews();
		serviceIntent = new Intent(appState.serviceAction);
		serviceIntent.setPackage("com.eldeto.gravityscreenofffree");
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		fingerprintManager = c.g.f.a.a.b(getBaseContext());
		// Toggle button
		setupToggleButton();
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
		intentFilter2 = new IntentFilter("com.eldeto.gravityscreenofffree.NO_GRAVITY_SENSOR_FOUND");
		closeReceiver = new NoGravitySensorReceiver();
		intentFilter = new IntentFilter("com.eldeto.gravityscreenofffree.NO_PROXIMITY_SENSOR_FOUND");
		broadcastReceiver = new NoProximitySensorReceiver();
		intentFilter3 = new IntentFilter("com.eldeto.gravityscreenofffree.SHAKE");
		screenReceiver = new ShakeReceiver();
		headsetFilter = new IntentFilter("com.eldeto.gravityscreenofffree.HEADSET_CONNECTED");
		headsetReceiver = new HeadsetReceiver();
		broadcastReceiver3 = new CloseActivityReceiver();
		devicePolicyManager = (DevicePolicyManager) getSystemService(
				Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, DeviceManagerReceiver.class);
		componentName = new ComponentName(this, DeviceManagerReceiverDelayedLock.class);
		checkVersionUpgrade();


		if (appState.customEdition) {
			applyDeviceDefaultSettings();
			Toast.makeText(getApplicationContext(), "Northwind Heritage version", Toast.LENGTH_LONG).show();
			if (!devicePolicyManager.isAdminActive(adminComponent) && !appState.adminPromptShown) {
				appState.awaitingResult = true;

				final Intent intent = new Intent(getApplicationContext(), ActivityTransparent.class);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						intent.putExtra("purpose", "ALERT_DIALOG_GRANT_DEVICE_ADMIN_LOCK_NOW_PERMISSION");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent);
					}
				}, 50);

				appState.adminPromptShown = true;
			}
		} else {
			if (prefs.getBoolean("FIRST_TIME_RUN_SET", true)) {
				applyDeviceDefaultSettings();
				prefsEditor.putBoolean("FIRST_TIME_RUN_SET", false);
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
				if (!prefs.getBoolean("KEY_EULA_ACCEPTED", false)) {
					showEulaDialog();
				}
				showHuaweiProtectedAppsDialog();
			}
		}

		applyDefaultSettings();

		setupViews();

		if (toolbar != null) {
			toolbar.setTitle(R.string.main_activity_title_pro);
			setSupportActionBar(toolbar);
		}
		setupDrawerToggle();
		toolbar.inflateMenu(R.menu.menu_main_activity);
		if (appState.customEdition) {
			unlockProVersion();
			Toast.makeText(getApplicationContext(), "Northwind Heritage version", Toast.LENGTH_LONG).show();
		}
		if (prefs.getBoolean("TOGGLE_BTN_CHK_BOX_SET", false)) {
			startService(serviceIntent);
			bindGravityService();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main_activity, menu);
		optionsMenu = menu;
		appState = AppState.getInstance();
		prefs.getBoolean(appState.dialogShownKey, false);
		return true;
	}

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appState.adminPromptShown = false;
		try {
			if (closeReceiver != null)
				unregisterReceiver(closeReceiver);
			if (broadcastReceiver != null)
				unregisterReceiver(broadcastReceiver);

		} catch (IllegalArgumentException ex) {
			System.out.println("Just caught an IllegalArgumentException..."
					+ ex.getMessage());
		}
	}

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

	@Override
	protected void onPause() {
		super.onPause();
		unbindGravityService();

		appState.handler.removeCallbacksAndMessages(null);
		{
			try {

				if (screenReceiver != null)
					unregisterReceiver(screenReceiver);
				if (headsetReceiver != null)
					unregisterReceiver(headsetReceiver);
				if (broadcastReceiver3 != null)
					unregisterReceiver(broadcastReceiver3);

			} catch (IllegalArgumentException ex) {
				System.out.println("Just caught an IllegalArgumentException..."
						+ ex.getMessage());
			}

			if (!appState.awaitingResult) {
				appState.handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						if (!appState.awaitingResult) {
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
				appState.awaitingResult = false;
				return;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("ActivityMain", "On Resume .....");

		if (prefs.getBoolean("TOGGLE_BTN_CHK_BOX_SET", false)) {
			bindGravityService();
		}
		registerAppReceiver(screenReceiver, intentFilter3);
		registerAppReceiver(headsetReceiver, headsetFilter);
		registerAppReceiver(broadcastReceiver3, new IntentFilter(
				"com.eldeto.gravityscreenofffree.ActivityMain.CLOSE_SETTINGS"));
		if (gravityService != null && gravityService.alarmEnabled) {
			setHeadsetControlsEnabled(false);
		}
		if (appState.workDuringCall) {
			workDuringCallCheckBox.setChecked(true);
		} else {
			workDuringCallCheckBox.setChecked(false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("ActivityMain", "On Start .....");

		registerAppReceiver(closeReceiver, intentFilter2);
		registerAppReceiver(broadcastReceiver, intentFilter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("ActivityMain", "On Stop .....");
	}

}
