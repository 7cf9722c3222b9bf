// Stand-in replacement for httpclientandroidlib (not served): a form field, the same contract as
// org.apache.http.NameValuePair of Apache HttpClient 4.5.14.
package ch.boye.httpclientandroidlib;

public interface NameValuePair extends org.apache.http.NameValuePair {
}
