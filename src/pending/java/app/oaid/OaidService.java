/*
 * Supplies identifiers through the IdSupplier callback contract. init stores the context and
 * callback and initializes OaidHelper. fetchIds later reports the limit flag, AUID and OUID on a
 * background thread.
 */
package app.oaid;

import android.content.Context;

import identifier.IdResultCallback;
import identifier.IdSupplier;

public class OaidService implements IdSupplier {
    private Context context;

    private IdResultCallback callback;

    public OaidService() {
        context = null;
        callback = null;
    }

    @Override
    public void init(final Context context, final IdResultCallback callback) {
        this.context = context;
        this.callback = callback;
        OaidHelper.init(context);
    }

    @Override
    public String getVaid() {
        return "";
    }

    @Override
    public String getAaid() {
        return "";
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void fetchIds() {
        // Each call starts a new thread that waits one second before reading. The callback
        // therefore runs on that thread, not on the caller's.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000L);
                    if (callback != null)
                    callback.onResult(OaidHelper.isOaidLimited(), OaidHelper.getAuid(context), OaidHelper.getOuid(context));
                } catch (final Exception e) {
                    // Any failure reports false with null ids, including the RuntimeException
                    // OaidHelper throws when init was never called, so a callback always gets an
                    // answer.
                    if (callback != null)
                    callback.onResult(false, null, null);
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    public boolean isLimited() {
        // Throws a RuntimeException if init has not run.
        return OaidHelper.isOaidLimited();
    }

    @Override
    public void shutdown() {}
}
