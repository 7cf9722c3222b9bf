// Stand-in replacement for httpclientandroidlib (not served): a response, wrapping the one
// returned by Apache HttpClient 4.5.14.
package ch.boye.httpclientandroidlib;

public class HttpResponse {

    private final org.apache.http.HttpResponse response;
    private final StatusLine statusLine;
    private final HttpEntity entity;

    public HttpResponse(org.apache.http.HttpResponse response) {
        this.response = response;
        this.statusLine = new StatusLine(response.getStatusLine());
        this.entity = response.getEntity() == null ? null : new HttpEntity(response.getEntity());
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    /** The body, or null when the response has none (e.g. 204). */
    public HttpEntity getEntity() {
        return entity;
    }

    /** The first header with this name (case-insensitive), or null. */
    public Header getFirstHeader(String name) {
        org.apache.http.Header header = response.getFirstHeader(name);
        return header == null ? null : new Header(header);
    }
}
