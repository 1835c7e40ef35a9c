/*
 * Fetches device identifiers asynchronously: start keeps the listener and binds an OaidConnection
 * with this object as the callback. On onServiceReady it reads the OAID, VAID and limited flag
 * from the service, marks itself finished and passes the values to the listener; on onFailure it
 * reports false with null identifiers instead. The getters return the cached values, which keep
 * their defaults until a successful read.
 */
package app.ids;

import android.content.Context;
import android.os.IBinder;

import app.oaid.IdListener;
import app.oaid.IdProvider;

public class OaidManager implements IdProvider, IdCallback {
    private OaidConnection connection;
    private IdListener listener;
    private String oaid = "";
    private String vaid = "";
    private boolean finished = false;
    private boolean limited = false;

    @Override
    public void start(Context context, IdListener services) {
        this.listener = services;
        OaidConnection connection = new OaidConnection(context);
        this.connection = connection;
        connection.bind(this);
    }

    @Override
    public void onServiceReady(IdInterface idInterface) {
        String oaidValue;
        String vaidValue;
        boolean isLimitedValue;
        // Each read has its own try, so one failing call keeps that field's previous value without
        // blocking the other two.
        try {
            oaidValue = idInterface.getOaid();
            if (oaidValue == null) {
                oaidValue = "";
            }
            this.oaid = oaidValue;
        } catch (Exception ignored) {
        }

        try {
            vaidValue = idInterface.getVaid();
            if (vaidValue == null) {
                vaidValue = "";
            }
            this.vaid = vaidValue;
        } catch (Exception ignored) {
        }

        try {
            isLimitedValue = idInterface.isLimited();
            this.limited = isLimitedValue;
        } catch (Exception ignored) {
        }

        this.finished = true;
        IdListener services = this.listener;
        if (services != null) {
            // Arguments go in the order limited, vaid, oaid.
            services.onResult(this.limited, this.vaid, this.oaid);
        }
    }

    @Override
    public boolean isSynchronous() {
        return false;
    }

    @Override
    public boolean isLimited() {
        return this.limited;
    }

    @Override
    public String getOaid() {
        return this.oaid;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public String getVaid() {
        return this.vaid;
    }

    @Override
    public void reconnect() {
        // Needs start to have run first; before that, connection is null and this call throws
        // NullPointerException.
        this.connection.bind(this);
    }

    @Override
    public void release() {
        // Unbinds only after results have arrived; releasing before onServiceReady leaves the
        // connection bound.
        if (this.finished) {
            OaidConnection oaidServiceConnection = this.connection;
            if (oaidServiceConnection != null) {
                oaidServiceConnection.unbind();
            }
        }
    }

    @Override
    public void onFailure() {
        IdListener services = this.listener;
        if (services != null) {
            services.onResult(false, null, null);
        }
    }
}
