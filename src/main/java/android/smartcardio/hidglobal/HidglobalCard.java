package android.smartcardio.hidglobal;

import android.os.RemoteException;
import android.smartcardio.ATR;
import android.smartcardio.Card;
import android.smartcardio.CardChannel;
import android.smartcardio.CardException;
import android.smartcardio.CardNotPresentException;
import android.smartcardio.ipc.IHidglobalJNI;

/**
 * HidglobalCard class represents the Java specific Card class and
 * forwards card operations to the implementation specific layer
 * through the IHidglobalJNI interface.
 */
final class HidglobalCard extends Card {

    /**
     * A logging tag
     */
    private static final String TAG = "HidglobalCard";

    /**
     * An answer to reset returned by the card
     */
    private final ATR atr;

    /**
     * A connection status
     */
    private volatile boolean isConnected = true;

    /**
     * A card channel
     */
    private final HidglobalCardChannel basicChannel;

    /**
     * A card handle for future reference
     */
    private final long cardHandle;

    /**
     * A connection protocol identifier (PCSC's define
     * SCARD_PROTOCOL_UNDEFINED = 0x0, SCARD_PROTOCOL_T0 = 0x1,
     * SCARD_PROTOCOL_T1 = 0x2)
     */
    private final int protocolId;

    /**
     * An IPC interface to the native layer
     */
    private IHidglobalJNI hidglobalJni;

    /**
     * Constructor needs to have:
     *  - a card handle for reference
     *  - an ATR answer from the card
     *  - a connection protocol identifier
     * @param cardHandle - a card reference identifier
     * @param protocolId - a connection protocol identifier (SCARD_PROTOCOL_T0 = 0x1, SCARD_PROTOCOL_T1 = 0x2)
     * @param atr - an answer to reset from the card
     * @param hidglobalJni - the interface used for card operations
     */
    public HidglobalCard(
            final long cardHandle,
            final int protocolId,
            final ATR atr,
            final IHidglobalJNI hidglobalJni
    ) {
        this.atr = atr;
        // The basic channel is always number 0 and exists from construction, without any MANAGE
        // CHANNEL exchange.
        this.basicChannel = new HidglobalCardChannel(this, 0);
        this.cardHandle = cardHandle;
        this.protocolId = protocolId;
        this.hidglobalJni = hidglobalJni;
    }

    /* (non-Javadoc)
     * @see android.smartcardio.Card#getATR()
     */
    @Override
    public ATR getATR() {
        return atr;
    }

    /* (non-Javadoc)
     * @see android.smartcardio.Card#getProtocol()
     */
    @Override
    public String getProtocol() {
        // Only the single ids 1 and 2 have a name; 0 or any other value reports unknown.
        switch (protocolId) {
            case 1:
                return "T=0";
            case 2:
                return "T=1";
            default:
                return "unknown protocol";
        }
    }

    /**
     * Returns the basic channel of the card
     * @return basic channel object
     */
    @Override
    public CardChannel getBasicChannel() {
        assertCardConnected();
        return basicChannel;
    }

    /* (non-Javadoc)
     * @see android.smartcardio.Card#openLogicalChannel()
     */
    @Override
    public CardChannel openLogicalChannel() throws CardException {
        assertCardConnected();
        // MANAGE CHANNEL with P1 = 0x00 opens a channel, and P2 = 0x00 leaves the number to the
        // card. The command expects one data byte back, the new channel number.
        final byte[] manageChannelCommand =
                new byte[] { 0x00, 0x70, 0x00, 0x00, 0x01 };
        // With a minimum of 3 bytes and mask 0xffff, any status word other than exactly 9000 makes
        // transmit throw.
        final byte[] rsp = transmit(
                manageChannelCommand,
                3, 0x9000, 0xffff,
                "MANAGE CHANNEL"
        );
        // Exactly one data byte plus SW1/SW2 is required; a longer response is refused.
        if (rsp.length != 3) {
            throw new CardException(
                    "openLogicalChannel: unsupported MANAGE CHANNEL response data"
            );
        }
        final int channelNumber = rsp[0] & 0xff;
        // 0 is the basic channel and cannot be handed out again. Numbers above 19 are outside the
        // accepted range.
        if ((channelNumber == 0) || (channelNumber > 19)) {
            throw new CardException(
                    "openLogicalChannel: invalid logical channel number returned"
            );
        }
        // Each call builds a new channel object; opened channels are not tracked here.
        return new HidglobalCardChannel(this, channelNumber);
    }

    /* (non-Javadoc)
     * @see android.smartcardio.Card#beginExclusive()
     */
    @Override
    public void beginExclusive() throws CardException {
        assertCardConnected();
        internalBeginExclusive();
    }

    /* (non-Javadoc)
     * @see android.smartcardio.Card#endExclusive()
     */
    @Override
    public void endExclusive() throws CardException {
        assertCardConnected();
        internalEndExclusive();
    }

    /* (non-Javadoc)
     * @see android.smartcardio.Card#transmitControlCommand(int, byte[])
     */
    @Override
    public byte[] transmitControlCommand(final int controlCode, final byte[] command) throws CardException {
        // Null is rejected before the connection check, so a null command gives
        // NullPointerException even on a disposed card.
        if (command == null) {
            throw new NullPointerException();
        }
        assertCardConnected();
        // This shares the card lock with transmit, so a control command and an APDU never overlap.
        synchronized (this) {
            return internalControl(controlCode, command);
        }
    }

    /* (non-Javadoc)
     * @see android.smartcardio.Card#disconnect(boolean)
     */
    @Override
    public void disconnect(final boolean reset) throws CardException {
        // A second disconnect does nothing.
        if (!isConnected) {
            return;
        }
        try {
            synchronized (this) {
                // Any exclusive transaction is released first, with failures ignored, so the card
                // is not left locked for other users.
                assertEndExclusive();
                internalDisconnect(reset);
            }
        } finally {
            // The card is marked disconnected even when the native disconnect fails, so later
            // calls get IllegalStateException instead of using the handle.
            isConnected = false;
        }
    }

    boolean isConnected(final String protocol) throws CardException {
        if (isConnected()) {
            // '*' accepts whatever protocol is connected. A specific protocol that differs throws
            // instead of returning false, so the terminal does not reconnect silently.
            if (!protocol.equals("*") && !protocol.equals(getProtocol())) {
                throw new CardException("card connected with incombatible protocol " + getProtocol());
            }
            return true;
        }
        return false;
    }

    /**
     * Check if a connection is present
     * @return true if the card is connected
     */
    public boolean isConnected() {
        return isConnected;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    public void finalize() throws Throwable {
        // This runs whether or not disconnect was already called. Every failure is swallowed so
        // the finalizer itself never throws.
        try {
            assertEndExclusive();
            internalDisconnect(true);
        } catch (final Exception e) {
            // ignore
        } finally {
            super.finalize();
        }
    }

    /**
     * A shorthand implementation of the transmit, while checking the response status word
     * (SW) for an expected value and handling the error management
     * @param cmd - a command, a byte array
     * @param minRspLength - minimal expected response length
     * @param swExpected - a status word expected in the response
     * @param swMask - a mask of the status word in the response
     * @return the response data as a byte array
     * @throws CardException - an exception thrown in various error states
     */
    byte[] transmit(final byte[] cmd, final int minRspLength, final int swExpected, final int swMask
    ) throws CardException {
        return transmit(cmd, minRspLength, swExpected, swMask, null);
    }

    /**
     * Checks the response status word (SW) for an expected value and handling
     * the error management
     * @param cmd - a command byte array to transmit
     * @param minRspLength - minimal length of the response
     * @param swExpected - a status word expected
     * @param swMask - a mask for the status word
     * @param commandName - command to be performed, used for error messages
     * @return the response data as a byte array
     * @throws CardException - an exception thrown in various error states
     */
    byte[] transmit(
            final byte[] cmd, final int minRspLength, final int swExpected,
            final int swMask, final String commandName
    ) throws CardException {
        byte[] rsp;
        try {
            // This takes the same card lock as disconnect and control commands, so an exchange
            // never interleaves with a disconnect on another thread.
            synchronized (this) {
                rsp = internalTransmit(cmd);
            }
        } catch (final CardNotPresentException e) {
            throw e;
        } catch (final CardException e) {
            if (commandName == null) {
                throw e;
            } else {
                throw new CardException(commandName + ": transmit failed", e);
            }
        }
        // The length and status checks run outside the lock, on the response already received. A
        // minRspLength of 0 or less skips the length check.
        if ((minRspLength > 0) && ((rsp == null) || (rsp.length < minRspLength))) {
            throw new CardException(commandName + ": response too small");
        }
        // A mask of 0 skips the status check. Only masked bits are compared: with expected 0x9000
        // and mask 0xff00, 0x9000 to 0x90FF all pass; with 0xffff only 0x9000 passes, and 0x6A81
        // throws.
        if (swMask != 0) {
            if ((rsp == null) || (rsp.length < 2)) {
                throw new CardException(commandName + ": SW1/2 not available");
            }
            // SW1 and SW2 are the last two bytes. The & 0xff undoes sign extension, so 0x90 reads
            // as 144, not -112.
            final int sw1 = rsp[rsp.length - 2] & 0xff;
            final int sw2 = rsp[rsp.length - 1] & 0xff;
            final int sw = (sw1 << 8) | sw2;
            if ((sw & swMask) != (swExpected & swMask)) {
                throw new CardException(commandName + Integer.toHexString(sw));
            }
        }
        return rsp;
    }

    /**
     * Sends a control command through the interface
     * @param controlCode - a control command
     * @param command - a control message
     * @return - response
     * @throws CardException
     */
    private byte[] internalControl(final int controlCode, final byte[] command) throws CardException {
        try {
            final byte[] rsp = hidglobalJni.control(cardHandle, controlCode, command);
            if (rsp == null) {
                throw new CardException("internalControl: got no response");
            }
            return rsp;
        } catch( RemoteException e) {
            throw new CardException("control command failed", e);
        }
    }

    /**
     * Transmit to the reader through the interface
     * @param command - a command
     * @return - response
     * @throws CardException
     */
    private byte[] internalTransmit(final byte[] command) throws CardException {
        try {
            final byte[] rsp = hidglobalJni.transmit(cardHandle, protocolId, command);
            if (rsp == null) {
                throw new CardException("internalTransmit: got no response");
            }
            return rsp;
        } catch( RemoteException e) {
            throw new CardException("transmit failed", e);
        }
    }

    /**
     * A private method implementing the disconnect operation
     * @param reset - reset need or not
     * @throws CardException - an exception thrown in various error states
     */
    private void internalDisconnect(final boolean reset) throws CardException {
        try {
            switch(hidglobalJni.disconnect(cardHandle)) {
                // Only -1 and -2 count as errors; any other return is taken as success.
                case -1:
                    throw new CardException("invalid reader id");
                case -2:
                    throw new CardException("unable to power off icc");
            }
        } catch (final RemoteException e) {
            // disconnect() still clears its connected flag after this exception.
            throw new CardException("card disconnect operation failed, card assumed to be disconnected", e);
        }
    }

    private void internalBeginExclusive() throws CardException {
        try {
            if (!hidglobalJni.beginTransaction(cardHandle)) {
                throw new CardException("car currently owned by other thread");
            }
        } catch (final RemoteException e) {
            throw new CardException("begin exclusive failed", e);
        }
    }

    private void internalEndExclusive() throws CardException {
        try {
            // A refused end raises IllegalStateException, not CardException; assertEndExclusive
            // catches both.
            if (!hidglobalJni.endTransaction(cardHandle)) {
                throw new IllegalStateException("different exclusive owner");
            }
        } catch (RemoteException e) {
            throw new CardException("end exclusive failed", e);
        }
    }

    /**
     * Checks if the card is connected.
     * @throws IllegalStateException if not connected
     */
    private void assertCardConnected() {
        // Once disconnected the object stays unusable; the terminal must connect again.
        if (!isConnected) {
            throw new IllegalStateException("card is disposed");
        }
    }

    /**
     * Make sure the card doesn't hang in an exclusive state
     */
    private void assertEndExclusive() {
        try {
            // This is called when the card may not be in a transaction at all, so both failure
            // kinds are expected and dropped.
            internalEndExclusive();
        } catch (IllegalStateException | CardException e) {}
    }
}
