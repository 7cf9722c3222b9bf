/*
 * Wraps Apache HttpClient for GET, form POST, raw-byte POST and file download. Every request
 * builds a fresh DefaultHttpClient through getHttpClient, which routes through a proxy taken from
 * the http.proxyHost and http.proxyPort system properties. Each request path throws IOException
 * for any status outside 200–299 before touching the body. A missing entity becomes an empty
 * string or an empty array. downloadFromUrl streams the body to a file, gunzipping it when asked
 * to and when the server agrees, and can report progress. parseQuery turns a query string into a
 * map of URL-decoded keys and values.
 */
package com.selmelio.gsp.android.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    public static HttpHost getProxy() {
        String proxyHost = HttpUtils.getProxyHost();
        int proxyPort = HttpUtils.getProxyPort();
        // The proxy is used only when the host is non-empty and the port is non-zero. For example,
        // a host set with no port property gives port 0, so this returns null and the client
        // connects directly.
        return (proxyHost.length() > 0 && proxyPort != 0) ? new HttpHost(proxyHost, proxyPort) : null;
    }

    public static DefaultHttpClient getHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpHost proxy = getProxy();
        // DEFAULT_PROXY makes every request from this client go through the proxy.
        if (proxy != null) client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        return client;
    }

    private static HttpResponse respFromUrl(String url) throws IOException {
        // A new client is made for each call, so no connections or cookies are shared between
        // calls.
        DefaultHttpClient client = getHttpClient();
        HttpGet getMethod = new HttpGet(url);
        HttpResponse resp = client.execute(getMethod);
        StatusLine status = resp.getStatusLine();
        int code = status.getStatusCode();
        // Only 2xx passes. A 304 or a 404, for example, becomes an IOException whose message holds
        // the code, and the body is never read.
        if (code < 200 || code >= 300)
            throw new IOException("Response status is " + code + ", not correct");
        return resp;
    }

    public static String stringFromUrl(String url) throws IOException {
        HttpResponse resp = respFromUrl(url);
        HttpEntity entity = resp.getEntity();
        // An empty string is returned both when there is no entity and when the body is empty, so
        // callers cannot tell these cases apart.
        return null != entity ? EntityUtils.toString(entity) : "";
    }

    public static byte[] bytesFromUrl(String url) throws IOException {
        HttpResponse resp = respFromUrl(url);
        HttpEntity entity = resp.getEntity();
        return null != entity ? EntityUtils.toByteArray(entity) : new byte[0];
    }

    private static HttpResponse respFromPost(String url, Map<String, String> postParams) throws IOException {
        DefaultHttpClient client = getHttpClient();
        HttpPost postMethod = new HttpPost(url);
        // postParams must not be null, since its size is read at once.
        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>(postParams.size());
        for (Map.Entry<String, String> entry : postParams.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        // Keys and values are form-encoded as UTF-8, in the map's iteration order.
        postMethod.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
        // The User-Agent header is set only on form posts, not on the raw-byte posts below.
        postMethod.setHeader("User-Agent", "AHC");
        HttpResponse resp = client.execute(postMethod);
        StatusLine status = resp.getStatusLine();
        int code = status.getStatusCode();
        if (code < 200 || code >= 300)
            throw new IOException("Response status is " + code + ", not correct");
        return resp;
    }

    public static byte[] bytesFromPost(String url, Map<String, String> postParams) throws IOException {
        HttpResponse resp = respFromPost(url, postParams);
        return null != resp.getEntity() ? EntityUtils.toByteArray(resp.getEntity()) : new byte[0];
    }

    public static String stringFromPost(String url, Map<String, String> postParams) throws IOException {
        HttpResponse resp = respFromPost(url, postParams);
        return null != resp.getEntity() ? EntityUtils.toString(resp.getEntity()) : "";
    }

    private static HttpResponse respFromPost(String url, byte[] content) throws IOException {
        DefaultHttpClient client = getHttpClient();
        HttpPost postMethod = new HttpPost(url);
        // The bytes are sent exactly as given, and no Content-Type header is set here.
        ByteArrayEntity entity = new ByteArrayEntity(content);
        postMethod.setEntity(entity);
        HttpResponse resp = client.execute(postMethod);
        StatusLine status = resp.getStatusLine();
        int code = status.getStatusCode();
        if (code < 200 || code >= 300)
            throw new IOException("Response status is " + code + ", not correct");
        return resp;
    }

    public static String stringFromPost(String url, String content) throws IOException {
        // The string is turned into UTF-8 bytes, then handled by the byte[] overload.
        return stringFromPost(url, StringUtils.getUtf8Bytes(content));
    }

    public static String stringFromPost(String url, byte[] content) throws IOException {
        HttpResponse resp = respFromPost(url, content);
        return null != resp.getEntity() ? EntityUtils.toString(resp.getEntity()) : "";
    }

    public static byte[] bytesFromPost(String url, byte[] content) throws IOException {
        HttpResponse resp = respFromPost(url, content);
        return null != resp.getEntity() ? EntityUtils.toByteArray(resp.getEntity()) : new byte[0];
    }

    public static long downloadFromUrl(String url, String filePath) throws IOException {
        // The shorter overloads fill in useZip=false and a null listener.
        return downloadFromUrl(url, filePath, false, null);
    }

    public static long downloadFromUrl(String url, String filePath, ProgressListener progressListener) throws IOException {
        return downloadFromUrl(url, filePath, false, progressListener);
    }

    public static long downloadFromUrl(String url, String filePath, boolean useZip) throws IOException {
        return downloadFromUrl(url, filePath, useZip, null);
    }

    public static long downloadFromUrl(String url, String filePath, boolean useZip, ProgressListener progressListener) throws IOException {
        DefaultHttpClient client = getHttpClient();
        HttpGet getMethod = new HttpGet(url);
        // This only asks the server for gzip. The response header below decides whether the body
        // really is compressed.
        if (useZip) getMethod.addHeader("Accept-Encoding", "gzip");
        HttpResponse resp = client.execute(getMethod);
        StatusLine status = resp.getStatusLine();
        int code = status.getStatusCode();
        if (code < 200 || code >= 300)
            throw new IOException("Response status is " + code + ", not correct");

        // The file is opened only after the status check, so a failed request does not create or
        // truncate it.
        FileOutputStream fout = new FileOutputStream(filePath);
        try {
            HttpEntity entity = resp.getEntity();

            // Records whether the gzip branch has already written the body; if not, the plain copy
            // below writes it.
            boolean writeOut = false;
            if (useZip) {
                Header contentEncoding = resp.getFirstHeader("Content-Encoding");
                // Gunzips only when the server answers with Content-Encoding gzip. Any other
                // answer falls through to the plain copy, which writes the body as it came.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    writeOut = true;
                    InputStream instream = resp.getEntity().getContent();
                    GZIPInputStream gzstream = new GZIPInputStream(instream);
                    byte[] buf = new byte[4096];
                    int length;
                    // No progress callbacks are made in this branch.
                    while ((length = gzstream.read(buf)) > 0) {
                        fout.write(buf, 0, length);
                    }
                    gzstream.close();
                    instream.close();
                }
            }
            if (!writeOut) {
                InputStream is = entity.getContent();
                byte[] buf = new byte[4096];
                int bytesRead;
                long progress = 0;
                while ((bytesRead = is.read(buf)) != -1) {
                    fout.write(buf, 0, bytesRead);
                    progress += bytesRead;
                    if (progressListener != null) {
                        // total is the entity's Content-Length, or -1 when unknown. For a
                        // 10000-byte body with full 4096-byte reads, the calls are (4096,10000),
                        // (8192,10000) and (10000,10000).
                        progressListener.update(progress, entity.getContentLength());
                    }
                }
            }
        } finally {
            // The file is closed even when a read fails; any bytes written so far stay in it.
            fout.close();
        }
        // Returns the declared Content-Length, not the count of bytes written. It is -1 when
        // unknown, and for a gzipped body it is the compressed length.
        return resp.getEntity().getContentLength();
    }

    /**
     * Called after each chunk with the running byte count and the declared total.
     */
    public static interface ProgressListener {
        void update(long progress, long total);
    }

    public static String getProxyHost() {
        String host = System.getProperty("http.proxyHost");
        // A missing property becomes "", which getProxy treats as no proxy.
        return host != null ? host : "";
    }

    public static int getProxyPort() {
        String portStr = System.getProperty("http.proxyPort");
        // A port value that is not numeric makes Integer.parseInt throw NumberFormatException.
        return (portStr != null && portStr.length() > 0) ? Integer.parseInt(portStr) : 0;
    }

    public static Map<String, String> parseQuery(String query) {
        // A null query gives null. An empty query splits into one empty pair and gives a map of ""
        // to "".
        if (query != null) {
            String[] pairs = query.split("&");
            Map<String, String> map = new HashMap<String, String>(pairs.length);
            for (String pair : pairs) {
                // A limit of 2 keeps any later '=' inside the value: "a=b=c" gives key a and value
                // "b=c", while "flag" gives value "". For duplicate keys, the last pair wins.
                String[] keyValue = pair.split("=", 2);
                String key = StringUtils.urlDecodeUtf8(keyValue[0]);
                String val = keyValue.length > 1 ? StringUtils.urlDecodeUtf8(keyValue[1]) : "";
                map.put(key, val);
            }
            return map;
        } else {
            return null;
        }
    }
}
