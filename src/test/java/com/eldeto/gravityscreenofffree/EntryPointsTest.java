/*
 * Checks that each way into the app reaches the running GravityService: home-screen widgets,
 * launcher shortcuts, power-toggle broadcasts, the plug-in host's edit and fire intents, the boot
 * broadcast and the notification listener. setUp registers the gravity and proximity sensors and
 * makes DeviceManagerReceiver the active admin, so every locking path can lock without asking for
 * permission. Tests that need the service call startService first. Every action is followed by
 * idle(), because entry points post their work to the main looper. Outcomes are read from shadows:
 * a locked keyguard means a lock happened, and the pause flag together with sensor-listener
 * registration shows whether the service runs.
 */
package com.eldeto.gravityscreenofffree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.eldeto.gravityscreenofffree.shortcut.ActivityShortcutProviderLock;
import com.eldeto.gravityscreenofffree.shortcut.ActivityShortcutProviderOff;
import com.eldeto.gravityscreenofffree.shortcut.ActivityShortcutProviderPersistentOff;
import com.eldeto.gravityscreenofffree.shortcut.ActivityShortcutProviderStart;
import com.eldeto.gravityscreenofffree.shortcut.ActivityShortcutProviderStartStop;
import com.eldeto.gravityscreenofffree.shortcut.ActivityShortcutProviderStop;
import com.eldeto.gravityscreenofffree.widget.LockWidgetProvider;
import com.eldeto.gravityscreenofffree.widget.OffPowerTogglesReceiver;
import com.eldeto.gravityscreenofffree.widget.OffWidgetProvider;
import com.eldeto.gravityscreenofffree.widget.OnOffPowerTogglesReceiver;
import com.eldeto.gravityscreenofffree.widget.OnOffWidgetProvider;
import com.eldeto.gravityscreenofffree.widget.PermanentOffWidgetProvider;
import com.eldeto.gravityscreenofffree.widget.PowerTogglesReceiver;
import com.soldevo.locale.example.setting.toast.receiver.FireReceiver;
import com.soldevo.locale.example.setting.toast.ui.activity.EditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    /**
     * Extra keys under which the plug-in host passes the saved setting bundle and its summary
     * blurb; openEditor writes them into the edit intent and fire sends the bundle back the same
     * way.
     */
    private static final String LOCALE_EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    private static final String LOCALE_EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";

    private Application app;
    private KeyguardManager keyguard;
    private SensorManager sensors;
    private GravityService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered before any service starts, so the service finds the two
        // sensors it listens to and assertRunning can see it as their listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        // Granting the admin up front lets every lock entry point lock at once; GravityServiceTest
        // shows that without it the service starts a grant-permission dialog instead.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DeviceManagerReceiver.class));
    }

    private void startService() {
        // The returned instance is kept because assertRunning compares sensor listeners against
        // this exact object.
        service = ServiceHost.start();
        idle();
        assertRunning(true);
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so effects posted by receivers,
        // widgets and activities have happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Locks happen through the device admin's lockNow, which the shadow shows as a locked keyguard. */
    private void assertLocksOnce(String what, Runnable action) {
        // Unlocking first means a locked keyguard afterwards can only come from this action, not
        // from an earlier test step.
        shadowOf(keyguard).setKeyguardLocked(false);
        action.run();
        idle();
        assertTrue(what, keyguard.isKeyguardLocked());
    }

    /** Running: not paused and the service listening to its sensors; paused: neither. */
    private void assertRunning(boolean running) {
        // Both halves are checked, so a pause that flips the flag but leaves the sensor listener
        // registered, or the reverse, fails.
        assertEquals(!running, AppState.getInstance().isPaused);
        assertEquals(running, shadowOf(sensors).hasListener(service));
    }

    private static int shownImage(ShadowAppWidgetManager widgets, int id) {
        ImageView image = widgets.getViewFor(id).findViewById(R.id.backgroundImage);
        // Gives the resource id the widget's background drawable was inflated from, so the
        // widget's state picture can be compared directly with R.drawable constants.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetClicksReachTheService() {
        startService();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Each row holds the provider class, the layout it is placed with, and the id of the
        // clickable view in that layout.
        Object[][] lockingWidgets = {
                {LockWidgetProvider.class, R.layout.lock_widget_layout, R.id.lock_widget_image},
                {OffWidgetProvider.class, R.layout.off_widget_layout, R.id.off_widget_image},
                {PermanentOffWidgetProvider.class, R.layout.off_permanently_widget_layout, R.id.off_permanently_widget_image}};
        for (Object[] w : lockingWidgets) {
            // two placed widgets of each kind: each one's click works
            @SuppressWarnings("unchecked")
            int[] ids = widgets.createWidgets((Class<LockWidgetProvider>) w[0], (Integer) w[1], 2);
            for (int id : ids) {
                // assertLocksOnce unlocks before each click, so both placed widgets of a kind must
                // lock on their own; the provider's toString labels a failure.
                assertLocksOnce(w[0].toString(), () -> widgets.getViewFor(id).findViewById((Integer) w[2]).performClick());
            }
        }

        // The on/off widget pauses and resumes instead of locking: since the service is running it
        // first shows widget_running; one click gives paused with widget_paused, and a second
        // click gives running with widget_running again.
        int onOff = widgets.createWidget(OnOffWidgetProvider.class, R.layout.on_off_widget_layout);
        assertEquals(R.drawable.widget_running, shownImage(widgets, onOff));
        widgets.getViewFor(onOff).findViewById(R.id.backgroundImage).performClick();
        idle();
        assertRunning(false);
        assertEquals(R.drawable.widget_paused, shownImage(widgets, onOff));
        widgets.getViewFor(onOff).findViewById(R.id.backgroundImage).performClick();
        idle();
        assertRunning(true);
        assertEquals(R.drawable.widget_running, shownImage(widgets, onOff));
    }

    /** Plays the launcher: asks the provider for its shortcut, checks the answer, then taps the shortcut. */
    private void shortcut(Class<? extends Activity> provider) {
        // Starting the provider with ACTION_CREATE_SHORTCUT and running create is enough for it to
        // set its result; the result must be RESULT_OK and carry a name, an icon resource and the
        // intent to launch.
        Activity answer = Robolectric.buildActivity(provider, new Intent(Intent.ACTION_CREATE_SHORTCUT)).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
        Intent result = shadowOf(answer).getResultIntent();
        assertNotNull(result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
        // The shortcut's own intent names an activity by class; that class is loaded by name and
        // started with the same intent, which is what a tap on the placed shortcut does.
        Intent tap = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        try {
            Robolectric.buildActivity(Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class), tap).create();
        } catch (ClassNotFoundException e) {
            // A class name that does not load is reported as a test failure rather than a checked
            // exception.
            throw new AssertionError(e);
        }
        idle();
    }

    @Test
    public void shortcutsReachTheService() {
        startService();
        // Each locking shortcut must lock by itself, because assertLocksOnce resets the keyguard
        // every time.
        assertLocksOnce("lock", () -> shortcut(ActivityShortcutProviderLock.class));
        assertLocksOnce("off", () -> shortcut(ActivityShortcutProviderOff.class));
        assertLocksOnce("persistent off", () -> shortcut(ActivityShortcutProviderPersistentOff.class));
        // The start/stop shortcuts are checked by running state: stop gives paused, start gives
        // running, and StartStop flips it each time, so two taps give paused and then running
        // again.
        shortcut(ActivityShortcutProviderStop.class);
        assertRunning(false);
        shortcut(ActivityShortcutProviderStart.class);
        assertRunning(true);
        shortcut(ActivityShortcutProviderStartStop.class);
        assertRunning(false);
        shortcut(ActivityShortcutProviderStartStop.class);
        assertRunning(true);
    }

    @Test
    public void powerTogglesRequestPausesAndReportsBack() {
        startService();
        // Robolectric hands an explicit broadcast to every receiver with the action, so each receiver is called itself
        new OnOffPowerTogglesReceiver().onReceive(app, new Intent("com.painless.pc.ACTION_SET_STATE").putExtra("state", false));
        idle();
        assertRunning(false);
        // Keeps the last state-changed broadcast sent; there must be one, addressed to the toggle
        // host's package.
        Intent report = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.painless.pc.ACTION_STATE_CHANGED".equals(sent.getAction())) report = sent;
            // Android 8+ hands no implicit broadcast to a manifest receiver (OnOffWidgetReceiver)
            if (sent.getAction().endsWith(".WIDGET_CLICKED")) assertEquals(app.getPackageName(), sent.getPackage());
        }
        assertNotNull(report);
        assertEquals("com.painless.pc", report.getPackage());
        // The report repeats the new state (false) and names the receiver class as varID, so the
        // host knows which toggle changed.
        assertFalse(report.getBooleanExtra("state", true));
        assertEquals(OnOffPowerTogglesReceiver.class.getName(), report.getStringExtra("varID"));

        // The off toggle gets a bare ACTION_SET_STATE with no state extra and must still lock.
        assertLocksOnce("off toggle", () -> new OffPowerTogglesReceiver().onReceive(app, new Intent(PowerTogglesReceiver.ACTION_SET_STATE)));
    }

    /** Opens the edit activity the way Locale does: for a result, with the EDIT_SETTING action. */
    private static ActivityController<EditActivity> openEditor(Bundle previous, String previousBlurb) {
        // The explicit class name lets buildActivity resolve EditActivity; the previous bundle and
        // blurb are only added when reopening a saved setting.
        Intent edit = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
                .setClassName(RuntimeEnvironment.getApplication(), EditActivity.class.getName());
        if (previous != null) edit.putExtra(LOCALE_EXTRA_BUNDLE, previous).putExtra(LOCALE_EXTRA_BLURB, previousBlurb);
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, edit);
        // The calling package is set before setup() runs the lifecycle, so it is already in place
        // when the activity is created.
        shadowOf(controller.get()).setCallingPackage("com.twofortyfouram.locale");
        return controller.setup();
    }

    @Test
    public void localeSettingSavedAsPausePausesWhenFired() {
        // Leaving the editor without saving must produce no result intent, so the host keeps no
        // setting.
        EditActivity empty = openEditor(null, null).get();
        empty.finish();
        assertNull(shadowOf(empty).getResultIntent());

        EditActivity editor = openEditor(null, null).get();
        ((RadioGroup) editor.findViewById(R.id.service_states)).check(R.id.radio_pause);
        assertTrue(shadowOf(editor).clickMenuItem(R.id.menu_save));
        Intent saved = shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("pause", saved.getStringExtra(LOCALE_EXTRA_BLURB));
        Bundle pause = saved.getBundleExtra(LOCALE_EXTRA_BUNDLE);

        // Reopening with the saved bundle must restore the pause choice; switching to resume and
        // finishing still has to leave a result bundle, which becomes the resume setting.
        EditActivity reopened = openEditor(pause, "pause").get();
        RadioGroup states = reopened.findViewById(R.id.service_states);
        assertEquals(R.id.radio_pause, states.getCheckedRadioButtonId());
        states.check(R.id.radio_resume);
        reopened.finish();
        Bundle resume = shadowOf(reopened).getResultIntent().getBundleExtra(LOCALE_EXTRA_BUNDLE);

        // The service starts only after both settings exist: firing the pause bundle must give
        // paused, and the resume bundle must give running.
        startService();
        fire(pause);
        assertRunning(false);
        fire(resume);
        assertRunning(true);
    }

    private void fire(Bundle setting) {
        // The explicit class sends the fire intent straight to FireReceiver, the same way the host
        // addresses a plug-in.
        app.sendBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .setClass(app, FireReceiver.class).putExtra(LOCALE_EXTRA_BUNDLE, setting));
        idle();
    }

    @Test
    public void bootStartsTheServiceOnlyWhenToggleAndStartOnBootAreOn() {
        // Each row holds the toggle preference, the start-on-boot preference, and whether a boot
        // should start the service; only the row with both set expects a start.
        boolean[][] toggleOnBootStarts = {{true, true, true}, {false, true, false}, {true, false, false}};
        for (boolean[] c : toggleOnBootStarts) {
            // commit writes the preferences before the broadcast is sent, and clearing the started
            // services drops starts left by earlier rows, so getNextStartedService sees only this
            // boot.
            app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                    .putBoolean("TOGGLE_BTN_CHK_BOX_SET", c[0]).putBoolean("ON_BOOT_CHK_BOX_SET", c[1]).commit();
            shadowOf(app).clearStartedServices();
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (c[2]) {
                // The started intent is resolved through the package manager and must land on
                // GravityService, whatever form the intent takes.
                assertEquals(GravityService.class.getName(),
                        app.getPackageManager().resolveService(started, 0).serviceInfo.name);
            } else {
                assertNull(started);
            }
        }
    }

    @Test
    public void postedAndRemovedNotificationsAreRebroadcast() {
        // setupService creates the listener through its service lifecycle before the callbacks are
        // called by hand.
        NLService listener = Robolectric.setupService(NLService.class);
        @SuppressWarnings("deprecation")
        StatusBarNotification sbn = new StatusBarNotification("org.example.chat", "org.example.chat", 7, null, 0, 0, 0,
                new Notification(), Process.myUserHandle(), 0L);
        listener.onNotificationPosted(sbn);
        listener.onNotificationRemoved(sbn);
        int found = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            String action = sent.getAction();
            // Matching on the suffix leaves the action prefix unchecked; both callbacks must each
            // send exactly one broadcast, so two are expected.
            if (action.endsWith(".NOTIFICATION_POSTED_BY_ANOTHER_APP") || action.endsWith(".NOTIFICATION_REMOVED_BY_ANOTHER_APP")) {
                assertEquals("org.example.chat", sent.getStringExtra("notification_event"));
                found++;
            }
        }
        assertEquals(2, found);
    }
}
