/*
 * Robolectric tests that drive ActivityMain as a user would, opening it from the launcher intent,
 * clicking views, dragging seek bars and answering dialogs. They then check the three places a
 * setting lands: the "settings" preferences, the views and the GravityService that ServiceHost
 * starts. setUp puts the app past its first run, so most tests reach the main screen with no
 * dialogs, and tearDown resets the purchase and pro state between tests. After opening, helpers
 * let the main looper run for one second, so posted work and dialogs have run before the
 * assertions.
 */
package com.eldeto.gravityscreenofffree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityTransparent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The application shares its preferences with the activity under test, so values committed
        // here are what ActivityMain reads.
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // past the first run and its privacy dialog
        prefs.edit().putBoolean("FIRST_TIME_RUN_SET", false).putBoolean("KEY_EULA_ACCEPTED", true)
                .putBoolean("TOGGLE_BTN_CHK_BOX_SET", false).commit();
    }

    @After
    public void tearDown() {
        // Purchases and the AppState singleton outlive one test, so they are reset here; otherwise
        // a test that buys pro would lift the limits in later tests.
        BillingClient.clearPurchases();
        AppState.getInstance().proUnlocked = false;
    }

    private ActivityController<ActivityMain> open() {
        // Checks that the launcher entry point is ActivityMain, then runs the full create, start
        // and resume cycle with setup().
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, launch).setup();
        idle();
        return controller;
    }

    private static void idle() {
        // Advances the paused main looper by one second, running the tasks posted within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drags a seek bar as a user does: touch, move, release. */
    private static void drag(SeekBar bar, int progress) {
        // Calling the start and stop callbacks around setProgress reaches code that acts only when
        // tracking ends, which a bare setProgress would skip.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private static void clickDrawerItem(ActivityMain activity, int position) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The row comes from the drawer's adapter, and the click passes position as both index and
        // id, so it goes through the drawer's item listener.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    @Test
    public void opensFromLauncherWithSavedSettings() {
        prefs.edit().putInt("SEEKBAR_GRAVITY_XY_PROGRESS", 42).putBoolean("ANY_DIRECTION_CHK_BOX_SET", true)
                .putBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", false).putInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 0)
                .putBoolean("FLAG_WORK_DURING_CALL", true).commit();
        // as in a new process, with no service run yet
        PhoneXZsettingView.arcAngle = 42;
        // Cleared so that a checked box can only come from the stored FLAG_WORK_DURING_CALL.
        AppState.getInstance().workDuringCall = false;
        ActivityMain activity = open().get();
        assertEquals(42, ((SeekBar) activity.findViewById(R.id.seekBarGravityXY)).getProgress());
        // The label is the progress followed by the degree sign.
        assertEquals("42\u00B0", ((TextView) activity.findViewById(R.id.seekBarValue)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxAnyDirection)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxKeep_screen_on_by_motion)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxWorkDuringCall)).isChecked());
        // Opening the screen pushes the stored angles into the static arcAngle fields: 42 for XY,
        // and 0 for XZ, replacing the 42 preset above.
        assertEquals(42f, PhoneXYsettingView.arcAngle, 0f);
        assertEquals(0f, PhoneXZsettingView.arcAngle, 0f);
    }

    @Test
    public void firstRunShowsWelcomeAndPrivacyDialogsAndDeclineCloses() {
        // Clearing everything undoes setUp and makes this a true first run.
        prefs.edit().clear().commit();
        ServiceHost.start();
        ActivityMain activity = open().get();
        idle();
        assertFalse(prefs.getBoolean("FIRST_TIME_RUN_SET", true));
        // Two dialogs are shown, welcome and then privacy terms, so the latest one holds the
        // decline button.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialog eula = ShadowDialog.getLatestDialog();
        eula.findViewById(R.id.ButtonDecline_eula).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(prefs.getBoolean("KEY_EULA_ACCEPTED", true));
        // Declining also stops the service, which is known by its START_SERVICE action.
        assertEquals("com.eldeto.gravityscreenofffree.START_SERVICE",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
    }

    @Test
    public void changedSettingSurvivesReopening() {
        ActivityController<ActivityMain> first = open();
        CheckBox keepOn = first.get().findViewById(R.id.checkBoxKeep_screen_on_by_motion);
        boolean before = keepOn.isChecked();
        keepOn.performClick();
        // The first activity is fully destroyed, so the reopened one can learn the change only
        // from the preferences.
        first.pause().stop().destroy();

        ActivityMain again = open().get();
        assertEquals(!before, ((CheckBox) again.findViewById(R.id.checkBoxKeep_screen_on_by_motion)).isChecked());
        assertEquals(!before, prefs.getBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", before));
    }

    @Test
    public void toggleStartsBindsAndStopsTheService() {
        GravityService service = ServiceHost.start();
        ActivityMain activity = open().get();
        ToggleButton toggle = activity.findViewById(R.id.toggleButton_SensorService);

        // setUp stored the toggle as off, so the first click turns the service on.
        toggle.performClick();
        idle();
        assertEquals("com.eldeto.gravityscreenofffree.START_SERVICE",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertTrue(prefs.getBoolean("TOGGLE_BTN_CHK_BOX_SET", false));
        assertTrue(GravityService.isBound);
        // bound: a setting reaches the running service
        CheckBox keepOn = activity.findViewById(R.id.checkBoxKeep_screen_on_by_motion);
        keepOn.performClick();
        assertEquals(keepOn.isChecked(), service.keepScreenOnByMotion);

        // The second click stops the same START_SERVICE service, clears the stored flag and
        // unbinds.
        toggle.performClick();
        assertEquals("com.eldeto.gravityscreenofffree.START_SERVICE",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
        assertFalse(prefs.getBoolean("TOGGLE_BTN_CHK_BOX_SET", true));
        assertFalse(GravityService.isBound);
    }

    @Test
    public void seekBarsCheckBoxesAndDelayDialogReachPreferencesAndBoundService() {
        // Stored as on, so opening the screen binds to the service and changes reach it at once.
        prefs.edit().putBoolean("TOGGLE_BTN_CHK_BOX_SET", true).commit();
        GravityService service = ServiceHost.start();
        ActivityMain activity = open().get();

        drag(activity.findViewById(R.id.seekBarGravityXY), 30);
        assertEquals(30, prefs.getInt("SEEKBAR_GRAVITY_XY_PROGRESS", 0));
        // The service keeps the tangent of the angle in degrees: 30 gives tan 30° ≈ 0.5774.
        assertEquals(Math.tan(Math.toRadians(30)), GravityService.xyAngleTan, 1e-4);
        assertEquals("30\u00B0", ((TextView) activity.findViewById(R.id.seekBarValue)).getText().toString());

        drag(activity.findViewById(R.id.turn_screen_on_by_motion_timeout_seekBar), 5);
        // The timeout bar counts minutes: progress 5 gives 5 × 60 × 1000 = 300000 ms and the label
        // "5 min".
        assertEquals(5 * 60 * 1000, service.motionTimeoutMs);
        assertEquals("5 min", ((TextView) activity.findViewById(R.id.turn_screen_on_by_motion_timeout_seek_bar_currentValue)).getText().toString());

        CheckBox anyDirection = activity.findViewById(R.id.checkBoxAnyDirection);
        boolean before = anyDirection.isChecked();
        anyDirection.performClick();
        assertEquals(!before, prefs.getBoolean("ANY_DIRECTION_CHK_BOX_SET", before));
        assertEquals(!before, service.anyDirection);

        activity.findViewById(R.id.imageViewAnyDirectionDelay).performClick();
        Dialog delay = ShadowDialog.getLatestDialog();
        ((SeekBar) delay.findViewById(R.id.dialog_turn_off_delay_seekBar)).setProgress(25);
        // Setting the progress directly is enough for this bar: it counts tenths of a second, so
        // 25 gives 2500 ms, stored under the key AppState names and shown as "2.5 s".
        assertEquals(2500, prefs.getInt(AppState.getInstance().anyDirectionDelayPrefKey, 0));
        assertEquals(2500, service.anyDirectionTurnOffDelay);
        assertEquals("2.5 s", ((TextView) delay.findViewById(R.id.dialog_turn_off_delay_seekBar_current_value)).getText().toString());
    }

    @Test
    public void defaultSettingsRestoreTheDefaults() {
        // Non-default values before the reset: angle 42, keep-on off and the service on.
        prefs.edit().putInt("SEEKBAR_GRAVITY_XY_PROGRESS", 42).putBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", false)
                .putBoolean("TOGGLE_BTN_CHK_BOX_SET", true).commit();
        ServiceHost.start();
        ActivityMain activity = open().get();

        // Drawer position 6 asks to restore the defaults; its positive button applies them.
        clickDrawerItem(activity, 6);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 35 is the default angle, and it reaches the preferences, the seek bar and the service's
        // static progress.
        assertEquals(35, prefs.getInt("SEEKBAR_GRAVITY_XY_PROGRESS", 0));
        assertEquals(35, ((SeekBar) activity.findViewById(R.id.seekBarGravityXY)).getProgress());
        assertEquals(35, GravityService.xyAngleProgress);
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxKeep_screen_on_by_motion)).isChecked());
    }

    @Test
    public void languageChoiceReopensTheScreenInThatLanguage() {
        ActivityMain activity = open().get();
        // Choosing German stores "de", finishes this instance and starts a new ActivityMain.
        shadowOf(activity).clickMenuItem(R.id.menu_language_german);
        assertEquals("de", prefs.getString("LANGUAGE_SELECTED", null));
        assertTrue(activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // The intent that was started is built into a fresh activity, to check that its resources
        // use the stored language.
        ActivityMain reopened = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        assertEquals("de", reopened.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void feedbackMailCarriesTheDeviceReport() {
        prefs.edit().putInt("SEEKBAR_GRAVITY_XY_PROGRESS", 42).commit();
        // The report reads settings from two preference files, the main settings and the
        // fingerprint ones.
        context.getSharedPreferences("preferences_fingerprint", Context.MODE_PRIVATE).edit()
                .putString("KEY_FINGERPRINT_SINGLE_SWIPE_ACTION", "back").commit();
        ServiceHost.start();
        ActivityMain activity = open().get();
        // Picking the timeout option in the smart lock dialog is what makes the report say TIMEOUT
        // METHOD = true.
        activity.showSmartLockSupportDialog();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup_smar_lock_support_dialog))
                .check(R.id.radio_button_smart_lock_support_dialog_timeout);
        // Drawer position 7 sends feedback as a chooser whose EXTRA_INTENT is the ACTION_SEND
        // mail.
        clickDrawerItem(activity, 7);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Each assertion passes the whole text as its message, so a failure prints the report.
        assertTrue(text, text.contains("MODEL NR = " + Build.MODEL));
        assertTrue(text, text.contains("POCKET SENSOR ANGLE = 42"));
        assertTrue(text, text.contains("TIMEOUT METHOD = true"));
        assertTrue(text, text.contains("SINGLE SWIPE ACTION = back"));
    }

    @Test
    public void writeSettingsRequestWaitsForTheAnswerAndThePhoneStateRequestAsksOnce() {
        ServiceHost.start();
        ActivityMain activity = open().get();
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // Write settings access is set as refused, so choosing the timeout option has to request
        // it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.showSmartLockSupportDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_button_smart_lock_support_dialog_timeout).performClick();
        Intent writeSettingsRequest = shadowOf(activity).getNextStartedActivity();
        // The request goes through ActivityTransparent and is known by its purpose extra.
        assertEquals("WRITE_SETTINGS_PERMISSION", writeSettingsRequest.getStringExtra("purpose"));

        // the helper stays until the settings screen answers, then records a refusal
        ActivityTransparent helper = Robolectric.buildActivity(ActivityTransparent.class, writeSettingsRequest).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(helper.isFinishing());
        Intent settingsScreen = shadowOf(helper).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settingsScreen.getAction());
        // A stored grant is placed first, so the assertion below shows the refusal clearing it
        // rather than reading a default.
        prefs.edit().putBoolean(AppState.getInstance().writeSettingsPrefKey, true).commit();
        // Cancelling while access is still refused gives the refusal toast and finishes the
        // helper.
        shadowOf(helper).receiveResult(settingsScreen, Activity.RESULT_CANCELED, null);
        assertEquals(context.getString(R.string.permission_refused), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean(AppState.getInstance().writeSettingsPrefKey, true));
        assertTrue(helper.isFinishing());

        // granted: the main screen asks for the phone state once, not again on that answer
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(writeSettingsRequest, Activity.RESULT_OK, null);
        Intent phoneStateRequest = shadowOf(activity).getNextStartedActivity();
        // The phone state request also goes through ActivityTransparent, known by its purpose
        // extra.
        assertEquals("READ_PHONE_STATE_PERMISSION", phoneStateRequest.getStringExtra("purpose"));
        shadowOf(activity).receiveResult(phoneStateRequest, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void proLimitsHoldWhileUnpaidAndLiftAfterAPurchase() throws Exception {
        ActivityMain activity = open().get();
        SeekBar table = activity.findViewById(R.id.seekBarGravityY);
        SeekBar timeout = activity.findViewById(R.id.turn_screen_on_by_motion_timeout_seekBar);
        CheckBox landscape = activity.findViewById(R.id.checkBoxSuspendProximityInLandscapeMode);
        TextView buyPro = activity.findViewById(R.id.tableAngleBuyProVersionText);

        // Unpaid, the table angle and timeout bars are capped at 15, so a drag to 60 or 40 is
        // stored as 15, and the landscape option cannot be checked.
        drag(table, 60);
        drag(timeout, 40);
        landscape.performClick();
        assertEquals(15, prefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 0));
        assertEquals(15, timeout.getProgress());
        assertFalse(landscape.isChecked());
        assertEquals(View.VISIBLE, buyPro.getVisibility());

        // the buy text starts the purchase; the store answers unpaid
        buyPro.performClick();
        idle();
        assertEquals("Purchase Canceled", ShadowToast.getTextOfLatestToast());
        drag(table, 60);
        // The cap still holds after a cancelled purchase.
        assertEquals(15, table.getProgress());

        // Records a pro_version purchase, so the next click on the buy text finds it and unlocks
        // the limits.
        BillingClient.recordPurchase(new Purchase("{\"productId\":\"pro_version\",\"purchaseToken\":\"t\",\"purchaseState\":0}", ""));
        buyPro.performClick();
        idle();
        drag(table, 60);
        drag(timeout, 40);
        landscape.performClick();
        // Unlocked, the same drags keep 60 and 40, and the landscape flag is stored.
        assertEquals(60, prefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 0));
        assertEquals(40, timeout.getProgress());
        assertTrue(prefs.getBoolean("FLAG_SUSPEND_PROXIMITY_IN_LANDSCAPE_MODE", false));

        // Default settings keep a buyer's limits
        clickDrawerItem(activity, 6);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        drag(table, 60);
        assertEquals(60, prefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 0));
    }

    @Test
    public void noProximityBroadcastFromTheServiceDisablesProximityOptions() {
        // The service is stored as on and any-direction as off, so the screen binds and the click
        // below turns the option on.
        prefs.edit().putBoolean("TOGGLE_BTN_CHK_BOX_SET", true).putBoolean("ANY_DIRECTION_CHK_BOX_SET", false).commit();
        GravityService service = ServiceHost.start();   // the host has no proximity sensor
        ActivityMain activity = open().get();

        CheckBox anyDirection = activity.findViewById(R.id.checkBoxAnyDirection);
        anyDirection.performClick();   // the service looks for the proximity sensor again
        idle();
        // With no sensor the service broadcasts its absence, so the screen unchecks and disables
        // every proximity option and stores NO_PROXIMITY_SENSOR_FOUND.
        assertFalse(anyDirection.isChecked());
        assertFalse(anyDirection.isEnabled());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxTurnScreenOffByProximity)).isEnabled());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxTurn_screen_on_by_proximity)).isEnabled());
        // The service drops its own proximity setting too.
        assertFalse(service.turnScreenOffByProximity);
        assertTrue(prefs.getBoolean("NO_PROXIMITY_SENSOR_FOUND", false));
    }
}
