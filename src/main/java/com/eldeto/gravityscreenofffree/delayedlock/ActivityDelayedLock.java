/*
 * Shows one checkbox that mirrors the delayed password lock flag in the "settings" preferences and
 * writes every change back at once. Turning it on while DeviceManagerReceiverDelayedLock is not an
 * active device admin opens ActivityTransparent, with a purpose extra asking it to request that
 * admin grant.
 */
package com.eldeto.gravityscreenofffree.delayedlock;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.eldeto.gravityscreenofffree.R;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityTransparent;

/**
 * Delayed lock screen: the delayed password lock option, asking for its own device admin when turned on.
 */
public class ActivityDelayedLock extends AppCompatActivity {
    SharedPreferences prefs;
    DevicePolicyManager devicePolicyManager;
    ComponentName delayedLockComponent;
    CheckBox delayedLockCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        delayedLockComponent = new ComponentName(this, DeviceManagerReceiverDelayedLock.class);

        delayedLockCheckBox = new CheckBox(this);
        delayedLockCheckBox.setText(R.string.menu_delayed_lock);
        // Unchecked when the key has never been stored.
        delayedLockCheckBox.setChecked(prefs.getBoolean("FLAG_DELAYED_LOCK_BY_PASSWORD_CHCK_BOX", false));
        delayedLockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored whatever the admin state is, and unticking does not
                // deactivate the admin; apply() writes asynchronously.
                prefs.edit().putBoolean("FLAG_DELAYED_LOCK_BY_PASSWORD_CHCK_BOX", isChecked).apply();
                // Only switching on without an active admin leads to the request, so if the admin
                // is already active nothing else happens.
                if (isChecked && !devicePolicyManager.isAdminActive(delayedLockComponent)) {
                    Intent intent = new Intent(ActivityDelayedLock.this, ActivityTransparent.class);
                    intent.putExtra("purpose", "ALERT_DIALOG_GRANT_DEVICE_ADMIN_DELAYED_LOCK_PERMISSION");
                    startActivity(intent);
                }
            }
        });
        // The checkbox is the whole content view; no layout resource is inflated.
        setContentView(delayedLockCheckBox);
    }
}
