/*
 * Stand-in for the terminal's "ddcci" system service, for the tests and the example only: a
 * monitor with VCP codes 0x10 brightness, 0x12 contrast and 0x14 colour preset, kept in memory.
 */
package android.elo.ddcci;

import android.os.Bundle;

import com.jalmetro.library.DdcciManager;
import com.jalmetro.library.VCPFeature;

import java.util.HashMap;
import java.util.Map;

public class DdcciService extends IDdcciManager.Stub {
    /** VCP code to {current value, maximum, type}. */
    private final Map<Integer, int[]> mFeatures = new HashMap<>();
    /** The values that saveCurrentSettings kept, by VCP code. */
    private final Map<Integer, Integer> mSaved = new HashMap<>();

    public DdcciService() {
        mFeatures.put(DdcciManager.VCP_CODE_BRIGHTNESS,
                new int[] {80, 100, VCPFeature.VCP_CODE_TYPE_SET_PARAMETER});
        mFeatures.put(DdcciManager.VCP_CODE_CONTRAST,
                new int[] {50, 100, VCPFeature.VCP_CODE_TYPE_SET_PARAMETER});
        mFeatures.put(DdcciManager.VCP_CODE_SELECT_COLOR_PRESET, new int[] {
                DdcciManager.COLOR_TEMPERATURE_PRESETS_6500K,
                DdcciManager.COLOR_TEMPERATURE_PRESETS_9300K,
                VCPFeature.VCP_CODE_TYPE_SET_PARAMETER});
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getBrightness() {
        return mFeatures.get(DdcciManager.VCP_CODE_BRIGHTNESS)[0];
    }

    @Override
    public boolean setBrightness(int value) {
        return setVCPFeature(DdcciManager.VCP_CODE_BRIGHTNESS, value);
    }

    @Override
    public int getContrast() {
        return mFeatures.get(DdcciManager.VCP_CODE_CONTRAST)[0];
    }

    @Override
    public boolean setContrast(int value) {
        return setVCPFeature(DdcciManager.VCP_CODE_CONTRAST, value);
    }

    @Override
    public Bundle getVcpFeature(int vcpCode) {
        int[] feature = mFeatures.get(vcpCode);
        Bundle bundle = new Bundle();
        if (feature == null) {
            new VCPFeature(vcpCode, VCPFeature.VCP_RESULT_UNSUPPORTED_VCP_CODE, 0, 0, 0).fillInBundle(bundle);
        } else {
            new VCPFeature(vcpCode, VCPFeature.VCP_RESULT_OK, feature[0], feature[1], feature[2])
                    .fillInBundle(bundle);
        }
        return bundle;
    }

    @Override
    public boolean setVCPFeature(int vcpCode, int value) {
        int[] feature = mFeatures.get(vcpCode);
        if (feature == null || value < 0 || value > feature[1]) {
            return false;
        }
        feature[0] = value;
        return true;
    }

    @Override
    public boolean saveCurrentSettings() {
        for (Map.Entry<Integer, int[]> entry : mFeatures.entrySet()) {
            mSaved.put(entry.getKey(), entry.getValue()[0]);
        }
        return true;
    }

    /**
     * DDC_CI_CMD_GET_VCP {code} answers the VCP reply laid out as VCPFeature reads it; other
     * commands are refused with null.
     */
    @Override
    public byte[] runRawCmdAndReply(int command, byte[] hexData) {
        if (command != DdcciManager.DDC_CI_CMD_GET_VCP || hexData == null || hexData.length < 1) {
            return null;
        }
        int code = hexData[0] & 0xFF;
        int[] feature = mFeatures.get(code);
        byte[] reply = new byte[VCPFeature.VCP_REPLY_LENGTH];
        reply[0] = 0x6F;
        reply[1] = 0x6E;
        reply[2] = (byte) 0x88;
        reply[VCPFeature.VCP_REPLY_OP_OFFSET] = DdcciManager.DDC_CI_CMD_GET_VCP_REPLY;
        reply[VCPFeature.VCP_RC_OFFSET] = (byte) (feature == null
                ? VCPFeature.VCP_RESULT_UNSUPPORTED_VCP_CODE : VCPFeature.VCP_RESULT_OK);
        reply[VCPFeature.VCP_CP_OFFSET] = (byte) code;
        if (feature != null) {
            reply[VCPFeature.VCP_TP_OFFSET] = (byte) feature[2];
            reply[VCPFeature.VCP_MAX_VALUE_OFFSET] = (byte) (feature[1] >> 8);
            reply[VCPFeature.VCP_MAX_VALUE_OFFSET + 1] = (byte) feature[1];
            reply[VCPFeature.VCP_CURRENT_VALUE_OFFSET] = (byte) (feature[0] >> 8);
            reply[VCPFeature.VCP_CURRENT_VALUE_OFFSET + 1] = (byte) feature[0];
        }
        return reply;
    }

    /**
     * DDC_CI_CMD_SET_VCP {code, value high, value low} sets the value; other commands are refused.
     */
    @Override
    public boolean runRawCmdWithoutReply(int command, byte[] hexData) {
        if (command != DdcciManager.DDC_CI_CMD_SET_VCP || hexData == null || hexData.length < 3) {
            return false;
        }
        return setVCPFeature(hexData[0] & 0xFF, ((hexData[1] & 0xFF) << 8) | (hexData[2] & 0xFF));
    }
}
