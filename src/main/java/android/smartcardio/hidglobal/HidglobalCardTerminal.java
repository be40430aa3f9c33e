package android.smartcardio.hidglobal;

import android.os.RemoteException;
import android.smartcardio.ATR;
import android.smartcardio.Card;
import android.smartcardio.CardException;
import android.smartcardio.CardNotPresentException;
import android.smartcardio.CardTerminal;
import android.smartcardio.ipc.IHidglobalJNI;

/**
 * Terminal that manages actual IPC and connections.
 */
final class HidglobalCardTerminal extends CardTerminal {

    /**
     * A logging tag.
     */
    private static final String TAG = "HidglobalCardTerminal";

    /**
     * Context handle.
     */
    private final long contextHandle;

    /**
     * Interface to PCSC.
     */
    private IHidglobalJNI hidglobalJni;

    /**
     * Terminal name.
     */
    private final String name;

    /**
     * Hold reference to returned card.
     */
    private volatile HidglobalCard card;

    /**
     * Constructor needs to have:
     *  - a contextId for reference
     * @param name - terminal name
     * @param contextHandle - a context reference identifier
     */
    public HidglobalCardTerminal(
            final long contextHandle,
            final String name,
            final IHidglobalJNI hidglobalJni
    ) {
        this.contextHandle = contextHandle;
        this.hidglobalJni = hidglobalJni;
        this.name = name;
    }

    /* (non-Javadoc)
     * @see javax.smartcardio.CardTerminal#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /* (non-Javadoc)
     * @see javax.smartcardio.CardTerminal#connect(java.lang.String)
     */
    @Override
    public Card connect(final String protocol) throws CardException {
        if (protocol == null) {
            throw new NullPointerException("connect: protocol mustn't be null");
        }
        // The protocol is checked before card presence, so a bad string gets
        // IllegalArgumentException even on an empty reader.
        if (!protocol.equals("T=0") && !protocol.equals("T=1") && !protocol.equals("*")) {
            throw new IllegalArgumentException("connect: unsupported protocol " + protocol);
        }
        if (!isCardPresent()) {
            throw new CardNotPresentException("no card present");
        }
        // The lock keeps two concurrent connects from opening two handles for the same terminal.
        synchronized (this) {
            if (card != null) {
                // A live card is reused if its protocol fits. An incompatible protocol throws from
                // isConnected and the existing card is kept. A disconnected card is dropped and a
                // new connection is made.
                if (card.isConnected(protocol)) {
                    return card;
                }
                card = null;
            }
            card = internalConnect(protocol);
            return card;
        }
    }

    /* (non-Javadoc)
     * @see javax.smartcardio.CardTerminal#isCardPresent()
     */
    @Override
    public boolean isCardPresent() throws CardException {
        // A 1 ms wait for the present state works as a poll of the current state.
        return internalWaitForCard(1L, true);
    }

    /* (non-Javadoc)
     * @see javax.smartcardio.CardTerminal#waitForCardPresent(long)
     */
    @Override
    public boolean waitForCardPresent(final long timeout) throws CardException {
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout must not be negative");
        }
        return internalWaitForCard(timeout, true);
    }

    /* (non-Javadoc)
     * @see javax.smartcardio.CardTerminal#waitForCardAbsent(long)
     */
    @Override
    public boolean waitForCardAbsent(final long timeout) throws CardException {
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout must not be negative");
        }
        return internalWaitForCard(timeout, false);
    }

    /**
     * Convert from T=0/T=1/* to protocol ids and return new card.
     * @param protocol
     * @throws CardException
     */
    private HidglobalCard internalConnect(final String protocol) throws CardException {
        final int protocolId = getProtocolId(protocol);
        long cardHandle;
        try {
            cardHandle = hidglobalJni.connect(contextHandle, name, 2);
            // Negative values are error codes, checked on the low 32 bits; otherwise the value is
            // the card handle.
            switch ((int) cardHandle) {
                case -3:
                    throw new CardException("invalid context id");
                case -4:
                    throw new CardException("reader name not found");
                case -5:
                    throw new CardNotPresentException("no card present");
                case -6:
                    throw new CardException("reader currently in exclusive use");
            }
        } catch (final RemoteException e) {
            throw new CardException("internalConnect", e);
        }
        try {
            final byte[] atr = hidglobalJni.powerOn(cardHandle);
            if (atr == null) {
                hidglobalJni.disconnect(cardHandle);
                throw new CardException("internalConnect: cannot get ATR");
            }
            final int selectedProtocolId = hidglobalJni.setProtocol(cardHandle, protocolId);
            // The handle is released on any negative result before the codes below are reported.
            if (selectedProtocolId < 0) {
                hidglobalJni.disconnect(cardHandle);
            }
            switch (selectedProtocolId) {
                case -1:
                    throw new CardException("reader id not found");
                case -7:
                    throw new CardException("protocol " + protocol + " not supported");
            }
            if (selectedProtocolId < 0) {
                throw new CardException("protocol " + protocol + " not set, error " + selectedProtocolId);
            }
            // The card keeps the id setProtocol returned, not the requested one; for '*' that is
            // the reader's answer rather than 3.
            return new HidglobalCard(cardHandle, selectedProtocolId, new ATR(atr), hidglobalJni);
        } catch (final RemoteException e) {
            // After an IPC failure the handle is released if possible. A negative disconnect
            // result replaces the ATR error with "unable to disconnect card". A second
            // RemoteException is ignored.
            try {
                if (hidglobalJni.disconnect(cardHandle) < 0) {
                    throw new CardException("unable to disconnect card");
                }
            } catch (final RemoteException f) {
                // ignore
            }
            throw new CardException("ATR not available", e);
        }
    }

    /**
     * Convert T=0/T=1 or * protocol strings to PC/SC protocol id.
     * @param protocol
     * @throws IllegalArgumentException if protocol is invalid
     */
    private int getProtocolId(final String protocol) {
        // '*' sets both protocol bits: 0x1 | 0x2 = 3.
        if (protocol.equals("*")) {
            // SCARD_PROTOCOL_T0 | SCARD_PROTOCOL_T1
            return 0x0001 | 0x0002;
        }
        if (protocol.equals("T=0")) {
            // SCARD_PROTOCOL_T0
            return 0x0001;
        }
        if (protocol.equals("T=1")) {
            // SCARD_PROTOCOL_T1
            return 0x0002;
        }
        // connect never reaches this, because it already rejected any other string.
        throw new IllegalArgumentException("protocol " + protocol + " invalid or not supported");
    }

    /**
     * Waits for the reader to reach the present or absent state and
     * reports whether it did within the timeout.
     * @param timeout - the time to wait, a long
     * @param checkForPresence - check for card presence
     * @return - return value according to the check for presence flag
     * @throws CardException - an exception thrown in various error states
     */
    private boolean internalWaitForCard(
            final long timeout,
            final boolean checkForPresence
    ) throws CardException {
        boolean result = true;
        try {
                // -1 matches neither the present (2) nor the absent (3) code.
                final int[] currentStates = new int[] { -1 };
                // 2 = card present, 3 = card absent
                final int[] expectedStates = (checkForPresence) ?
                        new int[] { 2 } :
                        new int[] { 3 };
                final String[] cardNames = new String[] { name };
                // The long timeout is narrowed to int: 4294967297 ms becomes 1 ms.
                final int[] newStates = hidglobalJni.waitForChange(
                    contextHandle, (int) timeout, currentStates, expectedStates, cardNames
                );
                if (newStates == null) {
                    throw new CardException("internalWaitForCard: cannot get reader status");
                }
                // This is true only if the reader ended in the expected state; a timeout or the
                // opposite state yields false.
                if (newStates[0] != expectedStates[0]) {
                    result = false;
                }
        } catch (final RemoteException e) {
            throw new CardException("internalWaitForCard", e);
        }
        return result;
    }
}
