/*
 * A card obtained from CardTerminal.connect. APDUs travel through its basic or logical channels,
 * and the tests expect a disconnected card to refuse getBasicChannel with IllegalStateException.
 */
package android.smartcardio;

/**
 * A smart card connected through a CardTerminal.
 */
public abstract class Card {

    public abstract ATR getATR();

    /**
     * @return "T=0", "T=1", or a text for an unknown protocol
     */
    public abstract String getProtocol();

    public abstract CardChannel getBasicChannel();

    public abstract CardChannel openLogicalChannel() throws CardException;

    public abstract void beginExclusive() throws CardException;

    public abstract void endExclusive() throws CardException;

    public abstract byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException;

    public abstract void disconnect(boolean reset) throws CardException;
}
