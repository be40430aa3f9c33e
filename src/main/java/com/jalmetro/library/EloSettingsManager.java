/*
 * Wraps the system service registered as "elo_settings" to read and change device settings such as
 * font size, screen timeout, time format, smallest width, hardware overlay and media volume. The
 * constructor looks up the binder, wraps it once and logs both layer versions through getVersion.
 * Each other method forwards a single call to the proxy; getters start from a fixed default and
 * return it when the call throws RemoteException, setters return false then, and void methods only
 * log the failure. The string constants are values for the font size and screen timeout calls.
 */
package com.jalmetro.library;

import android.content.Context;
import android.elo.settings.IELOSettingsService;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

public class EloSettingsManager {
    private static final String TAG = "Elo";
    private static final String VERSION = "1.1.0";


    static private final String TAG_TITLE = "[Settings Manager] ";
    /**
     * System property holding the core layer's version; getVersion logs "NULL" when it is unset.
     */
    static private final String PROP_SDK_SETTINGS_VER = "ro.vendor.sdk.api.settings.ver";
    /**
     * Font size names for setFontSize; FONT_SIZE_DEFAULT is also what getFontSize returns when the
     * remote call fails.
     */
    static public final String FONT_SIZE_DEFAULT = "Default";
    static public final String FONT_SIZE_SMALL = "Small";
    static public final String FONT_SIZE_LARGE = "Large";
    static public final String FONT_SIZE_LARGEST = "Largest";

    /**
     * Screen timeout names for setScreenTimeout; SCREEN_TIMEOUT_NEVER is also getScreenTimeout's
     * fallback on a remote failure.
     */
    static public final String SCREEN_TIMEOUT_30_SEC = "30seconds";
    static public final String SCREEN_TIMEOUT_1_MIN = "1minute";
    static public final String SCREEN_TIMEOUT_2_MIN = "2minutes";
    static public final String SCREEN_TIMEOUT_5_MIN = "5minutes";
    static public final String SCREEN_TIMEOUT_5_SEC = "15seconds";
    static public final String SCREEN_TIMEOUT_10_MIN = "10minutes";
    static public final String SCREEN_TIMEOUT_30_MIN = "30minutes";
    static public final String SCREEN_TIMEOUT_NEVER = "Never";


    /**
     * Set once in the constructor and used directly by every later method for its one remote call.
     */
    private IELOSettingsService mELOSettingsService = null;
    public EloSettingsManager(Context context) {
        //Get settings service object.
        IBinder binderSettings = ServiceManager.getService("elo_settings");
        mELOSettingsService = IELOSettingsService.Stub.asInterface(binderSettings);
        Log.d(TAG, TAG_TITLE+"Constructor");
        // Called only for its logging; the returned version is discarded.
        getVersion();
    }

    /**
     * Returns only the middle layer VERSION; the core version from the system property is logged
     * but not returned.
     */
    public String getVersion() {
        Log.d(TAG, TAG_TITLE+"SDK SETTINGS-API's middle layer version: " + VERSION);
        String coreVer = SystemProperties.get(PROP_SDK_SETTINGS_VER, "NULL");
        Log.d(TAG, TAG_TITLE+"SDK SETTINGS-API CORE layer version: " + coreVer);
        return VERSION;
    }
    public String getFontSize() {
        String fontSize = FONT_SIZE_DEFAULT;
        try {
           fontSize = mELOSettingsService.getFontSize();
        } catch (RemoteException e) {
            Log.e(TAG, "get font size failed");
        }
        return fontSize;
    }
    public boolean setFontSize(String size) {
        boolean isOK = false;
        try {
            isOK = mELOSettingsService.setFontSize(size);
        } catch (RemoteException e) {
            Log.e(TAG, "set font size failed");
        }
        return isOK;
    }

    public String getScreenTimeout() {
        String screenTimeout = SCREEN_TIMEOUT_NEVER;
        try {
            screenTimeout = mELOSettingsService.getScreenTimeout();
        } catch (RemoteException e) {
            Log.e(TAG, "get screen timeout failed");
        }
        return screenTimeout;
    }
    public boolean setScreenTimeout(String sTimeout) {
        boolean isOK = false;
        try {
            isOK = mELOSettingsService.setScreenTimeout(sTimeout);
        } catch (RemoteException e) {
            Log.e(TAG, "set screen timeout failed");
        }
        return isOK;
    }

    public boolean getAutoTimeFormat() {
        // False is both the fallback and a valid answer, so a failed call reads the same as a
        // non-automatic format.
        boolean isAuto = false;
        try {
            isAuto = mELOSettingsService.getAutoTimeFormat();
        } catch (RemoteException e) {
            Log.e(TAG, "get autoTimeFormat failed");
        }
        return isAuto;
    }
    public boolean setAutoTimeFormat(boolean auto) {
        boolean isOK = false;
        try {
            isOK = mELOSettingsService.setAutoTimeFormat(auto);
        } catch (RemoteException e) {
            Log.e(TAG, "set autoTimeFormat failed");
        }
        return isOK;
    }
    public int getSmallestWidth() {
        // Zero is returned when the remote call fails.
        int swDp = 0;
        try {
            swDp = mELOSettingsService.getSmallestWidth();
        } catch (RemoteException e) {
            Log.e(TAG, "get smallest width failed");
        }
        return swDp;
    }
    public boolean setSmallestWidth(int swDp) {
        boolean isOK = false;
        try {
            isOK = mELOSettingsService.setSmallestWidth(swDp);
        } catch (RemoteException e) {
            Log.e(TAG, "set smallest width failed");
        }
        return isOK;
    }
    /**
     * Failure is only logged; nothing tells the caller whether the width was cleared.
     */
    public void clearSmallestWidth() {
        try {
            mELOSettingsService.clearSmallestWidth();
        } catch (RemoteException e) {
            Log.e(TAG, "clear smallest width failed");
        }
    }

    public boolean getHardwareOverlay() {
        // Starts at true, unlike the other boolean getters here, so a failed call returns true.
        boolean isOK = true;
        try {
            isOK = mELOSettingsService.getHardwareOverlay();
        } catch (RemoteException e) {
            Log.e(TAG, "get hardware overlay failed");
        }
        return isOK;
    }
    public void disableHardwareOverlay(boolean disable) {
        try {
             mELOSettingsService.disableHardwareOverlay(disable);
        } catch (RemoteException e) {
            Log.e(TAG, "disable hardware overlay failed");
        }
    }

    /**
     * The percent is passed on as is with no range check here, and it is included in the error log
     * with the exception.
     */
    public void setMediaVolumeWithPercent(int intPercent) {
        try {
             mELOSettingsService.setMediaVolumeWithPercent(intPercent);
        } catch (RemoteException exp) {
            Log.e(TAG, "setMediaVolumeWithPercent:"+intPercent+",failed", exp );
        }
    }
}
