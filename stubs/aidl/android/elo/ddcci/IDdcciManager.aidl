// Stands in for the terminal's own "ddcci" system service interface, with the calls that
// com.jalmetro.library.DdcciManager makes.
package android.elo.ddcci;

import android.os.Bundle;

interface IDdcciManager {
    boolean isAvailable();
    int getBrightness();
    boolean setBrightness(int value);
    int getContrast();
    boolean setContrast(int value);
    Bundle getVcpFeature(int vcpCode);
    boolean setVCPFeature(int vcpCode, int value);
    boolean saveCurrentSettings();
    byte[] runRawCmdAndReply(int command, in byte[] hexData);
    boolean runRawCmdWithoutReply(int command, in byte[] hexData);
}
