/*
 * Exposes an MsaClient through IdProvider and reports results to an IdCallback by serving as the
 * client's IdListener. init stores the callback and context. It builds the client only when
 * MsaClient.isAvailable holds, first registering a certificate if CertLoader returns one. start
 * reports failure at once when there is no client; otherwise results arrive through onSupported,
 * which reads support, OAID and VAID back from the client.
 */
package msa;

import android.content.Context;
import android.text.TextUtils;

import oaid.CertLoader;
import oaid.IdCallback;
import oaid.IdProvider;

public class MsaIdProvider implements IdProvider, IdListener {
    private MsaClient service;
    private Context context;
    private IdCallback callback;

    @Override
    public String getVaid() {
        if (isSupported()) {
            String vaid = service.getVaid();
            return vaid == null ? "" : vaid;
        }
        return "";
    }

    @Override
    public boolean isLimited() {

        // Always false; the service is not consulted.
        return false;
    }

    @Override
    public void init(Context context, IdCallback callback) {
        this.callback = callback;
        this.context = context;
        // Returning here leaves service null, so isSupported is false and start goes to onFailed.
        if (!MsaClient.isAvailable(context)) return;

        String cert = CertLoader.load(context);
        if (!TextUtils.isEmpty(cert)) {
            MsaClient.registerCert(context, cert);
        }
        service = new MsaClient(context, this);
    }

    @Override
    public String getOaid() {
        if (isSupported()) {
            String oaid = service.getOaid();
            return oaid == null ? "" : oaid;
        }
        return "";
    }

    @Override
    public void start() {
        if (service != null) {
            service.start(CertLoader.load(context));
        } else {
            onFailed();
        }
    }


    @Override
    public boolean isSupported() {
        return service != null && service.isSupported();
    }

    @Override
    public void shutdown() {
        if (service != null) {
            service.shutdown();
        }
    }

    @Override
    public void onSupported(boolean support) {
        if (callback != null) {
            callback.onResult(isSupported(),getOaid(),getVaid());
        }
    }

    @Override
    public void onFailed() {
        if (callback != null) {
            // A failure is reported as unsupported, with empty OAID and VAID.
            callback.onResult(false,"","");
        }
    }
}
