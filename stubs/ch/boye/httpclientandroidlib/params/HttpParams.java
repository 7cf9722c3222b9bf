// Stand-in replacement for httpclientandroidlib (not served): client parameters, the same contract
// as org.apache.http.params.HttpParams of Apache HttpClient 4.5.14.
package ch.boye.httpclientandroidlib.params;

public interface HttpParams extends org.apache.http.params.HttpParams {
}
