// Stands in for the terminal's own "zebra_bcr" system service interface, with the calls that
// com.jalmetro.library.ZBCRManager and ScanProfile make.
package android.elo.zbcr;

import android.elo.zbcr.IZebraBCRServiceListener;
import android.os.Bundle;

interface IZebraBCRService {
    boolean open();
    void release();
    void setInputMode(int mode);
    int getInputMode();
    int startDecode(int msec);
    void stopDecode();
    void registerListener(IZebraBCRServiceListener listener);
    void unregisterListener(IZebraBCRServiceListener listener);
    int updateFW(String filepath);
    byte[] getLastDecImage();
    int getParameter(int paramNum);
    int setParameter(int paramNum, int paramVal);

    String[] getAllScanProfiles();
    Bundle getProfileByName(String profileName);
    int addNewScanProfile(String profileName);
    int copyScanProfile(String srcProfileName, String destProfileName);
    void deleteScanProfile(String profileName);
    void applyProfileToApp(String packageName, String profileName, boolean apply);
    boolean isProfileAppliedToApp(String packageName, String profileName);
    int exportScanProfile(String profileName, String destDir);
    int importScanProfile(String fullProfileName);

    void enableProfile(String profileName, boolean enabled);
    int rename(String profileName, String newName);
    void enableDecoder(String profileName, boolean enabled);
    void resetCodeFormatToDefault(String profileName);
    void enableCodeFormat(String profileName, String codeFormat, boolean enabled);
    void setScannerParam(String profileName, int num, int value);
    void removeScannerParam(String profileName, int num);
    void setOutputFormat(String profileName, int output, String content, boolean isAppended);
    void enableScanButton(String profileName, int button, boolean enabled);
    void enableOutputMode(String profileName, int output, boolean enabled);
}
