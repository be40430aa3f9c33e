/*
 * Checks that PoeCustomBundle turns the attributes of the first poecustom element under a
 * poecustoms root into a Bundle, read either from a file path or from an app asset. The shared XML
 * holds a decoy element before the row, a second row and a non-numeric value. One assertion helper
 * then confirms which attributes are kept and how they are typed. A wrong root, a missing asset
 * and a missing file each end differently.
 */
package com.jalmetro.library.poe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoeCustomBundleTest {
    /**
     * The other element also carries usb_port1, so reading 1 rather than 9 shows that only
     * poecustom elements count.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<poecustoms>\n"
            + "  <other usb_port1=\"9\"/>\n"
            + "  <poecustom usb_port1=\"1\" wifi=\"0\" bt=\"x\" poe_capacity=\"25.5\""
            + " usb_port1_power=\"2.5\"/>\n"
            + "  <poecustom usb_port2=\"1\"/>\n</poecustoms>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Integer attributes become ints and the capacity and power attributes become floats; bt, with
     * a non-number value, is left out, and usb_port2 is absent because only the first row is read.
     */
    private static void assertFirstRow(Bundle bundle) {
        assertEquals(1, bundle.getInt("usb_port1"));
        // The default of -1 makes sure wifi really holds 0 and isn't simply missing.
        assertEquals(0, bundle.getInt("wifi", -1));
        assertFalse(bundle.containsKey("bt"));
        assertFalse(bundle.containsKey("usb_port2"));
        assertEquals(25.5f, bundle.getFloat("poe_capacity"), 0f);
        assertEquals(2.5f, bundle.getFloat("usb_port1_power"), 0f);
    }

    @Test
    public void readsFirstRowFromFile() throws Exception {
        File file = folder.newFile("poe-cust.xml");
        Files.write(file.toPath(), XML.getBytes(StandardCharsets.UTF_8));
        assertFirstRow(PoeCustomBundle.createPoeBundle(file.getPath()));
    }

    @Test
    public void readsFirstRowFromAsset() throws Exception {
        File zip = folder.newFile("assets.zip");
        // The asset entry sits under assets/ in the archive, while the lookup name is given
        // without that prefix.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/poe-cust.xml"));
            out.write(XML.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(zip.getPath());
        assertFirstRow(PoeCustomBundle.createPoeBundleFromAsset(assets, "poe-cust.xml"));
        // A missing asset gives an empty bundle, whereas the missing file in the next test gives
        // null.
        assertTrue(PoeCustomBundle.createPoeBundleFromAsset(assets, "missing.xml").isEmpty());
    }

    @Test
    public void wrongRootGivesEmptyBundleAndMissingFileGivesNull() throws Exception {
        File file = folder.newFile("other.xml");
        Files.write(file.toPath(), "<poe><poecustom usb_port1=\"1\"/></poe>".getBytes(StandardCharsets.UTF_8));
        // With a root other than poecustoms no row is read, and the bundle is empty rather than
        // null.
        assertTrue(PoeCustomBundle.createPoeBundle(file.getPath()).isEmpty());
        assertNull(PoeCustomBundle.createPoeBundle(new File(folder.getRoot(), "none.xml").getPath()));
    }
}
