// Stands in for the terminal's own "elo_settings" system service interface, with the calls that
// com.jalmetro.library.EloSettingsManager makes.
package android.elo.settings;

interface IELOSettingsService {
    String getFontSize();
    boolean setFontSize(String size);
    String getScreenTimeout();
    boolean setScreenTimeout(String timeout);
    boolean getAutoTimeFormat();
    boolean setAutoTimeFormat(boolean auto);
    int getSmallestWidth();
    boolean setSmallestWidth(int swDp);
    void clearSmallestWidth();
    boolean getHardwareOverlay();
    void disableHardwareOverlay(boolean disable);
    void setMediaVolumeWithPercent(int percent);
}
