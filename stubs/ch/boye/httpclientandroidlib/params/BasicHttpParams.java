// Stand-in replacement for httpclientandroidlib (not served): a parameter map, which is Apache
// HttpClient 4.5.14's BasicHttpParams.
package ch.boye.httpclientandroidlib.params;

import ch.boye.httpclientandroidlib.HttpHost;

public class BasicHttpParams extends org.apache.http.params.BasicHttpParams implements HttpParams {

    private static final long serialVersionUID = 1L;

    /**
     * A stand-in HttpHost (e.g. the proxy) is stored as the Apache HttpHost it wraps, since that is
     * the type Apache HttpClient reads back.
     */
    @Override
    public org.apache.http.params.HttpParams setParameter(String name, Object value) {
        if (value instanceof HttpHost) {
            value = ((HttpHost) value).unwrap();
        }
        return super.setParameter(name, value);
    }
}
