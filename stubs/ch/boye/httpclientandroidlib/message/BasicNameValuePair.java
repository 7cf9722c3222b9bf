// Stand-in replacement for httpclientandroidlib (not served): a plain form field for callers of
// HttpUtil.post, which is Apache HttpClient 4.5.14's BasicNameValuePair.
package ch.boye.httpclientandroidlib.message;

import ch.boye.httpclientandroidlib.NameValuePair;

public class BasicNameValuePair extends org.apache.http.message.BasicNameValuePair
        implements NameValuePair {

    private static final long serialVersionUID = 1L;

    public BasicNameValuePair(String name, String value) {
        super(name, value);
    }
}
