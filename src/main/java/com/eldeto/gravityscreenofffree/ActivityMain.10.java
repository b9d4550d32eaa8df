package com.eldeto.gravityscreenofffree;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.billingclient.api.h;
import java.util.Locale;

public class ActivityMain extends AppCompatActivity implements h
{

	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;
	Locale locale;
	Button button;

	// Layout checkboxes
	CheckBox anyDirectionCheckBox;    // "checkBoxAnyDirection"

	CheckBox turnScreenOnByProximityCheckBox;            // "checkBoxTurn_screen_on_by_proximity"

	CheckBox optionCheckBox;
	CheckBox settingCheckBox;
	AppState appState;

	CheckBox turnScreenOffByProximityCheckBox; // "checkBoxTurnScreenOffByProximity"

	CheckBox featureCheckBox;
	RelativeLayout mainLayout;
	Intent serviceIntent;
	private IntentFilter intentFilter;
	DevicePolicyManager devicePolicyManager;
	private Menu menu;
	private Toolbar toolbar;
	private DrawerLayout drawerLayout;
	private androidx.appcompat.app.b_2 drawerToggle;
	TextView delayText;
	private ListView drawerList;
	TextView keepScreenOnStatusText;
	int value;
	boolean stateFlag = false;
	boolean optionFlag = false;
	String luckyPatcherPackage = "com.android.vending.billing.InAppBillingService.LUCK";
	private GravityService gravityService = null;



	public void initTurnScreenOnByProximityCheckBox()
	{
		turnScreenOnByProximityCheckBox = findViewById(R.id.checkBoxTurn_screen_on_by_proximity);
		turnScreenOnByProximityCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Headset mode counts as active only while the service is bound with
				// dismissOnPocket set and the headset preference is on. Exactly one of the four
				// branches below runs per click: the first pair writes the general proximity keys,
				// the second pair only the headset-mode flag.
				boolean dismissOnPocket = gravityService != null && gravityService.dismissOnPocket ? true : false;
				// Save state of proximity sensor checkbox
				if (( (CheckBox) v).isChecked() && !(dismissOnPocket && prefs.getBoolean("HEADSET_CHK_BOX_SET", false)))
				{
					// Service fields change only while it is bound, but the preferences are
					// written either way, so the choice persists without the service.
					if (gravityService != null)
						gravityService.forceShake = true;

					prefsEditor.putBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", true);
					prefsEditor.commit();
					// When the alternative proximity mode is available, enabling
					// screen-on-by-proximity also saves screen-off-by-proximity and the
					// alternative mode as on. The screen-off box is ticked so the layout matches
					// the saved state.
					if (appState.alternativeProximityAvailable) {
						if (gravityService != null)
							gravityService.facingDownEnabled = true;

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
				else if (!(( (CheckBox) v).isChecked()) && !(dismissOnPocket && prefs.getBoolean("HEADSET_CHK_BOX_SET", false)))
				{
					if (gravityService != null)
						gravityService.forceShake = false;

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
				if (( (CheckBox) v).isChecked() && dismissOnPocket && prefs.getBoolean("HEADSET_CHK_BOX_SET", false))
				{
					if (gravityService != null)
						gravityService.isHeadsetSupported = true;
					prefsEditor.putBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", true);
					prefsEditor.commit();

					if (gravityService != null)
						gravityService.forceShake = true;
					prefs.getBoolean("FLAG_TURN_SCREEN_OFF_BY_PROXIMITY_IN_HEADSET_MODE", false);

				}
				else if (!( (CheckBox) v).isChecked() && dismissOnPocket && prefs.getBoolean("HEADSET_CHK_BOX_SET", false))
				{
					if (gravityService != null)
						gravityService.isHeadsetSupported = false;

					prefsEditor.putBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", false);
					prefsEditor.commit();

					if (gravityService != null)
						gravityService.forceShake = false;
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
				gravityService.facingDownEnabled = false;

				turnScreenOnByProximityCheckBox = findViewById(R.id.checkBoxTurnScreenOffByProximity);
				turnScreenOffByProximityCheckBox.setChecked(false);
				turnScreenOffByProximityCheckBox.setEnabled(false);
				prefsEditor.putBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", false);
				prefsEditor.commit();

			if (gravityService != null)
				gravityService.forceShake = false;

				prefsEditor.putBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", false);
				prefsEditor.commit();
				turnScreenOnByProximityCheckBox = findViewById(R.id.checkBoxTurn_screen_on_by_proximity);
				turnScreenOnByProximityCheckBox.setChecked(false);
				turnScreenOnByProximityCheckBox.setEnabled(false);

				prefsEditor.putBoolean("NO_PROXIMITY_SENSOR_FOUND", true);
				prefsEditor.commit();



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
		@Override
		public void onReceive(Context context, Intent intent)
		{

			// Any highlight set below is reverted to white 100 ms later, giving a brief flash.
			// Both texts are reset even if only one was highlighted.
			delayText.postDelayed(new Runnable() {
				public void run() {
					delayText.setTextColor(getResources().getColor(R.color.white));
				}
			}, 100);

			keepScreenOnStatusText.postDelayed(new Runnable() {
				public void run() {
					keepScreenOnStatusText.setTextColor(getResources().getColor(R.color.white));
				}
			}, 100);

			// The two tests use different defaults for isForKeepScreenOn. A missing extra counts
			// as true here and as false in the next test, so a shake broadcast without it
			// highlights both texts. A missing isShake counts as a shake.
			if (intent.getBooleanExtra("isShake", true) && intent.getBooleanExtra("isForKeepScreenOn", true))
			{
				delayText.setTextColor(getResources().getColor(R.color.hr_line));
			}

			if (intent.getBooleanExtra("isShake", true) && !(intent.getBooleanExtra("isForKeepScreenOn", false)))
			{
				keepScreenOnStatusText.setTextColor(getResources().getColor(R.color.hr_line));
				Log.i("ActivityMain", "Shake received");
			}
		}
	}

	/**
	 * Receiver that closes the activity when its broadcast arrives.
	 */
	public class CloseActivityReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The activity is closed whenever this broadcast arrives, with no check of the
			// intent's contents.
			finish();
		}
	}

























	public class HeadsetReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only acts while the headset preference is on; otherwise the broadcast is ignored.
			// Controls are disabled while a headset is connected and re-enabled on disconnect. A
			// missing isConnected extra counts as disconnected.
			if (intent.getBooleanExtra("isConnected", false) && prefs.getBoolean("HEADSET_CHK_BOX_SET", false))
				setHeadsetControlsEnabled(false);
			if (!intent.getBooleanExtra("isConnected", false) && prefs.getBoolean("HEADSET_CHK_BOX_SET", false))
			{
				setHeadsetControlsEnabled(true);
				Log.i("ActivityMain", "headset unconnected, called: setEnebleViewsWhileHeadphoneConnected(true)");
			}
		}
	}


















}
