/*
 * Drives the authorisation activity and the token POST helper inside a Robolectric runtime. The
 * first test builds the activity from an intent that carries the app id and redirect address, and
 * reads the URL its web view loaded. It then feeds two page-start events through the view's
 * client: the authorisation page must leave the activity open, and the redirect's query values
 * must come back as the activity's result. The second test starts an HTTP server on a free local
 * port that echoes the posted form back as JSON, and checks that the listener passes the reply to
 * the callback, and later a connection failure.
 */
package cn.lorrizo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import cn.lorrizo.api.http.Callback;
import cn.lorrizo.api.http.HttpHelper;
import cn.lorrizo.api.http.requestlistener.AccessTokenRequestListener;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The telecom authorisation page and the access token request. */
@RunWith(RobolectricTestRunner.class)
public class AuthViewTest {
	@Test
	public void authorisationReturnsTheRedirectsValues() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthView.class);
		intent.putExtra("app_id", "123");
		intent.putExtra("redirect_uri", "http://127.0.0.1/back");
		Activity activity = Robolectric.buildActivity(AuthView.class, intent).setup().get();
		// The web view is taken as the only child of the content frame, so this cast holds only
		// while the activity's whole content is that one view.
		WebView web = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();
		assertTrue(url.startsWith("https://oauth.api.189.cn/emp/oauth2/v3/authorize?"));
		assertTrue(url.contains("app_id=123"));
		assertTrue(url.contains("response_type=token"));
		// The redirect address must arrive URL-encoded as a query value, so its colon and slashes
		// appear as %3A and %2F.
		assertTrue(url.contains("redirect_uri=http%3A%2F%2F127.0.0.1%2Fback"));

		// the page, then its redirect with the token
		shadow.getWebViewClient().onPageStarted(web, url, null);
		// Idling the main looper runs any work the client posted before the finishing state is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!activity.isFinishing());
		shadow.getWebViewClient().onPageStarted(web, "http://127.0.0.1/back?access_token=tok&expires_in=3600", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bundle result = shadowOf(activity).getResultIntent().getExtras();
		assertEquals("tok", result.getString("access_token"));
		assertEquals("3600", result.getString("expires_in"));
	}

	@Test
	public void postReachesTheCallbackWithTheReplyOrTheFailure() throws Exception {
		// Capacity two holds one success and one failure, and the timed poll below waits for a
		// callback that may run on another thread.
		final BlockingQueue<String> got = new ArrayBlockingQueue<String>(2);
		Callback callback = new Callback() {
			public void onSuccess(String response) {
				got.add(response);
			}

			public void onFailure(Exception e) {
				got.add("failed");
			}
		};
		// a token server on this machine that answers the form it got
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/token", ex -> {
			byte[] body = ("{\"form\":\"" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\"}")
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		int port = server.getAddress().getPort();
		Bundle params = new Bundle();
		params.putString("grant_type", "client_credentials");
		HttpHelper.doPost("http://127.0.0.1:" + port + "/token", null, params, new AccessTokenRequestListener(callback));
		assertEquals("{\"form\":\"grant_type=client_credentials\"}", got.poll(10, TimeUnit.SECONDS));
		// Once the server is stopped, the same post cannot connect, so the listener must report a
		// failure instead of a reply.
		server.stop(0);
		HttpHelper.doPost("http://127.0.0.1:" + port + "/token", null, params, new AccessTokenRequestListener(callback));
		assertEquals("failed", got.poll(10, TimeUnit.SECONDS));
	}
}
