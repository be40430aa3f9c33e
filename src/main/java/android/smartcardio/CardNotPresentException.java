/*
 * The CardException that connect throws when the reader holds no card.
 */
package android.smartcardio;

/**
 * An operation that needs a card found none in the reader.
 */
public class CardNotPresentException extends CardException {

    public CardNotPresentException(final String message) {
        super(message);
    }
}
