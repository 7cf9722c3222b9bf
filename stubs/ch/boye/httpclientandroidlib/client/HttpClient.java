// Stand-in replacement for httpclientandroidlib (not served): the client contract, implemented by
// DefaultHttpClient on top of Apache HttpClient 4.5.14.
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.params.HttpParams;

import java.io.IOException;

import org.apache.http.client.methods.HttpUriRequest;

public interface HttpClient {

    /** The client's own parameters; changes apply to every later request. */
    HttpParams getParams();

    HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException;
}
