/*
 * Tests ZBCRManager's decode session and listener callbacks against a ZebraBCRService the test
 * keeps a handle to, so it can present barcodes, events and errors as if they came from the
 * reader. Every callback is recorded as one line in heard, and each test compares the whole
 * sequence in order. Decoding needs open() and then startDecode(). A presented barcode reaches the
 * listener only while a decode is running and a listener is registered.
 */
package com.jalmetro.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.elo.zbcr.IZebraBCRService;
import android.elo.zbcr.ZebraBCRService;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class ZBCRManagerTest {
    private final ZebraBCRService reader = new ZebraBCRService();
    private final List<String> heard = new ArrayList<>();
    private ZBCRManager bcr;
    /**
     * Formats each callback as one string; onDecodeComplete appends the data as text only when it
     * isn't null, so timeout and cancel records end after the length.
     */
    private final ZBCREventListener listener = new ZBCREventListener() {
        public void onDecodeComplete(int symbology, int length, byte[] data) {
            heard.add("decode " + symbology + " " + length + (data == null ? "" : " " + new String(data)));
        }

        public void onEvent(int event, int info, byte[] data) {
            heard.add("event " + event + " " + info);
        }

        public void onError(int error) {
            heard.add("error " + error);
        }
    };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ShadowServiceManager.addBinderService("zebra_bcr", IZebraBCRService.class, reader);
        bcr = new ZBCRManager(RuntimeEnvironment.getApplication());
        // Every test starts with the listener registered, so callbacks are recorded from the first
        // call.
        bcr.registerListener(listener);
    }

    @Test
    public void decodesPresentedBarcode() {
        assertTrue(bcr.open());
        assertEquals(ZBCRManager.BCR_SUCCESS, bcr.startDecode(5000));
        byte[] image = {1, 2, 3};
        // The 13-character string arrives with symbology 8 and length 13; the expected list also
        // fixes the motion event at 6 and the unknown error at 1.
        assertTrue(reader.present(8, "4006381333931".getBytes(), image));
        reader.presentEvent(ZBCRManager.BCRDR_EVENT_MOTION_DETECTED, 1, null);
        reader.presentError(ZBCRManager.BCRDR_ERROR_UNKNOWN);
        assertEquals(List.of("decode 8 13 4006381333931", "event 6 1", "error 1"), heard);
        // The image presented with the barcode becomes the last decoded image.
        assertArrayEquals(image, bcr.getLastDecImage());
    }

    @Test
    public void reportsTimeoutAndCancelAndNothingAfterUnregisterUntilRegisteredAgain() {
        bcr.open();
        bcr.startDecode(1000);
        // Advancing the main looper's clock by the full 1000 ms lets the timeout fire; it arrives
        // as a decode with symbology 0 and the status in the length slot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        bcr.startDecode(1000);
        // Stopping a running decode is reported the same way, with the canceled status.
        bcr.stopDecode();
        assertEquals(List.of("decode 0 " + ZBCRManager.DECODE_STATUS_TIMEOUT,
                "decode 0 " + ZBCRManager.DECODE_STATUS_CANCELED), heard);

        bcr.unregisterListener();
        bcr.startDecode(1000);
        // With no listener the service still accepts the barcode, but nothing is recorded;
        // registering again restores delivery.
        assertTrue(reader.present(8, "1".getBytes(), null));
        assertEquals(2, heard.size());

        bcr.registerListener(listener);
        bcr.startDecode(1000);
        assertTrue(reader.present(8, "2".getBytes(), null));
        assertEquals("decode 8 1 2", heard.get(2));
    }

    @Test
    public void refusesDecodeWhileClosedAndUnknownParameters() throws Exception {
        // Without open() the decode is refused, the service turns the presentation away, and no
        // image exists.
        assertEquals(ZBCRManager.BCR_ERROR, bcr.startDecode(1000));
        assertFalse(reader.present(8, "1".getBytes(), null));
        assertNull(bcr.getLastDecImage());

        bcr.setInputMode(ZBCRManager.INPUT_MODE_HID);
        assertEquals(ZBCRManager.INPUT_MODE_HID, bcr.getInputMode());
        assertEquals(ZBCRManager.BCR_SUCCESS, bcr.setParameter(138, ZBCRManager.TRIGGER_MODE_HANDSFREE));
        assertEquals(ZBCRManager.TRIGGER_MODE_HANDSFREE, bcr.getParameter(138));
        // An unknown parameter number is refused on set and on get, and the get answers BCR_ERROR
        // as its value.
        assertEquals(ZBCRManager.BCR_ERROR, bcr.setParameter(9999, 1));
        assertEquals(ZBCRManager.BCR_ERROR, bcr.getParameter(9999));

        File firmware = folder.newFile("fw.bin");
        // An empty existing file is enough for updateFW to succeed, while a missing path fails.
        assertEquals(ZBCRManager.BCR_SUCCESS, bcr.updateFW(firmware.getPath()));
        assertEquals(ZBCRManager.BCR_ERROR, bcr.updateFW(firmware.getPath() + ".missing"));
    }

    @Test
    public void withoutServiceAnswersFallbacks() {
        // With the service unavailable, open() fails and the profile calls answer null or
        // BCR_ERROR.
        ShadowServiceManager.setServiceAvailability("zebra_bcr", false);
        ZBCRManager none = new ZBCRManager(RuntimeEnvironment.getApplication());
        assertFalse(none.open());
        assertEquals(ZBCRManager.BCR_ERROR, none.startDecode(1000));
        assertNull(none.getAllScanProfiles());
        assertNull(none.getScanProfileByName(ZBCRManager.DEFAULT_PROFILE_NAME));
        assertEquals(ZBCRManager.BCR_ERROR, none.addNewScanProfile("P"));
    }
}
