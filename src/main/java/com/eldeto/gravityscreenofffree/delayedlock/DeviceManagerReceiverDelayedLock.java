package com.eldeto.gravityscreenofffree.delayedlock;

import android.app.admin.DeviceAdminReceiver;

/**
 * Separate device admin for the delayed password lock, activated from ActivityDelayedLock.
 */
public class DeviceManagerReceiverDelayedLock extends DeviceAdminReceiver {
}
