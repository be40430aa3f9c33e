/*
 * Reads and changes chip settings by read-modify-write. Each setter fetches the whole settings
 * report for the chosen phase, patches fields at fixed offsets, and sends that same buffer back
 * with the matching set command. Each getter decodes one field from a fresh read. Every exchange
 * goes through MCP2210.sendData, so the device must have been opened first; otherwise reads yield
 * null and the public calls return ERROR.
 */
package com.jalmetro.mcp2210;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The MCP2210 command set over one MCP2210 device. phase 0 addresses the chip's current
 * settings, phase 1 its power-up (NVRAM) settings. Getters return the value, setters the chip's
 * status byte (0 is success); a failed exchange returns ERROR.
 */
public class Mcp2210Comm {
    /**
     * Every other value and status is masked to be non-negative, so -1 never collides with a real
     * answer.
     */
    static final int ERROR = -1;

    private static final int CMD_GET_CHIP_SETTINGS = 0x20;
    private static final int CMD_SET_CHIP_SETTINGS = 0x21;
    private static final int CMD_SET_SPI_SETTINGS = 0x40;
    private static final int CMD_GET_SPI_SETTINGS = 0x41;
    private static final int CMD_SET_NVRAM = 0x60;
    private static final int CMD_GET_NVRAM = 0x61;
    private static final int NVRAM_SPI_SETTINGS = 0x10;
    private static final int NVRAM_CHIP_SETTINGS = 0x20;

    /** Offsets in the chip settings. */
    private static final int GP_DESIGNATIONS = 4;
    /**
     * Two-byte fields, low byte first: the output bits sit in bytes 13 and 14 and the direction
     * bits in bytes 15 and 16, right after the nine designation bytes at 4 to 12.
     */
    private static final int GPIO_OUTPUT = 13;
    private static final int GPIO_DIRECTION = 15;
    /** Offsets in the SPI settings. */
    private static final int SPI_IDLE_CS = 8;
    private static final int SPI_ACTIVE_CS = 10;
    private static final int SPI_MODE = 20;

    private final MCP2210 mDevice;

    public Mcp2210Comm(MCP2210 device) {
        mDevice = device;
    }

    public int getSpiMode(int phase) {
        ByteBuffer settings = readSpiSettings(phase);
        return settings == null ? ERROR : settings.get(SPI_MODE) & 0xFF;
    }

    public int setSpiMode(int phase, byte mode) {
        ByteBuffer settings = readSpiSettings(phase);
        if (settings == null) {
            return ERROR;
        }
        settings.put(SPI_MODE, mode);
        return write(settings, phase, CMD_SET_SPI_SETTINGS, NVRAM_SPI_SETTINGS);
    }

    public int getSpiCsIdleValue(int phase) {
        ByteBuffer settings = readSpiSettings(phase);
        // Example: bytes 8 and 9 holding 0xFF and 0x01 give 0x01FF = 511; the mask keeps values of
        // 0x8000 and above positive.
        return settings == null ? ERROR : settings.getShort(SPI_IDLE_CS) & 0xFFFF;
    }

    public int getSpiCsActiveValue(int phase) {
        ByteBuffer settings = readSpiSettings(phase);
        return settings == null ? ERROR : settings.getShort(SPI_ACTIVE_CS) & 0xFFFF;
    }

    public int setSpiCsValues(int phase, int idleValue, int activeValue) {
        ByteBuffer settings = readSpiSettings(phase);
        if (settings == null) {
            return ERROR;
        }
        // The casts keep only the low 16 bits, so an idleValue of 0x1FFFF is written as 0xFFFF.
        settings.putShort(SPI_IDLE_CS, (short) idleValue);
        settings.putShort(SPI_ACTIVE_CS, (short) activeValue);
        return write(settings, phase, CMD_SET_SPI_SETTINGS, NVRAM_SPI_SETTINGS);
    }

    /**
     * Puts the designations of GP0..GP8 into designations at indexes 0..8.
     * @return 0, or ERROR
     */
    public int getGpPinDesignations(int phase, ByteBuffer designations) {
        ByteBuffer settings = readChipSettings(phase);
        if (settings == null) {
            return ERROR;
        }
        // designations takes absolute puts at indexes 0 to 8, so its limit must be at least 9.
        for (int pin = 0; pin < 9; pin++) {
            designations.put(pin, settings.get(GP_DESIGNATIONS + pin));
        }
        return 0;
    }

    /**
     * @return the direction bits of GP0..GP8 (1 = input)
     */
    public int getDefaultGpioDirection(int phase) {
        ByteBuffer settings = readChipSettings(phase);
        return settings == null ? ERROR : settings.getShort(GPIO_DIRECTION) & 0xFFFF;
    }

    public int getDefaultGpioOutput(int phase) {
        ByteBuffer settings = readChipSettings(phase);
        return settings == null ? ERROR : settings.getShort(GPIO_OUTPUT) & 0xFFFF;
    }

    public int setGpConfig(int phase, ByteBuffer designations, int outputs, int directions) {
        ByteBuffer settings = readChipSettings(phase);
        if (settings == null) {
            return ERROR;
        }
        for (int pin = 0; pin < 9; pin++) {
            settings.put(GP_DESIGNATIONS + pin, designations.get(pin));
        }
        settings.putShort(GPIO_OUTPUT, (short) outputs);
        settings.putShort(GPIO_DIRECTION, (short) directions);
        return write(settings, phase, CMD_SET_CHIP_SETTINGS, NVRAM_CHIP_SETTINGS);
    }

    private ByteBuffer readChipSettings(int phase) {
        // Phase 0 uses the plain get command with sub-command 0; any other phase, not only 1,
        // reads the power-up copy through GET NVRAM.
        return phase == 0 ? read(CMD_GET_CHIP_SETTINGS, 0) : read(CMD_GET_NVRAM, NVRAM_CHIP_SETTINGS);
    }

    private ByteBuffer readSpiSettings(int phase) {
        return phase == 0 ? read(CMD_GET_SPI_SETTINGS, 0) : read(CMD_GET_NVRAM, NVRAM_SPI_SETTINGS);
    }

    /**
     * @return the chip's reply, multi-byte fields low byte first, or null unless it echoes the
     * command with status 0
     */
    private ByteBuffer read(int command, int subCommand) {
        ByteBuffer request = ByteBuffer.allocate(MCP2210.PACKET_SIZE);
        request.put(0, (byte) command);
        request.put(1, (byte) subCommand);
        ByteBuffer reply = mDevice.sendData(request);
        if (reply == null || (reply.get(0) & 0xFF) != command || reply.get(1) != 0) {
            return null;
        }
        // The buffer keeps this byte order, so write, which receives this same buffer, also stores
        // its shorts low byte first.
        return reply.order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Sends settings read before back to the chip, with the set command of their phase.
     */
    private int write(ByteBuffer settings, int phase, int currentCommand, int nvramSubCommand) {
        // Overwrites header bytes 0 to 3 of the earlier reply but keeps its data from byte 4 on.
        // Phase 0 sends the current-settings command with sub-command 0; any other phase sends SET
        // NVRAM with the settings sub-command.
        settings.put(0, (byte) (phase == 0 ? currentCommand : CMD_SET_NVRAM));
        settings.put(1, (byte) (phase == 0 ? 0 : nvramSubCommand));
        settings.put(2, (byte) 0);
        settings.put(3, (byte) 0);
        ByteBuffer reply = mDevice.sendData(settings);
        // Only the status byte is read here, not the echoed command; any nonzero status is
        // returned as it is.
        return reply == null ? ERROR : reply.get(1) & 0xFF;
    }
}
