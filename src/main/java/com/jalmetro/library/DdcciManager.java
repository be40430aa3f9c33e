/*
 * Wraps the system service registered as "ddcci" so callers can read and write display VCP
 * settings and send raw DDC/CI commands. The constructor looks the binder up once and keeps an
 * IDdcciManager proxy, or null when the device has no such service; because the field is final,
 * availability is fixed for the object's life. Every public method checks that proxy, passes its
 * arguments on unchanged, and on a missing service or a RemoteException logs and returns a failure
 * value: false, DDC_CI_VCP_VALUE_INVALID or null. The public constants give callers VCP codes and
 * command ids to pass in.
 */
package com.jalmetro.library;

import android.content.Context;
import android.elo.ddcci.IDdcciManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public final class DdcciManager {
    private static final String TAG = "DdcciManager";

    /**
     * Both invalid markers are -1. The int getters return DDC_CI_VCP_VALUE_INVALID on failure.
     */
    public static final int DDC_CI_VCP_CODE_INVALID = -1;
    public static final int DDC_CI_VCP_VALUE_INVALID = -1;

    /**
     * VCP codes for the vcpCode parameter of getVcpFeature and setVCPFeature; brightness and
     * contrast also have their own getters and setters.
     */
    public static final int VCP_CODE_BRIGHTNESS = 0x10;
    public static final int VCP_CODE_CONTRAST = 0x12;

    public static final int COLOR_TEMPERATURE_PRESETS_RGB = 0x01;
    public static final int COLOR_TEMPERATURE_PRESETS_NATIVE = 0x02;
    public static final int COLOR_TEMPERATURE_PRESETS_4000K = 0x03;
    public static final int COLOR_TEMPERATURE_PRESETS_5000K = 0x04;
    public static final int COLOR_TEMPERATURE_PRESETS_6500K = 0x05;
    public static final int COLOR_TEMPERATURE_PRESETS_7500K = 0x06;
    public static final int COLOR_TEMPERATURE_PRESETS_8200K = 0x07;
    public static final int COLOR_TEMPERATURE_PRESETS_9300K = 0x08;
    public static final int VCP_CODE_SELECT_COLOR_PRESET = 0x14;

    private static final int VCP_CODE_FACTORY_RESTORE = 0x04;
    private static final int VCP_CODE_FACTORY_RESTORE_BRIGHTNESS_CONTRAST = 0x05;

    /**
     * Command ids for the command parameter of runRawCmdAndReply and runRawCmdWithoutReply;
     * DDC_CI_CMD_INVALID reuses the -1 marker of the invalid VCP constants.
     */
    public static final int DDC_CI_CMD_INVALID = -1;
    public static final int DDC_CI_CMD_GET_VCP = 0x01;
    public static final int DDC_CI_CMD_GET_VCP_REPLY = 0x02;
    public static final int DDC_CI_CMD_SET_VCP = 0x03;
    public static final int DDC_CI_CMD_VCP_RESET = 0x09;
    public static final int DDC_CI_CMD_SAVE_SETTING = 0x0C;
    public static final int DDC_CI_CMD_TIMING_REQ = 0x07;
    public static final int DDC_CI_CMD_CAP_REQ = 0xF3;
    public static final int DDC_CI_CMD_CAP_REPLY = 0xE3;

    final Context mContext;
    /**
     * Null when the service lookup failed; each method tests it before any remote call, so a null
     * proxy never reaches the binder.
     */
    final IDdcciManager mService;

    public DdcciManager(Context context) {
        mContext = context;
        // ServiceManager returns null for a name that is not registered, which is the only case
        // the constructor treats as unsupported.
        IBinder binder = ServiceManager.getService("ddcci");
        if(binder == null){
            Log.e(TAG, "Get DDDCI service fail, current device not support DDCCI");
            // The final field must be assigned on this early-return path too, or the class would
            // not compile.
            mService = null;
            return;
        }

        mService = IDdcciManager.Stub.asInterface(binder);
    }

    /**
     * Returns false both when the service is absent and when the remote check fails.
     */
    public boolean isAvailable(){
        try {
            if (mService != null) {
                return mService.isAvailable();
            }
        }catch (RemoteException rex){
            Log.e(TAG, "isAvailable, failed", rex);
        }
        return false;
    }

    public int getBrightness(){
        try {
            if (mService != null) {
                return mService.getBrightness();
            }
        }catch (RemoteException rex){
            Log.e(TAG, "getBrightness, failed", rex);
        }
        // A missing service and a failed remote call both end here and cannot be told apart.
        return DDC_CI_VCP_VALUE_INVALID;
    }

    public boolean setBrightness(int value) {
        try {
            if (mService != null) {
                return mService.setBrightness(value);
            }
        }catch (RemoteException rex){
            Log.e(TAG, "setBrightness, failed", rex);
        }
        return false;
    }

    public int getContrast(){
        try {
            if (mService != null) {
                return mService.getContrast();
            }
        }catch (RemoteException rex){
            Log.e(TAG, "getContrast, failed", rex);
        }

        return DDC_CI_VCP_VALUE_INVALID;
    }

    public boolean setContrast(int value){
        try {
            if (mService != null) {
                return mService.setContrast(value);
            }
        }catch (RemoteException rex){
            Log.e(TAG, "setContrast, failed", rex);
        }
        return false;
    }

    /**
     * Unlike the other methods, the null check sits outside the try, and a null or empty Bundle
     * from the service is also reported as null.
     */
    public VCPFeature getVcpFeature(int vcpCode) {
        if (mService == null) {
            return null;
        }

        try {
            Bundle bundle = mService.getVcpFeature(vcpCode);
            // An empty Bundle is treated like no reply, so a VCPFeature is only built from a
            // bundle with at least one entry.
            if ((bundle != null) && (!bundle.isEmpty())) {
                return new VCPFeature(bundle);
            }

            Log.d(TAG, "getVcpFeature returning null because DDC/CI is unavailable");
        } catch (RemoteException rex){
            Log.e(TAG, "getVcpFeature, failed", rex);
        }

        return null;
    }

    public boolean setVCPFeature(int vcpCode, int value){
        try {
            if (mService != null) {
                return mService.setVCPFeature(vcpCode, value);
            }
        }catch (RemoteException rex){
            Log.e(TAG, "setVCPFeature, failed", rex);
        }
        return false;
    }

    public boolean saveCurrentSettings() {
        try {
            if (mService != null) {
                return mService.saveCurrentSettings();
            }
        }catch (RemoteException rex){
            Log.e(TAG, "saveCurrentSettings, failed", rex);
        }
        return false;
    }

    /**
     * Null means no service, a failed call, or a null reply from the service itself, so callers
     * cannot tell these apart.
     */
    public byte[] runRawCmdAndReply(int command, byte[] hexData) {
        try {
            if (mService != null) {
                return mService.runRawCmdAndReply(command, hexData);
            }
        }catch (RemoteException rex){
            Log.e(TAG, "runRawCmdAndReply, failed", rex);
        }
        return null;
    }

    /**
     * Returns false on a missing service or remote failure, the same value as an unsuccessful
     * result from the service.
     */
    public boolean runRawCmdWithoutReply(int command, byte[] hexData) {
        try {
            if (mService != null) {
                return mService.runRawCmdWithoutReply(command, hexData);
            }
        }catch (RemoteException rex){
            Log.e(TAG, "runRawCmdWithoutReply, failed", rex);
        }
        return false;
    }
}
