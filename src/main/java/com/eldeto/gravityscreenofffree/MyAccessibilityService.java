/*
 * Watches window-state changes and records the foreground package in the shared AppState, along
 * with the current activity when the window is a real activity. When monitoring is on, it checks
 * that activity against an exact-match list and a substring filter. It posts ExcludedAppEvent only
 * when the excluded state flips, and posts AppChangeEvent for other apps' packages.
 * onServiceConnected has to run before events arrive, because it loads AppState and sets the
 * static instance; onUnbind clears both.
 */
package com.eldeto.gravityscreenofffree;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

import com.eldeto.gravityscreenofffree.fingerprint.AppChangeEvent;
import com.eldeto.gravityscreenofffree.fingerprint.ExcludedAppEvent;

public class MyAccessibilityService extends AccessibilityService {

	private static final String TAG =  MyAccessibilityService.class.getSimpleName(); 
	/**
	 * Set in onServiceConnected and cleared in onUnbind, so getInstance returns null while the
	 * service is not connected.
	 */
	private static MyAccessibilityService instance = null; 
	public static MyAccessibilityService getInstance() { 
		return instance; 
	} 
	
	AppState settings;

	/**
	 * Window-state events also carry class names that are not activities. A name the package
	 * manager cannot resolve yields null, which is how the caller tells the two apart.
	 */
	private ActivityInfo findActivityInfo(ComponentName name) {
		try {
			return getPackageManager().getActivityInfo(name, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {


		// TYPE_WINDOW_STATE_CHANGED is the only event type requested in onServiceConnected.
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null && event.getClassName() != null) {

			ComponentName componentName = new ComponentName(
					event.getPackageName().toString(),
					event.getClassName().toString()
			);

			// Recorded for every window change, even when the class turns out not to be an
			// activity.
			settings.currentPackage = event.getPackageName().toString();

			Log.d(TAG, settings.currentPackage);
			
			ActivityInfo activityInfo = findActivityInfo(componentName);
			boolean isActivity = activityInfo != null;

			if (isActivity && settings.monitoringEnabled) {
				
				settings.currentActivity = componentName.flattenToShortString();
				Log.i(TAG, componentName.flattenToShortString());
			
				settings.activityResolved = false;
				
				// Substring test on the flattened name: with the filter "Main",
				// "com.example/.MainActivity" gives excludeMatch true.
				if (settings.currentActivity.contains(settings.excludeFilter)) {
				settings.excludeMatch = true;
				}
				else {
				settings.excludeMatch = false;	
				}
				
				// ExcludedAppEvent is posted only when excludedNow changes, so a run of windows in
				// the same state posts one event, not one per window.
				if (!(Arrays.asList(this.settings.excludedActivities).contains(this.settings.currentActivity)) && (settings.monitoringEnabled)) {

					if (this.settings.excludedNow) {
						this.settings.excludedNow = false;
						EventBus.getDefault().post(new ExcludedAppEvent(false));

					}
					
				} else
					if (!this.settings.excludedNow) {
							this.settings.excludedNow = true;
						EventBus.getDefault().post(new ExcludedAppEvent(true));

					}
						
				
			}
			
			// Window changes in this app's own package are not posted as AppChangeEvent.
			if (settings.currentPackage != null && settings.currentPackage.compareTo(getApplicationContext().getPackageName()) != 0) {
				EventBus.getDefault().post(new AppChangeEvent(settings.currentPackage));

			}
		}
		
	}


	public void onInterrupt() {
	}

	@TargetApi(26)
	protected void onServiceConnected() {
		super.onServiceConnected();
		
		this.settings = AppState.getInstance();
		instance = this;
		
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// Assigned with = before the |= below, so the fingerprint flag is added to this value
			// rather than replacing it.
			info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
		}
		// Fingerprint gestures reach GravityService through this service's gesture controller.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_FINGERPRINT_GESTURES;
		}

		setServiceInfo(info);
		// The fingerprint screen lets gestures be turned on only where the sensor reports them.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// Queried only after setServiceInfo has requested fingerprint gestures.
			settings.fingerprintGesturesAvailable = getFingerprintGestureController().isGestureDetectionAvailable();
		}
	}
	
	public boolean onUnbind (Intent intent){

		// Undoes what onServiceConnected set, so getInstance reports null after unbinding.
		instance = null;
		settings = null;
		
		return super.onUnbind(intent);
		
	}

	
}
