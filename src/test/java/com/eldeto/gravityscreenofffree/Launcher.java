/*
 * Launches the app the way a home screen would, but inside Robolectric. It asks the package
 * manager for the package's launch intent and starts the service side through ServiceHost. It then
 * builds the activity that the intent names, with the full lifecycle, and draws its window into a
 * PNG. ServiceHost.start() has to run before the activity is built, because the binder it
 * registers is what the screen's bind request receives.
 */
package com.eldeto.gravityscreenofffree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host: Robolectric plays Android, starts the activity that the manifest gives
 * MAIN/LAUNCHER through the launcher's intent, and writes what it shows to target/start.png.
 * Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity is declared for MAIN/LAUNCHER,
        // and the next statement then throws a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The host's part for the service that the screen starts and binds.
        ServiceHost.start();
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();

        View decor = activity.getWindow().getDecorView();
        // The decor view must already have a size here; a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // The path is relative to the working directory, so a target folder has to exist there or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher: " + activityClass.getName() + " drawn to " + png.getAbsolutePath());
    }
}
