package android.smartcardio.ipc;

/**
 * IPC interface to the HID Global reader service, which holds the PC/SC context of the readers.
 * Negative answers are the error codes that the android.smartcardio.hidglobal classes read.
 */
interface IHidglobalJNI {
    long establishContext();
    String[] listReaders(long contextHandle);
    int[] waitForChange(long contextHandle, int timeout, in int[] currentStates,
            in int[] expectedStates, in String[] readerNames);
    long connect(long contextHandle, String readerName, int shareMode);
    byte[] powerOn(long cardHandle);
    int setProtocol(long cardHandle, int protocolId);
    int disconnect(long cardHandle);
    byte[] transmit(long cardHandle, int protocolId, in byte[] command);
    byte[] control(long cardHandle, int controlCode, in byte[] command);
    boolean beginTransaction(long cardHandle);
    boolean endTransaction(long cardHandle);
}
