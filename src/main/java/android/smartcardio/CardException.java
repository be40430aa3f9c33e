/*
 * Checked exception for failed card and reader operations, carrying a message and, optionally, its
 * cause.
 */
package android.smartcardio;

/**
 * A failed card or reader operation.
 */
public class CardException extends Exception {

    public CardException(final String message) {
        super(message);
    }

    public CardException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
