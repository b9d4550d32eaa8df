/*
 * Power Toggles entry that, ignoring the on argument, broadcasts
 * PermanentOffWidgetProvider.permanentOffAction and reports the toggle state as true.
 */
package com.eldeto.gravityscreenofffree.widget;

import android.content.Context;
import android.content.Intent;

public class PermanentOffPowerTogglesReceiver extends PowerTogglesReceiver {

    @Override
    protected void onToggle(Context context, boolean on) {
        context.sendBroadcast(new Intent(PermanentOffWidgetProvider.permanentOffAction));

        updateToggleState(context, true);
    }
}
