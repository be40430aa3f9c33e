/*
 * Stand-in for the terminal's "elo_peripheral" system service, for the tests and the example
 * only: a printer port is a device file (on these machines a pseudo-terminal or a plain file),
 * written to and read from as it is.
 */
package android.elo.peripheral;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EloPeripheralService extends IEloPeripheralService.Stub {
    private static final String TAG = "EloPeripheralService";

    private final Map<Integer, FileInputStream> mInputs = new HashMap<>();
    private final Map<Integer, FileOutputStream> mOutputs = new HashMap<>();
    private int mNextHandle = 1;

    /** baudrate and flags are not applied to the device file. */
    @Override
    public int openPrinter(String path, int baudrate, int flags) {
        try {
            FileOutputStream out = new FileOutputStream(path, true);
            FileInputStream in;
            try {
                in = new FileInputStream(path);
            } catch (IOException e) {
                out.close();
                throw e;
            }
            int handle = mNextHandle++;
            mInputs.put(handle, in);
            mOutputs.put(handle, out);
            return handle;
        } catch (IOException e) {
            Log.e(TAG, "openPrinter " + path + " failed", e);
            return -1;
        }
    }

    @Override
    public void closePrinter(int handle) {
        try {
            if (mInputs.containsKey(handle)) {
                mInputs.remove(handle).close();
                mOutputs.remove(handle).close();
            }
        } catch (IOException e) {
            Log.e(TAG, "closePrinter failed", e);
        }
    }

    /** Reads what the device has sent so far, without waiting: the count, or -1. */
    @Override
    public int readPrinter(int handle, byte[] buffer) {
        FileInputStream in = mInputs.get(handle);
        if (in == null) {
            return -1;
        }
        try {
            int available = in.available();
            return available == 0 ? 0 : in.read(buffer, 0, Math.min(available, buffer.length));
        } catch (IOException e) {
            Log.e(TAG, "readPrinter failed", e);
            return -1;
        }
    }

    @Override
    public void writePrinter(int handle, byte[] data, int length) {
        FileOutputStream out = mOutputs.get(handle);
        try {
            if (out != null) {
                out.write(data, 0, length);
                out.flush();
            }
        } catch (IOException e) {
            Log.e(TAG, "writePrinter failed", e);
        }
    }
}
