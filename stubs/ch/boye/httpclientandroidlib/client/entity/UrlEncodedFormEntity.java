// Stand-in replacement for httpclientandroidlib (not served): a form-encoded request body, which
// is Apache HttpClient 4.5.14's UrlEncodedFormEntity.
package ch.boye.httpclientandroidlib.client.entity;

import ch.boye.httpclientandroidlib.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class UrlEncodedFormEntity extends org.apache.http.client.entity.UrlEncodedFormEntity {

    public UrlEncodedFormEntity(List<? extends NameValuePair> parameters, String charset)
            throws UnsupportedEncodingException {
        super(parameters, charset);
    }
}
