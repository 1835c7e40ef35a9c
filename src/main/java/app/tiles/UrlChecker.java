/*
 * Probes a URL with 100 ms connect and read timeouts and follows redirects. It reports the URL
 * reachable when the response code is 1xx, 2xx or 3xx. Any failure, including a malformed URL or a
 * timeout, gives false.
 */
package app.tiles;

import java.net.HttpURLConnection;
import java.net.URL;

public abstract class UrlChecker {

    static public boolean isUrlReachable(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setUseCaches(false);
            urlConn.setInstanceFollowRedirects(true);
            urlConn.setConnectTimeout(100);
            urlConn.setReadTimeout(100);
            try {
                urlConn.connect();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            int respCode = urlConn.getResponseCode();
            return (respCode >= 100 && respCode < 400);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
