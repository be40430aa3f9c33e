/*
 * Stand-in for the USB connection to an attached Mcp2210Chip (Robolectric shadow of
 * UsbDeviceConnection): claiming an interface succeeds, a report sent to an OUT endpoint is a
 * command to the chip, and a transfer from an IN endpoint returns the chip's reply.
 */
package com.jalmetro.mcp2210.standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowMcp2210Connection extends ShadowUsbDeviceConnection {
    @RealObject
    private UsbDeviceConnection mConnection;
    private byte[] mReply;

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        // Always true and force is ignored, where Android returns false when the interface cannot
        // be claimed.
        return true;
    }

    /** @return the count transferred, or -1 with no chip or no reply waiting */
    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        Mcp2210Chip chip = Mcp2210Chip.of(ReflectionHelpers.<UsbDevice>getField(mConnection, "mDevice"));
        if (chip == null) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            mReply = chip.answer(Arrays.copyOf(buffer, 64));
            return length;
        }
        // The timeout is ignored: with no reply waiting this returns -1 at once, where Android's
        // UsbDeviceConnection waits for data up to timeout milliseconds.
        if (mReply == null) {
            return -1;
        }
        int count = Math.min(length, mReply.length);
        System.arraycopy(mReply, 0, buffer, 0, count);
        mReply = null;
        return count;
    }
}
