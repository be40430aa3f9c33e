// Stands in for the terminal's own "wifi_extension" system service interface, with the calls that
// com.jalmetro.library.wifi.WifiExtender makes.
package android.elo.wifi;

import android.elo.wifi.IWifiExtenderListener;
import android.os.Message;

interface IWifiExtender {
    boolean setWifiEnabled(boolean enable);
    boolean setCountry(String code, in Message resultMsg);
    String getCountry();
    String getDriverCountry();
    int getWifiFrequencyBand();
    boolean setWifiFrequencyBand(int band);
    boolean isWifiDfsEnabled();
    boolean setWifiDfsEnabled(boolean enabled);
    void registerListener(IWifiExtenderListener listener, int key);
    void unregisterListener(int key);
}
