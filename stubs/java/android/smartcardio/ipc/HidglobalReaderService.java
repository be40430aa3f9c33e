/*
 * Stand-in for the HID Global reader service and its PC/SC readers, for the tests and the example
 * only. The host names the readers, inserts cards (their ATR and the protocols they speak) and
 * removes them. A card opens logical channels 1 to 19 with MANAGE CHANNEL, answers an APDU on a
 * channel that is not open with 68 81, and any other APDU with its data and 90 00.
 */
package android.smartcardio.ipc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

public class HidglobalReaderService extends IHidglobalJNI.Stub {
    public static final int PROTOCOL_T0 = 1;
    public static final int PROTOCOL_T1 = 2;
    private static final int STATE_PRESENT = 2;
    private static final int STATE_ABSENT = 3;

    private static final class InsertedCard {
        final byte[] atr;
        final int protocols;
        final boolean[] openChannels = new boolean[20];

        InsertedCard(byte[] atr, int protocols) {
            this.atr = atr.clone();
            this.protocols = protocols;
            openChannels[0] = true;
        }
    }

    private static final class Reader {
        InsertedCard card;
        long exclusiveHandle;
    }

    private static final class Connection {
        final Reader reader;
        final InsertedCard card;

        Connection(Reader reader, InsertedCard card) {
            this.reader = reader;
            this.card = card;
        }
    }

    private final Map<String, Reader> mReaders = new LinkedHashMap<>();
    private final Map<Long, Connection> mConnections = new HashMap<>();
    private final Set<Long> mContexts = new HashSet<>();
    private final ReentrantLock mChangeLock = new ReentrantLock();
    private final Condition mChanged = mChangeLock.newCondition();
    private long mNextHandle = 1;

    public HidglobalReaderService(String... readerNames) {
        for (String name : readerNames) {
            mReaders.put(name, new Reader());
        }
    }

    /** @param protocols PROTOCOL_T0, PROTOCOL_T1 or both */
    public void insert(String readerName, byte[] atr, int protocols) {
        changeReader(readerName, reader -> reader.card = new InsertedCard(atr, protocols));
    }

    /** Ends the card's connections and any exclusive access to its reader. */
    public void remove(String readerName) {
        changeReader(readerName, reader -> {
            reader.card = null;
            reader.exclusiveHandle = 0;
            mConnections.values().removeIf(connection -> connection.reader == reader);
        });
    }

    /** Changes a reader and wakes waitForChange; its clock runs in real time. */
    private void changeReader(String readerName, Consumer<Reader> change) {
        mChangeLock.lock();
        try {
            synchronized (this) {
                change.accept(mReaders.get(readerName));
            }
            mChanged.signalAll();
        } finally {
            mChangeLock.unlock();
        }
    }

    @Override
    public synchronized long establishContext() {
        long context = mNextHandle++;
        mContexts.add(context);
        return context;
    }

    @Override
    public synchronized String[] listReaders(long contextHandle) {
        return mContexts.contains(contextHandle) ? mReaders.keySet().toArray(new String[0]) : null;
    }

    /**
     * With expectedStates, waits until each reader is in its expected state; without, until one
     * differs from currentStates. Returns the states then, or when timeout ends.
     */
    @Override
    public int[] waitForChange(long contextHandle, int timeout, int[] currentStates,
            int[] expectedStates, String[] readerNames) {
        synchronized (this) {
            if (!mContexts.contains(contextHandle)) {
                return null;
            }
        }
        mChangeLock.lock();
        try {
            long remaining = TimeUnit.MILLISECONDS.toNanos(timeout);
            while (true) {
                int[] states = new int[readerNames.length];
                for (int i = 0; i < readerNames.length; i++) {
                    Reader reader = mReaders.get(readerNames[i]);
                    states[i] = reader != null && reader.card != null ? STATE_PRESENT : STATE_ABSENT;
                }
                boolean reached = expectedStates != null ? Arrays.equals(states, expectedStates)
                        : !Arrays.equals(states, currentStates);
                if (reached || remaining <= 0) {
                    return states;
                }
                remaining = mChanged.awaitNanos(remaining);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            mChangeLock.unlock();
        }
    }

    /** @return a card handle, or -3 bad context, -4 unknown reader, -5 no card, -6 reader held */
    @Override
    public synchronized long connect(long contextHandle, String readerName, int shareMode) {
        Reader reader = mReaders.get(readerName);
        if (!mContexts.contains(contextHandle)) {
            return -3;
        } else if (reader == null) {
            return -4;
        } else if (reader.card == null) {
            return -5;
        } else if (reader.exclusiveHandle != 0) {
            return -6;
        }
        long handle = mNextHandle++;
        mConnections.put(handle, new Connection(reader, reader.card));
        return handle;
    }

    @Override
    public synchronized byte[] powerOn(long cardHandle) {
        Connection connection = mConnections.get(cardHandle);
        return connection == null ? null : connection.card.atr.clone();
    }

    /** @return the protocol the card takes among those asked (T=1 first), -1 or -7 */
    @Override
    public synchronized int setProtocol(long cardHandle, int protocolId) {
        Connection connection = mConnections.get(cardHandle);
        if (connection == null) {
            return -1;
        }
        int common = protocolId & connection.card.protocols;
        return common == 0 ? -7 : Integer.highestOneBit(common);
    }

    @Override
    public synchronized int disconnect(long cardHandle) {
        Connection connection = mConnections.remove(cardHandle);
        if (connection == null) {
            return -1;
        }
        if (connection.reader.exclusiveHandle == cardHandle) {
            connection.reader.exclusiveHandle = 0;
        }
        return 0;
    }

    @Override
    public synchronized byte[] transmit(long cardHandle, int protocolId, byte[] command) {
        Connection connection = mConnections.get(cardHandle);
        if (connection == null || command.length < 4) {
            return null;
        }
        boolean[] open = connection.card.openChannels;
        int cla = command[0] & 0xFF;
        int channel = (cla & 0x40) == 0 ? cla & 0x03 : 4 + (cla & 0x0F);
        if (!open[channel]) {
            return new byte[] {0x68, (byte) 0x81};
        }
        if (command[1] == 0x70 && command[2] == 0x00) {
            for (int n = 1; n < open.length; n++) {
                if (!open[n]) {
                    open[n] = true;
                    return new byte[] {(byte) n, (byte) 0x90, 0x00};
                }
            }
            return new byte[] {0x6A, (byte) 0x81};
        }
        if (command[1] == 0x70 && command[2] == (byte) 0x80) {
            int target = command[3] & 0xFF;
            if (target == 0 || target >= open.length || !open[target]) {
                return new byte[] {0x6A, (byte) 0x81};
            }
            open[target] = false;
            return new byte[] {(byte) 0x90, 0x00};
        }
        int dataLength = command.length > 5 ? Math.min(command[4] & 0xFF, command.length - 5) : 0;
        byte[] response = new byte[dataLength + 2];
        System.arraycopy(command, Math.min(5, command.length), response, 0, dataLength);
        response[dataLength] = (byte) 0x90;
        response[dataLength + 1] = 0x00;
        return response;
    }

    /** Echoes the command. */
    @Override
    public synchronized byte[] control(long cardHandle, int controlCode, byte[] command) {
        return mConnections.containsKey(cardHandle) ? command.clone() : null;
    }

    @Override
    public synchronized boolean beginTransaction(long cardHandle) {
        Connection connection = mConnections.get(cardHandle);
        if (connection == null || (connection.reader.exclusiveHandle != 0
                && connection.reader.exclusiveHandle != cardHandle)) {
            return false;
        }
        connection.reader.exclusiveHandle = cardHandle;
        return true;
    }

    @Override
    public synchronized boolean endTransaction(long cardHandle) {
        Connection connection = mConnections.get(cardHandle);
        if (connection == null || connection.reader.exclusiveHandle != cardHandle) {
            return false;
        }
        connection.reader.exclusiveHandle = 0;
        return true;
    }
}
