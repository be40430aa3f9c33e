/*
 * Forwards printer-port open, read, write and close calls to the service registered as
 * "elo_peripheral"; the handle from openPrinter is what the other calls take. The binder is looked
 * up only in the constructor, so an existing manager never sees a service registered after it was
 * built.
 */
package com.jalmetro.library;

import android.content.Context;
import android.elo.peripheral.IEloPeripheralService;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * Wraps the "elo_peripheral" system service, which owns the receipt printer port. No method throws
 * RemoteException: a missing service or failed remote call returns -1 or does nothing.
 */
public final class EloPeripheralManager {
    private static final String TAG = "EloPeripheralManager";

    final Context mContext;
    final IEloPeripheralService mService;

    /**
     * @param handler not used by the printer calls, which all answer synchronously; may be null
     */
    public EloPeripheralManager(Context context, Handler handler) {
        mContext = context;
        IBinder binder = ServiceManager.getService("elo_peripheral");
        // Without a binder, mService stays null for the object's whole life, and every call below
        // takes its failure path.
        if (binder == null) {
            Log.e(TAG, "Get elo_peripheral service fail, current device has no printer port");
            mService = null;
            return;
        }
        mService = IEloPeripheralService.Stub.asInterface(binder);
    }

    /**
     * @return a handle for the other printer calls, or -1 on failure
     */
    public int openPrinter(String path, int baudrate, int flags) {
        try {
            if (mService != null) {
                // The service's result passes through unchanged, so -1 can come from a missing
                // service, a failed call, or the service's own answer.
                return mService.openPrinter(path, baudrate, flags);
            }
        } catch (RemoteException rex) {
            Log.e(TAG, "openPrinter, failed", rex);
        }
        return -1;
    }

    public void closePrinter(int handle) {
        try {
            if (mService != null) {
                mService.closePrinter(handle);
            }
        } catch (RemoteException rex) {
            Log.e(TAG, "closePrinter, failed", rex);
        }
    }

    /**
     * @return the count of bytes read into buffer, or -1 on failure
     */
    public int readPrinter(int handle, byte[] buffer) {
        try {
            if (mService != null) {
                return mService.readPrinter(handle, buffer);
            }
        } catch (RemoteException rex) {
            Log.e(TAG, "readPrinter, failed", rex);
        }
        return -1;
    }

    public void writePrinter(int handle, byte[] data, int length) {
        try {
            if (mService != null) {
                // A failed write is never reported to the caller; it is only logged.
                mService.writePrinter(handle, data, length);
            }
        } catch (RemoteException rex) {
            Log.e(TAG, "writePrinter, failed", rex);
        }
    }
}
