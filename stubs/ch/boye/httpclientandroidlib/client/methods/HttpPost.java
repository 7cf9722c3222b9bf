// Stand-in replacement for httpclientandroidlib (not served): a POST request, which is Apache
// HttpClient 4.5.14's HttpPost.
package ch.boye.httpclientandroidlib.client.methods;

public class HttpPost extends org.apache.http.client.methods.HttpPost {

    public HttpPost(String uri) {
        super(uri);
    }
}
