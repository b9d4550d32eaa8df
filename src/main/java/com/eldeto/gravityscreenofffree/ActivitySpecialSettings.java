/*
 * Shows a preference screen backed by the "settings" shared-preferences file and copies changes to
 * the keys it knows into fields of the AppState singleton. onCreate stores AppState, the
 * preferences and an editor in static fields, then installs SettingsFragment. The fragment's
 * onCreate loads the preference XML and builds the static change listener, which onResume
 * registers and onPause unregisters. Checkbox keys map to boolean flags, the two seekbar keys map
 * to numbers shown in the preference summary, and some keys also post a BatteryEvent or send a
 * broadcast.
 */
package com.eldeto.gravityscreenofffree;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import com.eldeto.gravityscreenofffree.fingerprint.BatteryEvent;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActivitySpecialSettings extends AppCompatActivity  {

	String tag = ActivitySpecialSettings.class.getSimpleName();

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.settings = AppState.getInstance();
		
		// This is the same file name the fragment gives its PreferenceManager, so the listener
		// registered on this object sees the fragment's writes.
		ActivitySpecialSettings.prefs = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
	    ActivitySpecialSettings.prefsEditor = ActivitySpecialSettings.prefs.edit();
		// Replacing android.R.id.content makes the fragment fill the activity's whole content area
		// without a layout file.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

	}
	

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class SettingsFragment extends PreferenceFragment {	

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// This must come before the XML is loaded: it points the preference widgets at the
			// "settings" file instead of the default one, and that is the file the activity
			// registers the listener on.
			getPreferenceManager().setSharedPreferencesName("settings");
			// With readAgain false, defaults from the XML are written only on the first run, so
			// values the user has already set are not reset.
			PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences_special_settings, false);
			addPreferencesFromResource(R.xml.preferences_special_settings);
			
			// Assigned here rather than in the activity because findPreference and getResources
			// need this fragment; onResume registers whatever this field holds at that moment.
			ActivitySpecialSettings.preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener(){

				public void onSharedPreferenceChanged(SharedPreferences prefs,	String key) {	
					
					// Every branch below first compares the key with a fixed string, so the cast
					// to CheckBoxPreference or the summary update runs only for keys defined on
					// this screen.
					Preference preference = findPreference(key);	
					
					/** PREFERENCE KEYS FOR "Special Settings" PREFERENCE BLOCK */
					
					if (key.equals("KEY_DISABLE_ON_CHARGE_WHILE_PLUGGED_IN")) {
						
						// Turning the option on posts BatteryEvent(true) on the default EventBus
						// before the flag is set; turning it off posts nothing.
						if (((CheckBoxPreference)preference).isChecked()) {
					        EventBus.getDefault().post(new BatteryEvent(true));
							ActivitySpecialSettings.settings.disableOnCharge = true;

							}
						else {
							ActivitySpecialSettings.settings.disableOnCharge = false;

							// Switching off sends this broadcast only when AppState says the
							// service is running.
							if (ActivitySpecialSettings.settings.serviceRunning)
								getActivity().sendBroadcast(new Intent("com.eldeto.gravityscreenofffree.NOTIFICATION_EVENT_SERVICE_START_FOR_EXCLUDE_APPS"));

						}
					}

					
					if (key.equals("KEY_CHARGING_WIRELESS_TURN_SCREEN_ON_OFF")) {
						if (((CheckBoxPreference)preference).isChecked()) {
					        EventBus.getDefault().post(new BatteryEvent(true));
							ActivitySpecialSettings.settings.wirelessChargeScreen = true;

							}
						else {
							ActivitySpecialSettings.settings.wirelessChargeScreen = false;

						}
					}
					

					
					if (key.equals("FLAG_VIBRATION")) {
						if (((CheckBoxPreference)preference).isChecked())
							ActivitySpecialSettings.settings.vibrationEnabled = true;
						else
							ActivitySpecialSettings.settings.vibrationEnabled = false;
					}
					
					if (key.equals("LIGHT_SENSOR_USE")) {
						if (((CheckBoxPreference)preference).isChecked())
							ActivitySpecialSettings.settings.lightSensorUse = true;
						else
							ActivitySpecialSettings.settings.lightSensorUse = false;
					}
					
					// The int is cast to float before dividing, so a stored 3 yields 0.6 rather
					// than 0; a missing value falls back to 1, giving 0.2.
					if (key.equals("LIGHT_SENSOR_SEEKBAR")) {
						//get preference seek bar value	
						ActivitySpecialSettings.settings.lightSensorFactor = (float)prefs.getInt("LIGHT_SENSOR_SEEKBAR",1)/5;
						//set preference seek bar summary
						preference.setSummary(getResources().getText(R.string.light_sensor_seekbar_desc) + " "
								+ String.valueOf(ActivitySpecialSettings.settings.lightSensorFactor));
							
						}
					
					if (key.equals("TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET")) { 
						if (((CheckBoxPreference)preference).isChecked())
							ActivitySpecialSettings.settings.alternativeProximity = true;
						else
							ActivitySpecialSettings.settings.alternativeProximity = false;
					}
					
					if (key.equals("Alternative_proximity_timeout_SEEKBAR")) {
						// Stored as a whole number of hours; a value of 2 shows the summary text
						// followed by " 2h".
						ActivitySpecialSettings.settings.alternativeProximityTimeout = prefs.getInt("Alternative_proximity_timeout_SEEKBAR",1);
						//set preference seek bar summary
						preference.setSummary(getResources().getText(R.string.alternative_proximity_timeout_desc) + " "
								+ String.valueOf(ActivitySpecialSettings.settings.alternativeProximityTimeout) + "h");	
							
						}
					
					// This key is read from AppState rather than written as a literal, so it must
					// match the key in the preference XML.
					if (key.equals(ActivitySpecialSettings.settings.alternativeProximityKey)) { 
						if (((CheckBoxPreference)preference).isChecked())
							ActivitySpecialSettings.settings.alternativeProximityEnabled = true;
						else
							ActivitySpecialSettings.settings.alternativeProximityEnabled = false;
					}

					if (key.equals("ON_BOOT_CHK_BOX_SET")) { 
						if (((CheckBoxPreference)preference).isChecked())
							ActivitySpecialSettings.settings.startOnBoot = true;
						else
							ActivitySpecialSettings.settings.startOnBoot = false;
					}
					
				}
			};
				
		}
	}

	/**
	 * Pairs with the registration in onResume, so changes made while the screen is hidden do not
	 * reach the listener.
	 */
	protected void onPause() {
		super.onPause();
		ActivitySpecialSettings.prefs.unregisterOnSharedPreferenceChangeListener(ActivitySpecialSettings.preferenceListener);
		
	}
	

	protected void onResume() {
		super.onResume();
	    Log.i(tag, "On Resume .....");
		ActivitySpecialSettings.prefs.registerOnSharedPreferenceChangeListener(ActivitySpecialSettings.preferenceListener);
	}
	

	/**
	 * Static, so the fragment that creates it and the activity that registers it share one
	 * listener.
	 */
	static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;
	
	/**
	 * The AppState singleton the listener writes into; it is set in onCreate before the fragment
	 * is added.
	 */
	static AppState settings;

}
