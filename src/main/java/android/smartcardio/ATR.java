/*
 * Holds a card's answer-to-reset bytes, copying them when stored and again when handed out, so no
 * caller shares the array.
 */
package android.smartcardio;

/**
 * An answer to reset, as the card sent it.
 */
public final class ATR {

    private final byte[] atr;

    public ATR(final byte[] atr) {
        this.atr = atr.clone();
    }

    /**
     * @return a copy of the ATR bytes
     */
    public byte[] getBytes() {
        return atr.clone();
    }
}
