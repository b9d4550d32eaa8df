/*
 * Covers the screen with black and binds GravityService for the activity's lifetime. The black
 * comes from the activity's own layout plus, for the SMART_LOCK and HUAWEI_HACK purposes, a
 * full-screen overlay window added through WindowManager. Every way out leads to
 * removeBlackScreen: screen off; screen on or the remove broadcast (both ignored for HUAWEI_HACK);
 * a double tap the service does not ignore; a third press of home, back or volume; loss of window
 * focus; and onDestroy. removeBlackScreen clears the AppState flags, notifies the service, drops
 * the overlay, unbinds and finishes, and it can run several times. Meanwhile, accessibility
 * broadcasts switch FLAG_KEEP_SCREEN_ON on and off.
 */
package com.eldeto.gravityscreenofffree.helper_activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.eldeto.gravityscreenofffree.AppState;
import com.eldeto.gravityscreenofffree.GravityService;
import com.eldeto.gravityscreenofffree.R;
import com.eldeto.gravityscreenofffree.fingerprint.BlackScreenEvent;

import org.greenrobot.eventbus.EventBus;

public class ActivityBlackScreen extends Activity {
    /**
     * Full-screen black layout of the activity itself; it and the overlay both feed touches to
     * gestureDetector, so a double tap works whether or not the overlay was added.
     */
    private View mainLayout;
    Handler delayHandler;
    public static SharedPreferences settingsPrefs;
    public static SharedPreferences.Editor settingsEditor;

    View decorView;
    View blackView;

    BroadcastReceiver screenReceiver, accessibilityReceiver, removeBlackScreenReceiver;
    Handler handler;
    AppState appState;
    /**
     * keyPressCount is static and shared by every instance. It is reset on pause, resume and
     * removal, and the screen is removed once it exceeds maxKeyPresses, that is, on the third
     * counted key press.
     */
    static int maxKeyPresses = 2;
    static int keyPressCount = 0;
    GestureDetector gestureDetector;

    WindowManager windowManager;
    WindowManager.LayoutParams blackLayoutParams;
    /**
     * True only between onServiceConnected and unbind or disconnect; gravityService is used only
     * while this is true.
     */
    boolean isServiceBound = false;
    /** Set at bindService, so that an unbind before the connection arrives still unbinds. */
    boolean serviceBindRequested = false;
    private GravityService gravityService = null;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GravityService.LocalBinder binder = (GravityService.LocalBinder) service;
            gravityService = binder.getService();
            GravityService.isBound = true;
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gravityService = null;
            isServiceBound = false;
            GravityService.isBound = false;
        }
    };

    /**
     * Toggled by accessibilityReceiver; while set, this window keeps the display from turning off.
     */
    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Called once from onCreate; the connection arrives later, so until then double taps and
     * removal skip the service.
     */
    void bindGravityService() {
        Intent intent = new Intent(this, GravityService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBindRequested = true;
        Log.i("ActivityBlackScreen", "bindService");
    }

    /**
     * The serviceBindRequested guard turns a second call from repeated removeBlackScreen runs into
     * a no-op, and the try keeps any unbind failure from interrupting teardown.
     */
    void unbindGravityService() {
        try {
            if (serviceBindRequested) {
                unbindService(serviceConnection);
                serviceBindRequested = false;
                isServiceBound = false;
                GravityService.isBound = false;
                Log.i("ActivityBlackScreen", "doUnbindService");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can run more than once for one activity (for example focus lost, then onDestroy). The
     * unregister and the view removal sit in try blocks because a second run, or a run with no
     * overlay added, throws there.
     */
    void removeBlackScreen() {
        appState.blackScreenActive = false;
        appState.blackScreenPending = false;
        try {
            // Only removeBlackScreenReceiver is dropped here; screenReceiver and
            // accessibilityReceiver stay registered until onDestroy.
            unregisterReceiver(removeBlackScreenReceiver);
        } catch (Exception e) {
            Log.i("ActivityBlackScreen", "unregisterReceiver(broadcastReceiverRemoveBlackScreen)");
        }
        if (isServiceBound) {
            gravityService.onBlackScreenRemoved();
        }
        // Hides the activity's own black layout at once, before finish() takes effect.
        decorView.setVisibility(View.GONE);
        try {
            // Throws IllegalArgumentException when the overlay was never added (other purposes, or
            // a failed addView) or was already removed; the catch lets teardown continue.
            windowManager.removeView(blackView);
        } catch (IllegalArgumentException i) {
            Log.i("ActivityBlackScreen", "IllegalArgumentException");
        } catch (Exception e) {
            Log.i("ActivityBlackScreen", "Exception");
        }

        unbindGravityService();
        finish();
        // Reset so the next black screen starts counting from zero.
        keyPressCount = 0;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the WRITE_SETTINGS request from onCreate. Whatever the user chose, the
        // black screen ends here, with a toast if the permission is still missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 1) {
                if (!Settings.System.canWrite(this)) {
                    Toast.makeText(this, R.string.permission_refused, Toast.LENGTH_LONG).show();
                }
                appState.blackScreenActive = false;
                finish();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One detector serves both the overlay's and mainLayout's touch listeners.
        gestureDetector = new GestureDetector(this, new ScreenGestureListener());

        appState = AppState.getInstance();

        setContentView(R.layout.activity_black_screen);

        settingsPrefs = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();

        handler = new Handler();
        delayHandler = new Handler();
        mainLayout = findViewById(R.id.activity_black_screen_main_layout);
        decorView = getWindow().getDecorView();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        blackView = new View(ActivityBlackScreen.this);

        // Bound as soon as the activity is created; unbound only in removeBlackScreen.
        bindGravityService();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen off always records screenWasOn false and removes the black screen. Screen on
        // records true and removes it, unless purpose contains HUAWEI_HACK, in which case the
        // event is ignored.
        registerReceiver(screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    appState.screenWasOn = false;
                    removeBlackScreen();
                }
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    if (getIntent().getStringExtra("purpose").contains("HUAWEI_HACK")) {

                    } else {
                        appState.screenWasOn = true;
                        removeBlackScreen();
                    }
                }
            }
        }, filter);

        // Both action strings come from AppState. actionAllowScreenOff clears FLAG_KEEP_SCREEN_ON,
        // and the only other registered action, actionKeepScreenOn, sets it.
        IntentFilter accessibilityFilter = new IntentFilter(appState.actionAllowScreenOff);
        accessibilityFilter.addAction(appState.actionKeepScreenOn);
        registerReceiver(accessibilityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(appState.actionAllowScreenOff)) {
                    clearKeepScreenOn();
                } else {
                    keepScreenOn();
                }
            }
        }, accessibilityFilter);

        // Explicit removal request from elsewhere in the app; like screen on, it is ignored for
        // HUAWEI_HACK.
        IntentFilter removeBlackScreenFilter = new IntentFilter("com.eldeto.gravityscreenofffree.REMOVE_BLACK_SCREEN_INTENT");
        registerReceiver(removeBlackScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getIntent().getStringExtra("purpose").contains("HUAWEI_HACK")) {

                } else {
                    removeBlackScreen();
                }
            }
        }, removeBlackScreenFilter);

        // Immersive sticky with fullscreen and hidden navigation on 4.1 and later; only hidden
        // navigation on 4.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        appState.blackScreenStarted = true;

        // Overlay window type: TYPE_PHONE before Android O, TYPE_APPLICATION_OVERLAY from O on,
        // since apps targeting O cannot add TYPE_PHONE windows.
        int x = WindowManager.LayoutParams.TYPE_PHONE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            x = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        String purpose = getIntent().getStringExtra("purpose");
        // Only SMART_LOCK and HUAWEI_HACK build the overlay; any other purpose leaves just the
        // activity's own black layout.
        switch (purpose) {
            case "SMART_LOCK":
                appState.blackScreenActive = true;
                // On M and later without WRITE_SETTINGS, the system page for this package opens
                // with request code 1, and a transparent helper prompts 500 ms later. If no such
                // page exists, the activity finishes with a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(getApplicationContext())) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                        try {
                            startActivityForResult(intent, 1);
                        } catch (ActivityNotFoundException notFoundException) {
                            Toast.makeText(getApplicationContext(), "Please grant WRITE_SETTINGS permission manually to the app", Toast.LENGTH_LONG).show();
                            finish();
                        }
                        final Intent transparentIntent = new Intent(getBaseContext(), ActivityTransparent.class);
                        Handler h = new Handler();
                        long delay = 500;
                        h.postDelayed(new Runnable() {
                            public void run() {
                                transparentIntent.putExtra("purpose", "ALERT_DIALOG_GRANT_PERMISSION");
                                transparentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplication().startActivity(transparentIntent);
                            }
                        }, delay);
                    }
                }
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // FLAG_NOT_FOCUSABLE keeps key events going to this activity's onKeyDown, and
                // FLAG_SHOW_WHEN_LOCKED lets the overlay appear above the lock screen.
                blackLayoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        x,
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                        PixelFormat.TRANSLUCENT
                );
                blackView.setBackgroundColor(Color.BLACK);
                try {
                    // Can fail, for example without overlay permission; the failure is only
                    // logged, and the activity's layout still covers the screen.
                    windowManager.addView(blackView, blackLayoutParams);
                } catch (IllegalArgumentException i) {
                    Log.i("ActivityBlackScreen", "IllegalArgumentException");
                } catch (Exception e) {
                    Log.i("ActivityBlackScreen", "Exception");
                }
                // Returning true consumes every touch on the overlay, while the detector still
                // sees each event so it can find double taps.
                blackView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
                break;

            // Same overlay as SMART_LOCK but without the WRITE_SETTINGS check; screen-on and
            // remove broadcasts are ignored for this purpose.
            case "HUAWEI_HACK":
                appState.blackScreenActive = true;
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);

                blackLayoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        x,
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                        PixelFormat.TRANSLUCENT
                );
                blackView.setBackgroundColor(Color.BLACK);
                try {
                    windowManager.addView(blackView, blackLayoutParams);
                } catch (IllegalArgumentException i) {
                    Log.i("ActivityBlackScreen", "IllegalArgumentException");
                } catch (Exception e) {
                    Log.i("ActivityBlackScreen", "Exception");
                }

                blackView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
                break;
        }

        // Touches on the activity's own layout also reach the detector, which matters when no
        // overlay was added.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("ActivityBlackScreen", "On onDestroy");
        // Receivers are unregistered before removeBlackScreen, so its own unregister of
        // removeBlackScreenReceiver then throws and is caught.
        appState.blackScreenActive = false;
        try {
            unregisterReceiver(screenReceiver);
            unregisterReceiver(accessibilityReceiver);
            unregisterReceiver(removeBlackScreenReceiver);
        } catch (Exception ignored) {

        }
        removeBlackScreen();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                // Home, back and volume keys are all consumed. With the pre-increment, presses 1
                // and 2 only count, and press 3 (3 > 2) removes the screen; other keys take the
                // default path.
                if (++keyPressCount > maxKeyPresses) {
                    setResult(RESULT_OK);
                    removeBlackScreen();
                    return true;
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (++keyPressCount > maxKeyPresses) {
                    setResult(RESULT_OK);
                    removeBlackScreen();
                    return true;
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (++keyPressCount > maxKeyPresses) {
                    setResult(RESULT_OK);
                    removeBlackScreen();
                    return true;
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (++keyPressCount > maxKeyPresses) {
                    setResult(RESULT_OK);
                    removeBlackScreen();
                    return true;
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    class ScreenGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("onDoubleTap :", "" + e.getAction());
            // A double tap ends the black screen only once the service is connected and its
            // ignoreDoubleTap is false; before binding completes, double taps do nothing.
            if (isServiceBound && !gravityService.ignoreDoubleTap) {
                removeBlackScreen();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Single taps are consumed and only logged.
            Log.i("onSingleTap :", "" + e.getAction());
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("ActivityBlackScreen", "On pause");
        // Resetting on pause and resume keeps presses made before an interruption from counting
        // toward the third.
        keyPressCount = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("ActivityBlackScreen", "On Resume .....");
        keyPressCount = 0;
        // Announces on the default EventBus that the black screen is showing, each time the
        // activity resumes.
        EventBus.getDefault().post(new BlackScreenEvent(true));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("ActivityBlackScreen", "onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing window focus to any other window ends the black screen at once.
        if (!hasFocus) removeBlackScreen();
    }
}
