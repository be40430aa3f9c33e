/*
 * Drives the smart-card API against one reader-service object with two readers, bound through
 * Robolectric the way an app binds it. Each test binds a fresh HidglobalCardService, idles the
 * main looper so the connection callback runs, and takes its CardTerminals; tearDown empties both
 * readers and releases the service. The tests cover listing readers, waiting for insertions, APDUs
 * on basic and logical channels, and the refusals for bad protocols, missing cards and readers
 * held elsewhere.
 */
package android.smartcardio.hidglobal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.smartcardio.Card;
import android.smartcardio.CardChannel;
import android.smartcardio.CardException;
import android.smartcardio.CardNotPresentException;
import android.smartcardio.CardTerminal;
import android.smartcardio.CardTerminals;
import android.smartcardio.ipc.HidglobalReaderService;
import android.smartcardio.ipc.ICardService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reader service stays the same for all tests: HidglobalCardTerminals keeps its context and
 * terminals for the whole process, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class HidglobalCardServiceTest {
    private static final HidglobalReaderService READERS =
            new HidglobalReaderService("Reader A", "Reader B");
    /**
     * The same answer-to-reset goes into every inserted card, and
     * exchangesApdusOnBasicAndLogicalChannels expects these bytes back from getATR.
     */
    private static final byte[] ATR = {0x3B, (byte) 0x8F, (byte) 0x80, 0x01};

    private ICardService service;
    private CardTerminals terminals;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                HidglobalCardService.READER_SERVICE, READERS);
        service = new HidglobalCardService(app);
        service.bindToService();
        // Without idling, onServiceConnected has not run yet and getTerminalFactory would throw.
        shadowOf(Looper.getMainLooper()).idle();
        terminals = service.getTerminalFactory().terminals();
    }

    @After
    public void tearDown() {
        // Both readers are emptied after every test, because
        // refusesBadProtocolsMissingCardsAndHeldReaders expects Reader A to start empty and throw
        // CardNotPresentException.
        READERS.remove("Reader A");
        READERS.remove("Reader B");
        service.releaseService();
    }

    /**
     * Joins names, each followed by ';': two readers give "Reader A;Reader B;", and an empty list
     * gives "".
     */
    private static String names(List<CardTerminal> list) {
        StringBuilder names = new StringBuilder();
        for (CardTerminal terminal : list) {
            names.append(terminal.getName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void listsReadersAndSeesAnInsertion() throws Exception {
        READERS.insert("Reader A", ATR, HidglobalReaderService.PROTOCOL_T1);
        assertEquals("Reader A;Reader B;", names(terminals.list(CardTerminals.State.ALL)));
        assertEquals("Reader A;", names(terminals.list(CardTerminals.State.CARD_PRESENT)));
        assertEquals("Reader B;", names(terminals.list(CardTerminals.State.CARD_ABSENT)));

        // The insertion happens on another thread after 200 ms, so waitForChange is already
        // blocking when it arrives and must wake within its 5000 timeout.
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            READERS.insert("Reader B", ATR, HidglobalReaderService.PROTOCOL_T0);
        }).start();
        assertTrue(terminals.waitForChange(5000));
        assertEquals("Reader B;", names(terminals.list(CardTerminals.State.CARD_INSERTION)));
        // Index 1 is Reader B, in the order the service was built with; it now holds a card, so
        // the wait with a timeout of 10 returns true.
        assertTrue(terminals.list(CardTerminals.State.ALL).get(1).waitForCardPresent(10));
    }

    @Test
    public void exchangesApdusOnBasicAndLogicalChannels() throws Exception {
        // The card offers both protocols, and the test expects "*" to settle on T=1.
        READERS.insert("Reader A", ATR, HidglobalReaderService.PROTOCOL_T0 | HidglobalReaderService.PROTOCOL_T1);
        CardTerminal terminal = terminals.list(CardTerminals.State.CARD_PRESENT).get(0);
        Card card = terminal.connect("*");
        assertArrayEquals(ATR, card.getATR().getBytes());
        assertEquals("T=1", card.getProtocol());

        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00};
        assertArrayEquals(new byte[] {0x3F, 0x00, (byte) 0x90, 0x00}, card.getBasicChannel().transmit(select));

        CardChannel channel = card.openLogicalChannel();
        assertEquals(1, channel.getChannelNumber());
        assertArrayEquals(new byte[] {0x3F, 0x00, (byte) 0x90, 0x00}, channel.transmit(select));
        // After the close, the same channel's APDU comes back as status 6881 alone, and a second
        // close turns that status into a CardException whose message ends with it.
        channel.close();
        assertArrayEquals(new byte[] {0x68, (byte) 0x81}, channel.transmit(select));
        CardException refused = assertThrows(CardException.class, channel::close);
        assertTrue(refused.getMessage().endsWith("6881"));

        assertArrayEquals(new byte[] {1, 2}, card.transmitControlCommand(0x42000C00, new byte[] {1, 2}));
        card.beginExclusive();
        card.endExclusive();
        card.disconnect(false);
        assertThrows(IllegalStateException.class, card::getBasicChannel);
        assertThrows(IllegalStateException.class, () -> card.getBasicChannel().transmit(select));
    }

    @Test
    public void logicalChannelsAboveThreeUseFurtherClassBytes() throws Exception {
        READERS.insert("Reader A", ATR, HidglobalReaderService.PROTOCOL_T1);
        Card card = terminals.list(CardTerminals.State.CARD_PRESENT).get(0).connect("T=1");
        CardChannel channel = null;
        // Five opens give channels 1 to 5; channel 5 lies past 3, so its CLA becomes 0x40 | 1 =
        // 0x41.
        for (int i = 0; i < 5; i++) {
            channel = card.openLogicalChannel();
        }
        assertEquals(5, channel.getChannelNumber());
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, channel.transmit(new byte[] {0x00, (byte) 0xB0, 0, 0}));
        card.disconnect(true);
    }

    @Test
    public void refusesBadProtocolsMissingCardsAndHeldReaders() throws Exception {
        assertThrows(IllegalStateException.class,
                () -> new HidglobalCardService(RuntimeEnvironment.getApplication()).getTerminalFactory());
        CardTerminal reader = terminals.list(CardTerminals.State.ALL).get(0);
        assertThrows(IllegalArgumentException.class, () -> reader.connect("T=2"));
        // The protocol text is checked before presence: "T=2" fails as an argument even though
        // Reader A is empty, while "*" gets far enough to find no card.
        assertThrows(CardNotPresentException.class, () -> reader.connect("*"));

        READERS.insert("Reader A", ATR, HidglobalReaderService.PROTOCOL_T1);
        CardException unsupported = assertThrows(CardException.class, () -> reader.connect("T=0"));
        assertEquals("protocol T=0 not supported", unsupported.getMessage());

        Card card = reader.connect("T=1");
        // A second context connects to Reader A and begins a transaction, so this card's
        // beginExclusive fails, and after the disconnect a fresh connect is refused while that
        // transaction is still held.
        long otherContext = READERS.establishContext();
        long otherHandle = READERS.connect(otherContext, "Reader A", 2);
        assertTrue(READERS.beginTransaction(otherHandle));
        assertThrows(CardException.class, card::beginExclusive);
        card.disconnect(false);
        CardException held = assertThrows(CardException.class, () -> reader.connect("T=1"));
        assertEquals("reader currently in exclusive use", held.getMessage());
    }
}
