/*
 * Power Toggles entry that flips the pause state by sending the same package-scoped WIDGET_CLICKED
 * broadcast as the on/off widget, then reports AppState's isPaused as the toggle state.
 */
package com.eldeto.gravityscreenofffree.widget;

import android.content.Context;
import android.content.Intent;

import com.eldeto.gravityscreenofffree.AppState;

public class OnOffPowerTogglesReceiver extends PowerTogglesReceiver {
    AppState appState;

    @Override
    protected void onToggle(Context context, boolean on) {
        appState = AppState.getInstance();
        context.sendBroadcast(new Intent("com.eldeto.gravityscreenofffree.WIDGET_CLICKED").setPackage(context.getPackageName()));
        updateToggleState(context, appState.isPaused);
    }
}
