// Stand-in replacement for httpclientandroidlib (not served): reads a body to a string, handed to
// Apache HttpClient 4.5.14's EntityUtils.
package ch.boye.httpclientandroidlib.util;

import ch.boye.httpclientandroidlib.HttpEntity;

import java.io.IOException;

public final class EntityUtils {

    private EntityUtils() {
    }

    /**
     * Reads the whole body and closes its stream. The charset of the Content-Type header wins;
     * defaultCharset is used when the header names none.
     */
    public static String toString(HttpEntity entity, String defaultCharset) throws IOException {
        return org.apache.http.util.EntityUtils.toString(entity.unwrap(), defaultCharset);
    }
}
