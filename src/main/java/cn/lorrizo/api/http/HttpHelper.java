/*
 * Form-encodes a Bundle of strings as UTF-8 key=value pairs and either appends them to an address
 * as a query string or posts them as a form body. doPost works on a new thread and reports through
 * an AccessTokenRequestListener, so onComplete and onError run on that thread, not the caller's.
 */
package cn.lorrizo.api.http;

import android.os.Bundle;

import cn.lorrizo.api.http.requestlistener.AccessTokenRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class HttpHelper {
	/**
	 * Each value is read with getString, so a value of another type in the Bundle is read as null;
	 * the pairs follow the Bundle's key order.
	 */
	static String encode(Bundle params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (String key : params.keySet()) {
			pairs.add(new BasicNameValuePair(key, params.getString(key)));
		}
		return URLEncodedUtils.format(pairs, HTTP.UTF_8);
	}

	/** The address with the parameters as its query string. */
	public static URI generateURIWithQueryString(String url, Bundle params) {
		// Example: address u with a=1 and b="x y" gives u?a=1&b=x+y; an empty Bundle still leaves
		// a trailing "?".
		return URI.create(url + "?" + encode(params));
	}

	/**
	 * Posts the parameters as a form, with the headers given (may be null), on a thread of its own;
	 * the reply, or the failure, goes to the listener.
	 */
	public static void doPost(final String url, final Bundle headers, final Bundle params,
			final AccessTokenRequestListener listener) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					// Connect and read are each limited to 15 seconds; going over throws and
					// reaches onError.
					con.setConnectTimeout(15000);
					con.setReadTimeout(15000);
					con.setDoOutput(true);
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					if (headers != null) {
						for (String key : headers.keySet()) {
							con.setRequestProperty(key, headers.getString(key));
						}
					}
					OutputStream os = con.getOutputStream();
					os.write(encode(params).getBytes(HTTP.UTF_8));
					os.close();
					// A status of 400 or more reads the error stream, so an error reply's body
					// still goes to onComplete; only exceptions reach onError.
					InputStream is = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = is.read(buf)) > 0) {
						body.write(buf, 0, n);
					}
					is.close();
					// The body is decoded as UTF-8 whatever charset the reply names.
					listener.onComplete(body.toString(HTTP.UTF_8));
				} catch (Exception e) {
					listener.onError(e);
				}
			}
		}.start();
	}
}
