/*
 * Reports a binding outcome: a ready service interface, or failure.
 */
package app.ids;

import android.os.IInterface;

public interface IdCallback extends IInterface {
    void onFailure();

    void onServiceReady(IdInterface idInterface);
}
