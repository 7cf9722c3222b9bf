// Stand-in replacement for httpclientandroidlib (not served): route parameter names, the same as
// Apache HttpClient 4.5.14's.
package ch.boye.httpclientandroidlib.conn.params;

public interface ConnRoutePNames {

    /** Parameter holding the proxy HttpHost every request goes through. */
    String DEFAULT_PROXY = org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY;
}
