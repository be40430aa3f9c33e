/*
 * Finds attached USB devices whose vendor and product IDs match one of two accepted pairs, opens
 * them, and exposes per-device SPI and GPIO settings, raw transactions, and pin lighting and
 * flashing, each addressed by the device's USB serial number. openAllMcp2210 must run first: it
 * fills the per-serial maps, and every method that locks m_mapLock.get(sn) throws
 * NullPointerException for a serial it did not record. A device counts as ready only once an
 * Mcp2210Comm is stored for it; until then the wrappers return RET_NOT_READY. Lighting and
 * flashing read the GPIO designations, directions and outputs, change one pin's bits, and write
 * all three back, while a per-device Timer runs flashTask to toggle every flagged pin.
 */
package com.jalmetro.mcp2210;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * USB access control class for USB devices based on the MCP2210 USB-to-SPI master controller with GPIO
 */
public class EloMcp2210Api {
    private Activity m_Activity;

    /**
     * Equals the position of SUCCESS in the Constants enum, so it changes if that enum is
     * reordered.
     */
    public final int RET_SUCCESS = Constants.SUCCESS.ordinal();
    /**
     * Returned by the wrappers when the serial has no Mcp2210Comm, such as a device still awaiting
     * USB permission; setLight and getLight treat any negative result as an error.
     */
    public final int RET_NOT_READY = -2;
    /**
     * Action shared by the IntentFilter and the permission PendingIntent, so the permission result
     * reaches the receiver passed to the constructor.
     */
    public final String USB_PERMISSION = "com.microchip.android.USB_PERMISSION";
    public final String USB_PERMISSION_GRANTED = "permission";
    public final String USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public final String USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";

    /**
     * All maps are keyed by the serial number from UsbDevice.getSerialNumber and are cleared and
     * refilled together by openAllMcp2210.
     */
    private Map<String, UsbDevice> m_mapDev;
    private Map<String, MCP2210> m_mapUsb;
    /**
     * Holds an entry only for a device that opened successfully; its presence is the readiness
     * test used by every wrapper.
     */
    private Map<String, Mcp2210Comm> m_mapCom;

    /**
     * Nine flags per device, one per GPIO pin 0 to 8, read by flashTask on each tick.
     */
    public Map<String, AtomicBoolean[]> m_mapFlashFlag;
    /**
     * At most one flash timer per device; startFlash replaces it.
     */
    public Map<String, Timer> m_mapTimer;
    /**
     * Per-device monitor guarding each device exchange; Java monitors are reentrant, so locked
     * methods can call the locked getters and setGpioConfig.
     */
    public Map<String, Object> m_mapLock;

    /**
     * Each value is a bit mask over the GPIO output word: RED is pin 0, GREEN pin 7, BLUE pin 8,
     * and NONE has no bit, so setting or clearing it changes nothing.
     */
    public enum LightColor
    {
        NONE(0),
        RED(1),
        GREEN(1 << 7),
        BLUE(1 << 8);

        private int color = 0;

        LightColor(int c)
        {
            this.color = c;
        }

        public int getColor()
        {
            return this.color;
        }
    }

    /**
     * Constructor
     * @param _activity - the UI Activity
     */
    public EloMcp2210Api(Activity _activity, BroadcastReceiver _receiver)
    {
        m_mapDev = new LinkedHashMap<String, UsbDevice>();
        m_mapUsb = new LinkedHashMap<String, MCP2210>();
        m_mapCom = new LinkedHashMap<String, Mcp2210Comm>();
        m_mapFlashFlag = new LinkedHashMap<String, AtomicBoolean[]>();
        m_mapTimer = new LinkedHashMap<String, Timer>();
        m_mapLock = new LinkedHashMap<String, Object>();

        m_Activity = _activity;

        // Listen for dynamic USB connection/disconnection events

        IntentFilter i_f = new IntentFilter(USB_PERMISSION);
        i_f.addAction(USB_DEVICE_DETACHED);
        i_f.addAction(USB_DEVICE_ATTACHED);

        // The supplied receiver, not this class, gets the permission result and the attach and
        // detach broadcasts.
        m_Activity.registerReceiver(_receiver, i_f);
    }

    public int openAllMcp2210()
    {
        // All per-device state is rebuilt from the current USB device list on every call. The
        // flash timers are stopped first, as the rebuilt flags leave every pin unflagged.
        for (Timer timer : m_mapTimer.values()) {
            timer.cancel();
        }
        m_mapTimer.clear();
        m_mapUsb.clear();
        m_mapCom.clear();
        m_mapDev.clear();
        m_mapFlashFlag.clear();
        m_mapLock.clear();
        
        UsbManager usb_mgr = (UsbManager) m_Activity.getSystemService(Context.USB_SERVICE);
        Map<String, UsbDevice> dev_map = usb_mgr.getDeviceList();
        for(String key:dev_map.keySet()) {
            UsbDevice dev = dev_map.get(key);
            if (isMcp2210(dev)) {
                String sn = dev.getSerialNumber();
                m_mapDev.put(sn,dev);

                // Fresh flags start false, so no pin flashes until startFlash is called again.
                AtomicBoolean[] ab= new AtomicBoolean[9];
                for(int i = 0; i < 9; i++)
                {
                    ab[i] = new AtomicBoolean(false);
                }

                m_mapFlashFlag.put(sn, ab);
                m_mapLock.put(sn, new Object());

                // Since m_mapCom was just cleared, this only fires when two listed devices report
                // the same serial; the call then returns RET_SUCCESS at once and skips the
                // remaining devices.
                if(m_mapCom.get(sn) != null)
                {
                    return RET_SUCCESS;
                }

                if(m_mapUsb.get(sn) == null)
                    m_mapUsb.put(sn, new MCP2210(m_Activity));

                Constants ret = m_mapUsb.get(sn).open(sn);
                if(ret == Constants.NO_USB_PERMISSION)
                {
                    // Without permission the device stays listed but gets no Mcp2210Comm, so its
                    // wrappers return RET_NOT_READY until a later openAllMcp2210 opens it.
                    PendingIntent pi = PendingIntent.getBroadcast(m_Activity, 0, new Intent(USB_PERMISSION), 0);
                    m_mapUsb.get(sn).requestUsbPermission(pi);
                }
                else if(ret == Constants.SUCCESS)
                {
                    // Only a SUCCESS result makes the device ready; any other open result leaves
                    // it listed without a comm object.
                    m_mapCom.put(sn, new Mcp2210Comm(m_mapUsb.get(sn)));

                }
            }
        }

        // Counts every matching device, opened or not.
        return m_mapDev.size();
    }

    public Map getMcp2210Map()
    {
        // Returns the internal map itself, so its contents change on the next openAllMcp2210.
        return m_mapDev;
    }

    /**
     * Sends the buffer through the device's MCP2210 under its lock and returns the reply, or null
     * when the device is not open.
     */
    public ByteBuffer doTransaction(String sn, ByteBuffer data)
    {
        synchronized (m_mapLock.get(sn))
        {
            if(m_mapCom.get(sn) != null)
            {
                return m_mapUsb.get(sn).sendData(data);
            }
        }

        return null;
    }

    public boolean isMcp2210(UsbDevice dev)
    {
        // VID (hex) : 04D8, PID: 00DE
        final int MCP2210_VID_RELEASED = 0x04D8;
        final int MCP2210_PID_RELEASED = 0x00DE;

        // VID (hex) : 04E7, PID: A105
        final int MCP2210_VID_DEMO = 0x04E7;
        final int MCP2210_PID_DEMO = 0xA105;

        final int v = dev.getVendorId();
        final int p = dev.getProductId();

        // && binds tighter than ||, so the IDs must match as a pair: vendor 0x04D8 with product
        // 0xA105 is rejected.
        return 	v == MCP2210_VID_RELEASED && p == MCP2210_PID_RELEASED ||
                v == MCP2210_VID_DEMO && p == MCP2210_PID_DEMO;
    }

    /**
     * pin must be 0 to 8 or the flag lookup throws; interval is the period in milliseconds and
     * must be positive, as scheduleAtFixedRate rejects zero or less. All flagged pins of a device
     * share one timer, so a second startFlash restarts the cycle at the new interval for every
     * flagged pin.
     */
    public void startFlash(String sn, int pin, int interval)
    {
        synchronized (m_mapLock.get(sn)) {
            m_mapFlashFlag.get(sn)[pin].set(true);
            if(m_mapTimer.get(sn) != null)
            {
                // Cancelling the old timer keeps two tasks from toggling the same device.
                m_mapTimer.get(sn).cancel();
                m_mapTimer.remove(sn);
            }

            m_mapTimer.put(sn,new Timer());
            m_mapTimer.get(sn).scheduleAtFixedRate(new flashTask(sn), 0, interval);
        }
    }

    /**
     * Clears the pin's flag, then under the same lock sets its output bit if bKeepOn or clears it
     * otherwise, so no flash tick can interleave; the timer keeps running and skips unflagged
     * pins. Example: pin 7 with output 0x001 and bKeepOn gives 0x081.
     */
    public void stopFlash(String sn, int pin, boolean bKeepOn)
    {
        synchronized (m_mapLock.get(sn)) {

            m_mapFlashFlag.get(sn)[pin].set(false);

            // Uses phase 0, as flashTask does, whatever phase other calls use.
            int pinDir = getGpioPinDirection(sn, 0);
            int pinOutput = getGpioPinOutput(sn, 0);
            ByteBuffer bbDes = ByteBuffer.allocate(9);
            getGpioPinDesignations(sn, 0, bbDes);

            if (bKeepOn) {
                pinOutput |= (1 << pin);
            } else {
                pinOutput &= ~(1 << pin);
            }

            // Designate the pin as plain GPIO and make it an output
            bbDes.put(pin, (byte) 0);
            pinDir &= ~(1 << pin);

            setGpioConfig(sn, 0, bbDes, pinOutput, pinDir);
        }
    }

    public int  getDeviceCount()
    {
        // Counts MCP2210 handles, which includes devices still waiting for permission.
        return m_mapUsb.size();
    }

    /**
     * Unlike the other wrappers it takes no lock, so an unknown serial yields RET_NOT_READY
     * instead of an exception.
     */
    public int getSpiMode(String sn, int phase)
    {
        if(m_mapCom.get(sn) != null) {
            return m_mapCom.get(sn).getSpiMode(phase);
        }

        return RET_NOT_READY;
    }

    /**
     * Fills bbDsgn with one designation byte per pin; callers here allocate nine bytes. Returns
     * the comm status or RET_NOT_READY.
     */
    public int getGpioPinDesignations(String sn, int phase, ByteBuffer bbDsgn)
    {
        synchronized (m_mapLock.get(sn)) {
            if(m_mapCom.get(sn) != null) {
                return m_mapCom.get(sn).getGpPinDesignations(phase, bbDsgn);
            }

            return RET_NOT_READY;
        }
    }

    /**
     * Returns the direction bit mask, where a cleared bit makes the pin an output, or a negative
     * code.
     */
    public int getGpioPinDirection(String sn, int phase)
    {
        synchronized (m_mapLock.get(sn)) {
            if(m_mapCom.get(sn) != null) {
                return m_mapCom.get(sn).getDefaultGpioDirection(phase);
            }

            return RET_NOT_READY;
        }
    }

    /**
     * Returns the output bit mask, bit n for pin n, or a negative code.
     */
    public int getGpioPinOutput(String sn, int phase)
    {
        synchronized (m_mapLock.get(sn)) {
            if(m_mapCom.get(sn) != null) {
                return m_mapCom.get(sn).getDefaultGpioOutput(phase);
            }

            return RET_NOT_READY;
        }
    }

    public int getSpiCsActiveValue(String sn, int phase)
    {
        synchronized (m_mapLock.get(sn)) {
            if(m_mapCom.get(sn) != null) {
                return m_mapCom.get(sn).getSpiCsActiveValue(phase);
            }

            return RET_NOT_READY;
        }
    }

    public int getSpiCsIdleValue(String sn, int phase)
    {
        synchronized (m_mapLock.get(sn)) {
            if(m_mapCom.get(sn) != null) {
                return m_mapCom.get(sn).getSpiCsIdleValue(phase);
            }

            return RET_NOT_READY;
        }
    }

    public int setSpiMode(String sn, int phase,int nSpiMode)
    {
        synchronized (m_mapLock.get(sn)) {
            if(m_mapCom.get(sn) != null) {
                // The mode is narrowed to a byte, so only its low eight bits reach the device.
                return m_mapCom.get(sn).setSpiMode(phase, (byte) nSpiMode);
            }

            return RET_NOT_READY;
        }
    }

    public int setSpiCsValues(String sn, int phase, int nIdleValue, int nActiveValue)
    {
        synchronized (m_mapLock.get(sn)) {
            if(m_mapCom.get(sn) != null) {
                return m_mapCom.get(sn).setSpiCsValues(phase, nIdleValue, nActiveValue);
            }

            return RET_NOT_READY;
        }
    }

    /**
     * Writes designations, outputs and directions in one call, so callers read all three first to
     * keep other pins unchanged.
     */
    public int setGpioConfig(String sn, int phase, ByteBuffer bbDsgn, int nPinOutputs, int nPinDirections)
    {
        synchronized (m_mapLock.get(sn)) {
            Mcp2210Comm com = m_mapCom.get(sn);
            if (com != null) {
                return com.setGpConfig(phase, bbDsgn, nPinOutputs, nPinDirections);
            }

            return RET_NOT_READY;
        }
    }

    /**
     * Example: GREEN on with output 0x001 gives 0x081; off then clears bit 7 back to 0x001.
     */
    public int setLight(String sn, int nPhase, LightColor color, boolean bLightOn)
    {
        ByteBuffer bbDes = ByteBuffer.allocate(9);

        getGpioPinDesignations(sn, nPhase, bbDes);

        int pinDir = getGpioPinDirection(sn, nPhase);
        int pinOutput = getGpioPinOutput(sn, nPhase);
        // A negative value is an error code, not pin bits, and is returned unwritten.
        if (pinDir < 0 || pinOutput < 0)
            return Math.min(pinDir, pinOutput);

        if(bLightOn)
        {
            pinOutput |= color.getColor();
        }
        else
        {
            pinOutput &= ~color.getColor();
        }

        return setGpioConfig(sn, nPhase, bbDes, pinOutput, pinDir);
    }

    /**
     * Returns false also when the device is not ready or the read fails.
     */
    public boolean getLight(String sn, int nPhase, LightColor color)
    {
        int pinOutput = getGpioPinOutput(sn, nPhase);

        // A negative value is an error code, not pin bits.
        if(pinOutput >= 0 && (pinOutput & color.getColor()) != 0)
            return true;

        return false;
    }

    /**
     * Timer task bound to one serial; each tick flips bLightOn and drives every flagged pin to
     * match.
     */
    class flashTask extends TimerTask {
        String sn = "n/a";
        flashTask(String _sn)
        {
            sn = _sn;
        }

        /**
         * Starts true and is flipped before use, so the first tick turns flagged pins off and the
         * second turns them on.
         */
        boolean bLightOn = true;
        @Override
        public void run() {
            bLightOn = ! bLightOn;
            for(int i = 0; i < 9; i++)
            {
                // The lock is taken per pin, so other calls can run between pins within one tick.
                synchronized (m_mapLock.get(sn)) {
                    if (m_mapFlashFlag.get(sn)[i].get()) {
                        int pinDir = getGpioPinDirection(sn, 0);
                        int pinOutput = getGpioPinOutput(sn, 0);
                        ByteBuffer bbDes = ByteBuffer.allocate(9);
                        getGpioPinDesignations(sn, 0, bbDes);

                        if (bLightOn) {
                            pinOutput |= (1 << i);
                        } else {
                            pinOutput &= ~(1 << i);
                        }

                        // Same forcing as stopFlash: plain GPIO designation and output direction.
                        bbDes.put(i, (byte) 0);
                        pinDir &= ~(1 << i);

                        setGpioConfig(sn, 0, bbDes, pinOutput, pinDir);
                    }
                }
            }
        }
    }

}
