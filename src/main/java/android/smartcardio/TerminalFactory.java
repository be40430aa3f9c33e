/*
 * Wraps one CardTerminals object and returns that same object from every terminals() call.
 */
package android.smartcardio;

/**
 * Hands out the card terminals of a reader service.
 */
public final class TerminalFactory {

    private final CardTerminals terminals;

    public TerminalFactory(final CardTerminals terminals) {
        this.terminals = terminals;
    }

    public CardTerminals terminals() {
        return terminals;
    }
}
