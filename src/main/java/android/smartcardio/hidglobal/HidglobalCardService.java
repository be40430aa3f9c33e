/*
 * Binds to the card-reader service and turns its binder into a TerminalFactory. bindToService only
 * starts an asynchronous bind. The ServiceConnection callback stores the binder as IHidglobalJNI,
 * and getTerminalFactory succeeds only after that callback has run on the main thread.
 * releaseService unbinds and clears the binder again, and each factory wraps a new
 * HidglobalCardTerminals over the binder current at that moment.
 */
package android.smartcardio.hidglobal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.smartcardio.TerminalFactory;
import android.smartcardio.ipc.ICardService;
import android.smartcardio.ipc.IHidglobalJNI;
import android.util.Log;

/**
 * The start of the smart-card API: binds to the HID Global reader service and hands out a
 * TerminalFactory over its readers once bound.
 */
public final class HidglobalCardService implements ICardService {

    private static final String TAG = "HidglobalCardService";

    /**
     * The reader service that bindToService binds to.
     */
    public static final ComponentName READER_SERVICE = new ComponentName(
            "android.smartcardio.hidglobal", "android.smartcardio.hidglobal.ReaderService");

    private final Context context;

    /**
     * Set once the reader service is connected, cleared when it goes away.
     */
    private volatile IHidglobalJNI hidglobalJni;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            Log.d(TAG, "reader service connected");
            hidglobalJni = IHidglobalJNI.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.d(TAG, "reader service disconnected");
            hidglobalJni = null;
        }
    };

    public HidglobalCardService(final Context context) {
        this.context = context;
    }

    @Override
    public void bindToService() {
        final Intent intent = new Intent().setComponent(READER_SERVICE);
        // A refused bind is only logged: the binder stays null, and getTerminalFactory keeps
        // throwing.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "cannot bind to the reader service");
        }
    }

    @Override
    public void releaseService() {
        context.unbindService(connection);
        // unbindService does not call onServiceDisconnected, so the binder is cleared here; later
        // getTerminalFactory calls then fail instead of using a released binder.
        hidglobalJni = null;
    }

    /**
     * @throws IllegalStateException until the reader service is bound
     */
    @Override
    public TerminalFactory getTerminalFactory() throws Exception {
        // Reading the field once into a local means a disconnect between the check and its use
        // cannot put null into the factory.
        final IHidglobalJNI jni = hidglobalJni;
        if (jni == null) {
            throw new IllegalStateException("reader service not bound");
        }
        return new TerminalFactory(new HidglobalCardTerminals(jni));
    }
}
