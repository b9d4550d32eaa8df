/*
 * Creates GravityService with Robolectric's service controller and runs onCreate and one
 * onStartCommand (flags 0, start id 1). It then registers the binder from onBind with the
 * application's shadow, so that any later bindService for that component connects to this same
 * instance. The instance is returned so tests can read its fields.
 */
package com.eldeto.gravityscreenofffree;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Plays Android's part for GravityService: creates and starts it, and hands its binder to whoever binds. */
public final class ServiceHost {

    private ServiceHost() {
    }

    public static GravityService start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, GravityService.class);
        GravityService service = Robolectric.buildService(GravityService.class, intent).create().startCommand(0, 1).get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, GravityService.class), service.onBind(intent));
        return service;
    }
}
