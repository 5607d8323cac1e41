/*
 * Opens an OAuth authorize page in a WebView and returns the query parameters of the redirect URL
 * as this activity's result. onCreate builds the authorize URL from the launching intent's extras
 * plus response_type=token, and remembers redirect_uri. AuthWebViewClient checks each page start.
 * Once a URL begins with the redirect URI, parseResult turns it into a Bundle, the result is set
 * with RESULT_OK, and a message to handler closes the activity. For all other page events, the
 * clients post messages that make handler show or dismiss the shared progress dialog.
 */
package cn.lorrizo.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lorrizo.api.http.HttpHelper;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

public class AuthView extends Activity {
	private static final String TAG = "AuthView";
	private String redirectURI;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中,请稍候...");

		WebView webview = new WebView(this);
		setContentView(webview);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		webview.setWebChromeClient(new AuthWebChromeClient());
		webview.setWebViewClient(new AuthWebViewClient());

		// The launching intent must carry extras that include redirect_uri, because getExtras
		// returns null when there are none and the next line would then throw.
		Bundle params = this.getIntent().getExtras();

		redirectURI = params.getString("redirect_uri");

		webview.loadUrl(generateURL(params));
	}

	private class AuthWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitle(title);
		}
	}

	private class AuthWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i(TAG, String.format("OpenURL: %s", url));
			if (url.startsWith(redirectURI)) {
				Log.i(TAG, String.format("ResultURL: %s", url));

				// Posting -1 defers finish() until this callback returns, so the setResult call
				// below still runs before the activity closes.
				handler.sendEmptyMessage(-1);
				Intent retData = new Intent();
				retData.putExtras(parseResult(url));
				AuthView.this.setResult(RESULT_OK, retData);// 设置返回数据
				// Stops the redirect target itself from loading, since only its URL is needed.
				view.stopLoading();
			} else {
				handler.sendEmptyMessage(1);

				super.onPageStarted(view, url, favicon);
			}
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			handler.sendEmptyMessage(0);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			handler.sendEmptyMessage(0);
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling aborts the load on any SSL error, so the user is never offered a way to
			// proceed past a bad certificate.
			handler.cancel();
		}

	}

	/**
	 * URLEncodedUtils.parse reads only the URI's query part, and each name=value pair becomes a
	 * string extra. If the URL cannot be parsed, the error is rethrown as a RuntimeException.
	 */
	private Bundle parseResult(String resultURL) {
		Bundle values = new Bundle();

		try {
			URI resultURI = new URI(resultURL);
			List<NameValuePair> params = URLEncodedUtils.parse(resultURI,
					HTTP.UTF_8);
			for (NameValuePair param : params) {
				String key = param.getName();
				String value = param.getValue();

				values.putString(key, value);
			}

			return values;
		} catch (Exception ex) {
			Log.e(TAG, ex.getLocalizedMessage(), ex);
			throw new RuntimeException(ex);
		}
	}

	private String generateURL(Bundle params) {
		// Writes into the caller's Bundle (the intent extras), so every extra the caller passed
		// goes into the query next to response_type.
		params.putString("response_type", "token");

		URI url = HttpHelper.generateURIWithQueryString(
				"https://oauth.api.189.cn/emp/oauth2/v3/authorize", params);

		return url.toString();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// There is no break here, so -1 falls through to 0 and closing the activity also
			// dismisses the dialog.
			case -1:
				finish();
			case 0:
				progressDialog.dismiss();
				break;
			default:
				progressDialog.show();
				break;
			}
		}
	};
}
