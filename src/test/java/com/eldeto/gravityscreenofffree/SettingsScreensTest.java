/*
 * Drives the settings screens in Robolectric and checks that each user change reaches the shared
 * "settings" preferences, the AppState singleton and, where it is bound, GravityService. Each test
 * builds its screen with an activity controller and acts on the real views or preferences. It then
 * reads the outcome from those stores or from the shadows of the package manager, device policy
 * manager and application. The exclude apps list is filled in the background, so openExcludeApps
 * polls the main looper until an adapter appears. Each call to getNextStartedActivity removes the
 * intent it returns from the queue.
 */
package com.eldeto.gravityscreenofffree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.appcompat.widget.SwitchCompat;

import com.eldeto.gravityscreenofffree.delayedlock.ActivityDelayedLock;
import com.eldeto.gravityscreenofffree.delayedlock.DeviceManagerReceiverDelayedLock;
import com.eldeto.gravityscreenofffree.exclude_apps.AppItem;
import com.eldeto.gravityscreenofffree.exclude_apps.ExListActivity;
import com.eldeto.gravityscreenofffree.exclude_apps.ExcludedAppsStore;
import com.eldeto.gravityscreenofffree.fingerprint.ActivityFingerprint;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityTransparent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The screens the main screen's drawer opens: exclude apps, fingerprint, special settings, permissions, delayed lock. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Application app;
    private SharedPreferences prefs;
    private AppState appState;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // AppState is a singleton; after each change, the tests read its fields to see that the
        // screens pushed the new value.
        appState = AppState.getInstance();
    }

    /**
     * Builds the smallest launcher entry that the package manager shadow can return. Because
     * nonLocalizedLabel is set, loadLabel yields the label without a resource lookup. For example,
     * ("org.example.zeta", "Zeta") gives the activity org.example.zeta.Main.
     */
    private static ResolveInfo launcherApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    /** Opens the exclude apps screen and waits for its background task to fill the list. */
    private ListAdapter openExcludeApps(ActivityController<ExListActivity>[] holder) throws InterruptedException {
        // The controller goes back to the caller through the one-element array, so the caller can
        // later pause, stop and destroy this screen, while the return value carries the list.
        holder[0] = Robolectric.buildActivity(ExListActivity.class).setup();
        ExListActivity.AppListFragment fragment = (ExListActivity.AppListFragment)
                holder[0].get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The loop runs at most 200 rounds of 20 ms, about 4 seconds. The sleep gives the worker
        // thread time, and idling the main looper runs what it posted back. If time runs out, the
        // adapter returned is still null.
        for (int i = 0; i < 200 && fragment.getListAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment.getListAdapter();
    }

    /**
     * Returns the first row whose package matches, or -1 when none does. A missing zeta therefore
     * also fails the later check alpha < zeta.
     */
    private static int position(ListAdapter list, String packageName) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((AppItem) list.getItem(i)).getPackageName().equals(packageName)) return i;
        }
        return -1;
    }

    @Test
    public void excludeAppsListsLauncherAppsAndStoresTheTickedOne() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The two apps are given in reverse order and with different case, so only a
        // case-insensitive sort passes: in plain string order "Zeta" comes before "alpha", because
        // 'Z' sorts before 'a'.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher,
                Arrays.asList(launcherApp("org.example.zeta", "Zeta"), launcherApp("org.example.alpha", "alpha")));
        @SuppressWarnings("unchecked")
        ActivityController<ExListActivity>[] screen = new ActivityController[1];

        ListAdapter list = openExcludeApps(screen);
        // sorted by label ignoring case (the app's own launcher activity is listed too)
        int alpha = position(list, "org.example.alpha");
        int zeta = position(list, "org.example.zeta");
        assertTrue(alpha >= 0 && alpha < zeta);
        // The test relies on this row layout: child 0 is the icon and child 2 is the exclude
        // checkbox.
        ViewGroup zetaRow = (ViewGroup) list.getView(zeta, null, null);
        assertNotNull(((ImageView) zetaRow.getChildAt(0)).getDrawable());
        ((CheckBox) zetaRow.getChildAt(2)).performClick();
        // Destroying the screen and reopening it shows that the tick was stored and was not just
        // held in the adapter.
        screen[0].pause().stop().destroy();

        list = openExcludeApps(screen);
        assertFalse(((AppItem) list.getItem(position(list, "org.example.alpha"))).isExcluded());
        assertTrue(((AppItem) list.getItem(position(list, "org.example.zeta"))).isExcluded());
        // The store holds exactly zeta; the app's own launcher row, which is also listed, stays
        // unticked.
        assertEquals(Arrays.asList("org.example.zeta"), new ExcludedAppsStore(app).getExcludedPackages());
        // unticking removes it
        ((CheckBox) ((ViewGroup) list.getView(position(list, "org.example.zeta"), null, null)).getChildAt(2)).performClick();
        assertTrue(new ExcludedAppsStore(app).getExcludedPackages().isEmpty());
    }

    @Test
    public void fingerprintGesturesSwitchReachesAppStateAndService() {
        // This flag is written before ServiceHost.start(), so it is already stored when the
        // service is created.
        prefs.edit().putBoolean("TOGGLE_BTN_CHK_BOX_SET", true).commit();
        GravityService service = ServiceHost.start();
        appState.fingerprintGesturesAvailable = true; // what the accessibility service's gesture controller reports
        ActivityFingerprint screen = Robolectric.buildActivity(ActivityFingerprint.class).setup().get();
        // Runs whatever the screen posted to the main thread during setup before any preference is
        // changed.
        shadowOf(Looper.getMainLooper()).idle();
        // A framework PreferenceFragment sits at android.R.id.content, so the screen's platform
        // fragment manager is used, not the support one.
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);

        ((SwitchPreference) fragment.findPreference("KEY_FINGERPRINT_GESTURES_ENABLED")).setChecked(true);
        // setChecked and setValue persist the value without calling the preference's change
        // listener. These asserts can therefore hold only if something reacts to the stored
        // change.
        assertTrue(appState.fingerprintGesturesEnabled);
        assertTrue(service.fingerprintGesturesActive);
        ((ListPreference) fragment.findPreference("KEY_FINGERPRINT_DOUBLE_SWIPE_ACTION")).setValue("home");
        assertEquals("home", appState.fingerprintDoubleSwipeAction);
        // the home-screen double tap and double swipe each keep their own choice
        ((ListPreference) fragment.findPreference("KEY_FINGERPRINT_DOUBLE_TAP_ACTION_ON_HOME_SCREEN")).setValue("back");
        ((ListPreference) fragment.findPreference("KEY_FINGERPRINT_DOUBLE_SWIPE_ACTION_ON_HOME_SCREEN")).setValue("home");
        assertEquals("back", appState.fingerprintDoubleTapActionOnHomeScreen);
        assertEquals("home", appState.fingerprintDoubleSwipeActionOnHomeScreen);
        ((SwitchPreference) fragment.findPreference("KEY_FINGERPRINT_GESTURES_ENABLED")).setChecked(false);
        assertFalse(appState.fingerprintGesturesEnabled);
        assertFalse(service.fingerprintGesturesActive);
    }

    @Test
    public void specialSettingsReachAppState() {
        ActivitySpecialSettings screen = Robolectric.buildActivity(ActivitySpecialSettings.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);

        CheckBoxPreference vibration = (CheckBoxPreference) fragment.findPreference("FLAG_VIBRATION");
        // Flipping from the current state keeps the test independent of the default.
        vibration.setChecked(!vibration.isChecked());
        assertEquals(vibration.isChecked(), appState.vibrationEnabled);
        // The default given to getBoolean is the opposite of the expected value, so the assert
        // fails if nothing was written.
        assertEquals(vibration.isChecked(), prefs.getBoolean("FLAG_VIBRATION", !vibration.isChecked()));
        // the light sensor slider stores an int; its factor is that value / 5
        ((android.preference.SeekBarPreference) fragment.findPreference("LIGHT_SENSOR_SEEKBAR")).setProgress(3);
        // 3 / 5 = 0.6, compared within 0.001 to allow for float rounding.
        assertEquals(0.6f, appState.lightSensorFactor, 0.001f);
    }

    @Test
    public void permissionSwitchesFollowTheGrantedState() {
        ComponentName admin = new ComponentName(app, DeviceManagerReceiver.class);
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The shadow makes the admin active without the system's confirmation screen.
        shadowOf(policy).setActiveAdmin(admin);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<ActivityPermissionControl> controller = Robolectric.buildActivity(ActivityPermissionControl.class).setup();
        ActivityPermissionControl screen = controller.get();
        SwitchCompat lockNow = screen.findViewById(R.id.SwitchCompat_device_admin_lock_now);
        assertTrue(lockNow.isChecked());
        assertTrue(((SwitchCompat) screen.findViewById(R.id.SwitchCompat_phone_calls)).isChecked());

        // off revokes the admin; on again asks for it through the transparent helper
        lockNow.setChecked(false);
        // The switch is unchecked in code rather than clicked, so the screen must react to the
        // change in checked state itself.
        assertFalse(policy.isAdminActive(admin));
        lockNow.setChecked(true);
        // Checking the switch again does not activate the admin directly; it starts the helper
        // activity, and the purpose extra names the request.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityTransparent.class.getName(), request.getComponent().getClassName());
        assertEquals("ALERT_DIALOG_GRANT_DEVICE_ADMIN_LOCK_NOW_PERMISSION", request.getStringExtra("purpose"));

        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Pause and resume make the screen show the permission state again; the assert depends on
        // the screen re-reading that state on resume.
        controller.pause().resume();
        assertFalse(((SwitchCompat) screen.findViewById(R.id.SwitchCompat_phone_calls)).isChecked());
    }

    @Test
    public void delayedLockOptionIsStoredAndAsksForItsAdmin() {
        ActivityDelayedLock screen = Robolectric.buildActivity(ActivityDelayedLock.class).setup().get();
        // The checkbox is found by position, as the first child of the content view.
        CheckBox option = (CheckBox) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);

        option.performClick();
        assertTrue(prefs.getBoolean("FLAG_DELAYED_LOCK_BY_PASSWORD_CHCK_BOX", false));
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityTransparent.class.getName(), request.getComponent().getClassName());
        assertEquals("ALERT_DIALOG_GRANT_DEVICE_ADMIN_DELAYED_LOCK_PERMISSION", request.getStringExtra("purpose"));

        // with its admin active, ticking it asks nothing
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DeviceManagerReceiverDelayedLock.class));
        // Two clicks: the first unticks, and the second ticks again with the admin now active.
        option.performClick();
        option.performClick();
        assertTrue(prefs.getBoolean("FLAG_DELAYED_LOCK_BY_PASSWORD_CHCK_BOX", false));
        // The earlier request was already taken from the queue, so null here means neither click
        // started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
