package com.eldeto.gravityscreenofffree.widget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Base receiver of a Power Toggles plug-in: hands a toggle request to onToggle and reports the state back.
 */
public abstract class PowerTogglesReceiver extends BroadcastReceiver {
    public static final String ACTION_SET_STATE = "com.painless.pc.ACTION_SET_STATE";
    public static final String EXTRA_NEW_STATE = "com.painless.pc.extra.EXTRA_NEW_STATE";
    public static final String ACTION_STATE_CHANGED = "com.painless.pc.ACTION_STATE_CHANGED";
    public static final String EXTRA_STATE = "com.painless.pc.extra.EXTRA_STATE";
    public static final String EXTRA_VARIABLE = "com.painless.pc.extra.EXTRA_VARIABLE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_SET_STATE.equals(intent.getAction())) {
            onToggle(context, intent.getBooleanExtra(EXTRA_NEW_STATE, false));
        }
    }

    protected abstract void onToggle(Context context, boolean on);

    protected void updateToggleState(Context context, boolean on) {
        Intent intent = new Intent(ACTION_STATE_CHANGED);
        intent.putExtra(EXTRA_VARIABLE, new ComponentName(context, getClass()).flattenToString());
        intent.putExtra(EXTRA_STATE, on);
        context.sendBroadcast(intent);
    }
}
