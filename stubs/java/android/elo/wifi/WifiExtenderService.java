/*
 * Stand-in for the terminal's "wifi_extension" system service, for the tests and the example only:
 * keeps the Wi-Fi settings in memory and tells each registered listener of every change.
 */
package android.elo.wifi;

import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.jalmetro.library.wifi.WifiExtender;

import java.util.LinkedHashMap;
import java.util.Map;

public class WifiExtenderService extends IWifiExtender.Stub {
    private static final String TAG = "WifiExtenderService";

    private final String mRegion;
    private final Map<Integer, IWifiExtenderListener> mListeners = new LinkedHashMap<>();
    private boolean mWifiEnabled;
    private String mCountry = WifiExtender.WIFI_COUNTRY_CODE_AUTO;
    private int mBand = WifiExtender.WIFI_FREQUENCY_BAND_AUTO;
    private boolean mDfsEnabled;

    /**
     * @param region the two-letter region the driver uses while the country setting is automatic
     */
    public WifiExtenderService(String region) {
        mRegion = region;
    }

    @Override
    public boolean setWifiEnabled(boolean enable) {
        mWifiEnabled = enable;
        return true;
    }

    /**
     * Takes two letters or "00"; answers resultMsg through its replyTo with arg1 1 on success,
     * 0 on refusal.
     */
    @Override
    public boolean setCountry(String code, Message resultMsg) {
        boolean ok = code != null && (code.equals(WifiExtender.WIFI_COUNTRY_CODE_AUTO)
                || code.matches("[A-Za-z]{2}"));
        if (ok) {
            mCountry = code.toUpperCase();
            String driverCountry = getDriverCountry();
            notifyListeners(listener -> listener.onWifiCountryChanged(mCountry, driverCountry));
        }
        if (resultMsg != null && resultMsg.replyTo != null) {
            Message reply = Message.obtain(resultMsg);
            reply.arg1 = ok ? 1 : 0;
            try {
                resultMsg.replyTo.send(reply);
            } catch (RemoteException e) {
                Log.e(TAG, "setCountry reply failed", e);
            }
        }
        return ok;
    }

    @Override
    public String getCountry() {
        return mCountry;
    }

    @Override
    public String getDriverCountry() {
        return mCountry.equals(WifiExtender.WIFI_COUNTRY_CODE_AUTO) ? mRegion : mCountry;
    }

    @Override
    public int getWifiFrequencyBand() {
        return mBand;
    }

    @Override
    public boolean setWifiFrequencyBand(int band) {
        if (band < WifiExtender.WIFI_FREQUENCY_BAND_AUTO || band > WifiExtender.WIFI_FREQUENCY_BAND_2GHZ) {
            return false;
        }
        mBand = band;
        notifyListeners(listener -> listener.onWifiBandChanged(band));
        return true;
    }

    @Override
    public boolean isWifiDfsEnabled() {
        return mDfsEnabled;
    }

    @Override
    public boolean setWifiDfsEnabled(boolean enabled) {
        mDfsEnabled = enabled;
        notifyListeners(listener -> listener.onWifiDfsChanged(enabled));
        return true;
    }

    @Override
    public void registerListener(IWifiExtenderListener listener, int key) {
        mListeners.put(key, listener);
    }

    @Override
    public void unregisterListener(int key) {
        mListeners.remove(key);
    }

    private interface ListenerCall {
        void call(IWifiExtenderListener listener) throws RemoteException;
    }

    private void notifyListeners(ListenerCall call) {
        for (IWifiExtenderListener listener : mListeners.values()) {
            try {
                call.call(listener);
            } catch (RemoteException e) {
                Log.e(TAG, "listener call failed", e);
            }
        }
    }
}
