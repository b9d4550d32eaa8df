/*
 * Abstract receiver for a toggle plug-in: an ACTION_SET_STATE intent becomes an onToggle call for
 * the subclass, and updateToggleState sends the resulting state back as ACTION_STATE_CHANGED,
 * naming the subclass as the variable.
 */
package com.eldeto.gravityscreenofffree.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base receiver of a Power Toggles plug-in: hands a toggle request to onToggle and reports the state back.
 */
public abstract class PowerTogglesReceiver extends BroadcastReceiver {
    public static final String POWER_TOGGLES_PACKAGE = "com.painless.pc";
    public static final String ACTION_SET_STATE = "com.painless.pc.ACTION_SET_STATE";
    public static final String ACTION_STATE_CHANGED = "com.painless.pc.ACTION_STATE_CHANGED";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_VARIABLE = "varID";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (ACTION_SET_STATE.equals(intent.getAction())) {
            // A missing state extra counts as off.
            onToggle(context, intent.getBooleanExtra(EXTRA_STATE, false));
        }
    }

    protected abstract void onToggle(Context context, boolean on);

    /** Addressed to the Power Toggles app, as Android 8+ hands no implicit broadcast to a manifest receiver. */
    protected void updateToggleState(Context context, boolean on) {
        Intent intent = new Intent(ACTION_STATE_CHANGED);
        intent.setPackage(POWER_TOGGLES_PACKAGE);
        // The runtime class name tells which subclass the reported state belongs to.
        intent.putExtra(EXTRA_VARIABLE, getClass().getName());
        intent.putExtra(EXTRA_STATE, on);
        context.sendBroadcast(intent);
    }
}
