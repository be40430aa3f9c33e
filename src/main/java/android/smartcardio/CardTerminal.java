/*
 * One reader, identified by its name: connect opens a session with the card inside, and the
 * presence methods report a card or wait for one.
 */
package android.smartcardio;

/**
 * A card reader.
 */
public abstract class CardTerminal {

    public abstract String getName();

    /**
     * @param protocol "T=0", "T=1" or "*" for either
     */
    public abstract Card connect(String protocol) throws CardException;

    public abstract boolean isCardPresent() throws CardException;

    public abstract boolean waitForCardPresent(long timeout) throws CardException;

    public abstract boolean waitForCardAbsent(long timeout) throws CardException;
}
