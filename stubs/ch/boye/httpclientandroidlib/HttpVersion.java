// Stand-in replacement for httpclientandroidlib (not served): protocol version constants, taken
// from Apache HttpClient 4.5.14 (httpcore).
package ch.boye.httpclientandroidlib;

public final class HttpVersion {

    public static final org.apache.http.HttpVersion HTTP_1_1 = org.apache.http.HttpVersion.HTTP_1_1;

    private HttpVersion() {
    }
}
