package com.jalmetro.library.wifi;

import android.content.Context;
import android.elo.wifi.IWifiExtender;
import android.elo.wifi.IWifiExtenderListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

/**
 * Class that allows managing the wifi settings, such as country, Wifi-DFS,
 * Wifi frequency band, etc.
 * Use the class as follows:
 * <ol>
 * <li> Create an instance with {@link #WifiExtender(Context)}.</li>
 * <li> Call methods on the {@link WifiExtender} object, such as
 * {@link #setWifiEnabled(boolean)} to enable or disable wifi.</li>
 * </ol>
 *
 * In addition application processes can register to listen for the wifi
 * configuration changes like country via {@link #registerWifiExtListener(WifiExtenderListener, Handler)}.
 * The register method could be called multiple times for different listeners.
 * To remove one of the listeners call {@link #unregisterWifiExtListener(WifiExtenderListener)}.
 */
public final class WifiExtender {
    private static final String TAG = "Elo-WifiExtender";
    /**
     * The SDK API's middle layer version.
     */
    private static final String VERSION = "1.1.0";
    private static final String PROP_SDK_VERSION = "ro.vendor.sdk.api.wifi.version";
    /** Wi-Fi Frequency Band Settings. */
    public static final int WIFI_FREQUENCY_BAND_AUTO = 0; // Automatic channel selection (2GHz + 5GHz)
    public static final int WIFI_FREQUENCY_BAND_5GHZ = 1; // 5GHz band only
    public static final int WIFI_FREQUENCY_BAND_2GHZ = 2; // 2GHz band only
    /**
     * Specific country code for automatic country code.
     */
    public static final String WIFI_COUNTRY_CODE_AUTO = "00";
    /**
    * Broadcast intent action indicating that the Wifi country code has been changed.
    */
    public static final String WIFI_SETTING_COUNTRY_CHANGED_ACTION = "oem.net.wifi.COUNTRY_CHANGED";
    /**
    * Broadcast intent action indicating that the Wifi frequency band configuration has been changed.
    */
    public static final String WIFI_BAND_SETTING_CHANGED_ACTION = "oem.net.wifi.BAND_SETTING_CHANGED";
    /**
     * Broadcast intent action indicating that the Wifi Dfs enabled state has been changed.
     */
    public static final String WIFI_DFS_STATE_CHANGED_ACTION = "oem.net.wifi.DFS_STATE_CHANGED";
    /**
     * Extra int indicating wifi band setting.
     *
     * @see #WIFI_FREQUENCY_BAND_AUTO
     * @see #WIFI_FREQUENCY_BAND_5GHZ
     * @see #WIFI_FREQUENCY_BAND_2GHZ
     */
    public static final String EXTRA_WIFI_BAND_SETTING = "wifi_band_setting";
    /**
     * Extra boolean indicating wifi dfs is ON/OFF.
     *
     * @see #WIFI_DFS_STATE_CHANGED_ACTION
     */
    public static final String EXTRA_IS_WIFI_DFS_ENABLED = "wifi_dfs_enabled";

    final Context mContext;

    /**
     * Null when the wifi_extension service is absent. The methods below then make no remote call
     * and return their failure value.
     */
    final IWifiExtender mService;

    /**
     * Create a new WifiExtender instance bound to the wifi_extension system service.
     * @param context the application context
     */

    public WifiExtender(Context context) {
        mContext = context;
        // The service is looked up only once. If it registers after this instance is built, this
        // instance will not pick it up.
        IBinder b = ServiceManager.getService("wifi_extension");
        if(b == null){
            Log.e(TAG, "Get wifi_extension service fail, current device not support WifiExtender API");
            mService = null;
        } else {
            mService = IWifiExtender.Stub.asInterface(b);
        }
        Log.d(TAG, "Constructor");
        // Logs both version strings every time an instance is constructed.
        printSdkVersion();
    }

    /**
     * Enables or disables Wi-Fi.
     *
     * @param enable {@code true} to enable, {@code false} to disable.
     * @return {@code true} if the method was successful, {@code false} otherwise.
     */
    public boolean setWifiEnabled(boolean enable) {
        if (mService == null) return false;
        try {
            return mService.setWifiEnabled(enable);
        } catch (RemoteException e) {
            Log.e(TAG, "setWifiEnabled fail exception", e);
            return false;
        }
    }

    /** Sets the Wifi country code.
     *
     * @param code 2 letters ISO 3166-1 Alpha 2 country string, or {@link #WIFI_COUNTRY_CODE_AUTO}
     *             for automatic country code.
     * @param resultMsg The Message to be sent back with the result of the operation, may be null.
     * @return true if the operation succeeded.
     */
    public boolean setCountry(String code, Message resultMsg) {
        if (mService == null) return false;
        if (resultMsg != null) {
            // Gives the service a Messenger for the handler that owns resultMsg, so the result can
            // be delivered back across processes. resultMsg therefore needs a target handler, for
            // example one obtained from Handler.obtainMessage.
            resultMsg.replyTo = new Messenger(resultMsg.getTarget());
        }
        try {
            return mService.setCountry(code, resultMsg);
        } catch (RemoteException e) {
            Log.e(TAG, "setCountry fail exception", e);
            return false;
        }
    }

    /**
     * Returns the Wi-Fi country code setting.
     *
     * @return the country code setting. On failure, it returns {@link #WIFI_COUNTRY_CODE_AUTO}.
     */
    public String getCountry() {
        if (mService == null) return WIFI_COUNTRY_CODE_AUTO;
        try {
            return mService.getCountry();
        } catch (RemoteException e) {
            Log.e(TAG, "getCountry fail exception", e);
            // A failed call looks the same as an automatic setting.
            return WIFI_COUNTRY_CODE_AUTO;
        }
    }

    /**
     * Returns the country code in use by the Wi-Fi driver.
     *
     * @return the driver country code. On failure, it returns {@link #WIFI_COUNTRY_CODE_AUTO}.
     *
     * @see #setCountry(String, Message)
     * @see #getCountry()
     */
    public String getDriverCountry() {
        if (mService == null) return WIFI_COUNTRY_CODE_AUTO;
        try {
            return mService.getDriverCountry();
        } catch (RemoteException e) {
            Log.e(TAG, "getDriverCountry fail exception", e);
            // Same fallback as getCountry; a failure reads as automatic.
            return WIFI_COUNTRY_CODE_AUTO;
        }
    }

    /**
     * Returns the user selected Wi-Fi frequency band setting.
     *
     * @return One of {@link #WIFI_FREQUENCY_BAND_AUTO}, {@link #WIFI_FREQUENCY_BAND_5GHZ} or
     * {@link #WIFI_FREQUENCY_BAND_2GHZ}.
     */
    public int getWifiFrequencyBand() {
        if (mService == null) return WIFI_FREQUENCY_BAND_AUTO;
       try {
            return mService.getWifiFrequencyBand();
        } catch (RemoteException e) {
            Log.e(TAG, "getWifiFrequencyBand fail exception", e);
            // A failure looks the same as a real automatic band setting.
            return WIFI_FREQUENCY_BAND_AUTO;
        }
    }

    /**
     * Sets the user selected Wi-Fi frequency band setting.
     *
     * @param band One of {@link #WIFI_FREQUENCY_BAND_AUTO}, {@link #WIFI_FREQUENCY_BAND_5GHZ} or
     * {@link #WIFI_FREQUENCY_BAND_2GHZ}.
     * @return true if the operation succeeded.
     */
    public boolean setWifiFrequencyBand(int band) {
        if (mService == null) return false;
       try {
            return mService.setWifiFrequencyBand(band);
        } catch (RemoteException e) {
            Log.e(TAG, "setWifiFrequencyBand fail exception", e);
            return false;
        }
    }

    /**
     * Returns whether the Wi-Fi DFS channels are enabled.
     *
     * @return {@code true} if DFS is enabled, {@code false} otherwise or on failure.
     */
    public boolean isWifiDfsEnabled() {
        if (mService == null) return false;
        try {
            return mService.isWifiDfsEnabled();
        } catch (RemoteException e) {
            Log.e(TAG, "isWifiDfsEnabled fail exception", e);
            // A failure looks the same as DFS being disabled.
            return false;
        }
    }

    /**
     * Enables or disables the Wi-Fi DFS channels.
     *
     * @return {@code true} if the operation succeeded
     */
    public boolean setWifiDfsEnabled(boolean enabled) {
        if (mService == null) return false;
        try {
            return mService.setWifiDfsEnabled(enabled);
        } catch (RemoteException e) {
            Log.e(TAG, "setWifiDfsEnabled fail exception", e);
            return false;
        }
    }

    /**
     * Listener for Wifi configuration changes.
     */
    public interface WifiExtenderListener {

        /**
        * Called when the Wifi country code is changed.
        * settingCountryCode: the country code setting, can also be automatic ("00")
        * driverCode: the two-letter country code in use by the driver
        */
        default void onWifiCountryChanged(String settingCountryCode, String driverCode) {}

        /**
         * Called when the wifi band configuration was changed.
         * @param band WIFI_FREQUENCY_BAND_5GHZ, WIFI_FREQUENCY_BAND_2GHZ or WIFI_FREQUENCY_BAND_AUTO
         */
        default void onWifiBandChanged(int band) {}

        /**
         * Called when the DFS state was changed.
         * @param enabled the new DFS state.
         */
        default void onWifiDfsChanged(boolean enabled) {}
    }

    /**
     * Registers a {@link WifiExtenderListener} to listen for changes in
     * the wifi configuration.
     * @param listener The listener that will receive notifications.
     * @param handler The handler whose looper runs the callbacks, or null for the main looper.
     */
    public void registerWifiExtListener(WifiExtenderListener listener,
            Handler handler) {
        if (listener == null) throw new IllegalArgumentException("callback cannot be null");
        Log.v(TAG, "registerWifiExtenderListener: callback=" + listener + ", handler=" + handler);
        if (mService == null) return;

        Looper looper;
        if (handler == null) {
            // With no handler, callbacks run on the application's main thread.
            looper = mContext.getMainLooper();
        } else {
            looper = handler.getLooper();
        }
        try {
            // The listener's hashCode is the only key the service receives.
            // unregisterWifiExtListener must produce the same value, so the listener's hashCode
            // has to stay stable while registered. Two listeners with equal hash codes share a
            // key. Each call wraps the listener in a new proxy.
            mService.registerListener(new WifiExtenderListenerProxy(looper, listener), listener.hashCode());
        } catch (RemoteException e) {
            Log.e(TAG, "registerWifiExtListener fail exception", e);
        }
    }

    /**
     * Unregisters a listener for wifi configuration changes.
     * @param listener Which listener need to remove
     */
    public void unregisterWifiExtListener(WifiExtenderListener listener) {
        if (listener == null) throw new IllegalArgumentException("callback cannot be null");
        Log.v(TAG, "unregisterWifiExtListener: callback=" + listener);
        if (mService == null) return;
        // Must equal the key passed at registration.
        int key = listener.hashCode();
        try {
            mService.unregisterListener(key);
        } catch (RemoteException e) {
            Log.e(TAG, "unregisterListener fail exception", e);
        }
    }

    /** Forwards service callbacks to the listener on its looper. */
    private class WifiExtenderListenerProxy extends IWifiExtenderListener.Stub{
        private final Handler mListenerHandler;
        private final WifiExtenderListener mCallback;

        WifiExtenderListenerProxy(Looper looper, WifiExtenderListener callback) {
            // Binder callbacks arrive on a binder thread. Each one is re-posted to this looper so
            // the listener always runs on the looper chosen at registration.
            mListenerHandler = new Handler(looper);
            mCallback = callback;
        }

       public void onWifiCountryChanged(String settingCountryCode, String driverCode){
           Log.v(TAG, "WifiExtenderListenerProxy,onWifiCountryChanged,settingCountryCode:"
                                   + settingCountryCode + ",driverCode:" + driverCode);
            mListenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onWifiCountryChanged(settingCountryCode, driverCode);
                }
            });
       }

       public void onWifiBandChanged(int band){
           Log.v(TAG, "WifiExtenderListenerProxy,onWifiBandChanged:" + band);
            mListenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onWifiBandChanged(band);
                }
            });
       }

       public void onWifiDfsChanged(boolean enabled) {
           Log.v(TAG, "WifiExtenderListenerProxy,onWifiDfsChanged:" + enabled);
           mListenerHandler.post(new Runnable() {
               @Override
               public void run() {
                   mCallback.onWifiDfsChanged(enabled);
               }
           });
       }
    }


   /**
     * Print SDK APIs version to logcat.
     */
    private void printSdkVersion() {
        Log.d(TAG, "SDK API's middle layer version: " + VERSION);

        // Logs "NULL" when the property is unset.
        String sdkVer = SystemProperties.get(PROP_SDK_VERSION, "NULL");
        Log.d(TAG, "SDK API CORE layer version: " + sdkVer);
    }
}
