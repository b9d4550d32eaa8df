/*
 * Holds one process-wide object that every component reads and writes directly: intent action
 * names, preference key names, and flags for the service, the helper screens, permissions and
 * options. GravityService fills many option fields from the "settings" and
 * "preferences_fingerprint" files in reloadSettings and reads them again on every sensor event, so
 * a value a screen writes here counts at the next check without any callback. Only getInstance is
 * synchronized; the fields themselves carry no locking or change notification.
 */
package com.eldeto.gravityscreenofffree;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * App-wide state shared by the screens, the helper activities, the widgets and GravityService.
 * A plain data holder: one public field per thing, reached through getInstance().
 */
public class AppState {

    /**
     * The single instance, created on the first request and then kept for as long as the process
     * lives.
     */
    private static AppState instance;

    /**
     * Synchronized so that two threads asking at the same moment cannot each create an object and
     * end up with separate states. Every caller receives the same object, so a write through one
     * reference is seen through all of them.
     */
    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    // Intent actions (sent by GravityService, received by the helper activities)
    public String serviceAction = "com.eldeto.gravityscreenofffree.START_SERVICE";
    public String actionAllowScreenOff = "com.eldeto.gravityscreenofffree.ALLOW_SCREEN_OFF";
    public String actionKeepScreenOn = "com.eldeto.gravityscreenofffree.KEEP_SCREEN_ON";
    /**
     * GravityService broadcasts lockActionFilter, limited to this package, just before it locks
     * through the device admin or the accessibility lock action.
     */
    public String lockActionFilter = "com.eldeto.gravityscreenofffree.LOCK_ACTION";

    // Preference keys (file "settings")
    public String alternativeProximityKey = "KEY_TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET";
    /**
     * These strings are keys inside the preference files. Some code reads them through these
     * fields and some by the literal text, as reloadSettings does with
     * "ANY_DIRECTION_CHK_BOX_SET", so each value here must stay identical to the literal used
     * elsewhere.
     */
    public String anyDirectionKey = "ANY_DIRECTION_CHK_BOX_SET";
    public String powerButtonPrefKey = "FLAG_FALSE_TURN_ON_PROTECTION_IN_HAND_AND_CAR";
    public String turnOnSensitivityKey = "TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS";
    public String dialogShownKey = "KEY_EULA_DIALOG_SHOWN";
    public String turnOnByProximityKey = "KEY_TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET";
    public String smartLockKey = "KEY_SMART_LOCK_SUPPORT";
    public String writeSettingsPrefKey = "KEY_WRITE_SETTINGS";
    public String anyDirectionDelayPrefKey = "KEY_ANY_DIRECTION_DELAY";
    public String headsetDelayPrefKey = "KEY_HEADSET_MODE_DELAY";
    public String keyInvisibleLockMethod = "KEY_INVISIBLE_LOCK_METHOD";
    public String rootKey = "KEY_ROOT_METHOD";
    public String lockActivityKey = "KEY_NATIVE_LOCK_SCREEN";
    public String enhancedRootKey = "KEY_ENHANCED_ROOT_METHOD";
    public String alternativeTimeoutKey = "KEY_ALTERNATIVE_PROXIMITY_TIMEOUT";
    public String fingerprintSupportedKey = "KEY_FINGERPRINT_SUPPORTED";
    public String keyAlternativeProximityChosen = "KEY_ALTERNATIVE_PROXIMITY_CHOSEN";
    public String keyShowPrivacyPolicyOnly = "KEY_SHOW_PRIVACY_POLICY_ONLY";
    public String noProximityKey = "KEY_NO_PROXIMITY_SENSOR";
    public String powerButtonDialogKey = "KEY_POWER_BUTTON_DIALOG_SHOWN";
    public String proVersionKey = "KEY_PRO_VERSION";

    // Shared main-thread handler
    public Handler handler = new Handler(Looper.getMainLooper());

    // Context of the exclude-apps screen while it is open
    public Context activeContext;

    // The app is showing its own dialog/helper or a system screen: ignore focus and screen events
    public boolean screenEventsIgnored;
    public boolean openingSettingsScreen;
    public boolean foregroundActive;
    public boolean permissionDialogLaunched;
    public boolean deviceAdminRequestShown;
    public boolean dialogShowing;
    public boolean transparentActivityActive;
    public boolean lockRequested;

    // Service state
    public boolean isPaused;
    /**
     * serviceRunning is true from GravityService.onCreate until the end of its onDestroy. isPaused
     * mirrors the IS_PAUSED preference, and pauseService and resumeService write the two together.
     */
    public boolean serviceRunning;
    public boolean notificationPaused;
    /**
     * GravityService honours notificationEnabled only below API 26; from 26 on it always shows the
     * notification.
     */
    public boolean notificationEnabled;
    public boolean bootStartRequested;
    public boolean startOnBoot;

    // Helper activities
    public boolean blackScreenActive;
    public boolean blackScreenPending;
    public boolean blackScreenStarted;
    public boolean dimmedScreenActive;
    public boolean screenWasOn;
    public boolean drawOverlayPermissionGranted;
    public int drawOverlayPermissionRequestCount;

    // Permissions
    public boolean canDrawOverlay;
    public boolean canWriteSettings;
    /**
     * When workDuringCall is false, GravityService.detecting stops all detection while the call
     * state is anything but idle, ringing included.
     */
    public boolean workDuringCall;

    // Versions and pro
    public int installedVersionCode;
    public int savedVersionCode;
    /**
     * checkTurnOff suspends turn-off in landscape only when proUnlocked and
     * suspendProximityLandscape are both set.
     */
    public boolean proUnlocked;
    public boolean keepCpuOn;
    public boolean purchasesChecked;
    public boolean customEdition;
    public boolean useAltDefaults;
    public boolean samsungWorkaround;

    // Proximity options
    public boolean alternativeProximity;
    public boolean alternativeProximityEnabled;
    public boolean alternativeProximityAvailable;
    /**
     * The value is in hours: 1 gives a proximity wake lock of 3,600,000 ms.
     */
    public int alternativeProximityTimeout;
    public boolean turnOffByProximity;
    /**
     * Named constant values, always true and false respectively.
     */
    public final boolean turnOffByProximityOn = true;
    public final boolean turnOffByProximityOff = false;
    public boolean turnOnByProximityAllowed;
    public boolean turnOnByProximityEnabled;
    public boolean suspendProximityLandscape;
    public boolean powerButtonSupport;
    public boolean powerButtonSupported;

    // Special settings
    public boolean disableOnCharge;
    public boolean wirelessChargeScreen;
    public boolean vibrationEnabled;
    public boolean lightSensorUse;
    /**
     * A lux threshold: while the light sensor is registered and reports more than this,
     * checkTurnOff does not turn the screen off. A slider value of 1 gives 0.2 lux.
     */
    public float lightSensorFactor;

    // Smart lock and its screen-off methods
    public boolean smartLockEnabled;
    public boolean smartLockSupported;
    public boolean timeoutMode;
    /**
     * GravityService.turnScreenOff tries these modes in order (timeout, root, accessibility) when
     * smartLockEnabled is set, and falls back to the device admin otherwise.
     */
    public boolean rootMode;
    public boolean lockActivityMode;
    public boolean accessibilityMode;
    public boolean enhancedRootMode;
    public boolean rootAvailable;
    public String lockActivityName = "";

    // Accessibility service / exclude apps
    public boolean monitoringEnabled;
    public boolean activityResolved;
    /**
     * These strings start empty rather than null, so comparisons such as the home-screen and
     * system-UI package checks simply fail until a package has been recorded.
     */
    public String currentActivity = "";
    public String currentPackage = "";
    public String excludeFilter = "";
    public boolean excludeMatch;
    /**
     * An empty array rather than null, so readers can iterate before any activities are set.
     */
    public String[] excludedActivities = new String[0];
    public boolean excludedNow;

    // Fingerprint gestures (file "preferences_fingerprint")
    public boolean fingerprintSupported;
    public boolean fingerprintGesturesAvailable;
    public boolean fingerprintGesturesEnabled;
    public boolean fingerprintSingleTapHandleCall;
    /**
     * These defaults match the fallbacks in GravityService.reloadSettings, so the values are the
     * same before and after the first load. Every value is one that performFingerprintAction
     * handles.
     */
    public String fingerprintSingleTapAction = "home";
    public String fingerprintSingleTapActionOnHomeScreen = "none";
    public String fingerprintSingleTapActionUnregisteredFinger = "none";
    public String fingerprintSingleSwipeAction = "toggle_notifications_panel";
    public String fingerprintSingleSwipeActionOnHomeScreen = "toggle_notifications_panel";
    public String fingerprintDoubleSwipeAction = "back";
    public String fingerprintDoubleSwipeActionOnHomeScreen = "toggle_torch";
    public String fingerprintDoubleTapAction = "none";
    public String fingerprintDoubleTapActionOnHomeScreen = "none";
}
