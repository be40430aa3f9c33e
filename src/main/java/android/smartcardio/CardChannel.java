/*
 * The abstract channel through which a Card exchanges APDUs; getCard leads back to the card that
 * owns the channel.
 */
package android.smartcardio;

/**
 * A logical channel to a card: 0 is the basic channel.
 */
public abstract class CardChannel {

    public abstract Card getCard();

    public abstract int getChannelNumber();

    /**
     * Sends a command APDU on this channel.
     * @return the response APDU, ending with its status word SW1 SW2
     */
    public abstract byte[] transmit(byte[] apdu) throws CardException;

    public abstract void close() throws CardException;
}
