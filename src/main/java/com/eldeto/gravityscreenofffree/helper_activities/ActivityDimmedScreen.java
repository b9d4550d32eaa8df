/*
 * Makes the screen look almost off by dropping this window's brightness to 0.01 and letting
 * touches pass through it. Any screen on or off event, or the custom REMOVE_DIMMED_SCREEN_INTENT
 * broadcast, ends it the same way: finish, clear dimmedScreenActive in AppState, restore
 * brightness. Both receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.eldeto.gravityscreenofffree.helper_activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.eldeto.gravityscreenofffree.R;
import com.eldeto.gravityscreenofffree.AppState;

public class ActivityDimmedScreen extends Activity {
    private static final String logTag = ActivityDimmedScreen.class.getSimpleName();

    private View dimmedScreenLayout;

    AppState appState;

    BroadcastReceiver screenOnOffReceiver, removeDimmedReceiver;

    // Lowers the window brightness to almost zero, or restores the system brightness
    private void setDimmed(boolean dimmed) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // screenBrightness is a 0..1 fraction applied only to this window;
        // BRIGHTNESS_OVERRIDE_NONE hands control back to the system setting.
        params.screenBrightness = dimmed ? 0.01f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        // The modified attributes only take effect once set back on the window.
        getWindow().setAttributes(params);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appState = AppState.getInstance();

        setContentView(R.layout.activity_transparent_screen);
        dimmedScreenLayout = findViewById(R.id.dimmed_screen_layout);

        IntentFilter screenOnOffFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenOnOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // ACTION_SCREEN_ON and ACTION_SCREEN_OFF reach only receivers registered at runtime, so
        // this cannot move to the manifest.
        screenOnOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                    // finish() does not destroy the activity at once, so the window is still there
                    // for the brightness reset that follows.
                    finish();
                    appState.dimmedScreenActive = false;

                    setDimmed(false);
            }
        };
        registerReceiver(screenOnOffReceiver, screenOnOffFilter);


        // Any sender of this action string ends the dimming.
        IntentFilter removeDimmedScreenFilter = new IntentFilter("com.eldeto.gravityscreenofffree.REMOVE_DIMMED_SCREEN_INTENT");
        removeDimmedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
                appState.dimmedScreenActive = false;
                setDimmed(false);
            }
        };
        registerReceiver(removeDimmedReceiver, removeDimmedScreenFilter);

        setDimmed(true);

        // FLAG_NOT_TOUCHABLE lets touches go through to the windows behind.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(logTag, "On onDestroy .....");
        // Each receiver was registered exactly once in onCreate, so both are released here.
        unregisterReceiver(screenOnOffReceiver);
        unregisterReceiver(removeDimmedReceiver);
    }

    @Override
    protected  void onResume(){
        super.onResume();
        Log.i(logTag, "On Resume .....");
    }

}
