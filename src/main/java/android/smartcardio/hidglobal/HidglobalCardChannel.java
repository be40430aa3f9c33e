/*
 * Sends APDUs on one channel of a card: it writes the channel number into the class byte of a copy
 * of each command and hands the copy to the card's transmit.
 */
package android.smartcardio.hidglobal;

import android.smartcardio.Card;
import android.smartcardio.CardChannel;
import android.smartcardio.CardException;

/**
 * A channel of a HidglobalCard: 0 is the basic channel, 1 to 19 are logical channels opened
 * with MANAGE CHANNEL.
 */
final class HidglobalCardChannel extends CardChannel {

    private final HidglobalCard card;

    private final int channelNumber;

    HidglobalCardChannel(final HidglobalCard card, final int channelNumber) {
        this.card = card;
        this.channelNumber = channelNumber;
    }

    @Override
    public Card getCard() {
        return card;
    }

    @Override
    public int getChannelNumber() {
        return channelNumber;
    }

    /**
     * @return the response with its status word
     */
    @Override
    public byte[] transmit(final byte[] apdu) throws CardException {
        return card.transmit(withChannel(apdu), 2, 0, 0);
    }

    /**
     * Closes a logical channel with MANAGE CHANNEL close; the basic channel cannot be closed.
     */
    @Override
    public void close() throws CardException {
        if (channelNumber == 0) {
            throw new IllegalStateException("basic channel cannot be closed");
        }
        // The last byte names the channel to close, and withChannel also sets the CLA, so the
        // command travels on the very channel it closes.
        final byte[] closeCommand = new byte[] { 0x00, 0x70, (byte) 0x80, (byte) channelNumber };
        card.transmit(withChannel(closeCommand), 2, 0x9000, 0xffff, "MANAGE CHANNEL close ");
    }

    /**
     * Puts the channel number into a copy of the APDU's CLA byte (ISO 7816-4): channels 0 to 3
     * in bits 0-1, channels 4 to 19 as 0x40 | (n - 4).
     */
    private byte[] withChannel(final byte[] apdu) {
        // Cloning leaves the caller's array untouched, so one APDU array can be sent on several
        // channels.
        final byte[] cmd = apdu.clone();
        if (channelNumber < 4) {
            // Keeps the caller's upper six CLA bits: channel 3 with CLA 0x81 gives (0x81 & 0xFC) |
            // 3 = 0x83.
            cmd[0] = (byte) ((cmd[0] & 0xFC) | channelNumber);
        } else {
            // The caller's CLA is dropped entirely here: channel 5 gives 0x40 | 1 = 0x41, and
            // channel 19 gives 0x4F.
            cmd[0] = (byte) (0x40 | (channelNumber - 4));
        }
        return cmd;
    }
}
