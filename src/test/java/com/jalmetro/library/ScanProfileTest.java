/*
 * Checks ScanProfile objects obtained from ZBCRManager against a ZebraBCRService registered as
 * "zebra_bcr". Setters on a profile take effect in the service at once: every test re-reads the
 * profile by name and expects the change there, with no separate save call. The tests also cover
 * listing order, duplicate and rename rules, app bindings, code-format reset, independent
 * output-format flag bits, Parcel transport, and export to and import from files. setUp registers
 * a new service and manager before each test, so profiles made in one test never appear in
 * another.
 */
package com.jalmetro.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.elo.zbcr.IZebraBCRService;
import android.elo.zbcr.ZebraBCRService;
import android.os.Parcel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class ScanProfileTest {
    private ZBCRManager bcr;

    /**
     * Gives each test a directory that JUnit deletes afterwards, used as the export target and for
     * the foreign file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ShadowServiceManager.addBinderService("zebra_bcr", IZebraBCRService.class, new ZebraBCRService());
        bcr = new ZBCRManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void addedProfileKeepsItsChanges() {
        assertEquals(ZBCRManager.BCR_SUCCESS, bcr.addNewScanProfile("Till"));
        ScanProfile profile = bcr.getScanProfileByName("Till");
        // Each of these calls changes one setting, and the fresh read below shows every one of
        // them was kept.
        profile.enableProfile(false);
        profile.enableDecoder(false);
        profile.enableCodeFormat("QR Code", false);
        profile.enableCodeFormat("MSI", true);
        profile.setScannerParam(138, ZBCRManager.TRIGGER_MODE_AUTOAIM);
        profile.setOutputFormat(ScanProfile.FORMAT_PREFIX, "<", true);
        profile.setOutputFormat(ScanProfile.FORMAT_ENTER, null, true);
        profile.enableScanButton(ScanProfile.LEFT_SCAN_BUTTON, false);
        // Enabling intent output adds its bit to the mask and leaves keyboard output on, as the
        // combined mask asserted below shows.
        profile.enableOutputMode(ScanProfile.OUTPUT_MODE_INTENT, true);

        ScanProfile read = bcr.getScanProfileByName("Till");
        assertFalse(read.isProfileEnabled());
        assertFalse(read.isDecoderEnabled());
        assertFalse(read.isCodeFormatEnabled("QR Code"));
        assertTrue(read.isCodeFormatEnabled("MSI"));
        assertEquals(ZBCRManager.TRIGGER_MODE_AUTOAIM, read.getScannerParam(138));
        assertEquals("<", read.getOutputFormatString(ScanProfile.FORMAT_PREFIX));
        assertTrue(read.getOutputFormatBoolean(ScanProfile.FORMAT_ENTER));
        assertFalse(read.isScanButtonEnabled(ScanProfile.LEFT_SCAN_BUTTON));
        // Only the left button was disabled, so the right one keeps its enabled default.
        assertTrue(read.isScanButtonEnabled(ScanProfile.RIGHT_SCAN_BUTTON));
        assertEquals(ScanProfile.OUTPUT_MODE_KEYBOARD | ScanProfile.OUTPUT_MODE_INTENT,
                read.getEnabledOutputMode());

        // Removing the only custom parameter through the re-read copy leaves an empty parameter
        // map in the stored profile, so removal also writes through.
        read.removeScannerParam(138);
        assertTrue(bcr.getScanProfileByName("Till").getAllScannerParms().isEmpty());
    }

    @Test
    public void listsDefaultFirstAndManagesProfiles() {
        bcr.addNewScanProfile("Alpha");
        // Adding an existing name is refused with BCR_ERROR rather than overwriting the profile.
        assertEquals(ZBCRManager.BCR_ERROR, bcr.addNewScanProfile("Alpha"));
        assertEquals(ZBCRManager.BCR_SUCCESS, bcr.copyScanProfile("Alpha", "Beta"));
        // The built-in Default profile is listed first, followed by the others in the order they
        // were made.
        assertArrayEquals(new String[] {"Default", "Alpha", "Beta"}, bcr.getAllScanProfiles());

        ScanProfile beta = bcr.getScanProfileByName("Beta");
        // Renaming onto an existing name answers -1 and keeps the old name; a free name answers 0
        // and the profile is found under it.
        assertEquals(-1, beta.rename("Alpha"));
        assertEquals("Beta", beta.getProfileName());
        assertEquals(0, beta.rename("Gamma"));
        assertEquals("Gamma", bcr.getScanProfileByName("Gamma").getProfileName());

        bcr.applyProfileToApp("com.shop.till", "Gamma", true);
        assertTrue(bcr.isProfileAppliedToApp("com.shop.till", "Gamma"));
        assertFalse(bcr.isProfileAppliedToApp("com.shop.till", "Alpha"));
        // Deleting a profile also drops its app binding, so the check against Gamma turns false.
        bcr.deleteScanProfile("Gamma");
        assertFalse(bcr.isProfileAppliedToApp("com.shop.till", "Gamma"));
        assertArrayEquals(new String[] {"Default", "Alpha"}, bcr.getAllScanProfiles());
    }

    @Test
    public void resetsCodeFormatsAndClearsSingleOutputFlags() {
        ScanProfile profile = bcr.getScanProfileByName("Default");
        profile.enableCodeFormat("Aztec", false);
        profile.enableCodeFormat("MSI", true);
        // The reset enables exactly the code types in getDefaultCodeType, undoing both the Aztec
        // and MSI changes; the loop checks this on the object that was reset and on a fresh read.
        profile.resetCodeFormatToDefault();
        ScanProfile read = bcr.getScanProfileByName("Default");
        for (String code : read.getAllCodeType()) {
            boolean byDefault = Arrays.asList(read.getDefaultCodeType()).contains(code);
            assertEquals(code, byDefault, profile.isCodeFormatEnabled(code));
            assertEquals(code, byDefault, read.isCodeFormatEnabled(code));
        }

        profile.setOutputFormat(ScanProfile.FORMAT_HEX, null, true);
        profile.setOutputFormat(ScanProfile.FORMAT_TAB, null, true);
        // Clearing HEX leaves TAB set, so each output flag is cleared on its own.
        profile.setOutputFormat(ScanProfile.FORMAT_HEX, null, false);
        read = bcr.getScanProfileByName("Default");
        assertFalse(read.getOutputFormatBoolean(ScanProfile.FORMAT_HEX));
        assertTrue(read.getOutputFormatBoolean(ScanProfile.FORMAT_TAB));
        // A mask that includes ENTER reads false because ENTER was never set, even though TAB is.
        assertFalse(read.getOutputFormatBoolean(ScanProfile.FORMAT_TAB | ScanProfile.FORMAT_ENTER));
    }

    @Test
    public void travelsThroughParcel() {
        ScanProfile profile = bcr.getScanProfileByName("Default");
        profile.setScannerParam(136, 50);
        profile.setOutputFormat(ScanProfile.FORMAT_PREFIX, "WH>", true);
        profile.setOutputFormat(ScanProfile.FORMAT_SUFFIX, "<#", true);
        profile.setOutputFormat(ScanProfile.FORMAT_ENTER, null, true);
        Parcel parcel = Parcel.obtain();
        profile.writeToParcel(parcel, 0);
        // Writing leaves the parcel position at its end, so it is rewound to 0 for the creator to
        // read from the first field.
        parcel.setDataPosition(0);
        ScanProfile read = ScanProfile.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("Default", read.getProfileName());
        assertEquals(50, read.getScannerParam(136));
        // QR Code was never touched, so its default enabled state must also come through the
        // parcel.
        assertTrue(read.isCodeFormatEnabled("QR Code"));
        assertEquals("WH>", read.getOutputFormatString(ScanProfile.FORMAT_PREFIX));
        assertEquals("<#", read.getOutputFormatString(ScanProfile.FORMAT_SUFFIX));
        assertTrue(read.getOutputFormatBoolean(ScanProfile.FORMAT_ENTER));
        assertFalse(read.getOutputFormatBoolean(ScanProfile.FORMAT_TAB));
    }

    @Test
    public void exportsAndImportsProfiles() throws Exception {
        bcr.addNewScanProfile("Shelf");
        bcr.getScanProfileByName("Shelf").setOutputFormat(ScanProfile.FORMAT_SUFFIX, "#", true);
        File dir = folder.newFolder();
        assertEquals(ZBCRManager.BCR_SUCCESS, bcr.exportScanProfile("Shelf", dir.getPath()));
        bcr.deleteScanProfile("Shelf");

        // Export names the file after the profile with a .profile suffix inside the given
        // directory.
        File exported = new File(dir, "Shelf.profile");
        assertEquals(ZBCRManager.BCR_SUCCESS, bcr.importScanProfile(exported.getPath()));
        assertEquals("#", bcr.getScanProfileByName("Shelf").getOutputFormatString(ScanProfile.FORMAT_SUFFIX));

        File foreign = folder.newFile("notes.txt");
        Files.write(foreign.toPath(), "name=Shelf\n".getBytes());
        // A file not in the exported format is refused even though it names the profile; a missing
        // path and an unknown profile are refused too.
        assertEquals(ZBCRManager.BCR_ERROR, bcr.importScanProfile(foreign.getPath()));
        assertEquals(ZBCRManager.BCR_ERROR, bcr.importScanProfile(new File(dir, "none").getPath()));
        assertEquals(ZBCRManager.BCR_ERROR, bcr.exportScanProfile("Nobody", dir.getPath()));
    }
}
