package android.smartcardio.hidglobal;

import android.os.RemoteException;
import android.smartcardio.CardException;
import android.smartcardio.CardTerminal;
import android.smartcardio.CardTerminals;
import android.smartcardio.ipc.IHidglobalJNI;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CardTerminals implementation for HID Global readers.
 * 
 * Provides a java interface for instantiantion of the reference
 * to the HidglobalCardTerminal.
 */
class HidglobalCardTerminals extends CardTerminals {

    /**
     * A logging tag.
     */
    private static final String TAG = "HidglobalCardTerminals";
    
    /**
     * Context handle. Static so the value is shared by all instances.
     */
    private static long contextHandle = 0;
    
    /**
     * Local reference terminals so they can be reused between calls.
     */
    private static final Map<String, CardTerminal> terminals = new HashMap<String, CardTerminal>();
    
    /**
     * Interface to fire calls to servant.
     */
    private IHidglobalJNI hidglobalJNI;
    
    /**
     * Terminal info for the checking changes between calls.
     */
    private volatile Map<String, TerminalInfo> terminalInfoMap = new HashMap<String, TerminalInfo>();

    /**
     * Whether the terminal states have been read once.
     */
    private volatile boolean isInitialized = false;

    public HidglobalCardTerminals() {
    }

    /**
     * Constructor that takes IHidglobalJNI to retrieve contextId.
     * @param hidglobalJNI
     */
    public HidglobalCardTerminals(final IHidglobalJNI hidglobalJNI) {
        logDebug(TAG, "creating new instance, contextHandle = " + contextHandle);
        this.hidglobalJNI = hidglobalJNI;
        try {
            // The context is shared by all instances and set up once; 0 means not yet set up. If
            // establishContext throws, the value stays 0 and the next instance tries again.
            if (contextHandle == 0) {
                contextHandle = hidglobalJNI.establishContext();
                logDebug(TAG, "new contextHandle " + contextHandle);
            }
        } catch (final RemoteException e) {
            logError(TAG, e.toString());
        }
    }

    /* (non-Javadoc)
     * @see javax.smartcardio.CardTerminals#list(javax.smartcardio.CardTerminals.State)
     */
    @Override
    public List<CardTerminal> list(State state) throws CardException {
        if (state == null) {
            throw new NullPointerException();
        }
        State listState = state;
        // Before the first waitForChange there are no earlier states to compare, so insertion and
        // removal fall back to the current state. CARD_INSERTION then lists terminals that hold a
        // card now.
        if (!isInitialized) {
            if (state == State.CARD_INSERTION) {
                listState = State.CARD_PRESENT;
            } else if (state == State.CARD_REMOVAL) {
                listState = State.CARD_ABSENT;
            }
        }
        final String[] readerNames = internalListReaders();
        if (readerNames == null) {
            throw new CardException("list: cannot get reader names");
        }
        final List<CardTerminal> cardTerminalList = new ArrayList<CardTerminal>(readerNames.length);
        for (String readerName: readerNames) {
            CardTerminal cardTerminal = internalGetTerminal(readerName);
            if (listState == State.ALL) {
                cardTerminalList.add(cardTerminal);
            } else if ((listState == State.CARD_PRESENT) || (listState == State.CARD_ABSENT)) {
                // This polls each reader for presence, so the query reaches every reader.
                boolean present = cardTerminal.isCardPresent();
                if ((present) && (listState == State.CARD_PRESENT)) {
                    cardTerminalList.add(cardTerminal);
                } else if ((!present) && (listState == State.CARD_ABSENT)) {
                    cardTerminalList.add(cardTerminal);
                }
            } else if ((listState == State.CARD_INSERTION) || (listState == State.CARD_REMOVAL)) {
                // This uses the states recorded by the last waitForChange. A reader that appeared
                // since then has no entry and is not listed.
                TerminalInfo terminalInfo = terminalInfoMap.get(readerName);
                if ((terminalInfo != null) && (terminalInfo.getCardState() == listState)) {
                    cardTerminalList.add(cardTerminal);
                }
            }
        }
        // Callers get a read-only list.
        return Collections.unmodifiableList(cardTerminalList);
    }

    /**
     * Waits for a change of the terminal states:
     * - on the first call the current states are read before waiting
     * - a card event is defined as a CARD_INSERTION or -REMOVAL event
     * This method returns true if an event has occurred, false in case of time-out
     * and throws IllegalStateException if no terminals are available.
     * @param timeout - the time to wait, a long
     * @return the result of the waitForChange operation, a boolean
     * @throws CardException - an exception thrown in various error states
     */
    @Override
    public boolean waitForChange(final long timeout) throws CardException {
        if (timeout < 0) {
            throw new IllegalArgumentException("waitForChange: timeout must not be negative");
        }
        final String[] readerNames = internalListReaders();
        // No readers, or a failed listing, clears the recorded states and throws
        // IllegalStateException instead of waiting.
        if ((readerNames == null) || (readerNames.length == 0)) {
            terminalInfoMap.clear();
            throw new IllegalStateException("waitForChange: no card terminals available");
        }
        // The first call seeds the states with a 1 ms wait, so the real wait below reports only
        // changes made after this call, not a card that was already inserted.
        if (!isInitialized) {
            final Map<String, TerminalInfo> infoMap = createTerminalInfoMap(readerNames);
            internalWaitForChange(1, infoMap);
            terminalInfoMap = infoMap;
            isInitialized = true;
        }
        // Each call gets a fresh map, which drops readers that disappeared and adds new ones with
        // no state yet. It is published only after the wait, so list never sees a half-filled map.
        final Map<String, TerminalInfo> infoMap = createTerminalInfoMap(readerNames);
        boolean eventRaised = internalWaitForChange(timeout, infoMap);
        terminalInfoMap = infoMap;
        return eventRaised;
    }

    /**
     * Fetches the reader names through the interface.
     * @return - a list of readers or null if there was an error
     */
    private String[] internalListReaders() {
        try {
            return hidglobalJNI.listReaders(contextHandle);
        } catch (final RemoteException e) {
            logError("internalListReaders", "failed to get list " + e.toString()); 
        }
        // null, not an empty array, signals an IPC failure.
        return null;
    }

    /**
     * Return the terminal with the given name, creating and
     * caching it if it is not known yet.
     * 
     * @param name - the name of the terminal to fetch
     * @return the terminal
     */
    private CardTerminal internalGetTerminal(final String name) {
        synchronized (HidglobalCardTerminals.class) {
            // Terminals are cached by name across all instances under the class lock, so repeated
            // lists return the same objects. A cached terminal keeps the context and interface it
            // was created with.
            CardTerminal terminal = terminals.get(name);
            if (terminal == null) {
                terminal = new HidglobalCardTerminal(contextHandle, name, hidglobalJNI);
                terminals.put(name, terminal);
            }
            return terminal;
        }
    }

    /**
     * Waits for a change of any reader state and updates the
     * terminal states in the map.
     * @param timeout - the time to wait, a long
     * @param infoMap - a map with terminals state
     * @return - true if any reader state changed
     * @throws CardException - an exception thrown in various error states
     */
    private boolean internalWaitForChange(
            final long timeout,
            final Map<String, TerminalInfo> infoMap
    ) throws CardException {
        boolean eventRaised = false;
        try {
                // The map is never empty here, since waitForChange throws first when there are no
                // readers. This array fixes the index pairing of names with current and new
                // states.
                final String[] readerNames = infoMap.keySet().toArray(new String[1]);
                final int[] currentStates = new int[readerNames.length];
                for (int i = 0; i < readerNames.length; i++) {
                    HidglobalTerminalInfo info = (HidglobalTerminalInfo) infoMap.get(readerNames[i]);
                    if (info == null) {
                        // A reader with no previous state starts at 3, absent, which matches the
                        // CARD_ABSENT default.
                        info = new HidglobalTerminalInfo();
                        infoMap.put(readerNames[i], info);
                    }
                    currentStates[i] = info.getReaderState();
                }
                // No expected states are passed. The answer is matched to readerNames by index.
                final int[] newStates = hidglobalJNI.waitForChange(
                    contextHandle, (int) timeout, currentStates, null, readerNames
                );
                if (newStates == null) {
                    throw new CardException("internalWaitForChange: cannot get reader status");
                }
                for (int i = 0; i < readerNames.length; i++) {
                    HidglobalTerminalInfo info = (HidglobalTerminalInfo) infoMap.get(readerNames[i]);
                    // Any change in the raw state counts as an event, even when presence stays the
                    // same. Every reader's state is recorded, so one that did not change no longer
                    // lists under an insertion or removal of an earlier wait.
                    if (currentStates[i] != newStates[i]) {
                        eventRaised = true;
                    }
                    info.updateReaderState(newStates[i]);
                }
        } catch (final RemoteException e) {
            throw new CardException("internalWaitForChange", e);
        }
        return eventRaised;
    }

    /**
     * Make copy of the current terminalInfoMap map.
     * @param readerNames - a list of readers
     * @return the readers map
     */
    private Map<String, TerminalInfo> createTerminalInfoMap(final String[] readerNames) {
        // Info objects are shared with the previous map, not copied. A name not seen before maps
        // to null until internalWaitForChange fills it.
        Map<String, TerminalInfo> infoMap = new HashMap<String, TerminalInfo>(readerNames.length);
        for (String name: readerNames) {
            infoMap.put(name, terminalInfoMap.get(name));
        }
        return infoMap;
    }
    
    /**
     * Debug log.
     * @param function - function name to log
     * @param message - log message
     */
    private void logDebug(final String function, final String message) {
        // The thread id prefix lets interleaved calls be told apart in the log.
        Log.d(TAG, "[" + Thread.currentThread().getId() + "] " + function + " " + message);
    }

    /**
     * Error log.
     * @param function - function name to log
     * @param message - log message
     */
    private void logError(final String function, final String message) {
        Log.e(TAG, "[" + Thread.currentThread().getId() + "] " + function + " " + message);
    }

    /**
     * Implement the two methods getReaderState() and updateReaderState(int) required to
     * handle reader events.
     */
    private static class HidglobalTerminalInfo extends TerminalInfo {

        /**
         * Reader state, assuming no card is present by default.
         */
        private int readerState = 3;

        /**
         * Get the state of the reader
         */
        public int getReaderState() {
            return readerState;
        }

        /**
         * Update the terminal state.
         * @param newState - the new state to set
         */
        public void updateReaderState(final int newState) {
            // 2 = card present
            final boolean oldCardPresent = (this.readerState == 2);
            // A presence flip is an event: 3 -> 2 gives CARD_INSERTION and 2 -> 3 gives
            // CARD_REMOVAL. 2 -> 2 gives CARD_PRESENT, and any other pair without 2 gives
            // CARD_ABSENT.
            final boolean newCardPresent = (newState == 2);
            if (newCardPresent != oldCardPresent) {
                this.cardState = (newCardPresent) ?
                         State.CARD_INSERTION :
                         State.CARD_REMOVAL;
            } else {
                this.cardState = (newCardPresent) ?
                         State.CARD_PRESENT :
                         State.CARD_ABSENT;
            }
            this.readerState = newState;
        }
    }

    /**
     * Provide base methods and member variables used by sub-class above.
     */
    static abstract class TerminalInfo {

        /**
         * Card state.
         */
        protected State cardState = State.CARD_ABSENT;

        /**
         * Return current card state.
         * @return - a card state
         */
        State getCardState() {
            return cardState;
        }
    }
}
