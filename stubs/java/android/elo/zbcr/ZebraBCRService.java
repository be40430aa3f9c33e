/*
 * Stand-in for the terminal's "zebra_bcr" system service and its barcode reader, for the tests and
 * the example only. The host presents barcodes, events and errors with present, presentEvent and
 * presentError; scan profiles are kept in memory as the Bundles that ScanProfile reads, and are
 * exported to and imported from properties files.
 */
package android.elo.zbcr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.jalmetro.library.ScanProfile;
import com.jalmetro.library.ZBCRManager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ZebraBCRService extends IZebraBCRService.Stub {
    private static final String TAG = "ZebraBCRService";
    private static final String FILE_MARK = "zbcr_profile";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = () -> finishDecode(0, ZBCRManager.DECODE_STATUS_TIMEOUT, null);
    private final List<IZebraBCRServiceListener> mListeners = new ArrayList<>();
    private final Map<Integer, Integer> mParams = new HashMap<>();
    private final Map<String, Bundle> mProfiles = new LinkedHashMap<>();
    private final Map<String, String> mAppliedProfiles = new HashMap<>();
    private boolean mOpen;
    private boolean mArmed;
    private int mInputMode = ZBCRManager.INPUT_MODE_KEYBOARD;
    private byte[] mLastImage;

    public ZebraBCRService() {
        mParams.put(138, ZBCRManager.TRIGGER_MODE_MANUAL); // trigger mode
        mParams.put(136, 99); // decode session timeout, in 100 ms
        mProfiles.put(ZBCRManager.DEFAULT_PROFILE_NAME, newProfile(ZBCRManager.DEFAULT_PROFILE_NAME));
    }

    /**
     * A barcode under the armed reader: it goes to the listeners and becomes the last decode.
     * @return false when the reader was not armed
     */
    public boolean present(int symbology, byte[] data, byte[] image) {
        if (!mArmed) {
            return false;
        }
        mLastImage = image;
        finishDecode(symbology, data.length, data);
        return true;
    }

    public void presentEvent(int event, int info, byte[] data) {
        notifyListeners(listener -> listener.onEvent(event, info, data));
    }

    public void presentError(int error) {
        notifyListeners(listener -> listener.onError(error));
    }

    private interface ListenerCall {
        void call(IZebraBCRServiceListener listener) throws RemoteException;
    }

    private void notifyListeners(ListenerCall call) {
        for (IZebraBCRServiceListener listener : new ArrayList<>(mListeners)) {
            try {
                call.call(listener);
            } catch (RemoteException e) {
                Log.e(TAG, "listener call failed", e);
            }
        }
    }

    private void finishDecode(int symbology, int length, byte[] data) {
        mArmed = false;
        mHandler.removeCallbacks(mTimeout);
        notifyListeners(listener -> listener.onDecodeComplete(symbology, length, data));
    }

    @Override
    public boolean open() {
        mOpen = true;
        return true;
    }

    @Override
    public void release() {
        mOpen = false;
        mArmed = false;
        mHandler.removeCallbacks(mTimeout);
    }

    @Override
    public void setInputMode(int mode) {
        mInputMode = mode;
    }

    @Override
    public int getInputMode() {
        return mInputMode;
    }

    /** Arms the reader for msec milliseconds of the main looper's clock. */
    @Override
    public int startDecode(int msec) {
        if (!mOpen) {
            return ZBCRManager.BCR_ERROR;
        }
        mArmed = true;
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, msec);
        return ZBCRManager.BCR_SUCCESS;
    }

    @Override
    public void stopDecode() {
        if (mArmed) {
            finishDecode(0, ZBCRManager.DECODE_STATUS_CANCELED, null);
        }
    }

    @Override
    public void registerListener(IZebraBCRServiceListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterListener(IZebraBCRServiceListener listener) {
        mListeners.remove(listener);
    }

    /** Takes any existing file as firmware. */
    @Override
    public int updateFW(String filepath) {
        return new File(filepath).isFile() ? ZBCRManager.BCR_SUCCESS : ZBCRManager.BCR_ERROR;
    }

    @Override
    public byte[] getLastDecImage() {
        return mLastImage;
    }

    @Override
    public int getParameter(int paramNum) {
        Integer value = mParams.get(paramNum);
        return value == null ? ZBCRManager.BCR_ERROR : value;
    }

    @Override
    public int setParameter(int paramNum, int paramVal) {
        if (!mParams.containsKey(paramNum)) {
            return ZBCRManager.BCR_ERROR;
        }
        mParams.put(paramNum, paramVal);
        return ZBCRManager.BCR_SUCCESS;
    }

    /** A new profile: enabled, keyboard output, both buttons, the default code formats. */
    private static Bundle newProfile(String name) {
        Bundle profile = new Bundle();
        profile.putString("name", name);
        profile.putInt("profile_enabled", 1);
        profile.putInt("decoder_enabled", 1);
        profile.putString("output_format", ",,0,0,0");
        profile.putInt("enabled_button", ScanProfile.LEFT_SCAN_BUTTON | ScanProfile.RIGHT_SCAN_BUTTON);
        profile.putInt("output_mode", ScanProfile.OUTPUT_MODE_KEYBOARD);
        profile.putBundle("all_code_map", new Bundle());
        profile.putBundle("params_map", new Bundle());
        resetCodes(profile);
        return profile;
    }

    private static void resetCodes(Bundle profile) {
        ScanProfile codeTypes = new ScanProfile(null, profile);
        Bundle codes = new Bundle();
        for (String code : codeTypes.getAllCodeType()) {
            codes.putInt(code, 0);
        }
        for (String code : codeTypes.getDefaultCodeType()) {
            codes.putInt(code, 1);
        }
        profile.putBundle("all_code_map", codes);
    }

    @Override
    public String[] getAllScanProfiles() {
        return mProfiles.keySet().toArray(new String[0]);
    }

    /** A copy of the profile, or null for an unknown name. */
    @Override
    public Bundle getProfileByName(String profileName) {
        Bundle profile = mProfiles.get(profileName);
        return profile == null ? null : profile.deepCopy();
    }

    @Override
    public int addNewScanProfile(String profileName) {
        if (mProfiles.containsKey(profileName)) {
            return ZBCRManager.BCR_ERROR;
        }
        mProfiles.put(profileName, newProfile(profileName));
        return ZBCRManager.BCR_SUCCESS;
    }

    @Override
    public int copyScanProfile(String srcProfileName, String destProfileName) {
        Bundle source = mProfiles.get(srcProfileName);
        if (source == null || mProfiles.containsKey(destProfileName)) {
            return ZBCRManager.BCR_ERROR;
        }
        Bundle copy = source.deepCopy();
        copy.putString("name", destProfileName);
        mProfiles.put(destProfileName, copy);
        return ZBCRManager.BCR_SUCCESS;
    }

    /** The Default profile stays. */
    @Override
    public void deleteScanProfile(String profileName) {
        if (!ZBCRManager.DEFAULT_PROFILE_NAME.equals(profileName)) {
            mProfiles.remove(profileName);
            mAppliedProfiles.values().remove(profileName);
        }
    }

    @Override
    public void applyProfileToApp(String packageName, String profileName, boolean apply) {
        if (apply && mProfiles.containsKey(profileName)) {
            mAppliedProfiles.put(packageName, profileName);
        } else if (!apply && profileName.equals(mAppliedProfiles.get(packageName))) {
            mAppliedProfiles.remove(packageName);
        }
    }

    @Override
    public boolean isProfileAppliedToApp(String packageName, String profileName) {
        return profileName.equals(mAppliedProfiles.get(packageName));
    }

    /** Writes the profile to destDir/NAME.profile. */
    @Override
    public int exportScanProfile(String profileName, String destDir) {
        Bundle profile = mProfiles.get(profileName);
        if (profile == null) {
            return ZBCRManager.BCR_ERROR;
        }
        Properties file = new Properties();
        file.setProperty(FILE_MARK, "1");
        for (String key : profile.keySet()) {
            Object value = profile.get(key);
            if (value instanceof Bundle) {
                Bundle map = (Bundle) value;
                for (String entry : map.keySet()) {
                    file.setProperty(key + "/" + entry, String.valueOf(map.getInt(entry)));
                }
            } else {
                file.setProperty(key, String.valueOf(value));
            }
        }
        try (Writer out = new FileWriter(new File(destDir, profileName + ".profile"))) {
            file.store(out, null);
            return ZBCRManager.BCR_SUCCESS;
        } catch (IOException e) {
            Log.e(TAG, "export failed", e);
            return ZBCRManager.BCR_ERROR;
        }
    }

    /** Reads a file written by exportScanProfile; its profile replaces one of the same name. */
    @Override
    public int importScanProfile(String fullProfileName) {
        Properties file = new Properties();
        try (Reader in = new FileReader(fullProfileName)) {
            file.load(in);
        } catch (IOException e) {
            Log.e(TAG, "import failed", e);
            return ZBCRManager.BCR_ERROR;
        }
        String name = file.getProperty("name");
        if (file.getProperty(FILE_MARK) == null || name == null) {
            return ZBCRManager.BCR_ERROR;
        }
        Bundle profile = newProfile(name);
        file.remove(FILE_MARK);
        for (String key : file.stringPropertyNames()) {
            String value = file.getProperty(key);
            int slash = key.indexOf('/');
            if (slash > 0) {
                profile.getBundle(key.substring(0, slash)).putInt(key.substring(slash + 1), Integer.parseInt(value));
            } else if (key.equals("name") || key.equals("output_format")) {
                profile.putString(key, value);
            } else {
                profile.putInt(key, Integer.parseInt(value));
            }
        }
        mProfiles.put(name, profile);
        return ZBCRManager.BCR_SUCCESS;
    }

    @Override
    public void enableProfile(String profileName, boolean enabled) {
        mProfiles.get(profileName).putInt("profile_enabled", enabled ? 1 : 0);
    }

    /** @return 0, or -1 when newName is taken or profileName unknown */
    @Override
    public int rename(String profileName, String newName) {
        Bundle profile = mProfiles.get(profileName);
        if (profile == null || mProfiles.containsKey(newName)) {
            return -1;
        }
        mProfiles.remove(profileName);
        profile.putString("name", newName);
        mProfiles.put(newName, profile);
        return 0;
    }

    @Override
    public void enableDecoder(String profileName, boolean enabled) {
        mProfiles.get(profileName).putInt("decoder_enabled", enabled ? 1 : 0);
    }

    @Override
    public void resetCodeFormatToDefault(String profileName) {
        resetCodes(mProfiles.get(profileName));
    }

    @Override
    public void enableCodeFormat(String profileName, String codeFormat, boolean enabled) {
        mProfiles.get(profileName).getBundle("all_code_map").putInt(codeFormat, enabled ? 1 : 0);
    }

    @Override
    public void setScannerParam(String profileName, int num, int value) {
        mProfiles.get(profileName).getBundle("params_map").putInt(String.valueOf(num), value);
    }

    @Override
    public void removeScannerParam(String profileName, int num) {
        mProfiles.get(profileName).getBundle("params_map").remove(String.valueOf(num));
    }

    /** output_format is "prefix,suffix,hex,tab,enter". */
    @Override
    public void setOutputFormat(String profileName, int output, String content, boolean isAppended) {
        Bundle profile = mProfiles.get(profileName);
        String[] fields = profile.getString("output_format").split(",", -1);
        String flag = isAppended ? "1" : "0";
        switch (output) {
            case ScanProfile.FORMAT_PREFIX:
                fields[0] = content;
                break;
            case ScanProfile.FORMAT_SUFFIX:
                fields[1] = content;
                break;
            case ScanProfile.FORMAT_HEX:
                fields[2] = flag;
                break;
            case ScanProfile.FORMAT_TAB:
                fields[3] = flag;
                break;
            case ScanProfile.FORMAT_ENTER:
                fields[4] = flag;
                break;
            default:
                return;
        }
        profile.putString("output_format", String.join(",", fields));
    }

    @Override
    public void enableScanButton(String profileName, int button, boolean enabled) {
        setBits(mProfiles.get(profileName), "enabled_button", button, enabled);
    }

    @Override
    public void enableOutputMode(String profileName, int output, boolean enabled) {
        setBits(mProfiles.get(profileName), "output_mode", output, enabled);
    }

    private static void setBits(Bundle profile, String key, int bits, boolean set) {
        int value = profile.getInt(key);
        profile.putInt(key, set ? value | bits : value & ~bits);
    }
}
