/*
 * Stand-in for the terminal's "elo_settings" system service, for the tests and the example only:
 * keeps each setting in memory, and sets the media volume through the AudioManager.
 */
package android.elo.settings;

import android.content.Context;
import android.media.AudioManager;

import com.jalmetro.library.EloSettingsManager;

import java.util.Arrays;
import java.util.List;

public class EloSettingsService extends IELOSettingsService.Stub {
    private static final List<String> FONT_SIZES = Arrays.asList(
            EloSettingsManager.FONT_SIZE_DEFAULT, EloSettingsManager.FONT_SIZE_SMALL,
            EloSettingsManager.FONT_SIZE_LARGE, EloSettingsManager.FONT_SIZE_LARGEST);
    private static final List<String> SCREEN_TIMEOUTS = Arrays.asList(
            EloSettingsManager.SCREEN_TIMEOUT_5_SEC, EloSettingsManager.SCREEN_TIMEOUT_30_SEC,
            EloSettingsManager.SCREEN_TIMEOUT_1_MIN, EloSettingsManager.SCREEN_TIMEOUT_2_MIN,
            EloSettingsManager.SCREEN_TIMEOUT_5_MIN, EloSettingsManager.SCREEN_TIMEOUT_10_MIN,
            EloSettingsManager.SCREEN_TIMEOUT_30_MIN, EloSettingsManager.SCREEN_TIMEOUT_NEVER);

    private final AudioManager mAudioManager;
    private String mFontSize = EloSettingsManager.FONT_SIZE_DEFAULT;
    private String mScreenTimeout = EloSettingsManager.SCREEN_TIMEOUT_1_MIN;
    private boolean mAutoTimeFormat = true;
    private int mSmallestWidth;
    private boolean mHardwareOverlayDisabled;

    public EloSettingsService(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public String getFontSize() {
        return mFontSize;
    }

    @Override
    public boolean setFontSize(String size) {
        if (!FONT_SIZES.contains(size)) {
            return false;
        }
        mFontSize = size;
        return true;
    }

    @Override
    public String getScreenTimeout() {
        return mScreenTimeout;
    }

    @Override
    public boolean setScreenTimeout(String timeout) {
        if (!SCREEN_TIMEOUTS.contains(timeout)) {
            return false;
        }
        mScreenTimeout = timeout;
        return true;
    }

    @Override
    public boolean getAutoTimeFormat() {
        return mAutoTimeFormat;
    }

    @Override
    public boolean setAutoTimeFormat(boolean auto) {
        mAutoTimeFormat = auto;
        return true;
    }

    /** 0 while no smallest width is set. */
    @Override
    public int getSmallestWidth() {
        return mSmallestWidth;
    }

    @Override
    public boolean setSmallestWidth(int swDp) {
        if (swDp <= 0) {
            return false;
        }
        mSmallestWidth = swDp;
        return true;
    }

    @Override
    public void clearSmallestWidth() {
        mSmallestWidth = 0;
    }

    /** true while hardware overlays are disabled. */
    @Override
    public boolean getHardwareOverlay() {
        return mHardwareOverlayDisabled;
    }

    @Override
    public void disableHardwareOverlay(boolean disable) {
        mHardwareOverlayDisabled = disable;
    }

    /** Percent outside 0..100 is ignored. */
    @Override
    public void setMediaVolumeWithPercent(int percent) {
        if (percent < 0 || percent > 100) {
            return;
        }
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, percent * max / 100, 0);
    }
}
