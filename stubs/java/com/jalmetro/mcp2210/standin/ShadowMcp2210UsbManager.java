/*
 * Stand-in for the system's USB permission dialog (Robolectric shadow of UsbManager): a permission
 * request for an attached Mcp2210Chip waits there until the host calls its grantPermission.
 */
package com.jalmetro.mcp2210.standin;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowMcp2210UsbManager extends ShadowUsbManager {
    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        Mcp2210Chip chip = Mcp2210Chip.of(device);
        // Unlike Android, the intent waits for grantPermission even when permission is already
        // held.
        if (chip != null) {
            chip.permissionRequested(pi);
        }
    }
}
