/*
 * Power Toggles entry that, whatever the on argument, broadcasts OffWidgetProvider.offAction and
 * then reports the toggle state as true.
 */
package com.eldeto.gravityscreenofffree.widget;

import android.content.Context;
import android.content.Intent;

public class OffPowerTogglesReceiver extends PowerTogglesReceiver {

    @Override
    protected void onToggle(Context context, boolean on) {
        context.sendBroadcast(new Intent(OffWidgetProvider.offAction));

        updateToggleState(context, true);
    }
}
