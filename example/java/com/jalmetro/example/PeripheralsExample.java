/*
 * Runs each of the library's managers once inside a Robolectric test and prints what each one
 * answers. The first half builds the host: it registers binder services under the names the
 * managers look up, attaches a USB chip with serial "0001", and hands Robolectric a card-reader
 * service that holds one card. The second half then drives each manager against those services in
 * turn. Host setup has to come first, because a manager such as EloPeripheralManager fetches its
 * binder only once, in its constructor.
 */
package com.jalmetro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.elo.ddcci.DdcciService;
import android.elo.ddcci.IDdcciManager;
import android.elo.peripheral.EloPeripheralService;
import android.elo.peripheral.IEloPeripheralService;
import android.elo.settings.EloSettingsService;
import android.elo.settings.IELOSettingsService;
import android.elo.wifi.IWifiExtender;
import android.elo.wifi.WifiExtenderService;
import android.elo.zbcr.IZebraBCRService;
import android.elo.zbcr.ZebraBCRService;
import android.os.Bundle;
import android.os.Looper;
import android.smartcardio.Card;
import android.smartcardio.CardTerminal;
import android.smartcardio.CardTerminals;
import android.smartcardio.hidglobal.HidglobalCardService;
import android.smartcardio.ipc.HidglobalReaderService;
import android.smartcardio.ipc.ICardService;

import com.jalmetro.library.DdcciManager;
import com.jalmetro.library.EloSettingsManager;
import com.jalmetro.library.ZBCREventListener;
import com.jalmetro.library.ZBCRManager;
import com.jalmetro.library.net.ProxySetting;
import com.jalmetro.library.poe.PoeCustomBundle;
import com.jalmetro.library.wifi.WifiExtender;
import com.jalmetro.mcp2210.EloMcp2210Api;
import com.jalmetro.mcp2210.standin.Mcp2210Chip;
import com.jalmetro.mcp2210.standin.ShadowMcp2210Connection;
import com.jalmetro.mcp2210.standin.ShadowMcp2210UsbManager;
import com.jalmetro.paypoint.register2.printer.SerialPort;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * One short example of the library at work, hosted by Robolectric and the stand-ins in stubs/:
 * {@code mvn -q -Pexample test}. It prints what each part answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMcp2210Connection.class, ShadowMcp2210UsbManager.class})
public class PeripheralsExample {

    // Prints one result as "label: value"; string concatenation turns a null value into the text
    // "null" rather than failing.
    private static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }

    @Test
    public void run() throws Exception {
        // The host's part: the terminal's services, an MCP2210 chip, a card reader with a card.
        Application app = RuntimeEnvironment.getApplication();
        // A real Activity is built because the USB chip code takes one: MCP2210 gets the USB
        // service from it, and Mcp2210Chip.attach and EloMcp2210Api both receive it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZebraBCRService barcodeReader = new ZebraBCRService();
        // Each service name must match the name its manager looks up. EloPeripheralManager, for
        // instance, asks for "elo_peripheral"; if that name is missing, its calls only log, and
        // return -1 or do nothing.
        ShadowServiceManager.addBinderService("ddcci", IDdcciManager.class, new DdcciService());
        ShadowServiceManager.addBinderService("elo_settings", IELOSettingsService.class, new EloSettingsService(app));
        ShadowServiceManager.addBinderService("zebra_bcr", IZebraBCRService.class, barcodeReader);
        ShadowServiceManager.addBinderService("wifi_extension", IWifiExtender.class, new WifiExtenderService("US"));
        ShadowServiceManager.addBinderService("elo_peripheral", IEloPeripheralService.class, new EloPeripheralService());
        // The serial "0001" is the one setLight and getLight address further down; MCP2210.open
        // matches serial numbers exactly.
        Mcp2210Chip.attach(activity, "0001", true);
        HidglobalReaderService cardReaders = new HidglobalReaderService("Reader 0");
        // Robolectric answers bindService for READER_SERVICE with this object, so
        // HidglobalCardService.bindToService receives it as its binder.
        shadowOf(app).setComponentNameAndServiceForBindService(HidglobalCardService.READER_SERVICE, cardReaders);
        // The card goes in before any listing, so the CARD_PRESENT list taken below holds "Reader
        // 0" and its get(0) does not fail.
        cardReaders.insert("Reader 0", new byte[] {0x3B, 0x00}, HidglobalReaderService.PROTOCOL_T1);

        // The app's part.
        DdcciManager ddcci = new DdcciManager(app);
        ddcci.setBrightness(60);
        print("DDC/CI brightness", ddcci.getBrightness());

        EloSettingsManager settings = new EloSettingsManager(app);
        settings.setFontSize(EloSettingsManager.FONT_SIZE_LARGE);
        print("Font size", settings.getFontSize());

        ZBCRManager bcr = new ZBCRManager(app);
        bcr.registerListener(new ZBCREventListener() {
            public void onDecodeComplete(int symbology, int length, byte[] data) {
                // Only the first length bytes become text, because by the listener's contract
                // length, not data.length, is the data length.
                print("Barcode decoded", new String(data, 0, length, StandardCharsets.US_ASCII));
            }

            public void onEvent(int event, int info, byte[] data) {
            }

            public void onError(int error) {
            }
        });
        bcr.open();
        bcr.startDecode(3000);
        barcodeReader.present(8, "4006381333931".getBytes(StandardCharsets.US_ASCII), null);

        WifiExtender wifi = new WifiExtender(app);
        wifi.setCountry("DE", null);
        print("Wi-Fi country", wifi.getCountry() + ", driver " + wifi.getDriverCountry());

        // A temporary file serves as the printer device path, so whatever writePrinter puts there
        // can be read back; deleteOnExit removes it when the JVM ends.
        File printer = File.createTempFile("printer", ".dev");
        printer.deleteOnExit();
        SerialPort port = new SerialPort(app, printer, 9600, 0);
        byte[] line = "TOTAL 4.20\n".getBytes(StandardCharsets.US_ASCII);
        port.writePrinter(line, line.length);
        byte[] buffer = new byte[64];
        // count sizes the String below, so it must not be negative; it is at most the buffer's 64.
        int count = port.readPrinter(buffer);
        port.close();
        print("Printer port read back", new String(buffer, 0, count, StandardCharsets.US_ASCII).trim());

        print("Proxy", ProxySetting.buildDirectProxy("proxy.shop.lan", "3128"));

        File poe = File.createTempFile("poe-cust", ".xml");
        poe.deleteOnExit();
        // A single poecustom element whose attribute names are the keys read back from the Bundle:
        // usb_port1 as an int and poe_capacity as a float.
        Files.write(poe.toPath(), "<poecustoms><poecustom usb_port1=\"1\" poe_capacity=\"25.5\"/></poecustoms>"
                .getBytes(StandardCharsets.UTF_8));
        Bundle poeBundle = PoeCustomBundle.createPoeBundle(poe.getPath());
        print("PoE", "usb_port1=" + poeBundle.getInt("usb_port1") + ", poe_capacity=" + poeBundle.getFloat("poe_capacity"));

        EloMcp2210Api lights = new EloMcp2210Api(activity, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        });
        lights.openAllMcp2210();
        lights.setLight("0001", 0, EloMcp2210Api.LightColor.GREEN, true);
        print("MCP2210 green light on", lights.getLight("0001", 0, EloMcp2210Api.LightColor.GREEN));

        ICardService cardService = new HidglobalCardService(app);
        // Binding is asynchronous. Idling the main looper delivers onServiceConnected; without
        // that step, getTerminalFactory throws IllegalStateException because no reader binder is
        // set yet.
        cardService.bindToService();
        shadowOf(Looper.getMainLooper()).idle();
        CardTerminal terminal = cardService.getTerminalFactory().terminals()
                .list(CardTerminals.State.CARD_PRESENT).get(0);
        Card card = terminal.connect("*");
        byte[] response = card.getBasicChannel().transmit(new byte[] {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00});
        // Each byte becomes two upper-case hex digits and a space. Formatter treats a negative
        // byte as unsigned, so (byte) 0x90 becomes "90 ", and the trailing space is trimmed when
        // printed.
        StringBuilder hex = new StringBuilder();
        for (byte b : response) {
            hex.append(String.format("%02X ", b));
        }
        print("Card in " + terminal.getName() + " (" + card.getProtocol() + ") answered", hex.toString().trim());
        // The card is disconnected before releaseService unbinds and clears the binder its
        // terminal came from.
        card.disconnect(false);
        cardService.releaseService();
    }
}
