/*
 * Finds a USB device by serial number, claims its first HID-class interface, keeps that
 * interface's interrupt endpoints, and then exchanges fixed-size reports with it. open must
 * succeed before sendData can do anything; until then mConnection is null and sendData returns
 * null. Mcp2210Comm builds every chip command on top of sendData.
 */
package com.jalmetro.mcp2210;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.nio.ByteBuffer;

/**
 * One MCP2210 USB-to-SPI bridge, reached through its HID interface: each command is one 64-byte
 * report out on the interrupt OUT endpoint, answered by one 64-byte report on the interrupt IN
 * endpoint.
 */
public class MCP2210 {
    /**
     * Package-private so that Mcp2210Comm can size its request buffers to match.
     */
    static final int PACKET_SIZE = 64;
    /**
     * The timeout applies to each of the two transfers separately, so one exchange can wait up to
     * two seconds in all.
     */
    private static final int TIMEOUT_MS = 1000;

    private final UsbManager mUsbManager;
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbEndpoint mEndpointIn;
    private UsbEndpoint mEndpointOut;

    public MCP2210(Activity activity) {
        mUsbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Opens the device with the given USB serial number and claims its HID interface.
     */
    public Constants open(String serial) {
        mDevice = null;
        // The scan does not stop at a match, so if two devices share the serial, the last one in
        // the map's iteration order is used.
        for (UsbDevice dev : mUsbManager.getDeviceList().values()) {
            if (serial.equals(dev.getSerialNumber())) {
                mDevice = dev;
            }
        }
        if (mDevice == null) {
            return Constants.NO_DEVICE_CONNECTED;
        }
        // On NO_USB_PERMISSION, mDevice stays set, and requestUsbPermission then asks for that
        // device.
        if (!mUsbManager.hasPermission(mDevice)) {
            return Constants.NO_USB_PERMISSION;
        }
        UsbInterface hid = null;
        for (int i = 0; i < mDevice.getInterfaceCount() && hid == null; i++) {
            UsbInterface intf = mDevice.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                hid = intf;
            }
        }
        if (hid == null) {
            return Constants.CONNECTION_FAILED;
        }
        mEndpointIn = null;
        mEndpointOut = null;
        for (int i = 0; i < hid.getEndpointCount(); i++) {
            UsbEndpoint ep = hid.getEndpoint(i);
            // Only interrupt endpoints count; if several share a direction, the last one wins.
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    mEndpointIn = ep;
                } else {
                    mEndpointOut = ep;
                }
            }
        }
        if (mEndpointIn == null || mEndpointOut == null) {
            return Constants.CONNECTION_FAILED;
        }
        mConnection = mUsbManager.openDevice(mDevice);
        if (mConnection == null) {
            return Constants.CONNECTION_FAILED;
        }
        // Passing true lets Android detach a kernel driver from the interface. If claiming still
        // fails, the opened connection is closed before returning.
        if (!mConnection.claimInterface(hid, true)) {
            mConnection.close();
            mConnection = null;
            return Constants.CONNECTION_FAILED;
        }
        return Constants.SUCCESS;
    }

    public void requestUsbPermission(PendingIntent permissionIntent) {
        mUsbManager.requestPermission(mDevice, permissionIntent);
    }

    /**
     * Sends the report held in data from index 0 up to its limit (at most 64 bytes, the rest
     * zero) and returns the chip's 64-byte reply, or null when the exchange fails. One exchange
     * runs at a time, so that a reply always reaches the caller of its own report.
     */
    public synchronized ByteBuffer sendData(ByteBuffer data) {
        if (mConnection == null) {
            return null;
        }
        byte[] report = new byte[PACKET_SIZE];
        // Copies with absolute gets from index 0 up to min(limit, 64), ignoring the buffer's
        // position; a 2-byte request goes out as 2 bytes followed by 62 zeros.
        for (int i = 0; i < Math.min(data.limit(), PACKET_SIZE); i++) {
            report[i] = data.get(i);
        }
        // bulkTransfer returns the count of bytes moved, or a negative value on failure; anything
        // other than 64 in either direction ends the exchange with null.
        if (mConnection.bulkTransfer(mEndpointOut, report, PACKET_SIZE, TIMEOUT_MS) != PACKET_SIZE) {
            return null;
        }
        byte[] reply = new byte[PACKET_SIZE];
        if (mConnection.bulkTransfer(mEndpointIn, reply, PACKET_SIZE, TIMEOUT_MS) != PACKET_SIZE) {
            return null;
        }
        return ByteBuffer.wrap(reply);
    }
}
