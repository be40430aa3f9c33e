/*
 * Finds which supported USB device is attached by asking the Android USB service for its device
 * list. The first device with an accepted vendor ID is mapped by its product ID to a Constants
 * value. If no device has an accepted vendor ID, the result is NO_DEVICE_CONNECTED.
 */
package com.jalmetro.mcp2210;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

public final class MicrochipUsb {
    private static UsbManager sUsbManager;

    private MicrochipUsb() {
    }

    public static Constants getConnectedDevice(Activity receivedActivity) {
        Constants result;
        // The manager is stored in a static field, so each call replaces the one kept by the
        // previous call.
        sUsbManager = (UsbManager) receivedActivity.getSystemService(
                Context.USB_SERVICE);

        HashMap<String, UsbDevice> deviceList =
                sUsbManager.getDeviceList();

        // The first device with an accepted vendor ID decides the result
        for (String key : deviceList.keySet()) {
            if (deviceList.get(key).getVendorId() ==
                    1240 ||
                deviceList.get(key).getVendorId() ==
                        1255) {
                // Product IDs 222 and 41221 both map to MCP2210; any other product ID under an
                // accepted vendor gives UNKNOWN_DEVICE instead of continuing the search.
                switch (deviceList.get(key).getProductId()) {
                case 223:
                    result = Constants.MCP2200;
                    break;
                case 222:
                case 41221:
                    result = Constants.MCP2210;
                    break;
                case 221:
                    result = Constants.MCP2221;
                    break;
                default:
                    result = Constants.UNKNOWN_DEVICE;
                    break;
                }
                // Returning here ends the loop, so with several matching devices the result
                // follows HashMap iteration order, which is unspecified.
                return result;
            }
        }
        return Constants.NO_DEVICE_CONNECTED;
    }
}
