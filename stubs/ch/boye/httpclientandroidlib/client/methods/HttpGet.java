// Stand-in replacement for httpclientandroidlib (not served): a GET request, which is Apache
// HttpClient 4.5.14's HttpGet.
package ch.boye.httpclientandroidlib.client.methods;

public class HttpGet extends org.apache.http.client.methods.HttpGet {

    public HttpGet(String uri) {
        super(uri);
    }
}
