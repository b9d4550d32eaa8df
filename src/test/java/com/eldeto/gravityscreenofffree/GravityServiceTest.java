/*
 * Drives GravityService with fake sensor events, app broadcasts, accessibility events and
 * fingerprint callbacks, then checks when it locks, turns the screen back on, pauses, and performs
 * global actions. setUp registers gravity and proximity sensors and resets the fields of the
 * shared AppState instance that a previous test may have left set. Most tests write preferences,
 * grant the admin and connect the accessibility service before start(). Time moves only through
 * idle(millis) on the main looper, so delays such as the pocket-lock delay are measured in fake
 * time. tearDown destroys the service and unbinds the accessibility service that the test started.
 */
package com.eldeto.gravityscreenofffree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.FingerprintGestureController;
import android.accessibilityservice.IAccessibilityServiceConnection;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;

import com.eldeto.gravityscreenofffree.exclude_apps.ExcludedAppsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GravityServiceTest {

    /**
     * Prefix of the app's own broadcast actions: broadcast() appends the action name to it, and
     * tests compare received broadcast actions against it.
     */
    static final String ACTION = "com.eldeto.gravityscreenofffree.";

    Application app;
    SensorManager sensorManager;
    Sensor gravity, proximity;
    KeyguardManager keyguard;
    GravityService service;
    MyAccessibilityService accessibilityService;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // Later readings sit at both ends of this range: putInPocket sends 0 to cover the sensor,
        // and tests send 5 to uncover it.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensorManager).addSensor(gravity);
        shadowOf(sensorManager).addSensor(proximity);
        keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        AppState appState = AppState.getInstance();
        // AppState comes from getInstance and outlives a single test, so fields an earlier test
        // may have set are reset here.
        appState.permissionDialogLaunched = false;
        appState.currentPackage = "";
    }

    @After
    public void tearDown() {
        // The service comes from ServiceHost, not from a lifecycle controller, so it is destroyed
        // by hand.
        if (service != null) service.onDestroy();
        if (accessibilityService != null) accessibilityService.onUnbind(null);
    }

    void grantAdmin() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceManagerReceiver.class));
    }

    void start() {
        service = ServiceHost.start();
        idle(0);
    }

    void connectAccessibilityService() {
        accessibilityService = Robolectric.setupService(MyAccessibilityService.class);
        // Android's part: the system's connection behind the gesture controller reports the sensor's gestures.
        ReflectionHelpers.setField(accessibilityService.getFingerprintGestureController(), "mAccessibilityServiceConnection",
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IAccessibilityServiceConnection.class},
                        (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null));
        // Called after the connection is replaced, so whatever the service sets up on connecting
        // goes through the proxy.
        accessibilityService.onServiceConnected();
    }

    void send(Sensor sensor, float... values) {
        // The timestamp follows the fake clock, so events sent after an idle() carry later times.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /** Upright (gravity along y) and the proximity sensor covered. */
    void putInPocket() {
        // Gravity almost entirely along y with a small z part, i.e. held upright.
        send(gravity, 0f, 9.8f, 0.5f);
        send(proximity, 0f);
    }

    void broadcast(String action) {
        // Prefixes the app's action and idles, so the service's receiver has already run when the
        // test asserts.
        app.sendBroadcast(new Intent(ACTION + action));
        idle(0);
    }

    void idle(long millis) {
        // Runs the main-looper tasks that fall due within this many fake milliseconds, advancing
        // the clock; delayed work fires once the total advance reaches its time.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    void unlock() {
        // Tests read locking through isDeviceLocked, so clearing it lets the next lock be seen.
        shadowOf(keyguard).setIsDeviceLocked(false);
    }

    String nextStartedPurpose() {
        // Takes the next started activity and returns its purpose extra, or null when nothing was
        // started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("purpose");
    }

    void bringToFront(String packageName) {
        // A window-state change carrying the package name is how the accessibility service learns
        // which app is in front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(packageName + ".MainActivity");
        accessibilityService.onAccessibilityEvent(event);
    }

    @Test
    public void coveredInPocketLocksAfterTheDelayAndUncoveredTurnsTheScreenOn() {
        grantAdmin();
        start();
        putInPocket();
        // Traced: 1400 ms after covering the device is still unlocked, and at 1600 ms in total it
        // is locked, so the pocket delay ends between the two.
        idle(1400);
        assertFalse(keyguard.isDeviceLocked());
        idle(200);
        assertTrue(keyguard.isDeviceLocked());

        // Uncovering (5, the maximum range) must take a wake lock and start the activity whose
        // purpose is DISMISS_KEYGUARD.
        send(proximity, 5f);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("DISMISS_KEYGUARD", nextStartedPurpose());
    }

    @Test
    public void motionTurnsTheScreenOnWithinTheTimeoutOnly() {
        // Motion timeout progress 1; the later part shows that motion 61 s after turning off no
        // longer turns the screen on.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 1).commit();
        grantAdmin();
        start();
        send(gravity, 0f, 9.8f, 0.5f);
        // An upright reading is sent before each turn-off, and the 5,5,5 reading afterwards is the
        // motion.
        broadcast("TURN_SCREEN_OFF");
        assertTrue(keyguard.isDeviceLocked());
        // The screen-off broadcast is what makes the service keep the CPU awake during the motion
        // window.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertTrue("the CPU runs on for the motion window", service.cpuWakeLock.isHeld());
        send(gravity, 0f, 9.8f, 0.5f);
        send(gravity, 5f, 5f, 5f);
        // The wake lock taken by this turn-on is kept, so assertSame can later show that no newer
        // one was created.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(wakeLock);

        unlock();
        send(gravity, 0f, 9.8f, 0.5f);
        broadcast("TURN_SCREEN_OFF");
        idle(61000);
        send(gravity, 5f, 5f, 5f);
        assertSame("no turn-on after the timeout", wakeLock, ShadowPowerManager.getLatestWakeLock());

        unlock();
        // The plain LOCK action locks at once, with no pocket delay.
        broadcast("LOCK");
        assertTrue(keyguard.isDeviceLocked());
    }

    @Test
    public void pauseStopsTurningOffAndResumeRestartsIt() {
        grantAdmin();
        start();
        // Pausing must set the shared flag, save IS_PAUSED to settings, and change the first
        // action of notification 1 to resume.
        broadcast("NOTIFICATION_EVENT_SERVICE_PAUSE");
        assertTrue(AppState.getInstance().isPaused);
        assertTrue(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("IS_PAUSED", false));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(app.getString(R.string.notification_action_resume), notification.actions[0].title);
        putInPocket();
        // 2000 ms is more than the 1600 ms after which a pocket locked in the first test, so
        // staying unlocked comes from the pause, not from timing.
        idle(2000);
        assertFalse(keyguard.isDeviceLocked());

        broadcast("NOTIFICATION_EVENT_SERVICE_START");
        assertFalse(AppState.getInstance().isPaused);
        putInPocket();
        idle(2000);
        assertTrue(keyguard.isDeviceLocked());
    }

    @Test
    public void withoutTheAdminOrTheProximitySensorTheServiceAsksAndTells() {
        // Only the proximity sensor is removed, and no admin is ever granted here.
        shadowOf(sensorManager).removeSensor(proximity);
        start();
        boolean noProximitySent = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // OR-ing over all broadcasts makes any one match enough.
            noProximitySent |= (ACTION + "NO_PROXIMITY_SENSOR_FOUND").equals(intent.getAction());
        }
        assertTrue(noProximitySent);

        broadcast("TURN_SCREEN_OFF");
        assertFalse(keyguard.isDeviceLocked());
        // Without the admin, turning off must not lock and must start the grant-permission dialog.
        assertEquals("ALERT_DIALOG_GRANT_DEVICE_ADMIN_LOCK_NOW_PERMISSION", nextStartedPurpose());
    }

    @Test
    public void aPermanentOffThatFoundNoAdminLeavesUncoveringTurningTheScreenOn() {
        start();
        // A permanent turn-off without the admin also asks; the test grants the admin afterwards,
        // and covering must still lock and uncovering still dismiss the keyguard.
        broadcast("TURN_SCREEN_OFF_PERMANENT");
        assertEquals("ALERT_DIALOG_GRANT_DEVICE_ADMIN_LOCK_NOW_PERMISSION", nextStartedPurpose());

        grantAdmin();
        putInPocket();
        idle(1600);
        assertTrue(keyguard.isDeviceLocked());
        send(proximity, 5f);
        assertEquals("DISMISS_KEYGUARD", nextStartedPurpose());
    }

    @Test
    public void anExcludedAppInFrontPausesTurningOffAndAnotherAppDoesNot() {
        // The excluded package is stored before the service starts.
        new ExcludedAppsStore(app).addExcludedPackage("com.example.excluded");
        grantAdmin();
        start();
        connectAccessibilityService();

        // With the excluded app in front, a covered, upright device stays unlocked past the 1600
        // ms delay; with another app in front it locks.
        bringToFront("com.example.excluded");
        putInPocket();
        idle(2000);
        assertFalse(keyguard.isDeviceLocked());

        bringToFront("com.example.other");
        putInPocket();
        idle(2000);
        assertTrue(keyguard.isDeviceLocked());
    }

    @Test
    public void fingerprintSwipesPerformTheirChosenActions() throws Exception {
        // Only the single-swipe action is written: one swipe, then 600 ms, gives HOME; two quick
        // swipes, then 600 ms, give BACK, with no double-swipe key stored.
        app.getSharedPreferences("preferences_fingerprint", Context.MODE_PRIVATE).edit()
                .putBoolean("KEY_FINGERPRINT_GESTURES_ENABLED", true)
                .putString("KEY_FINGERPRINT_SINGLE_SWIPE_ACTION", "home").commit();
        connectAccessibilityService();
        start();

        swipe();
        idle(600);
        swipe();
        swipe();
        idle(600);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(accessibilityService).getGlobalActionsPerformed());

        // After stopping, a swipe performs nothing and the count stays at 2.
        service.stopFingerprintGestures();
        swipe();
        idle(600);
        assertEquals(2, shadowOf(accessibilityService).getGlobalActionsPerformed().size());
    }

    @Test
    public void fingerprintTapsPerformTheirChosenActions() {
        // The fingerprint feature, detected hardware and one enrolled finger are all set before
        // the service starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        app.getSharedPreferences("preferences_fingerprint", Context.MODE_PRIVATE).edit()
                .putBoolean("KEY_FINGERPRINT_GESTURES_ENABLED", true)
                .putString("KEY_FINGERPRINT_SINGLE_TAP_ACTION", "home")
                .putString("KEY_FINGERPRINT_DOUBLE_TAP_ACTION", "back")
                .putString("KEY_FINGERPRINT_SINGLE_TAP_ACTION_UNREGISTERED_FINGER", "toggle_notifications_panel")
                .putString("KEY_FINGERPRINT_DOUBLE_TAP_ACTION_ON_HOME_SCREEN", "back").commit();
        connectAccessibilityService();
        start();
        // The stored home-screen double-tap choice must already be loaded into AppState after
        // start.
        assertEquals("the stored home-screen double tap", "back", AppState.getInstance().fingerprintDoubleTapActionOnHomeScreen);

        // The first success must start the KEEP_SCREEN_ON_BY_FINGERPRINT activity and later shows
        // up as HOME; two quick successes give BACK, and a failure, with idle(0), gives the
        // unregistered-finger action NOTIFICATIONS.
        fingerprint.authenticationSucceeds();
        idle(600);
        assertEquals("KEEP_SCREEN_ON_BY_FINGERPRINT", nextStartedPurpose());
        fingerprint.authenticationSucceeds();
        fingerprint.authenticationSucceeds();
        idle(600);
        fingerprint.authenticationFails();
        idle(0);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_BACK,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS), shadowOf(accessibilityService).getGlobalActionsPerformed());

        service.stopFingerprintGestures();
        // Once gestures stop, nothing is authenticating, and the shadow throws
        // IllegalStateException when a success is reported.
        assertThrows("nothing listens for a tap", IllegalStateException.class, () -> fingerprint.authenticationSucceeds());
    }

    @Test
    public void withTheLightOptionOnlyADarkPocketLocks() {
        // Light option on with seekbar 5: at 300 a covered, upright device stays unlocked; after a
        // 0.5 reading it locks within 2000 ms without being covered again.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("LIGHT_SENSOR_USE", true).putInt("LIGHT_SENSOR_SEEKBAR", 5).commit();
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensorManager).addSensor(light);
        grantAdmin();
        start();
        send(light, 300f);
        putInPocket();
        idle(2000);
        assertFalse("a lit room", keyguard.isDeviceLocked());
        send(light, 0.5f);
        idle(2000);
        assertTrue("in the dark", keyguard.isDeviceLocked());
    }

    @Test
    public void alternativeProximityHoldsTheProximityWakeLockWhileOnAndNotPaused() {
        SharedPreferences prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Alternative proximity with timeout progress 1: the wake lock is held after start, let go
        // while paused, taken again on resume, and let go after 61 minutes of fake time.
        prefs.edit().putBoolean("KEY_TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", true)
                .putInt("Alternative_proximity_timeout_SEEKBAR", 1).commit();
        start();
        assertTrue(service.proximityWakeLock.isHeld());
        broadcast("NOTIFICATION_EVENT_SERVICE_PAUSE");
        assertFalse("paused", service.proximityWakeLock.isHeld());
        broadcast("NOTIFICATION_EVENT_SERVICE_START");
        assertTrue(service.proximityWakeLock.isHeld());
        idle(61 * 60 * 1000);
        assertFalse("past the timeout", service.proximityWakeLock.isHeld());

        // Changing the preferences without restarting the service still takes effect: progress 2
        // takes the lock again, and switching the option off releases it.
        prefs.edit().putInt("Alternative_proximity_timeout_SEEKBAR", 2).commit();
        assertTrue(service.proximityWakeLock.isHeld());
        prefs.edit().putBoolean("KEY_TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", false).commit();
        assertFalse("turned off", service.proximityWakeLock.isHeld());
    }

    @Test
    public void withPowerButtonSupportNeitherUncoveringNorMotionTurnTheScreenOn() {
        // With this flag set, covering still locks, but neither uncovering nor motion may start
        // any activity.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("FLAG_FALSE_TURN_ON_PROTECTION_IN_HAND_AND_CAR", true).commit();
        grantAdmin();
        start();
        putInPocket();
        idle(1600);
        assertTrue(keyguard.isDeviceLocked());
        send(proximity, 5f);
        send(gravity, 5f, 5f, 5f);
        assertEquals(null, nextStartedPurpose());
    }

    /** Plays the system's part: the gesture controller reports a swipe to its callbacks. */
    void swipe() throws Exception {
        FingerprintGestureController controller = accessibilityService.getFingerprintGestureController();
        // onGesture is looked up by name and invoked reflectively with the swipe-down constant;
        // idle(0) then runs whatever the callbacks posted.
        FingerprintGestureController.class.getMethod("onGesture", int.class)
                .invoke(controller, FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_DOWN);
        idle(0);
    }
}
