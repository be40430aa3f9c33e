/*
 * Wraps the system barcode-reader service registered as "zebra_bcr" behind plain Java calls for
 * decoding, input mode, firmware update, raw parameters and named scan profiles. The constructor
 * looks the binder up once. If the lookup fails, mService stays null, and every later call does
 * nothing and returns its fallback value instead of throwing. Each call forwards to the service
 * and turns a RemoteException into a log line plus the same fallback: false, BCR_ERROR, null or
 * INPUT_MODE_KEYBOARD. Callbacks from the service arrive through one binder stub, which
 * registerListener installs and which relays them to the caller's ZBCREventListener until
 * unregisterListener.
 */
package com.jalmetro.library;

import android.content.Context;
import android.elo.zbcr.IZebraBCRService;
import android.elo.zbcr.IZebraBCRServiceListener;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public final class ZBCRManager {
    private static final String TAG = "ZBCRManager";

    /**
     * Returned by the int methods below when the service is absent or a remote call fails; any
     * other value comes straight from the service.
     */
    public static final int BCR_SUCCESS = 0;
    public static final int BCR_ERROR = -1;

    /**
     * Null when the lookup in the constructor failed; every method checks it before calling, so a
     * missing service never throws from here.
     */
    private IZebraBCRService mService;
    private Context mContext;

    /**
     * The caller's listener; set only by a successful registerListener, cleared by
     * unregisterListener, and read by the binder stub on each callback.
     */
    private ZBCREventListener mListener;
    /**
     * Non-null while a stub is registered with the service; registerListener tests it so the
     * service never receives a second stub.
     */
    private ZBCRBinderListener mBinderListener;

    public static final int INPUT_MODE_KEYBOARD = 0;
    public static final int INPUT_MODE_HID = 1;

    public static final int DECODE_STATUS_TIMEOUT = 0;
    public static final int DECODE_STATUS_CANCELED = -1;
    public static final int DECODE_STATUS_ERROR = -2;
    public static final int DECODE_STATUS_MULTI_DEC_COUNT = -3;

    public static final int BCRDR_EVENT_SCAN_MODE_CHANGED = 5;
    public static final int BCRDR_EVENT_MOTION_DETECTED = 6;
    public static final int BCRDR_EVENT_SCANNER_RESET = 7;

    /**
     * Enums for defining various trigger modes
     */
    public static final int TRIGGER_MODE_MANUAL = 0;
    public static final int TRIGGER_MODE_HANDSFREE = 7;
    public static final int TRIGGER_MODE_AUTOAIM = 9;

    /**
     * SDK API's version definition
     */
    private static final String VERSION = "1.1.2";
    private static final String PROP_SDK_VERSION = "ro.vendor.sdk.api.zbcr.version";

    private ArrayList<ScanProfile> mScanProfiles;
    private ScanProfile mEnabledProfile;
    private EloPeripheralManager mEloMgr;

    public static final String DEFAULT_PROFILE_NAME = "Default";

    public static final int BCRDR_ERROR_UNKNOWN = 1;
    public static final int BCRDR_ERROR_SERVER_DIED = 100;

    /**
     * The service lookup happens only here, so an instance built while the service is absent keeps
     * returning fallbacks; build a new instance to try again.
     */
    public ZBCRManager(Context context) {        
        mScanProfiles = new ArrayList<ScanProfile>();
        mEnabledProfile = null;
        mContext = context;

        IBinder binder = ServiceManager.getService("zebra_bcr");
        if (binder == null) {
            Log.e(TAG, "Get Zebra BCR service fail!");
            mService = null;
        } else {
            mService = IZebraBCRService.Stub.asInterface(binder);
        }

        // checkVersion only logs; it neither compares the two versions nor rejects a mismatch.
        checkVersion();
    }

    /**
     * Logs this layer's version and the system property holding the core version; "NULL" shows in
     * the log when that property is unset.
     */
    public void checkVersion() {
        // Checking the perpheral mgr version
        Log.d(TAG, "ZBCR SDK API's middle layer version: " + VERSION);
        // Checking CORE version
        String core_version = SystemProperties.get(PROP_SDK_VERSION, "NULL");
        Log.d(TAG, "ZBCR SDK API CORE layer version: " + core_version);
    }

    /**
     * True only when the service exists and reports success; a missing service and a remote
     * failure both give false.
     */
    public boolean open() {
        try {
            if (mService != null) {
                return mService.open();
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "open BCR failed", ex);
        }

        return false;
    }

    /**
     * Releases on the service side only; the listener registration and mService are left as they
     * are, so unregisterListener must be called separately.
     */
    public void release() {
        try {
            if (mService != null) {
                mService.release();
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "release BCR failed", ex);
        }
    }

    /**
     * The mode is not checked against INPUT_MODE_KEYBOARD or INPUT_MODE_HID here; any value
     * reaches the service.
     */
    public void setInputMode(int mode) {
        try {
            if (mService != null)
                mService.setInputMode(mode);
        } catch (RemoteException ex) {
            Log.e(TAG, "set BCR input mode failed", ex);
        }
    }

    /**
     * The fallback is INPUT_MODE_KEYBOARD, so a failed query looks the same as keyboard mode.
     */
    public int getInputMode() {
        try {
            if (mService != null)
                return mService.getInputMode();
        } catch (RemoteException ex) {
            Log.e(TAG, "get BCR input mode failed", ex);
        }

        return INPUT_MODE_KEYBOARD;
    }

    /**
     * msec goes to the service unchanged; the result is the service's status, or BCR_ERROR when
     * there is no service or the call throws.
     */
    public int startDecode(int msec) {
        try {
            if (mService != null) {
                return mService.startDecode(msec);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "start decode failed", ex);
        }

       return BCR_ERROR;
    }

    /**
     * Failures are only logged, so the caller can't tell whether decoding actually stopped.
     */
    public void stopDecode() {
        try {
            if (mService != null)
                mService.stopDecode();
        } catch (RemoteException ex) {
            Log.e(TAG, "stop decode failed", ex);
        }
    }

    /**
     * The service calls these methods on a binder thread, not the caller's thread; when no
     * listener is set, each callback is logged and dropped.
     */
    private class ZBCRBinderListener extends IZebraBCRServiceListener.Stub {
        public void onDecodeComplete(int symbology, int length,
                byte[] data) {
            Log.i(TAG, "onDecodeComplete()");
            if (mListener != null) {
                mListener.onDecodeComplete(symbology, length, data);
            }
        }

        public void onEvent(int event, int info, byte[] data) {
            Log.i(TAG, "onEvent()");
            if (mListener != null) {
                mListener.onEvent(event, info, data);
            }
        }

        public void onError(int error) {
            Log.i(TAG, "onError()");
            if (mListener != null) {
                mListener.onError(error);
            }
        }
    }

    /**
     * Only a call made while no stub is registered takes effect; a second call, even with another
     * listener, is ignored until unregisterListener runs. The listener is stored only after the
     * service accepts the stub, so with no service nothing is kept.
     */
    public void registerListener(ZBCREventListener listener) {
        if (mBinderListener == null) {
            try {
                if (mService != null) {
                    mBinderListener = new ZBCRBinderListener();
                    mService.registerListener(mBinderListener);
                    mListener = listener;
                }
            } catch (RemoteException ex) {
                // The service holds no stub, so the next call registers again.
                mBinderListener = null;
                Log.e(TAG, "Register mBinderListener failed");
            }
        }
    }

    /**
     * If the remote call throws, both fields keep their values, so the stub still counts as
     * registered and a later registerListener is ignored.
     */
    public void unregisterListener() {
        try {
            // Once the service has dropped the binder stub, it is forgotten too, so that a later
            // registerListener registers again.
            if (mService != null && mBinderListener != null) {
                mService.unregisterListener(mBinderListener);
                mListener = null;
                mBinderListener = null;
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "unregister listener failed", ex);
        }
    }

    /**
     * filepath is passed as given; the result is the service's status, or BCR_ERROR with no
     * service or on remote failure.
     */
    public int updateFW(String filepath) {

        try {
            if (mService != null)
                return mService.updateFW(filepath);
        } catch (RemoteException ex) {
            Log.e(TAG, "update FW failed", ex);
        }
        return BCR_ERROR;
    }

    /**
     * Null means either no service or a failed call; the bytes are returned exactly as the service
     * sent them.
     */
    public byte[] getLastDecImage() {
        try {
            if (mService != null)
                return mService.getLastDecImage();
        } catch (RemoteException ex) {
            Log.e(TAG, "get last decode image failed ", ex);
        }

        return null;
    }

    /******************************************/
    /******** ZEBRA PARAMETER API START *******/
    /******************************************/
    public int getParameter(int param_num) {
        try {
            if (mService != null)
                return mService.getParameter(param_num);
        } catch (RemoteException ex) {
            Log.e(TAG, "get parameter failed", ex);
        }
        return BCR_ERROR;
    }

    /**
     * Both numbers go to the service unchecked; the result is its status code or BCR_ERROR.
     */
    public int setParameter(int param_num, int param_val) {
        try {
            if (mService != null)
                return mService.setParameter(param_num, param_val);
        } catch (RemoteException ex) {
            Log.e(TAG, "set parameter failed", ex);
        }
        return BCR_ERROR;
    }

    /******************************************/
    /******** ZEBRA SCAN PROFILE API START *****/
    /******************************************/

      public String[] getAllScanProfiles() {
        Log.d(TAG, "getAllScanProfiles()");
        try {
            if (mService != null) {
                // The service's array is sorted in place and then copied into an array of the same
                // length.
                String[] prof_names = mService.getAllScanProfiles();
                String[] sorted_names = new String[prof_names.length];
                Arrays.sort(prof_names);
                // Default is forced to the front, and the loop copies the other names in sorted
                // order while skipping Default; e.g. {"Zeta","Default","Alpha"} sorts to
                // {"Alpha","Default","Zeta"} and yields {"Default","Alpha","Zeta"}. The sizing
                // relies on Default occurring exactly once in the service's list.
                sorted_names[0] = DEFAULT_PROFILE_NAME;
                int i_new = 1;
                for (int i = 0; i < prof_names.length; i++) {
                    if (!DEFAULT_PROFILE_NAME.equals(prof_names[i])) {
                        sorted_names[i_new] = prof_names[i];
                        i_new++;
                    }
                }
                return sorted_names;
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "apply scan profile failed", ex);
        }

        // Null means no service or a failed call, not an empty profile list.
        return null;
    }

    /**
     * Builds the ScanProfile from the service and the Bundle the service returns for the name;
     * null only when there is no service or the call throws.
     */
    public ScanProfile getScanProfileByName(String profileName) {
        try {
            if (mService != null) {
                Bundle b = mService.getProfileByName(profileName);
                return new ScanProfile(mService, b);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "get  scan profile info failed", ex);
        }

        return null;
    }

    /**
     * The name is passed on as is; any check on it, such as for an existing profile, is left to
     * the service.
     */
    public int addNewScanProfile(String profileName) {
        Log.i(TAG, "addNewScanProfile() - " + profileName);
        try {
            if (mService != null) {
                return mService.addNewScanProfile(profileName);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "new profile failed", ex);
        }

       return BCR_ERROR;
    }

    /**
     * Source and destination names go to the service unchecked; the result is its status or
     * BCR_ERROR.
     */
    public int copyScanProfile(String srcProfileName, String destProfileName) {
        Log.i(TAG, "copyScanProfile() - " + destProfileName);
        try {
            if (mService != null) {
                return mService.copyScanProfile(srcProfileName, destProfileName);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "copy profile failed", ex);
        }

        return BCR_ERROR;
    }

    /**
     * Returns nothing, so a missing service, a failed call and a successful delete all look the
     * same to the caller.
     */
    public void deleteScanProfile(String profileName) {
        Log.i(TAG, "deleteScanProfile() - " + profileName);
        try {
            if (mService != null) {
                mService.deleteScanProfile(profileName);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "delete profile failed", ex);
        }
    }

    /**
     * bApply is passed on unchanged; like deleteScanProfile, this returns nothing, so a failure
     * shows only in the log.
     */
    public void applyProfileToApp(String packageName, String profileName, boolean bApply) {
        try {
            if (mService != null)
                mService.applyProfileToApp(packageName, profileName, bApply);
        } catch (RemoteException ex) {
            Log.e(TAG, "apply scan profile failed", ex);
        }
    }

    /**
     * False covers both "not applied" and the cases of no service or a failed call.
     */
    public boolean isProfileAppliedToApp(String packageName, String profileName) {
        try {
            if (mService != null) {
                return mService.isProfileAppliedToApp(packageName, profileName);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "check applied scan profile failed", ex);
        }

        return false;
    }

    /**
     * Both arguments reach the service unchanged; the result is its status or BCR_ERROR.
     */
    public int exportScanProfile(String profileName, String destDir) {
        try {
            if (mService != null) {
                return mService.exportScanProfile(profileName, destDir);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "export scan profile failed", ex);
        }

        return BCR_ERROR;
    }

    /**
     * The name is passed as given; the result is the service's status, or BCR_ERROR with no
     * service or on remote failure.
     */
    public int importScanProfile(String fullProfileName) {
        try {
            if (mService != null) {
                return mService.importScanProfile(fullProfileName);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "import scan profile failed", ex);
        }

        return BCR_ERROR;
    }
}
