/*
 * Stand-in for an MCP2210 USB-to-SPI bridge, for the tests and the example only: a UsbDevice with
 * a HID interface on Robolectric's UsbManager, and the chip behind it, which keeps its current and
 * power-up settings and answers the HID reports 0x20, 0x21, 0x40, 0x41, 0x60, 0x61 and 0x42 of the
 * MCP2210 command set. SPI data is looped back from MOSI to MISO. A host using it runs with
 * ShadowMcp2210Connection and ShadowMcp2210UsbManager.
 */
package com.jalmetro.mcp2210.standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class Mcp2210Chip {
    public static final int VENDOR_ID = 0x04D8;
    public static final int PRODUCT_ID = 0x00DE;
    private static final int STATUS_DONE = 0x00;
    private static final int STATUS_UNKNOWN_COMMAND = 0xFF;
    private static final int SPI_FINISHED = 0x10;
    private static final int CHIP_SETTINGS_END = 19;
    private static final int SPI_SETTINGS_END = 21;
    private static final Map<String, Mcp2210Chip> ATTACHED = new HashMap<>();

    private final Context mContext;
    private final UsbDevice mDevice;
    /** Reports as the chip answers them, [0] current settings, [1] power-up settings. */
    private final byte[][] mChipSettings = new byte[2][64];
    private final byte[][] mSpiSettings = new byte[2][64];
    private PendingIntent mPermissionRequest;

    private Mcp2210Chip(Context context, UsbDevice device) {
        mContext = context;
        mDevice = device;
        for (byte[] settings : mChipSettings) {
            settings[15] = (byte) 0xFF; // GPIO direction: all inputs
            settings[16] = 0x01;
        }
        for (byte[] settings : mSpiSettings) {
            settings[4] = 0x40; // 1000000 bit/s
            settings[5] = 0x42;
            settings[6] = 0x0F;
            settings[8] = (byte) 0xFF; // idle CS high
            settings[9] = 0x01;
            settings[18] = 4; // bytes per transaction
        }
    }

    /** Builds an MCP2210 with this serial number and attaches it to the UsbManager. */
    public static Mcp2210Chip attach(Context context, String serial, boolean hasPermission) {
        Mcp2210Chip chip = new Mcp2210Chip(context,
                attachDevice(context, VENDOR_ID, PRODUCT_ID, serial, hasPermission));
        ATTACHED.put(serial, chip);
        return chip;
    }

    /** Attaches a plain USB device with a HID interface of 64-byte interrupt IN and OUT endpoints. */
    public static UsbDevice attachDevice(Context context, int vendorId, int productId, String serial,
            boolean hasPermission) {
        UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "HID", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[] {hid});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + serial, vendorId, productId,
                0, 0, 0, "Microchip", "USB device", "1.0", new UsbConfiguration[] {configuration},
                serial, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(device, hasPermission);
        return device;
    }

    static Mcp2210Chip of(UsbDevice device) {
        Mcp2210Chip chip = ATTACHED.get(device.getSerialNumber());
        return chip != null && chip.mDevice == device ? chip : null;
    }

    void permissionRequested(PendingIntent request) {
        mPermissionRequest = request;
    }

    /**
     * The user grants the app's permission request: the device gets permission and the request's
     * PendingIntent is sent with EXTRA_PERMISSION_GRANTED.
     */
    public void grantPermission() throws PendingIntent.CanceledException {
        shadowOf((UsbManager) mContext.getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(mDevice, true);
        if (mPermissionRequest != null) {
            mPermissionRequest.send(mContext, 0, new Intent()
                    .putExtra(UsbManager.EXTRA_DEVICE, mDevice)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            mPermissionRequest = null;
        }
    }

    /** Answers one 64-byte HID report. */
    byte[] answer(byte[] request) {
        int command = request[0] & 0xFF;
        byte[] reply = new byte[64];
        int status = STATUS_DONE;
        switch (command) {
            case 0x20:
                reply = mChipSettings[0].clone();
                break;
            case 0x21:
                System.arraycopy(request, 4, mChipSettings[0], 4, CHIP_SETTINGS_END - 4);
                break;
            case 0x41:
                reply = mSpiSettings[0].clone();
                break;
            case 0x40:
                System.arraycopy(request, 4, mSpiSettings[0], 4, SPI_SETTINGS_END - 4);
                break;
            case 0x61:
            case 0x60:
                // Only the power-up SPI (0x10) and chip (0x20) settings are kept here; any other
                // subcommand gets status 0xFF, while the MCP2210 also keeps and returns other
                // items, such as its USB strings, in its memory.
                byte[] settings = request[1] == 0x10 ? mSpiSettings[1] : request[1] == 0x20 ? mChipSettings[1] : null;
                if (settings == null) {
                    status = STATUS_UNKNOWN_COMMAND;
                } else if (command == 0x61) {
                    reply = settings.clone();
                } else {
                    System.arraycopy(request, 4, settings, 4,
                            (settings == mSpiSettings[1] ? SPI_SETTINGS_END : CHIP_SETTINGS_END) - 4);
                }
                reply[2] = request[1];
                break;
            case 0x42:
                int count = request[1] & 0xFF;
                if (count > 60) {
                    status = STATUS_UNKNOWN_COMMAND;
                    break;
                }
                // Every transfer ends in this one reply with the looped-back data, where the
                // MCP2210 may first report that the transfer has started and hand the received
                // data back in later replies.
                reply[2] = (byte) count;
                reply[3] = SPI_FINISHED;
                System.arraycopy(request, 4, reply, 4, count);
                break;
            // Any other command, the GPIO and chip status reports among them, gets 0xFF here,
            // though the MCP2210 answers them.
            default:
                status = STATUS_UNKNOWN_COMMAND;
        }
        reply[0] = (byte) command;
        reply[1] = (byte) status;
        return reply;
    }
}
