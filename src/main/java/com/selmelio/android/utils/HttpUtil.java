/*
 * Runs blocking HTTP calls through one shared pooled client that getHttpClient builds on first
 * use. The proxy comes from the JVM proxy system properties, which setProxy writes, and is read
 * only when that client is built, so setProxy takes effect only before the first request. get and
 * both post overloads return the body as a UTF-8 string, with 204 giving "" and any other non-2xx
 * status throwing. download streams a body to a file, optionally gunzipping it, and URLBuilder
 * composes query strings.
 */
package com.selmelio.android.utils;

import android.util.Log;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.conn.params.ConnRoutePNames;
import ch.boye.httpclientandroidlib.entity.ByteArrayEntity;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.PoolingClientConnectionManager;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpUtil {
	public static interface ProgressListener {
		/**
		 * Called after each chunk on the uncompressed download path with the running byte count.
		 * totalBytes is the entity's content length, which is negative when the server sends none.
		 */
		public void update(long bytesDownloaded, long totalBytes);
	}

    /**
     * These are the standard JVM proxy property keys, so any other code in the process that reads
     * or sets them shares the same values.
     */
    private final static String HTTP_PROXY_HOST = "http.proxyHost";
    private final static String HTTP_PROXY_PORT = "http.proxyPort";

    /**
     * Double lock
     */
    private volatile static HttpClient client = null;

	/**
	 * The volatile field lets other threads see a fully built client, and the second null check
	 * inside the lock stops two threads from each building one. Settings are HTTP/1.1, UTF-8, a 30
	 * s connect timeout, a 60 s read timeout, and a pool of 100 connections with at most 20 per
	 * route.
	 */
	private static HttpClient getHttpClient() {
		if (client == null) {
			synchronized (HttpUtil.class) {
				if (client == null) {
					HttpParams params = new BasicHttpParams();
			        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			        HttpProtocolParams.setContentCharset(params, "UTF-8");
			        HttpConnectionParams.setConnectionTimeout(params, 30 * 1000); 
			        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
			        
			        // The proxy properties are read only here, at client creation.
			        HttpHost proxy = getProxy();
			        if (proxy != null) {
			        	params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			        }
			        
			        PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
			        cm.setMaxTotal(100);
			        cm.setDefaultMaxPerRoute(20);
			        
					client = new DefaultHttpClient(cm, params);
				}
			}
		}
		return client;
	}
	
    private static HttpHost getProxy() {
        String host = getProxyHost();
        int port = getProxyPort();
        // A proxy is used only when the host is non-empty and the port is non-zero.
        if (host.length() > 0 && port != 0) {
             return new HttpHost(host, port);
        } else {
        	return null;
        }
    }
    
    private static String getProxyHost() {
    	String host = System.getProperty(HTTP_PROXY_HOST);
    	return host == null ? "" : host;
    }

    private static int getProxyPort() {
    	String port = System.getProperty(HTTP_PROXY_PORT);
        // A non-numeric port property makes parseInt throw NumberFormatException, which reaches
        // whoever first asks for the client.
        return port == null || port.length() == 0 ? 0 : Integer.parseInt(port);
    }
    
    public static void setProxy(String host, int port) {
    	System.setProperty(HTTP_PROXY_HOST, host);
    	System.setProperty(HTTP_PROXY_PORT, String.valueOf(port));
    }

    public static void setProxy(String proxyString) {
    	// Parses "host:port": "h:8080" sets host "h" and port 8080, and parts after the second are
    	// ignored. null, a string without ':' or a blank host clears both properties, and a
    	// non-numeric port throws.
    	String[] arr = proxyString == null ? null : proxyString.split(":");
    	if (arr != null && arr.length >= 2 && arr[0].trim().length() != 0) {
    		setProxy(arr[0], Integer.parseInt(arr[1]));
    	} else {
    		System.clearProperty(HTTP_PROXY_HOST);
    		System.clearProperty(HTTP_PROXY_PORT);
    	}
    	// After clearing, the log reads "null:null".
    	Log.d("HttpUtil", "Java proxy set to " + System.getProperty(HTTP_PROXY_HOST) + ":" + System.getProperty(HTTP_PROXY_PORT));
    }
	
	/**
	 * 使用GET方式查询，等待返回完整的结果字符串
	 */
	public static String get(String url) throws ClientProtocolException, IOException {
		// The whole body is read into memory before returning.
		HttpClient httpclient = getHttpClient();
		HttpGet getMethod = new HttpGet(url);
		HttpResponse response = httpclient.execute(getMethod);
		int code = response.getStatusLine().getStatusCode();
		String s;
		// 204 is checked before the 2xx range and returns "". Any other non-2xx status throws, after
		// the request is aborted so that its unread body gives its pooled connection back.
		if (code == HttpURLConnection.HTTP_NO_CONTENT) {
			s = "";
		} else if (code < 200 || code >= 300) {
			getMethod.abort();
			throw new IOException("response code is " + code);
		} else {
			s = EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		return s;
	}

	/***
	 * 使用POST方式查询，等待返回完整的结果字符串
	 */
	public static String post(String url, NameValuePair ... postParams) throws ClientProtocolException, IOException {
		HttpClient httpclient = getHttpClient();
		// Setting this parameter changes the shared client, so it applies to every later request
		// on it.
		httpclient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		HttpPost postMethod = new HttpPost(url);
		// The parameters are sent form-urlencoded in UTF-8, and no parameters give an empty body.
		postMethod.setEntity(new UrlEncodedFormEntity(Arrays.asList(postParams), "UTF-8"));
		
		HttpResponse response = httpclient.execute(postMethod);
		int code = response.getStatusLine().getStatusCode();
		String s;
		if (code == HttpURLConnection.HTTP_NO_CONTENT) {
			s = "";
		} else if (code < 200 || code >= 300) {
			postMethod.abort();
			throw new IOException("response code is " + code);
		} else {
			s = EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		return s;
	}

	public static String post(String url, byte[] content) throws ClientProtocolException, IOException {
		HttpClient httpclient = getHttpClient();
		httpclient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		HttpPost postMethod = new HttpPost(url);
	    // The bytes are sent as they are, with no content type set on the entity.
	    ByteArrayEntity entity = new ByteArrayEntity(content);
		postMethod.setEntity(entity);

		HttpResponse response = httpclient.execute(postMethod);
		int code = response.getStatusLine().getStatusCode();
		String s;
		if (code == HttpURLConnection.HTTP_NO_CONTENT) {
			s = "";
		} else if (code < 200 || code >= 300) {
			postMethod.abort();
			throw new IOException("response code is " + code);
		} else {
			s = EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		return s;
	}
	
	/**
	 * Returns the entity's content length as sent by the server, not the count of bytes written.
	 * That value is negative when unknown and is the compressed size on the gzip path.
	 */
	public static long download(String url, String filePath, boolean useZip, ProgressListener progressListener) throws IOException {
		HttpClient httpclient = getHttpClient();
		HttpGet getMethod = new HttpGet(url);
		if (useZip) {
			// Only asks for gzip. A server that sends plain content falls through to the
			// uncompressed copy below.
			getMethod.addHeader("Accept-Encoding", "gzip");
		}
		HttpResponse resp = httpclient.execute(getMethod);
		
		StatusLine status = resp.getStatusLine();
		int code = status.getStatusCode();
		if (code >= 200 && code < 300) {
			// The file is created or truncated only for a 2xx status. A failure during the
			// transfer leaves a partial file behind.
			FileOutputStream fout = new FileOutputStream(filePath);
			try {
				HttpEntity entity = resp.getEntity();

				boolean writeOut = false;
				if (useZip) {
					// The gzip path never calls progressListener.
					Header contentEncoding = resp.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						writeOut = true;
						InputStream instream = entity.getContent();
						GZIPInputStream gzstream = new GZIPInputStream(instream);
						byte[] buf = new byte[4096];
						int length;
						while ((length = gzstream.read(buf)) > 0) {
							fout.write(buf, 0, length);
						}
						gzstream.close();
						instream.close();
					}
				}
				if (!writeOut) {
					InputStream instream = entity.getContent();
					byte[] buf = new byte[4096];
					int bytesRead;
					long progress = 0;
					while ((bytesRead = instream.read(buf)) != -1) {
						fout.write(buf, 0, bytesRead);
						progress += bytesRead;
						if (progressListener != null) {
							progressListener.update(progress, entity.getContentLength());
						}
					}
					instream.close();
				}
				// Syncing pushes the written bytes to storage before the stream is closed and
				// success is returned.
				fout.getFD().sync();
			} catch (IOException e) {
				// A transfer that fails midway gives its pooled connection back.
				getMethod.abort();
				throw e;
			} finally {
				fout.close();
			}

			return resp.getEntity().getContentLength();
		} else {
			// Aborting releases the pooled connection without reading the error body, and no file
			// has been opened at this point.
			getMethod.abort();
			throw new IOException("Response status is " + code + ", not correct");
		}
	}
	
	public static long download(String url, String filePath) throws IOException {
		return download(url, filePath, false, null);
	}
	
	public static long download(String url, String filePath, ProgressListener progressListener) throws IOException {
		return download(url, filePath, false, progressListener);
	}
	
	public static long download(String url, String filePath, boolean useZip) throws IOException {
		return download(url, filePath, useZip, null);
	}
	
	/**
	 * Parameters are kept in a HashMap, so their order in the query is unspecified and a repeated
	 * key keeps its last value.
	 */
	public static class URLBuilder {
          
		private String baseUrl;
		private Map<String, String> params;
		
		public URLBuilder(String baseUrl) {
			this.baseUrl = baseUrl;
			params = new HashMap<String, String>();
		}
		
		public URLBuilder put(Map<String, String> params) {
			this.params.putAll(params);
			return this;
		}
		
		public URLBuilder put(String key, String value) {
			params.put(key, value);
			return this;
		}
		
		@Override
		public String toString() {
            // Keys are appended unencoded and values are UTF-8 URL-encoded: base "b" with {a: "x
            // y"} gives "b?a=x+y". A null value leaves "a=" with nothing after it, and an empty
            // map returns baseUrl unchanged.
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                	builder.append('&');
                }
                builder.append(entry.getKey()).append('=');
                String val = entry.getValue();
                if (val == null) {
                	Log.d("URLBuilder", "Key " + entry.getKey() + " in URLBuilder is null");
                	continue;
                }
                try {
					builder.append(URLEncoder.encode(val, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				}
            }
            return builder.length() > 0 ? baseUrl + "?" + builder.toString() : baseUrl;
		}
	}
}
