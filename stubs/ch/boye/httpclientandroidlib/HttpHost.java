// Stand-in replacement for httpclientandroidlib (not served): a host and port (used as the proxy),
// wrapping the final org.apache.http.HttpHost of Apache HttpClient 4.5.14.
package ch.boye.httpclientandroidlib;

public class HttpHost {

    private final org.apache.http.HttpHost host;

    public HttpHost(String hostname, int port) {
        this.host = new org.apache.http.HttpHost(hostname, port);
    }

    /** The wrapped Apache HttpClient host, which is what the client's route planner reads. */
    public org.apache.http.HttpHost unwrap() {
        return host;
    }

    @Override
    public String toString() {
        return host.toString();
    }
}
