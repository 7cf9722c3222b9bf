// Stand-in replacement for httpclientandroidlib (not served): the pooled connection manager, which
// is Apache HttpClient 4.5.14's PoolingClientConnectionManager.
package ch.boye.httpclientandroidlib.impl.conn;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;

public class PoolingClientConnectionManager
        extends org.apache.http.impl.conn.PoolingClientConnectionManager {

    public PoolingClientConnectionManager() {
        super(createSchemeRegistry());
    }

    /**
     * Plain http only: Apache's default registry also builds its https scheme from the
     * org.apache.http.conn.ssl.SSLSocketFactory that the older copy in the Android jar hides.
     */
    private static SchemeRegistry createSchemeRegistry() {
        SchemeRegistry registry = new SchemeRegistry();
        // Only http is registered; the library's default constructor also registers https.
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        return registry;
    }
}
