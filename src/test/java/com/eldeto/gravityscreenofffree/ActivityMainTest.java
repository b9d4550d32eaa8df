package com.eldeto.gravityscreenofffree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // past the first run and its privacy dialog
        prefs.edit().putBoolean("FIRST_TIME_RUN_SET", false).putBoolean("KEY_EULA_ACCEPTED", true)
                .putBoolean("TOGGLE_BTN_CHK_BOX_SET", false).commit();
    }

    private ActivityController<ActivityMain> open() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityMain.class, launch).setup();
    }

    @Test
    public void opensFromLauncherWithSavedSettings() {
        prefs.edit().putInt("SEEKBAR_GRAVITY_XY_PROGRESS", 42).putBoolean("ANY_DIRECTION_CHK_BOX_SET", true)
                .putBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", false).commit();
        ActivityMain activity = open().get();
        assertEquals(42, ((SeekBar) activity.findViewById(R.id.seekBarGravityXY)).getProgress());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxAnyDirection)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxKeep_screen_on_by_motion)).isChecked());
    }

    @Test
    public void changedSettingSurvivesReopening() {
        ActivityController<ActivityMain> first = open();
        CheckBox keepOn = first.get().findViewById(R.id.checkBoxKeep_screen_on_by_motion);
        boolean before = keepOn.isChecked();
        keepOn.performClick();
        first.pause().stop().destroy();

        ActivityMain again = open().get();
        assertEquals(!before, ((CheckBox) again.findViewById(R.id.checkBoxKeep_screen_on_by_motion)).isChecked());
        assertEquals(!before, prefs.getBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", before));
    }
}
