// Stand-in replacement for httpclientandroidlib (not served): connection timeout setters, handed
// to Apache HttpClient 4.5.14's HttpConnectionParams.
package ch.boye.httpclientandroidlib.params;

public final class HttpConnectionParams {

    private HttpConnectionParams() {
    }

    public static void setConnectionTimeout(HttpParams params, int timeout) {
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(params, timeout);
    }

    public static void setSoTimeout(HttpParams params, int timeout) {
        org.apache.http.params.HttpConnectionParams.setSoTimeout(params, timeout);
    }
}
