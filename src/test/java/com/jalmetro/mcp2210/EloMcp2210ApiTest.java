/*
 * Robolectric tests that drive EloMcp2210Api against simulated MCP2210 chips, which Mcp2210Chip
 * attaches under a serial such as "A1", with ShadowMcp2210Connection and ShadowMcp2210UsbManager
 * installed through @Config. setUp builds a fresh activity and an api whose BroadcastReceiver logs
 * every delivered action into received, so a test can check which broadcasts reached the app. Each
 * test attaches chips first and then calls openAllMcp2210 before any other api call, because until
 * then the chips are not open. The tests then check that settings round-trip per serial and per
 * the second int argument, that lights and flashing act on the GPIO state, and that the permission
 * flow works. The last test checks how MicrochipUsb classifies devices by vendor and product ID.
 */
package com.jalmetro.mcp2210;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalmetro.mcp2210.standin.Mcp2210Chip;
import com.jalmetro.mcp2210.standin.ShadowMcp2210Connection;
import com.jalmetro.mcp2210.standin.ShadowMcp2210UsbManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMcp2210Connection.class, ShadowMcp2210UsbManager.class})
public class EloMcp2210ApiTest {
    private Activity activity;
    // Actions in the order they were delivered. JUnit 4 builds a new test instance for each test
    // method, so the list starts empty every time.
    private final List<String> received = new ArrayList<>();
    private EloMcp2210Api api;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is a live Context for
        // the api and for attaching chips.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new EloMcp2210Api(activity, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        });
    }

    @Test
    public void configuresTwoChipsAndTransfersSpiData() {
        Mcp2210Chip.attach(activity, "A1", true);
        Mcp2210Chip.attach(activity, "B2", true);
        // The count of opened chips. Both chips were attached with true, so both open and both
        // appear in the map under their serials.
        assertEquals(2, api.openAllMcp2210());
        assertEquals(2, api.getDeviceCount());
        assertEquals(Set.of("A1", "B2"), api.getMcp2210Map().keySet());

        assertEquals(api.RET_SUCCESS, api.setSpiMode("A1", 0, 3));
        assertEquals(3, api.getSpiMode("A1", 0));
        // B2 still has mode 0, so a setting made through one serial never reaches another chip.
        assertEquals(0, api.getSpiMode("B2", 0));
        assertEquals(api.RET_SUCCESS, api.setSpiCsValues("A1", 0, 0x1FE, 0x1FD));
        assertEquals(0x1FE, api.getSpiCsIdleValue("A1", 0));
        assertEquals(0x1FD, api.getSpiCsActiveValue("A1", 0));
        // The mode is read again after setSpiCsValues to prove that changing the chip-select
        // values leaves the SPI mode as it was.
        assertEquals(3, api.getSpiMode("A1", 0));

        ByteBuffer designations = ByteBuffer.allocate(9);
        // An absolute put leaves the position at 0, so all nine bytes stay readable to the api.
        // Only byte 4 is non-zero.
        designations.put(4, (byte) 1);
        // The argument order is output value and then direction, as the two getters below show:
        // 0x081 comes back from getGpioPinOutput and 0x100 from getGpioPinDirection.
        assertEquals(api.RET_SUCCESS, api.setGpioConfig("A1", 0, designations, 0x081, 0x100));
        ByteBuffer read = ByteBuffer.allocate(9);
        assertEquals(api.RET_SUCCESS, api.getGpioPinDesignations("A1", 0, read));
        // The read buffer must also be nine bytes long for this array comparison to pass.
        assertArrayEquals(designations.array(), read.array());
        assertEquals(0x100, api.getGpioPinDirection("A1", 0));
        assertEquals(0x081, api.getGpioPinOutput("A1", 0));
        // Writing the GPIO configuration must not disturb the chip-select idle value set earlier.
        assertEquals(0x1FE, api.getSpiCsIdleValue("A1", 0));

        ByteBuffer transfer = ByteBuffer.allocate(64).put(0, (byte) 0x42).put(1, (byte) 3);
        // Three data bytes go at offsets 4 to 6, and the 3 at offset 1 matches that count. B2 is
        // used with no prior configuration, so the default settings must be enough for a transfer.
        transfer.put(4, (byte) 0xA5).put(5, (byte) 0x5A).put(6, (byte) 0x0F);
        ByteBuffer reply = api.doTransaction("B2", transfer);
        assertEquals(0x42, reply.get(0));
        assertEquals(0, reply.get(1));
        // The reply repeats the command byte at 0, has 0 at 1 and moves the 3 from offset 1 to
        // offset 2.
        assertEquals(3, reply.get(2));
        // The cast is needed because get returns a sign-extended byte: 0xA5 reads back as -91,
        // while the int literal 0xA5 is 165. 0x42 needs no cast because it is below 0x80.
        assertEquals((byte) 0xA5, reply.get(4));
        assertEquals((byte) 0x0F, reply.get(6));
    }

    @Test
    public void keepsPowerUpSettingsApartFromCurrentOnes() {
        Mcp2210Chip.attach(activity, "A1", true);
        api.openAllMcp2210();
        assertEquals(api.RET_SUCCESS, api.setSpiMode("A1", 1, 2));
        assertEquals(api.RET_SUCCESS, api.setLight("A1", 1, EloMcp2210Api.LightColor.BLUE, true));
        // Settings made under second argument 1 are kept apart from those under 0, which still
        // reads the default mode 0 and a dark light.
        assertEquals(2, api.getSpiMode("A1", 1));
        assertEquals(0, api.getSpiMode("A1", 0));
        assertTrue(api.getLight("A1", 1, EloMcp2210Api.LightColor.BLUE));
        assertFalse(api.getLight("A1", 0, EloMcp2210Api.LightColor.BLUE));
    }

    @Test
    public void switchesAndFlashesLights() throws Exception {
        Mcp2210Chip.attach(activity, "A1", true);
        api.openAllMcp2210();
        assertEquals(api.RET_SUCCESS, api.setLight("A1", 0, EloMcp2210Api.LightColor.RED, true));
        assertTrue(api.getLight("A1", 0, EloMcp2210Api.LightColor.RED));
        // Switching RED on must leave GREEN off, so each colour is driven on its own.
        assertFalse(api.getLight("A1", 0, EloMcp2210Api.LightColor.GREEN));
        api.setLight("A1", 0, EloMcp2210Api.LightColor.RED, false);
        assertFalse(api.getLight("A1", 0, EloMcp2210Api.LightColor.RED));

        // The same 7 is passed to stopFlash and is the bit whose direction is checked after
        // flashing stops. The flash ticks on a java.util.Timer thread, so the test waits with real
        // sleeps instead of idling the looper.
        api.startFlash("A1", 7, 20);
        Set<Boolean> seen = new HashSet<>();
        // Samples every 5 ms, giving the timer up to about half a second to toggle, and stops
        // early once both on and off have been seen.
        for (int i = 0; i < 100 && seen.size() < 2; i++) {
            seen.add(api.getLight("A1", 0, EloMcp2210Api.LightColor.GREEN));
            Thread.sleep(5);
        }
        assertEquals(2, seen.size());
        api.stopFlash("A1", 7, true);
        // Lets any timer tick already in flight finish before the final state is read.
        Thread.sleep(60);
        // stopFlash was given true, and GREEN is left on.
        assertTrue(api.getLight("A1", 0, EloMcp2210Api.LightColor.GREEN));
        // After stopping, bit 7 of the direction mask is 0.
        assertEquals(0, api.getGpioPinDirection("A1", 0) & (1 << 7));
        // The timer is taken from m_mapTimer before reopening so that it can still be checked
        // afterwards.
        Timer flashTimer = api.m_mapTimer.get("A1");
        api.openAllMcp2210();
        // java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled.
        // This assertion therefore holds only if the timer kept for A1 is cancelled by the time
        // openAllMcp2210 has run again.
        assertThrows(IllegalStateException.class, () -> flashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void asksPermissionAndIsNotReadyUntilOpenedWithIt() throws Exception {
        Mcp2210Chip chip = Mcp2210Chip.attach(activity, "C3", false);
        // A chip attached with false is still counted by openAllMcp2210, yet every call to it
        // gives RET_NOT_READY.
        assertEquals(1, api.openAllMcp2210());
        assertEquals(api.RET_NOT_READY, api.getSpiMode("C3", 0));
        assertEquals(api.RET_NOT_READY, api.setLight("C3", 0, EloMcp2210Api.LightColor.RED, true));
        // getLight returns a boolean and cannot report RET_NOT_READY, so a chip that is not ready
        // reads as off.
        assertFalse(api.getLight("C3", 0, EloMcp2210Api.LightColor.GREEN));

        chip.grantPermission();
        // The permission broadcast is only delivered once the main looper runs its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(api.USB_PERMISSION), received);
        // Getting permission alone does not make the chip ready. A further openAllMcp2210 is
        // needed before the chip answers with its default mode 0.
        assertEquals(api.RET_NOT_READY, api.getSpiMode("C3", 0));
        api.openAllMcp2210();
        assertEquals(0, api.getSpiMode("C3", 0));
    }

    @Test
    public void identifiesMicrochipDevices() {
        assertEquals(Constants.NO_DEVICE_CONNECTED, MicrochipUsb.getConnectedDevice(activity));
        Mcp2210Chip.attachDevice(activity, 0x1234, 0x00DE, "X", true);
        // A device with an unlisted vendor ID counts as no device at all, not as an unknown one.
        assertEquals(Constants.NO_DEVICE_CONNECTED, MicrochipUsb.getConnectedDevice(activity));
        // Pairs of vendor and product IDs with the types expected for them. 0x04E7/0xA105 is also
        // an MCP2210, and an unlisted product under 0x04D8 gives UNKNOWN_DEVICE.
        int[][] cases = {{0x04D8, 0x00DF}, {0x04D8, 0x00DE}, {0x04E7, 0xA105}, {0x04D8, 0x00DD}, {0x04D8, 0x000A}};
        Constants[] expected = {Constants.MCP2200, Constants.MCP2210, Constants.MCP2210, Constants.MCP2221,
                Constants.UNKNOWN_DEVICE};
        for (int i = 0; i < cases.length; i++) {
            Mcp2210Chip.attachDevice(activity, cases[i][0], cases[i][1], "X", true);
            assertEquals(expected[i], MicrochipUsb.getConnectedDevice(activity));
        }
    }
}
