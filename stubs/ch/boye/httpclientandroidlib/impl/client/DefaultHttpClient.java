// Stand-in replacement for httpclientandroidlib (not served): the client, handing every request to
// an Apache HttpClient 4.5.14 DefaultHttpClient built from the same connection manager and
// parameters. Like the original, it does not decompress gzip bodies.
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.params.HttpParams;

import java.io.IOException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;

public class DefaultHttpClient implements HttpClient {

    private final HttpParams params;
    private final org.apache.http.impl.client.DefaultHttpClient client;

    /** The params object is shared, not copied: later changes to it apply to later requests. */
    public DefaultHttpClient(ClientConnectionManager connectionManager, HttpParams params) {
        this.params = params;
        this.client = new org.apache.http.impl.client.DefaultHttpClient(connectionManager, params);
    }

    @Override
    public HttpParams getParams() {
        return params;
    }

    @Override
    public HttpResponse execute(HttpUriRequest request)
            throws IOException, ClientProtocolException {
        try {
            return new HttpResponse(client.execute(request));
        } catch (org.apache.http.client.ClientProtocolException e) {
            throw new ClientProtocolException(e.getMessage(), e);
        }
    }
}
