// Stand-in replacement for httpclientandroidlib (not served): a response header, wrapping the
// header returned by Apache HttpClient 4.5.14.
package ch.boye.httpclientandroidlib;

public class Header {

    private final org.apache.http.Header header;

    public Header(org.apache.http.Header header) {
        this.header = header;
    }

    public String getName() {
        return header.getName();
    }

    public String getValue() {
        return header.getValue();
    }
}
