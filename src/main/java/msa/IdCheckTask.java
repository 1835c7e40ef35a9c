/*
 * Asks a MsaIdService on an AsyncTask background thread whether it is supported, retrying up to 30
 * times with 10 ms sleeps in between. When support is found, pollSupport calls
 * listener.onSupported(true) on that background thread. onPostExecute only passes the Boolean on
 * to the base implementation.
 */
package msa;

import android.os.AsyncTask;

/**
 * 轮询服务是否支持，最多 30 次，每次间隔 10 毫秒
 */
public class IdCheckTask extends AsyncTask {
    public IdListener listener;
    public MsaIdService service;

    public IdCheckTask(MsaIdService idBinder, IdListener listener) {
        service = idBinder;
        this.listener = listener;
    }

    protected Boolean pollSupport(Void... voids) {
        if (service == null) return false;
        int cnt = 0;

        boolean support;
        while (true) {
            try {
                support = service.isSupported();
                if (support) break;
                Thread.sleep(10L);
                ++cnt;
            } catch (InterruptedException exp) {
                continue;
            }
            // After 30 false results cnt is 30, so the loop returns false here and the listener is
            // not called.
            if (cnt < 30) continue;

            if (support && listener != null) {
                listener.onSupported(true);
            }

            return support;
        }
        if (support && listener != null) {
            listener.onSupported(true);
        }

        return support;
    }

    protected void finishPoll(Boolean value) {
        super.onPostExecute(value);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return pollSupport();
    }

    @Override
    protected void onPostExecute(Object result) {
        finishPoll((Boolean) result);
    }
}
