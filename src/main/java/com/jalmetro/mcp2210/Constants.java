/*
 * Result codes for opening a USB chip; MCP2210.open returns SUCCESS, NO_DEVICE_CONNECTED,
 * NO_USB_PERMISSION or CONNECTION_FAILED.
 */
package com.jalmetro.mcp2210;

/**
 * Results of the Microchip USB calls. SUCCESS comes first: EloMcp2210Api takes its ordinal, 0.
 */
public enum Constants {
    SUCCESS,
    NO_USB_PERMISSION,
    MCP2200,
    MCP2210,
    MCP2221,
    UNKNOWN_DEVICE,
    NO_DEVICE_CONNECTED,
    /**
     * The device has no HID interface with interrupt IN and OUT endpoints, or it could not be
     * opened or claimed.
     */
    CONNECTION_FAILED
}
