/*
 * Tests WifiExtender against a WifiExtenderService registered as "wifi_extension", whose driver
 * country starts as US. A country change is answered in several ways: setCountry returns the
 * outcome, and the given Message is sent back with arg1 set. Registered listeners also hear the
 * new setting and driver country on their own Handler. Each step idles the looper whose messages
 * it then checks, so those messages run before the assertions.
 */
package com.jalmetro.library.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.elo.wifi.IWifiExtender;
import android.elo.wifi.WifiExtenderService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class WifiExtenderTest {
    private WifiExtender wifi;
    /**
     * Holds copies of reply messages, since the delivered original is recycled once its handler
     * returns.
     */
    private final List<Message> results = new ArrayList<>();
    private Handler resultHandler;

    @Before
    public void setUp() {
        ShadowServiceManager.addBinderService("wifi_extension", IWifiExtender.class,
                new WifiExtenderService("US"));
        wifi = new WifiExtender(RuntimeEnvironment.getApplication());
        // The callback copies the message with Message.obtain before storing it, for the same
        // reason.
        resultHandler = new Handler(Looper.getMainLooper(), msg -> results.add(Message.obtain(msg)));
    }

    /**
     * Sends the reply as message 7 to the main-thread handler and idles the main looper, so the
     * reply is delivered before the caller looks at results.
     */
    private boolean setCountry(String code) {
        boolean ok = wifi.setCountry(code, resultHandler.obtainMessage(7));
        shadowOf(Looper.getMainLooper()).idle();
        return ok;
    }

    @Test
    public void changesWifiSettings() {
        assertTrue(wifi.setWifiEnabled(true));
        assertEquals("US", wifi.getDriverCountry());
        assertTrue(setCountry("DE"));
        // arg1 is 1 for a change that took effect, and the driver country follows the new setting.
        assertEquals(7, results.get(0).what);
        assertEquals(1, results.get(0).arg1);
        assertEquals("DE", wifi.getCountry());
        assertEquals("DE", wifi.getDriverCountry());
        assertTrue(wifi.setWifiFrequencyBand(WifiExtender.WIFI_FREQUENCY_BAND_5GHZ));
        assertEquals(WifiExtender.WIFI_FREQUENCY_BAND_5GHZ, wifi.getWifiFrequencyBand());
        assertTrue(wifi.setWifiDfsEnabled(true));
        assertTrue(wifi.isWifiDfsEnabled());
    }

    @Test
    public void refusesBadCountryAndBand() {
        // A code containing a digit is refused, the reply's arg1 is 0, and the setting stays on
        // automatic.
        assertFalse(setCountry("D1"));
        assertEquals(0, results.get(0).arg1);
        assertEquals(WifiExtender.WIFI_COUNTRY_CODE_AUTO, wifi.getCountry());
        // Band 3 is not one of the accepted constants, so it is refused and the band stays on
        // automatic.
        assertFalse(wifi.setWifiFrequencyBand(3));
        assertEquals(WifiExtender.WIFI_FREQUENCY_BAND_AUTO, wifi.getWifiFrequencyBand());
    }

    @Test
    public void answersFailureValuesOnADeviceWithoutTheService() {
        ShadowServiceManager.setServiceAvailability("wifi_extension", false);
        WifiExtender missing = new WifiExtender(RuntimeEnvironment.getApplication());
        assertFalse(missing.setWifiEnabled(true));
        assertEquals(WifiExtender.WIFI_COUNTRY_CODE_AUTO, missing.getCountry());
    }

    @Test
    public void listenerHearsChangesOnItsLooperUntilUnregistered() {
        HandlerThread thread = new HandlerThread("listener");
        thread.start();
        List<String> heard = new ArrayList<>();
        WifiExtender.WifiExtenderListener listener = new WifiExtender.WifiExtenderListener() {
            @Override
            public void onWifiCountryChanged(String setting, String driver) {
                // The callback must run on the thread of the Handler given at registration, not on
                // the main thread.
                assertSame(thread.getLooper(), Looper.myLooper());
                heard.add(setting + "/" + driver);
            }
        };
        wifi.registerWifiExtListener(listener, new Handler(thread.getLooper()));
        setCountry(WifiExtender.WIFI_COUNTRY_CODE_AUTO);
        // The listener's message waits on the background looper until that looper is idled.
        shadowOf(thread.getLooper()).idle();
        // Switching to automatic reports the setting as "00" while the driver country stays US.
        assertEquals(List.of("00/US"), heard);

        wifi.unregisterWifiExtListener(listener);
        setCountry("FR");
        shadowOf(thread.getLooper()).idle();
        // After unregistering, the change to FR adds nothing to heard.
        assertEquals(1, heard.size());
        thread.quit();
    }
}
