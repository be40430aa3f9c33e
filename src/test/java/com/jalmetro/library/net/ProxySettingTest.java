/*
 * Checks the three kinds of ProxySetting (none, PAC and static) and that each comes back equal
 * from a Bundle and from a Parcel. The static constructor validates host, port and exclusion list,
 * and the tests match its exception message exactly.
 */
package com.jalmetro.library.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxySettingTest {

    @Test
    public void buildsEachKindAndRoundTripsThroughBundleAndParcel() {
        ProxySetting none = new ProxySetting();
        ProxySetting pac = ProxySetting.buildPacProxy("http://proxy.example/p.pac");
        ProxySetting direct = ProxySetting.buildDirectProxyWithIface(
                "wlan0", "proxy.example", "8080", "*.local,intranet");
        assertEquals(ProxySetting.ProxyType.NONE, none.mProxyType);
        assertEquals(ProxySetting.ProxyType.PAC, pac.mProxyType);
        // A PAC setting built without an interface gets "eth0".
        assertEquals("eth0", pac.mIface);
        assertEquals(ProxySetting.ProxyType.STATIC, direct.mProxyType);

        for (ProxySetting setting : new ProxySetting[] {none, pac, direct}) {
            Bundle bundle = new Bundle();
            setting.fillInBundle(bundle);
            assertEquals(setting, new ProxySetting(bundle));

            Parcel parcel = Parcel.obtain();
            setting.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            assertEquals(setting, ProxySetting.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
    }

    @Test
    public void refusesInvalidStaticSettings() {
        // Each row has one bad field: a host with illegal characters, an exclusion list containing
        // a space, a missing port, a port without a host, a non-numeric port, and a port of 70000.
        assertRefused("invalid host", "bad host!", "8080", "");
        assertRefused("invalid exclusion list", "proxy", "8080", "a b");
        assertRefused("empty port", "proxy", "", "");
        assertRefused("empty host, but port is not empty", "", "8080", "");
        assertRefused("port format error", "proxy", "80a", "");
        assertRefused("port error", "proxy", "70000", "");
        // The PAC constructor refuses an empty interface and an empty script URL.
        assertThrows(IllegalArgumentException.class, () -> new ProxySetting("", "http://x/p.pac"));
        assertThrows(IllegalArgumentException.class, () -> new ProxySetting("eth0", ""));
    }

    /**
     * Asserts that the static constructor throws and that its message is exactly the expected
     * text.
     */
    private static void assertRefused(String message, String host, String port, String exclusions) {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new ProxySetting("eth0", host, port, exclusions));
        assertEquals(message, e.getMessage());
    }
}
