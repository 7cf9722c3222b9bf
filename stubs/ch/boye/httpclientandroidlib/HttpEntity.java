// Stand-in replacement for httpclientandroidlib (not served): a response body, wrapping the
// entity returned by Apache HttpClient 4.5.14. The content is handed over as received, so a gzip
// body stays compressed.
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.InputStream;

public class HttpEntity {

    private final org.apache.http.HttpEntity entity;

    public HttpEntity(org.apache.http.HttpEntity entity) {
        this.entity = entity;
    }

    public InputStream getContent() throws IOException {
        return entity.getContent();
    }

    /** The declared Content-Length, or -1 when unknown. */
    public long getContentLength() {
        return entity.getContentLength();
    }

    /** The wrapped Apache HttpClient entity. */
    public org.apache.http.HttpEntity unwrap() {
        return entity;
    }
}
