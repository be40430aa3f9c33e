/*
 * Exercises DdcciManager against a DdcciService registered under the "ddcci" binder name. It
 * checks three things: settings written through the manager read back, unsupported codes, values
 * and raw commands are refused, and without the service every call returns a fallback value. Each
 * test builds its own manager only after registering or disabling the service, so the lookup made
 * from the application context sees the intended state.
 */
package com.jalmetro.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.elo.ddcci.DdcciService;
import android.elo.ddcci.IDdcciManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class DdcciManagerTest {

    /**
     * The registration comes before the constructor so the new manager finds the service when it
     * is built.
     */
    private static DdcciManager managerWithService() {
        ShadowServiceManager.addBinderService("ddcci", IDdcciManager.class, new DdcciService());
        return new DdcciManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void controlsTheDisplay() {
        DdcciManager ddcci = managerWithService();
        assertTrue(ddcci.isAvailable());
        assertTrue(ddcci.setBrightness(42));
        assertEquals(42, ddcci.getBrightness());
        assertTrue(ddcci.setContrast(60));
        assertEquals(60, ddcci.getContrast());

        assertTrue(ddcci.setVCPFeature(DdcciManager.VCP_CODE_SELECT_COLOR_PRESET,
                DdcciManager.COLOR_TEMPERATURE_PRESETS_5000K));
        VCPFeature preset = ddcci.getVcpFeature(DdcciManager.VCP_CODE_SELECT_COLOR_PRESET);
        assertEquals(DdcciManager.COLOR_TEMPERATURE_PRESETS_5000K, preset.getCurrentValue());
        assertTrue(ddcci.saveCurrentSettings());

        // The raw set payload is the VCP code followed by the value as a high byte and a low byte,
        // so {code, 0, 77} sets 77; the raw get reply is then decoded by VCPFeature, which also
        // yields the maximum of 100.
        assertTrue(ddcci.runRawCmdWithoutReply(DdcciManager.DDC_CI_CMD_SET_VCP,
                new byte[] {DdcciManager.VCP_CODE_BRIGHTNESS, 0, 77}));
        byte[] reply = ddcci.runRawCmdAndReply(DdcciManager.DDC_CI_CMD_GET_VCP,
                new byte[] {DdcciManager.VCP_CODE_BRIGHTNESS});
        VCPFeature brightness = new VCPFeature(DdcciManager.VCP_CODE_BRIGHTNESS, reply);
        assertEquals(77, brightness.getCurrentValue());
        assertEquals(100, brightness.getMaxValue());
    }

    @Test
    public void refusesUnsupportedCodesValuesAndCommands() {
        DdcciManager ddcci = managerWithService();
        assertEquals(VCPFeature.VCP_RESULT_UNSUPPORTED_VCP_CODE, ddcci.getVcpFeature(0x60).getResultCode());
        byte[] reply = ddcci.runRawCmdAndReply(DdcciManager.DDC_CI_CMD_GET_VCP, new byte[] {0x60});
        assertEquals(VCPFeature.VCP_RESULT_UNSUPPORTED_VCP_CODE, new VCPFeature(0x60, reply).getResultCode());
        assertFalse(ddcci.setVCPFeature(0x60, 1));

        int brightness = ddcci.getBrightness();
        // 101 is one above the maximum of 100 reported in the first test, so the set is refused
        // and the earlier reading stays.
        assertFalse(ddcci.setBrightness(101));
        assertEquals(brightness, ddcci.getBrightness());
        // A capabilities request through the raw path answers null, and a save sent as a raw
        // command returns false, even though saveCurrentSettings succeeds in the first test.
        assertNull(ddcci.runRawCmdAndReply(DdcciManager.DDC_CI_CMD_CAP_REQ, new byte[] {0}));
        assertFalse(ddcci.runRawCmdWithoutReply(DdcciManager.DDC_CI_CMD_SAVE_SETTING, new byte[0]));
    }

    @Test
    public void withoutServiceAnswersFallbacks() {
        // With the service marked unavailable, getters answer -1 or null and setters answer false
        // instead of throwing.
        ShadowServiceManager.setServiceAvailability("ddcci", false);
        DdcciManager ddcci = new DdcciManager(RuntimeEnvironment.getApplication());
        assertFalse(ddcci.isAvailable());
        assertEquals(-1, ddcci.getBrightness());
        assertFalse(ddcci.setContrast(10));
        assertNull(ddcci.getVcpFeature(DdcciManager.VCP_CODE_BRIGHTNESS));
        assertNull(ddcci.runRawCmdAndReply(DdcciManager.DDC_CI_CMD_GET_VCP, new byte[] {0x10}));
        assertFalse(ddcci.saveCurrentSettings());
    }
}
