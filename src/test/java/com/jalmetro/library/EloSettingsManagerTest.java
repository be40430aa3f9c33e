/*
 * Drives EloSettingsManager through an EloSettingsService registered under "elo_settings". It
 * checks that each setter accepts listed values and refuses others while the stored value stays as
 * it was. Volume is checked on the platform AudioManager, because the percentage setter's effect
 * shows on the music stream.
 */
package com.jalmetro.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.elo.settings.EloSettingsService;
import android.elo.settings.IELOSettingsService;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class EloSettingsManagerTest {

    @Test
    public void changesDeviceSettings() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowServiceManager.addBinderService("elo_settings", IELOSettingsService.class,
                new EloSettingsService(context));
        EloSettingsManager settings = new EloSettingsManager(context);

        assertTrue(settings.setFontSize(EloSettingsManager.FONT_SIZE_LARGE));
        // A name outside the FONT_SIZE constants is refused, so the large size set just before is
        // still read back.
        assertFalse(settings.setFontSize("Huge"));
        assertEquals(EloSettingsManager.FONT_SIZE_LARGE, settings.getFontSize());
        assertTrue(settings.setScreenTimeout(EloSettingsManager.SCREEN_TIMEOUT_10_MIN));
        assertFalse(settings.setScreenTimeout("3minutes"));
        assertEquals(EloSettingsManager.SCREEN_TIMEOUT_10_MIN, settings.getScreenTimeout());
        assertTrue(settings.setAutoTimeFormat(false));
        assertFalse(settings.getAutoTimeFormat());

        assertTrue(settings.setSmallestWidth(600));
        // A width of 0 is refused as a setting, yet clearSmallestWidth makes the getter answer 0,
        // so 0 reads as no override.
        assertFalse(settings.setSmallestWidth(0));
        assertEquals(600, settings.getSmallestWidth());
        settings.clearSmallestWidth();
        assertEquals(0, settings.getSmallestWidth());

        // The getter reports the argument last passed to disableHardwareOverlay, false and then
        // true.
        settings.disableHardwareOverlay(false);
        assertFalse(settings.getHardwareOverlay());
        settings.disableHardwareOverlay(true);
        assertTrue(settings.getHardwareOverlay());

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 100 percent maps to whatever stream maximum the audio service reports, and 0 percent
        // maps to 0.
        settings.setMediaVolumeWithPercent(100);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        settings.setMediaVolumeWithPercent(0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
