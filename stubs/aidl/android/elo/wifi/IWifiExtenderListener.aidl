// Stands in for the terminal's own callback interface of the "wifi_extension" service, as
// com.jalmetro.library.wifi.WifiExtender implements it.
package android.elo.wifi;

oneway interface IWifiExtenderListener {
    void onWifiCountryChanged(String settingCountryCode, String driverCode);
    void onWifiBandChanged(int band);
    void onWifiDfsChanged(boolean enabled);
}
