package com.selmelio.gsp.android.dc;

import android.util.Base64;
import android.util.Log;

import com.selmelio.gsp.android.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts analytics records to a DC server endpoint, switching to a deflated, Base64, URL-encoded
 * body when the parameters are long.
 */
public class DataHelper {
	private static final String LOG_TAG = DataHelper.class.getName();

	/**
	 * 将postParams通过post提交到uri
	 * 
	 * @param uri
	 * @param postParams
	 */
	public static void respFromPost(String uri, Map<String, String> postParams)
			throws IOException {
		// Sends compressed only when the map's toString form is longer than MIN_DEFLATE_LENGTH
		// (320), so small payloads skip the compression cost.
		if (needDeflate(postParams)) {
			respFromPostDeflate(uri, postParams);
		} else {
			respFromPostOriginal(uri, postParams);
		}
	}

	/**
	 * 判断是否启用压缩
	 * 
	 * @param postParams
	 * @return
	 */
	private static boolean needDeflate(Map<String, String> postParams) {
		// Measures Map.toString, which includes braces, commas and spaces but leaves values
		// unescaped, so the length tested only approximates the form body actually sent.
		return postParams.toString().length() > DcConst.MIN_DEFLATE_LENGTH;
	}

	/**
	 * 非压缩post请求
	 * 
	 * @param uri
	 * @param postParams
	 * @throws IOException
	 */
	private static void respFromPostOriginal(String uri,
			Map<String, String> postParams) throws IOException {
		Log.d(LOG_TAG, "respFromPost start...");

		DefaultHttpClient client = HttpUtils.getHttpClient();

		HttpPost postMethod = new HttpPost(uri);

		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(
				postParams.size());

		for (Map.Entry<String, String> entry : postParams.entrySet()) {
			nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry
					.getValue()));
		}

		// UrlEncodedFormEntity percent-encodes each key and value as UTF-8, as the deflate path
		// does before joining them.
		postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

		HttpResponse resp = client.execute(postMethod);

		StatusLine status = resp.getStatusLine();

		int code = status.getStatusCode();
		// 处理状态码
		if (code >= 200 && code < 300) {
			Log.d(LOG_TAG, "respFromPost code:" + code);
		} else {
			throw new IOException("Response status is " + code
					+ ", not correct");
		}
	}

	/**
	 * 使用压缩方法的post
	 * 
	 * @param uri
	 * @param postParams
	 * @throws IOException
	 */
	public static void respFromPostDeflate(String uri,
			Map<String, String> postParams) throws IOException {
		Log.d(LOG_TAG, "respFromPostDeflate start...");

		DefaultHttpClient client = HttpUtils.getHttpClient();

		HttpPost postMethod = new HttpPost(uri);
		// Builds key=value pairs joined by '&' in map iteration order, with keys and values
		// URL-encoded as UTF-8, the same form as the undeflated post.
		StringBuilder postDataBuf = new StringBuilder();
		for (Map.Entry<String, String> entry : postParams.entrySet()) {
			if (postDataBuf.length() != 0) {
				postDataBuf.append('&');
			}
			postDataBuf.append(URLEncoder.encode(entry.getKey(), DcConst.CHAR_SET));
			postDataBuf.append('=');
			postDataBuf.append(URLEncoder.encode(entry.getValue(), DcConst.CHAR_SET));
		}
		String postDataStr = postDataBuf.toString();
		postDataStr = deflateAndBase64(postDataStr);
		// Base64 output is ASCII, so ISO-8859-1 is enough here; URL encoding turns '+', '/' and
		// '=' into percent escapes.
		String postDataEncode = URLEncoder.encode(postDataStr, "ISO-8859-1");
		postMethod.setEntity(new StringEntity(postDataEncode, "ISO-8859-1"));
		// The "gz: on" header marks the body as deflated for the server.
		postMethod.setHeader("gz", "on");
		HttpResponse resp = client.execute(postMethod);

		// 处理状态码
		StatusLine status = resp.getStatusLine();
		int code = status.getStatusCode();
		if (code >= 200 && code < 300) {
			Log.d(LOG_TAG, "respFromPostDeflate code:" + code);
		} else {
			throw new IOException("Response status is " + code
					+ ", not correct");
		}
	}

	private static String deflateAndBase64(String data) throws IOException {
		// Null or empty input comes back unchanged instead of as a deflated empty stream.
		if (null == data || data.length() == 0) {
			return data;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(baos);

		deflater.write(data.getBytes(DcConst.CHAR_SET));
		deflater.flush();
		// close() finishes the deflate stream; reading baos before it would give truncated output.
		deflater.close();

		// NO_WRAP keeps the Base64 on one line, with no newlines inside the body.
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}
}
