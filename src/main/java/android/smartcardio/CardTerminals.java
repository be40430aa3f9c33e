/*
 * The readers behind one reader service: list filters them by a State, and waitForChange blocks up
 * to a timeout until some card state changes.
 */
package android.smartcardio;

import java.util.List;

/**
 * The card readers of one reader service.
 */
public abstract class CardTerminals {

    /**
     * Which terminals list returns.
     */
    public enum State {
        ALL,
        CARD_PRESENT,
        CARD_ABSENT,
        CARD_INSERTION,
        CARD_REMOVAL
    }

    public abstract List<CardTerminal> list(State state) throws CardException;

    /**
     * @return true if a card state changed within timeout, false otherwise
     */
    public abstract boolean waitForChange(long timeout) throws CardException;
}
