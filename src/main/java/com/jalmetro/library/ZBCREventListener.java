/*
 * Callback interface for the barcode reader: once it is registered with ZBCRManager, decode
 * results, other events and errors each arrive through their own method.
 */
package com.jalmetro.library;

/**
 * Receives the barcode reader's callbacks, registered with ZBCRManager.registerListener.
 */
public interface ZBCREventListener {
    /**
     * A decode finished. length is the data length, or one of ZBCRManager's DECODE_STATUS_
     * values when no barcode was read.
     */
    void onDecodeComplete(int symbology, int length, byte[] data);

    void onEvent(int event, int info, byte[] data);

    void onError(int error);
}
