// Stand-in replacement for httpclientandroidlib (not served): protocol setters, handed to Apache
// HttpClient 4.5.14's HttpProtocolParams.
package ch.boye.httpclientandroidlib.params;

import org.apache.http.ProtocolVersion;

public final class HttpProtocolParams {

    private HttpProtocolParams() {
    }

    public static void setVersion(HttpParams params, ProtocolVersion version) {
        org.apache.http.params.HttpProtocolParams.setVersion(params, version);
    }

    public static void setContentCharset(HttpParams params, String charset) {
        org.apache.http.params.HttpProtocolParams.setContentCharset(params, charset);
    }
}
