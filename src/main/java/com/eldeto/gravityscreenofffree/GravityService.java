/*
 * Runs as a foreground service that watches the gravity (or accelerometer), proximity and optional
 * light sensors. It turns the screen off after a delay when the proximity sensor is covered and
 * the phone's pose matches a pocket, face-down or face-up-on-table position, and turns it back on
 * when the sensor is uncovered or the phone moves within a timeout. Every sensor event passes
 * through onSensorChanged into checkTurnOff, which schedules or cancels one delayed lockRunnable
 * on lockDelayHandler; the lock itself goes through turnScreenOff's smart-lock methods or the
 * device admin. Options are loaded by reloadSettings and applied by applySettings, which
 * re-registers the sensors, so after a change the two must run in that order. A broadcast receiver
 * and EventBus subscribers feed in pause and resume, lock requests, screen, headset, battery and
 * foreground-app changes, while fingerprint taps and swipes are grouped into single or double
 * gestures and mapped to actions.
 */
package com.eldeto.gravityscreenofffree;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.FingerprintGestureController;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.eldeto.gravityscreenofffree.exclude_apps.ExcludedAppsStore;
import com.eldeto.gravityscreenofffree.fingerprint.AppChangeEvent;
import com.eldeto.gravityscreenofffree.fingerprint.BatteryEvent;

import com.eldeto.gravityscreenofffree.helper_activities.ActivityBlackScreen;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityDimmedScreen;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityTransparent;
import com.eldeto.gravityscreenofffree.widget.OnOffWidgetProvider;

/**
 * The engine: turns the screen off when the proximity sensor is covered and the phone is in a
 * pocket or lies on a table, and on again when it is uncovered or moved.
 */
public class GravityService extends Service implements SensorEventListener {

    static final String TAG = "GravityService";
    static final String PKG = "com.eldeto.gravityscreenofffree";
    static final String CHANNEL_ID = "gravity_service";
    static final int NOTIFICATION_ID = 1;
    /**
     * The what-code of the delayed turn-off message, so hasMessages and removeMessages can find
     * that message on lockDelayHandler.
     */
    static final int LOCK_MESSAGE = 1;
    /**
     * The window in which a second gesture of the same kind turns two single gestures into one
     * double gesture. Both counters use it.
     */
    static final int DOUBLE_SWIPE_MS = 500;

    // Shared with the screens and the live gravity view
    public static boolean isBound;
    /**
     * These are static so the screens and the live gravity view read the same values.
     * reloadSettings overwrites them from the seekbars, and the tangents are cached so that the
     * per-event pose checks compare slopes without calling trigonometric functions: 60 degrees
     * gives about 1.732, and 15 degrees about 0.268.
     */
    public static int xyAngleProgress = 60;
    public static int xzAngleProgress = 15;
    public static float xyAngleTan = (float) Math.tan(Math.toRadians(60));
    public static float xzAngleTan = (float) Math.tan(Math.toRadians(15));
    /**
     * Rewritten on every gravity event. The +0.001 in the divisors keeps them finite when a
     * component is zero.
     */
    public static float absYOverZ, absXOverZ, absXOverY;
    public static float accelerationX, accelerationY;

    /** Motion turn-on timeout for the seekbar progress: 0..55 (55 = always). */
    public static int timeoutMillisForProgress(int progress) {
        // Worked values: 0 gives 1500 ms; 10 gives 600,000 ms (10 min); 15 gives 15 min; 16 gives
        // (16-14)·15 = 30 min; 45 gives 31·15 = 465 min; 46 gives (46-38) = 8 h; 54 gives 16 h.
        // Each band starts above the end of the previous one, so the timeout rises with the
        // progress.
        if (progress <= 0) return 1500;
        if (progress <= 15) return progress * 1000 * 60;
        if (progress <= 45) return (progress - 14) * 1000 * 60 * 15;
        if (progress < 55) return (progress - 38) * 1000 * 60 * 60;
        return 2147463647;
    }

    /**
     * Hands a caller in the same process the service object itself, so a bound screen can call its
     * public methods directly.
     */
    public class LocalBinder extends Binder {
        public GravityService getService() {
            return GravityService.this;
        }
    }

    /**
     * A single binder that every onBind call returns.
     */
    private final IBinder binder = new LocalBinder();

    // Settings
    public boolean headsetModeActive;
    public boolean anyDirection;
    /**
     * All delays are in milliseconds. applySettings copies one of them into currentTurnOffDelay.
     */
    public int anyDirectionTurnOffDelay = 1500;
    public int headsetTurnOffDelay = 1500;
    public int defaultDelayMs = 1500;
    /**
     * Read only when a turn-off is scheduled, so a change affects later schedules, not one already
     * pending.
     */
    public int currentTurnOffDelay = 1500;
    /**
     * Read once in onCreate. restoreScreenTimeout writes it back, and onMotion uses half of it to
     * throttle keep-on-by-motion.
     */
    public int defaultScreenTimeout;
    public boolean lowPriorityNotification;
    public boolean headsetPlugged;
    public boolean turnScreenOffByProximity;
    public boolean turnScreenOnByProximity;
    public boolean turnScreenOffByProximityInHeadset;
    public boolean turnScreenOnByProximityInHeadset;
    public boolean turnScreenOnByMotion;
    public boolean falseTurnOnProtection;
    public boolean falseTurnOnProtectionInHandAndCar;
    public boolean keepScreenOnByMotion;
    public int keepScreenOnByMotionSensitivity;
    public boolean keepScreenOnByMotionBooster;
    public int sensitivity;
    public int motionTimeoutMs;
    public boolean turnOffIfLyingOnTableFaceUp;
    public boolean lyingOnTableFaceUp;
    public boolean gravitySensorRegistered;
    public boolean ignoreDoubleTap;
    /**
     * Carries only the delayed lockRunnable message. onDestroy clears everything on it.
     */
    public Handler lockDelayHandler = new Handler(Looper.getMainLooper());

    boolean proximitySensorRegistered;
    /**
     * The latest proximity reading. It keeps its last value while the sensor is unregistered.
     */
    boolean proximityCovered;
    /**
     * Set by a successful service turn-off and cleared by ACTION_SCREEN_ON or turnScreenOn.
     * Turn-on by proximity or motion acts only while it is set, and checkTurnOff schedules nothing
     * while it is set.
     */
    boolean screenOffByService;
    /**
     * Set by the TURN_SCREEN_OFF_PERMANENT and LOCK broadcasts. While set, neither proximity nor
     * motion turns the screen back on, until ACTION_SCREEN_ON clears it.
     */
    boolean permanentOff;
    boolean chargingPaused;
    /**
     * Marks that the timeout method lowered the system screen timeout, so restoreScreenTimeout
     * writes the saved value back only after such a change.
     */
    boolean screenTimeoutChanged;
    boolean fingerprintGesturesActive;
    boolean excludedAppInFront;
    /**
     * Records this service's own successful toggles; the torch's real state is not read.
     */
    boolean torchOn;
    boolean lightSensorRegistered;
    float lightLux;
    FingerprintGestureController.FingerprintGestureCallback fingerprintCallback;
    /**
     * The accessibility-service instance the swipe callback is registered on. It is compared with
     * the current instance to detect that the service was replaced.
     */
    MyAccessibilityService gestureHost;
    FingerprintManagerCompat fingerprintManager;
    CancellationSignal tapSignal;
    PowerManager.WakeLock cpuWakeLock;
    PowerManager.WakeLock proximityWakeLock;
    ExcludedAppsStore excludedAppsStore;
    final Handler gestureHandler = new Handler(Looper.getMainLooper());
    boolean foreground;
    /**
     * elapsedRealtime of the last turn-off by the service; the motion turn-on window counts from
     * here.
     */
    long screenOffTime;
    long lastKeepOnTime;
    float lastX, lastY, lastZ;
    /**
     * False after every reset, so the first reading afterwards yields a motion of 0, and the
     * default-mode turn-off waits for a fresh orientation.
     */
    boolean hasLastValues;

    AppState appState;
    SharedPreferences prefs;
    SensorManager sensorManager;
    Sensor gravitySensor;
    Sensor proximitySensor;
    Sensor lightSensor;
    PowerManager powerManager;
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    NotificationManager notificationManager;

    /**
     * Runs when the turn-off delay expires. checkTurnOff has already cancelled it if the pose
     * broke during the delay.
     */
    final Runnable lockRunnable = new Runnable() {
        @Override
        public void run() {
            if (appState.vibrationEnabled) vibrate();
            // Passing false means that, without an active device admin, the permission dialog is
            // shown only once for automatic turn-offs.
            turnScreenOff(false);
        }
    };

    /** Fingerprint gestures of one kind: a second one within DOUBLE_SWIPE_MS makes a double one; else the single one's action runs. */
    abstract class GestureCounter implements Runnable {
        /**
         * True from a first gesture until either its window ends or a second gesture arrives.
         */
        boolean pending;

        abstract String action(boolean twice, boolean homeScreen);

        void onGesture() {
            // Example: swipes at 0 ms and 300 ms run the double-swipe action once. Swipes at 0 ms
            // and 600 ms run the single action twice, because the first window has already ended.
            if (pending) {
                cancel();
                performFingerprintAction(action(true, onHomeScreen()));
            } else {
                pending = true;
                // Posts this counter itself, so removeCallbacks in cancel drops only this
                // counter's timer and never the other counter's.
                gestureHandler.postDelayed(this, DOUBLE_SWIPE_MS);
            }
        }

        void cancel() {
            gestureHandler.removeCallbacks(this);
            pending = false;
        }

        @Override
        public void run() {
            // The action is chosen when the window expires, so the home-screen check sees the app
            // in front at that moment.
            pending = false;
            performFingerprintAction(action(false, onHomeScreen()));
        }
    }

    /**
     * Every swipe direction counts the same, because the gesture code is not examined.
     */
    final GestureCounter swipes = new GestureCounter() {
        @Override
        String action(boolean twice, boolean homeScreen) {
            if (twice) return homeScreen ? appState.fingerprintDoubleSwipeActionOnHomeScreen : appState.fingerprintDoubleSwipeAction;
            return homeScreen ? appState.fingerprintSingleSwipeActionOnHomeScreen : appState.fingerprintSingleSwipeAction;
        }
    };

    final GestureCounter taps = new GestureCounter() {
        @Override
        String action(boolean twice, boolean homeScreen) {
            if (twice) return homeScreen ? appState.fingerprintDoubleTapActionOnHomeScreen : appState.fingerprintDoubleTapAction;
            return homeScreen ? appState.fingerprintSingleTapActionOnHomeScreen : appState.fingerprintSingleTapAction;
        }
    };

    /** A touch of the fingerprint sensor: a recognised finger is a tap, another finger fails. */
    final FingerprintManagerCompat.AuthenticationCallback tapCallback = new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            // A registered finger counts as a tap. onFingerprintTouch then starts listening again.
            onFingerprintTouch(true);
        }

        @Override
        public void onAuthenticationFailed() {
            onFingerprintTouch(false);
        }
    };

    /** The settings screens store these options while the service runs: follow them. */
    final SharedPreferences.OnSharedPreferenceChangeListener optionListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the light-sensor keys, the alternative-proximity switch and its timeout slider
            // trigger a reload here; other keys are ignored. reloadProximityOptions runs first so
            // that applySettings re-registers the sensors and the wake lock with the new values.
            if (key != null && (key.startsWith("LIGHT_SENSOR") || key.equals(appState.alternativeProximityKey)
                    || key.equals("Alternative_proximity_timeout_SEEKBAR"))) {
                reloadProximityOptions();
                applySettings();
            }
        }
    };

    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action is ignored.
            if (action == null) return;
            switch (action) {
                case PKG + ".NOTIFICATION_EVENT_SERVICE_PAUSE":
                    pauseService();
                    break;
                case PKG + ".NOTIFICATION_EVENT_SERVICE_START":
                    resumeService();
                    break;
                case PKG + ".NOTIFICATION_EVENT_SERVICE_START_FOR_EXCLUDE_APPS":
                    // Ends the automatic pauses (excluded app, charging); a pause by the user stays
                    excludedAppInFront = false;
                    // registerReceiver with a null receiver returns the last sticky
                    // ACTION_BATTERY_CHANGED without registering anything, so the charging pause
                    // is recomputed from the current plug state.
                    updateChargingPause(registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
                    break;
                case PKG + ".NOTIFICATION_CANCEL":
                    // Removes the notification. Clearing foreground makes the next
                    // showRunningNotification call startForeground again instead of only
                    // notifying.
                    stopForeground(true);
                    foreground = false;
                    notificationManager.cancel(NOTIFICATION_ID);
                    break;
                case PKG + ".TURN_SCREEN_OFF":
                    // requested is true, so the device-admin dialog appears on every such request
                    // until the admin is active.
                    turnScreenOff(true);
                    break;
                case PKG + ".TURN_SCREEN_OFF_PERMANENT":
                    // permanentOff takes the result, so a failed lock does not block the automatic
                    // turn-on.
                    permanentOff = turnScreenOff(true);
                    break;
                case PKG + ".LOCK":
                    permanentOff = lockNow(true);
                    break;
                case Intent.ACTION_SCREEN_ON:
                    // The wake lock is not reference-counted, so one release ends it however many
                    // times it was acquired.
                    if (cpuWakeLock.isHeld()) cpuWakeLock.release();
                    screenOffByService = false;
                    permanentOff = false;
                    // Resets the motion baseline, so the change between readings taken before and
                    // after the screen was off does not count as motion.
                    hasLastValues = false;
                    listenForTaps();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // A turn-off still pending is dropped because the screen is already off.
                    cancelPendingLock();
                    hasLastValues = false;
                    stopListeningForTaps();
                    // The sensors report only while the CPU runs: keep it on for the turn-on-by-motion window
                    if (screenOffByService && turnScreenOnByMotion && prefs.getBoolean("FLAG_KEEP_CPU_ON", true)) {
                        // The timed acquire releases itself after motionTimeoutMs (600,000 ms at
                        // progress 10), or earlier when ACTION_SCREEN_ON arrives.
                        cpuWakeLock.acquire(motionTimeoutMs);
                    }
                    break;
                case Intent.ACTION_HEADSET_PLUG:
                    // The "state" extra is 1 when a headset is plugged in and 0 otherwise.
                    onHeadsetChanged(intent.getIntExtra("state", 0) == 1);
                    break;
                case Intent.ACTION_BATTERY_CHANGED:
                    // Because this action is sticky, it is also delivered once right after
                    // registration, which sets chargingPaused at start.
                    updateChargingPause(intent);
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // appState and prefs must be set before reloadSettings, which reads both.
        appState = AppState.getInstance();
        prefs = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gravityscreenoff:motion");
        // Both wake locks are not reference-counted, so a repeated acquire never needs several
        // releases.
        cpuWakeLock.setReferenceCounted(false);
        proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "gravityscreenoff:proximity");
        proximityWakeLock.setReferenceCounted(false);
        fingerprintManager = FingerprintManagerCompat.from(this);
        excludedAppsStore = new ExcludedAppsStore(this);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, DeviceManagerReceiver.class);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Falls back to 30000 ms when the system has no value. This is the timeout that is
        // restored after the timeout method.
        defaultScreenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);

        // Settings must be loaded before the first notification, which reads notificationEnabled
        // and the low-priority flag.
        reloadSettings();
        showRunningNotification();

        IntentFilter filter = new IntentFilter();
        filter.addAction(PKG + ".NOTIFICATION_EVENT_SERVICE_PAUSE");
        filter.addAction(PKG + ".NOTIFICATION_EVENT_SERVICE_START");
        filter.addAction(PKG + ".NOTIFICATION_EVENT_SERVICE_START_FOR_EXCLUDE_APPS");
        filter.addAction(PKG + ".NOTIFICATION_CANCEL");
        filter.addAction(PKG + ".TURN_SCREEN_OFF");
        filter.addAction(PKG + ".TURN_SCREEN_OFF_PERMANENT");
        filter.addAction(PKG + ".LOCK");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Registering the sticky battery action delivers the current battery state at once, so the
        // charging pause is known before detection begins.
        registerReceiver(receiver, filter);
        prefs.registerOnSharedPreferenceChangeListener(optionListener);

        // Set before applySettings registers the sensors, so readers see the service as running
        // from the first sensor event.
        appState.serviceRunning = true;
        applySettings();
        refreshWidget();
        // EventBus requires at least one @Subscribe method on a registered object; onBatteryEvent
        // and onAppChangeEvent satisfy this.
        EventBus.getDefault().register(this);
        if (appState.fingerprintGesturesEnabled) startFingerprintGestures();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showRunningNotification();
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent. The intent is not read here, so null is harmless.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Clearing the handler first keeps lockRunnable from firing while the service tears down.
        lockDelayHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        prefs.unregisterOnSharedPreferenceChangeListener(optionListener);
        stopFingerprintGestures();
        unregisterSensors();
        // unregisterReceiver throws when the receiver is not registered. The catch keeps the rest
        // of onDestroy running.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.i(TAG, "unregisterReceiver");
        }
        // Restores the saved timeout so the system is not left at the 1000 ms the timeout method
        // set.
        restoreScreenTimeout();
        if (cpuWakeLock.isHeld()) cpuWakeLock.release();
        if (proximityWakeLock.isHeld()) proximityWakeLock.release();
        excludedAppsStore.close();
        stopForeground(true);
        appState.serviceRunning = false;
        super.onDestroy();
    }

    /** Loads every setting the service uses from the "settings" preferences. */
    public void reloadSettings() {
        xyAngleProgress = prefs.getInt("SEEKBAR_GRAVITY_XY_PROGRESS", 60);
        xzAngleProgress = prefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 15);
        // The seekbar values are degrees; the tangents feed the pose checks in onSensorChanged and
        // checkTurnOff.
        xyAngleTan = (float) Math.tan(Math.toRadians(xyAngleProgress));
        xzAngleTan = (float) Math.tan(Math.toRadians(xzAngleProgress));
        anyDirection = prefs.getBoolean("ANY_DIRECTION_CHK_BOX_SET", false);
        turnOffIfLyingOnTableFaceUp = prefs.getBoolean("FLAG_TURN_SCREEN_OFF_IF_LYING_ON_TABLE_FACE_UP", true);
        turnScreenOffByProximity = prefs.getBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", true);
        turnScreenOnByProximity = prefs.getBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", true);
        turnScreenOnByMotion = prefs.getBoolean("TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true);
        // With the default progress of 10, the window is 600,000 ms.
        motionTimeoutMs = timeoutMillisForProgress(prefs.getInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 10));
        sensitivity = prefs.getInt("TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 25);
        falseTurnOnProtection = prefs.getBoolean("FALSE_TURN_ON_PROTECTION", true);
        falseTurnOnProtectionInHandAndCar = prefs.getBoolean("FLAG_FALSE_TURN_ON_PROTECTION_IN_HAND_AND_CAR", false);
        keepScreenOnByMotion = prefs.getBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true);
        keepScreenOnByMotionSensitivity = prefs.getInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 50);
        keepScreenOnByMotionBooster = prefs.getBoolean("KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
        lowPriorityNotification = prefs.getBoolean("FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
        turnScreenOffByProximityInHeadset = prefs.getBoolean("FLAG_TURN_SCREEN_OFF_BY_PROXIMITY_IN_HEADSET_MODE", true);
        turnScreenOnByProximityInHeadset = prefs.getBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", true);
        anyDirectionTurnOffDelay = prefs.getInt(appState.anyDirectionDelayPrefKey, 1500);
        headsetTurnOffDelay = prefs.getInt(appState.headsetDelayPrefKey, 1500);

        // The pause state is persisted, so it survives a restart of the service.
        appState.isPaused = prefs.getBoolean("IS_PAUSED", false);
        appState.notificationEnabled = prefs.getBoolean("NOTIFICATION_CHK_BOX_SET", true);
        appState.workDuringCall = prefs.getBoolean("FLAG_WORK_DURING_CALL", Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        appState.suspendProximityLandscape = prefs.getBoolean("FLAG_SUSPEND_PROXIMITY_IN_LANDSCAPE_MODE", false);
        appState.disableOnCharge = prefs.getBoolean("KEY_DISABLE_ON_CHARGE_WHILE_PLUGGED_IN", false);
        appState.wirelessChargeScreen = prefs.getBoolean("KEY_CHARGING_WIRELESS_TURN_SCREEN_ON_OFF", false);
        appState.vibrationEnabled = prefs.getBoolean("FLAG_VIBRATION", false);
        appState.smartLockEnabled = prefs.getBoolean(appState.smartLockKey, false);
        appState.timeoutMode = prefs.getBoolean(appState.keyInvisibleLockMethod, false);
        appState.rootMode = prefs.getBoolean(appState.rootKey, false);
        appState.accessibilityMode = prefs.getBoolean("KEY_ACCESSIBILITY_LOCK_SCREEN", false);
        reloadProximityOptions();

        // The fingerprint options live in a separate preference file from "settings".
        SharedPreferences fingerprintPrefs = getSharedPreferences("preferences_fingerprint", MODE_PRIVATE);
        appState.fingerprintGesturesEnabled = fingerprintPrefs.getBoolean("KEY_FINGERPRINT_GESTURES_ENABLED", false);
        appState.fingerprintSingleSwipeAction = fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_SWIPE_ACTION", "toggle_notifications_panel");
        appState.fingerprintSingleSwipeActionOnHomeScreen = fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_SWIPE_ACTION_ON_HOME_SCREEN", "toggle_notifications_panel");
        appState.fingerprintDoubleSwipeAction = fingerprintPrefs.getString("KEY_FINGERPRINT_DOUBLE_SWIPE_ACTION", "back");
        appState.fingerprintDoubleSwipeActionOnHomeScreen = fingerprintPrefs.getString("KEY_FINGERPRINT_DOUBLE_SWIPE_ACTION_ON_HOME_SCREEN", "toggle_torch");
        appState.fingerprintSingleTapHandleCall = fingerprintPrefs.getBoolean("KEY_FINGERPRINT_SINGLE_TAP_HANDLE_CALL", false);
        appState.fingerprintSingleTapAction = fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_TAP_ACTION", "home");
        appState.fingerprintSingleTapActionOnHomeScreen = fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_TAP_ACTION_ON_HOME_SCREEN", "none");
        appState.fingerprintSingleTapActionUnregisteredFinger = fingerprintPrefs.getString("KEY_FINGERPRINT_SINGLE_TAP_ACTION_UNREGISTERED_FINGER", "none");
        appState.fingerprintDoubleTapAction = fingerprintPrefs.getString("KEY_FINGERPRINT_DOUBLE_TAP_ACTION", "none");
        appState.fingerprintDoubleTapActionOnHomeScreen = fingerprintPrefs.getString("KEY_FINGERPRINT_DOUBLE_TAP_ACTION_ON_HOME_SCREEN", "none");
    }

    /** The light sensor and alternative proximity options (factor = slider / 5, timeout in hours). */
    void reloadProximityOptions() {
        appState.lightSensorUse = prefs.getBoolean("LIGHT_SENSOR_USE", false);
        // The cast applies to the int before the division, so the division is in float: 1 gives
        // 0.2, and 5 gives 1.0.
        appState.lightSensorFactor = (float) prefs.getInt("LIGHT_SENSOR_SEEKBAR", 1) / 5;
        appState.alternativeProximityEnabled = prefs.getBoolean(appState.alternativeProximityKey, false);
        appState.alternativeProximityTimeout = prefs.getInt("Alternative_proximity_timeout_SEEKBAR", 1);
    }

    /**
     * Alternative proximity: while on and not paused, Android itself turns the screen off when the
     * proximity sensor is covered and on when it is uncovered, for at most the timeout.
     */
    void updateProximityWakeLock() {
        // Releasing first means a new acquire starts a fresh timeout. When the option is off or
        // detection is paused, the method ends with no lock held.
        if (proximityWakeLock.isHeld()) proximityWakeLock.release();
        if (appState.alternativeProximityEnabled && !appState.isPaused) {
            // Hours are converted to milliseconds: 2 gives 7,200,000 ms.
            proximityWakeLock.acquire(appState.alternativeProximityTimeout * 60 * 60 * 1000L);
        }
    }

    /** Applies the loaded settings: the turn-off delay in force and the sensors. */
    public void applySettings() {
        // Headset mode needs both a plugged headset and the HEADSET_CHK_BOX_SET option.
        headsetModeActive = headsetPlugged && prefs.getBoolean("HEADSET_CHK_BOX_SET", false);
        if (headsetModeActive) {
            turnScreenOffByProximity = turnScreenOffByProximityInHeadset;
            turnScreenOnByProximity = turnScreenOnByProximityInHeadset;
            // These overrides overwrite the values reloadSettings loaded. Only a later
            // reloadSettings puts them back, which is why onHeadsetChanged calls it before this
            // method.
            turnScreenOnByMotion = false;
        }
        // Examples: with a headset in headset mode, headsetTurnOffDelay applies; without it and
        // with anyDirection on, anyDirectionTurnOffDelay applies; otherwise 1500 ms.
        currentTurnOffDelay = headsetModeActive ? headsetTurnOffDelay : (anyDirection ? anyDirectionTurnOffDelay : defaultDelayMs);
        // A pending turn-off scheduled under the old settings is dropped before the sensors are
        // re-registered.
        cancelPendingLock();
        // Unregistering everything resets the registration flags, so the next call also picks up a
        // light-sensor option that was just enabled.
        unregisterSensors();
        if (!appState.isPaused) registerGravitySensor();
        updateProximityWakeLock();
        showRunningNotification();
    }

    /** Registers the gravity sensor (accelerometer when there is none) and the proximity sensor. */
    public void registerGravitySensor() {
        // The flag prevents double registration. unregisterSensors clears it.
        if (!gravitySensorRegistered) {
            gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            // The accelerometer fallback reports gravity together with motion.
            if (gravitySensor == null) gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (gravitySensor == null) {
                sendBroadcast(new Intent(PKG + ".NO_GRAVITY_SENSOR_FOUND").setPackage(getPackageName()));
            } else {
                // registerListener returns false on failure, which leaves the flag false so a
                // later call tries again.
                gravitySensorRegistered = sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        registerProximitySensor();
        if (appState.lightSensorUse && !lightSensorRegistered) {
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            // A missing light sensor leaves lightSensorRegistered false, and checkTurnOff then
            // skips its brightness test.
            lightSensorRegistered = lightSensor != null && sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void registerProximitySensor() {
        // Already registered: nothing to do. This method is also called through
        // registerGravitySensor.
        if (proximitySensorRegistered) return;
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximitySensor == null) {
            sendBroadcast(new Intent(PKG + ".NO_PROXIMITY_SENSOR_FOUND").setPackage(getPackageName()));
            return;
        }
        proximitySensorRegistered = sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterSensors() {
        // One call removes this listener from every sensor at once.
        sensorManager.unregisterListener(this);
        gravitySensorRegistered = false;
        proximitySensorRegistered = false;
        lightSensorRegistered = false;
        hasLastValues = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // One listener serves all three sensors, so each event is dispatched by sensor type.
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            lightLux = event.values[0];
        } else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            float range = event.sensor.getMaximumRange();
            // The cutoff is the lesser of the sensor's range and 5, or 5 when the range is not
            // positive. A sensor with range 1 counts as covered only below 1, and one with range 8
            // counts as covered below 5.
            proximityCovered = event.values[0] < (range > 0 ? Math.min(range, 5f) : 5f);
            // Uncovering turns the screen back on only after a turn-off by the service, while
            // detection runs and the proximity option is on, and not after a permanent off or
            // under the in-hand and car protection.
            if (!proximityCovered && screenOffByService && turnScreenOnByProximity && detecting() && !permanentOff
                    && !falseTurnOnProtectionInHandAndCar) {
                turnScreenOn(false);
            }
        } else {
            float x = event.values[0], y = event.values[1], z = event.values[2];
            accelerationX = x;
            accelerationY = y;
            absYOverZ = Math.abs(y) / (Math.abs(z) + 0.001f);
            absXOverZ = Math.abs(x) / (Math.abs(z) + 0.001f);
            absXOverY = Math.abs(x) / (Math.abs(y) + 0.001f);
            // Motion is the sum of the absolute changes per axis. Example: (0.1, 9.8, 0.2)
            // followed by (0.5, 9.6, 0.3) gives 0.4 + 0.2 + 0.1 = 0.7.
            float motion = hasLastValues ? Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ) : 0;
            lastX = x;
            lastY = y;
            lastZ = z;
            hasLastValues = true;
            // Face up within the xz angle: at 15 degrees and z = 9.5, the horizontal part
            // sqrt(x²+y²) may be at most about 2.55.
            lyingOnTableFaceUp = z > 0 && xzAngleTan > 0 && Math.sqrt(x * x + y * y) <= xzAngleTan * z;
            onMotion(motion);
        }
        // Runs after every event type, so light and proximity changes are judged against the last
        // orientation.
        checkTurnOff();
    }

    /** Threshold in m/s^2 for a sensitivity of 0..100: the higher the sensitivity, the smaller. */
    static float motionThreshold(int sensitivity) {
        // Examples: sensitivity 25 gives 3.8, 50 gives 2.55, 100 gives 0.05, and 0 gives 5.05.
        return (101 - sensitivity) / 20f;
    }

    void onMotion(float motion) {
        // The first reading after a reset has a motion of 0 and is ignored here.
        if (motion <= 0 || !detecting()) return;
        if (screenOffByService) {
            // Turn on by motion, within the timeout after the service turned the screen off
            if (turnScreenOnByMotion && !permanentOff && !falseTurnOnProtectionInHandAndCar && !(falseTurnOnProtection && proximityCovered)
                    && SystemClock.elapsedRealtime() - screenOffTime <= motionTimeoutMs
                    && motion >= motionThreshold(sensitivity)) {
                // Example: at sensitivity 25, a motion of at least 3.8 within motionTimeoutMs of
                // screenOffTime wakes the screen, unless protection is on and the sensor is still
                // covered.
                turnScreenOn(true);
            }
        } else if (keepScreenOnByMotion && powerManager.isInteractive()
                && motion >= motionThreshold(keepScreenOnByMotionSensitivity)
                && SystemClock.elapsedRealtime() - lastKeepOnTime > Math.max(5000, defaultScreenTimeout / 2)) {
            // Keep the screen on by motion: the helper window holds FLAG_KEEP_SCREEN_ON briefly,
            // which restarts the system screen timeout.
            lastKeepOnTime = SystemClock.elapsedRealtime();
            // Throttled to once per max(5000, timeout/2): a 30,000 ms system timeout gives 15,000
            // ms, and an 8,000 ms timeout gives 5,000 ms.
            Intent intent = new Intent(this, ActivityTransparent.class);
            intent.putExtra("purpose", "KEEP_SCREEN_ON_BY_MOTION");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
            // isForKeepScreenOn set to true tells receivers this shake kept the screen on, rather
            // than turning it on as in turnScreenOn.
            sendBroadcast(new Intent(PKG + ".SHAKE").putExtra("isShake", true)
                    .putExtra("isForKeepScreenOn", true).setPackage(getPackageName()));
        }
    }

    /** Detection runs unless paused by the user, by charging, by an excluded app in front, or by a call. */
    boolean detecting() {
        // Called on every sensor event, so the call state is queried that often.
        return !appState.isPaused && !chargingPaused && !excludedAppInFront && !(inCall() && !appState.workDuringCall);
    }

    /** Paused while plugged in when that option is on; on a wireless charger only if the wireless option is off. */
    void updateChargingPause(Intent battery) {
        // A null battery intent counts as unplugged.
        int plugged = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        chargingPaused = appState.disableOnCharge && plugged != 0
                && !(appState.wirelessChargeScreen && plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS);
        // Entering the charging pause drops any pending turn-off.
        if (chargingPaused) cancelPendingLock();
    }

    /** A charging option was turned on: apply it to the charger state once the screen has stored it. */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onBatteryEvent(BatteryEvent event) {
        // MAIN_ORDERED queues delivery on the main thread even when the event is posted from it,
        // so this runs after the poster's current work.
        updateChargingPause(registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    /** The accessibility service reports the app in front: paused while it is an excluded app. */
    @Subscribe
    public void onAppChangeEvent(AppChangeEvent event) {
        // The event's value is looked up in the excluded-package set; an excluded app in front
        // stops detection.
        excludedAppInFront = excludedAppsStore.getExcludedPackages().contains(event.getValue());
        if (excludedAppInFront) cancelPendingLock();
        // The accessibility service is up now (again): listen for the gestures on it
        if (fingerprintGesturesActive && gestureHost != MyAccessibilityService.getInstance()) startFingerprintGestures();
    }

    @SuppressWarnings("deprecation")
    void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(100);
    }

    boolean inCall() {
        // Any non-idle state counts, ringing included.
        return callState() != TelephonyManager.CALL_STATE_IDLE;
    }

    int callState() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // No manager, or a SecurityException, is treated as idle, so a missing phone
            // permission never pauses detection.
            return tm == null ? TelephonyManager.CALL_STATE_IDLE : tm.getCallState();
        } catch (SecurityException e) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    boolean landscape() {
        // x and y come from accelerationX/Y and z from lastZ; onSensorChanged updates all three
        // from the same event.
        return Math.abs(accelerationX) > Math.abs(accelerationY) && Math.abs(accelerationX) > Math.abs(lastZ);
    }

    /** Schedules a turn-off while the turn-off rule holds, and drops it when it no longer does. */
    void checkTurnOff() {
        boolean off = false;
        // All must hold: detection runs, the service has not already turned the screen off, the
        // screen is interactive, the sensor is covered, it is not too bright while the light
        // sensor is registered, and landscape suspension does not apply.
        if (detecting() && !screenOffByService && powerManager.isInteractive() && proximityCovered
                && !(lightSensorRegistered && lightLux > appState.lightSensorFactor)
                && !(appState.suspendProximityLandscape && appState.proUnlocked && landscape())) {
            float x = lastX, y = lastY, z = lastZ;
            // In a pocket: y dominates z, and x stays within the xy angle of y. At 60 degrees with
            // y = 9, |x| up to about 15.6 passes.
            boolean inPocket = xyAngleTan > 0 && Math.abs(y) >= Math.abs(z) && Math.abs(x) <= xyAngleTan * Math.abs(y);
            // Face down: z is negative, and the horizontal part is at most tan(xz angle)·|z|,
            // meaning within 15 degrees of flat by default.
            boolean faceDown = xzAngleTan > 0 && z < 0 && Math.sqrt(x * x + y * y) <= xzAngleTan * -z;
            if (headsetModeActive || anyDirection) {
                // In headset or any-direction mode, the covered sensor alone is enough, without
                // any pose check.
                off = turnScreenOffByProximity;
            } else {
                // The default mode needs a fresh orientation reading and one of the three poses.
                off = turnScreenOffByProximity && hasLastValues
                        && (inPocket || faceDown || (turnOffIfLyingOnTableFaceUp && lyingOnTableFaceUp));
            }
        }
        if (off) {
            // Only a first qualifying event schedules the message, so a stream of events does not
            // keep postponing it; the delay counts from that first event.
            if (!lockDelayHandler.hasMessages(LOCK_MESSAGE)) {
                // The runnable is the message's callback and what is set, so
                // removeMessages(LOCK_MESSAGE) can cancel it.
                Message message = Message.obtain(lockDelayHandler, lockRunnable);
                message.what = LOCK_MESSAGE;
                lockDelayHandler.sendMessageDelayed(message, currentTurnOffDelay);
            }
        } else {
            // Any break in the conditions during the delay drops the pending turn-off.
            cancelPendingLock();
        }
    }

    void cancelPendingLock() {
        lockDelayHandler.removeMessages(LOCK_MESSAGE);
    }

    /**
     * Turns the screen off with the method in force: the smart-lock method, else the device admin;
     * tells whether it did.
     */
    boolean turnScreenOff(boolean requested) {
        // The smart-lock methods are tried in order: screen timeout (it needs permission to write
        // settings from API 23 on), then root, then accessibility (API 28 or higher, with the
        // service running); otherwise the device admin is used.
        if (appState.smartLockEnabled && appState.timeoutMode
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this))) {
            // Screen-timeout method: a minimal timeout behind a black overlay
            screenOffByService = true;
            screenOffTime = SystemClock.elapsedRealtime();
            // Sets the system timeout to 1000 ms. restoreScreenTimeout writes the saved value back
            // when the black screen is removed, and also in onDestroy.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1000);
            screenTimeoutChanged = true;
            ignoreDoubleTap = false;
            Intent intent = new Intent(this, ActivityBlackScreen.class);
            intent.putExtra("purpose", "SMART_LOCK");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        } else if (appState.smartLockEnabled && appState.rootMode) {
            try {
                // exec returns once the process has started, so success here means only that it
                // was launched. An exception falls back to the device admin.
                Runtime.getRuntime().exec(new String[]{"su", "-c", "input keyevent 26"});
                screenOffByService = true;
                screenOffTime = SystemClock.elapsedRealtime();
            } catch (Exception e) {
                Log.i(TAG, "root lock failed");
                return lockNow(requested);
            }
        } else if (appState.smartLockEnabled && appState.accessibilityMode
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && MyAccessibilityService.getInstance() != null) {
            // The lock broadcast goes out before the lock action is performed.
            sendBroadcast(new Intent(appState.lockActionFilter).setPackage(getPackageName()));
            // The result of the global action decides whether the service counts the screen as
            // turned off by it.
            screenOffByService = MyAccessibilityService.getInstance().performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
            screenOffTime = SystemClock.elapsedRealtime();
        } else {
            return lockNow(requested);
        }
        return screenOffByService;
    }

    /**
     * Locks through the device admin, or asks for the admin when it is not active: on every
     * requested lock (widget, shortcut), but only once for the automatic turn-off.
     */
    boolean lockNow(boolean requested) {
        // Drops a pending delayed turn-off so it cannot lock a second time.
        cancelPendingLock();
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            sendBroadcast(new Intent(appState.lockActionFilter).setPackage(getPackageName()));
            screenOffByService = true;
            screenOffTime = SystemClock.elapsedRealtime();
            // State is set before lockNow, so the ACTION_SCREEN_OFF that follows sees
            // screenOffByService and keeps the CPU on for motion.
            devicePolicyManager.lockNow();
            return true;
        } else if (!appState.foregroundActive && (requested || !appState.permissionDialogLaunched)) {
            appState.permissionDialogLaunched = true;
            Intent intent = new Intent(this, ActivityTransparent.class);
            intent.putExtra("purpose", "ALERT_DIALOG_GRANT_DEVICE_ADMIN_LOCK_NOW_PERMISSION");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }
        return false;
    }

    /** Wakes the screen and dismisses a non-secure keyguard. */
    @SuppressWarnings("deprecation")
    void turnScreenOn(boolean byMotion) {
        // Cleared first, so neither proximity nor motion tries to turn the screen on again while
        // it wakes.
        screenOffByService = false;
        hasLastValues = false;
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "gravityscreenoff:wake");
        // ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it on through the
        // normal timeout after the lock is released automatically after 1000 ms.
        wakeLock.acquire(1000);
        // Removes the black overlay that the timeout method may have left over the screen.
        sendBroadcast(new Intent(PKG + ".REMOVE_BLACK_SCREEN_INTENT").setPackage(getPackageName()));
        Intent intent = new Intent(this, ActivityTransparent.class);
        intent.putExtra("purpose", "DISMISS_KEYGUARD");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // A transparent helper activity with the DISMISS_KEYGUARD purpose follows the wake-up.
        startActivity(intent);
        if (byMotion) {
            sendBroadcast(new Intent(PKG + ".SHAKE").putExtra("isShake", true)
                    .putExtra("isForKeepScreenOn", false).setPackage(getPackageName()));
        }
    }

    void onHeadsetChanged(boolean connected) {
        // Stored before reloading, because applySettings reads headsetPlugged to decide on headset
        // mode.
        headsetPlugged = connected;
        sendBroadcast(new Intent(PKG + ".HEADSET_CONNECTED").putExtra("isConnected", connected).setPackage(getPackageName()));
        // The reload restores the values a previous headset mode overrode, then applySettings
        // applies the new mode.
        reloadSettings();
        applySettings();
    }

    void pauseService() {
        appState.isPaused = true;
        // Persisted so that the pause survives a restart, because reloadSettings reads it back.
        prefs.edit().putBoolean("IS_PAUSED", true).apply();
        cancelPendingLock();
        // The pending turn-off is cancelled before the sensors stop, so nothing fires during the
        // pause.
        unregisterSensors();
        // Paused now, so the alternative-proximity wake lock is released without being taken
        // again.
        updateProximityWakeLock();
        showRunningNotification();
        refreshWidget();
    }

    void resumeService() {
        appState.isPaused = false;
        prefs.edit().putBoolean("IS_PAUSED", false).apply();
        // Registers directly without applySettings, so the delay and any headset overrides remain
        // as last applied.
        registerGravitySensor();
        updateProximityWakeLock();
        showRunningNotification();
        refreshWidget();
    }

    /** Redraws the on/off widget from AppState.isPaused. */
    void refreshWidget() {
        // Every placed instance of the widget is updated in a single broadcast to its provider.
        int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, OnOffWidgetProvider.class));
        Intent intent = new Intent(this, OnOffWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    /** Shows the running or paused notification, with a pause or resume action. */
    public void showRunningNotification() {
        // Below API 26 the notification can be switched off; from 26 on a foreground service needs it
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !appState.notificationEnabled) return;
        // The channel is created only if it does not exist yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        boolean paused = appState.isPaused;
        Intent action = new Intent(PKG + (paused ? ".NOTIFICATION_EVENT_SERVICE_START" : ".NOTIFICATION_EVENT_SERVICE_PAUSE"));
        action.setPackage(getPackageName());
        // The action alternates between resume and pause; FLAG_UPDATE_CURRENT refreshes an
        // existing PendingIntent's extras.
        PendingIntent actionIntent = PendingIntent.getBroadcast(this, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(paused ? R.string.notification_paused : R.string.notification_running))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setPriority(lowPriorityNotification ? NotificationCompat.PRIORITY_MIN : NotificationCompat.PRIORITY_DEFAULT)
                .addAction(0, getString(paused ? R.string.notification_action_resume : R.string.notification_action_pause), actionIntent)
                .build();
        // The first call makes the service foreground; later calls replace the notification under
        // the same id.
        if (!foreground) {
            startForeground(NOTIFICATION_ID, notification);
            foreground = true;
        } else {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /** Puts back the screen timeout the smart-lock method shortened. */
    public void restoreScreenTimeout() {
        // Writes back only after a change, and only when settings may be written (always below API
        // 23).
        if (screenTimeoutChanged && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this))) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, defaultScreenTimeout);
            screenTimeoutChanged = false;
        }
    }

    /** In-hand/car protection overlay: a dimmed screen. */
    public void showOverlay() {
        // Opened as a new task outside recents because it is started from a service.
        Intent intent = new Intent(this, ActivityDimmedScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    public void removeOverlay() {
        // The dimmed screen is closed by a package-limited broadcast rather than a direct call.
        sendBroadcast(new Intent(PKG + ".REMOVE_DIMMED_SCREEN_INTENT").setPackage(getPackageName()));
    }

    public void onBlackScreenRemoved() {
        // The timeout is restored first, whether or not the screen actually went off.
        restoreScreenTimeout();
        // Removed by a tap or key while the screen is still on: the screen was not turned off
        if (powerManager.isInteractive()) screenOffByService = false;
    }

    /** Listens for fingerprint taps, and for swipes through the accessibility service (Android 8+). */
    public void startFingerprintGestures() {
        // The flag is set first, because listenForTaps starts only while it is true.
        fingerprintGesturesActive = true;
        listenForTaps();
        MyAccessibilityService accessibilityService = MyAccessibilityService.getInstance();
        // Returns early below API 26, without an accessibility service, or when the callback is
        // already registered on this same instance, which avoids duplicate callbacks. Taps were
        // started above in any case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || accessibilityService == null
                || (fingerprintCallback != null && gestureHost == accessibilityService)) return;
        fingerprintCallback = new FingerprintGestureController.FingerprintGestureCallback() {
            @Override
            public void onGestureDetected(int gesture) {
                // Both flags are checked on delivery, so a gesture arriving after a stop or a
                // disable does nothing.
                if (fingerprintGesturesActive && appState.fingerprintGesturesEnabled) swipes.onGesture();
            }
        };
        // Callbacks arrive on gestureHandler, the same main-thread handler the counters post to,
        // so the counter state is touched from one thread.
        accessibilityService.getFingerprintGestureController().registerFingerprintGestureCallback(fingerprintCallback, gestureHandler);
        gestureHost = accessibilityService;
    }

    public void stopFingerprintGestures() {
        fingerprintGesturesActive = false;
        // Cancels pending windows so that no queued single action runs after the stop.
        swipes.cancel();
        taps.cancel();
        stopListeningForTaps();
        MyAccessibilityService accessibilityService = MyAccessibilityService.getInstance();
        // Unregisters only from the current instance; gestureHost is cleared either way.
        if (fingerprintCallback != null && accessibilityService != null) {
            accessibilityService.getFingerprintGestureController().unregisterFingerprintGestureCallback(fingerprintCallback);
        }
        fingerprintCallback = null;
        gestureHost = null;
    }

    /** Listens for touches of the fingerprint sensor while the gestures are on and the screen is on. */
    void listenForTaps() {
        // The previous session is stopped first so only one listening session is active.
        stopListeningForTaps();
        // Listens only while the gestures are active and the screen is interactive.
        // ACTION_SCREEN_ON calls this method again.
        if (!fingerprintGesturesActive || !powerManager.isInteractive()) return;
        tapSignal = new CancellationSignal();
        // Authenticates without a crypto object, purely to detect touches. Results arrive on
        // gestureHandler.
        fingerprintManager.authenticate(null, 0, tapSignal, tapCallback, gestureHandler);
    }

    void stopListeningForTaps() {
        if (tapSignal != null) tapSignal.cancel();
        tapSignal = null;
    }

    /**
     * Each touch keeps the screen on. A tap answers a ringing call when that option is on, else runs
     * its action; an unregistered finger runs its own. Then the sensor is listened to again.
     */
    void onFingerprintTouch(boolean recognised) {
        // Every touch, recognised or not, first restarts the screen timeout through the helper
        // activity.
        Intent intent = new Intent(this, ActivityTransparent.class);
        intent.putExtra("purpose", "KEEP_SCREEN_ON_BY_FINGERPRINT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
        if (!recognised) {
            performFingerprintAction(appState.fingerprintSingleTapActionUnregisteredFinger);
        } else if (appState.fingerprintSingleTapHandleCall && callState() == TelephonyManager.CALL_STATE_RINGING
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Answering a ringing call can throw a SecurityException without permission; the catch
            // only logs it, and the tap action does not run.
            try {
                ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
            } catch (SecurityException e) {
                Log.i(TAG, "no permission to answer the call");
            }
        } else {
            // A recognised tap goes to the tap counter, which decides between the single and
            // double actions.
            taps.onGesture();
        }
        // Listening restarts after every touch, so the next touch is reported as well.
        listenForTaps();
    }

    /** The launcher is the app in front. */
    boolean onHomeScreen() {
        // Resolves the default home activity, then compares its package with the package recorded
        // in AppState.currentPackage.
        ResolveInfo home = getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
        // False when no home activity resolves or no package has been recorded yet.
        return home != null && home.activityInfo != null && home.activityInfo.packageName.equals(appState.currentPackage);
    }

    /** Performs a fingerprint action: "none", "home", "back", "toggle_notifications_panel", "toggle_torch". */
    void performFingerprintAction(String action) {
        MyAccessibilityService accessibilityService = MyAccessibilityService.getInstance();
        // The torch is handled first because it needs no accessibility service. "none" and unknown
        // values fall through every branch and do nothing.
        if ("toggle_torch".equals(action)) {
            toggleTorch();
        } else if (accessibilityService == null) {
            // Without the accessibility service, the other actions are only logged.
            Log.i(TAG, "no accessibility service for " + action);
        } else if ("home".equals(action)) {
            accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
        } else if ("back".equals(action)) {
            accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        } else if ("toggle_notifications_panel".equals(action)) {
            // The panel's window belongs to the system UI: a second swipe closes it with back
            accessibilityService.performGlobalAction("com.android.systemui".equals(appState.currentPackage)
                    ? AccessibilityService.GLOBAL_ACTION_BACK : AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
        }
    }

    void toggleTorch() {
        // Torch control through CameraManager needs API 23, so older versions return without doing
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Uses the first camera id. An empty list or a camera error lands in the catch, which
            // only logs.
            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], !torchOn);
            // Flipped only after setTorchMode succeeds, so a failure leaves the record unchanged.
            torchOn = !torchOn;
        } catch (Exception e) {
            Log.i(TAG, "torch not available");
        }
    }
}
