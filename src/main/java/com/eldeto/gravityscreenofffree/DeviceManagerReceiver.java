package com.eldeto.gravityscreenofffree;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin whose activation lets the app lock the screen (DevicePolicyManager.lockNow).
 */
public class DeviceManagerReceiver extends DeviceAdminReceiver {
}
