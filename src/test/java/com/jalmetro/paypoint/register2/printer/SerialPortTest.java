/*
 * Robolectric tests of SerialPort that use a temporary file or folder as the printer device.
 * Before each test, setUp registers an EloPeripheralService binder under "elo_peripheral", so that
 * the port's open, read, write and close calls have a service to reach. The tests check reading,
 * appending writes, reading after close, and a path that cannot be opened.
 */
package com.jalmetro.paypoint.register2.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.elo.peripheral.EloPeripheralService;
import android.elo.peripheral.IEloPeripheralService;

import java.io.File;
import java.nio.charset.StandardCharsets;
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
public class SerialPortTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // This must be registered before any SerialPort is constructed, because the constructor
        // opens the port.
        ShadowServiceManager.addBinderService("elo_peripheral", IEloPeripheralService.class,
                new EloPeripheralService());
    }

    @Test
    public void printsAndReadsThroughThePort() throws Exception {
        File device = folder.newFile("ttyPrinter");
        // Bytes written into the file before opening stand for what the device has sent.
        Files.write(device.toPath(), "READY".getBytes(StandardCharsets.US_ASCII));
        SerialPort port = new SerialPort(RuntimeEnvironment.getApplication(), device, 9600, 0);

        byte[] buffer = new byte[64];
        // readPrinter returns the count read, and copyOf trims the 64-byte buffer to that count.
        int count = port.readPrinter(buffer);
        assertArrayEquals("READY".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(buffer, count));

        byte[] line = "TOTAL 4.20\n".getBytes(StandardCharsets.US_ASCII);
        port.writePrinter(line, line.length);
        // The written line lands after READY, so writes append to the device and do not overwrite
        // it from the start.
        assertEquals("READYTOTAL 4.20\n", new String(Files.readAllBytes(device.toPath()), StandardCharsets.US_ASCII));
        port.close();
        // After close, reading gives -1 instead of throwing.
        assertEquals(-1, port.readPrinter(buffer));
    }

    @Test
    public void portThatCannotOpenReadsNothingAndSendsNothing() throws Exception {
        File directory = folder.newFolder("notAPort");
        // A directory cannot be opened as a port, yet the constructor does not throw.
        SerialPort port = new SerialPort(RuntimeEnvironment.getApplication(), directory, 9600, 0);
        assertEquals(-1, port.readPrinter(new byte[8]));
        port.writePrinter(new byte[] {1, 2}, 2);
        // The write was dropped without an exception, and nothing was created inside the folder.
        assertEquals(0, directory.list().length);
    }
}
