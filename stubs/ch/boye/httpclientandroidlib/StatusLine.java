// Stand-in replacement for httpclientandroidlib (not served): a response status line, wrapping the
// one returned by Apache HttpClient 4.5.14.
package ch.boye.httpclientandroidlib;

public class StatusLine {

    private final org.apache.http.StatusLine statusLine;

    public StatusLine(org.apache.http.StatusLine statusLine) {
        this.statusLine = statusLine;
    }

    public int getStatusCode() {
        return statusLine.getStatusCode();
    }

    @Override
    public String toString() {
        return statusLine.toString();
    }
}
