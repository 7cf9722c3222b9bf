// Stand-in replacement for httpclientandroidlib (not served): an HTTP protocol error, raised when
// Apache HttpClient 4.5.14 raises its own ClientProtocolException.
package ch.boye.httpclientandroidlib.client;

import java.io.IOException;

public class ClientProtocolException extends IOException {

    private static final long serialVersionUID = 1L;

    public ClientProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
