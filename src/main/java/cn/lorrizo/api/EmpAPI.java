/*
 * Static wrapper for the emp token call. getAccessToken posts a client-credentials request and
 * passes the response to the caller's Callback through AccessTokenRequestListener.
 */
package cn.lorrizo.api;

import android.os.Bundle;

import cn.lorrizo.api.http.Callback;
import cn.lorrizo.api.http.HttpHelper;
import cn.lorrizo.api.http.requestlistener.AccessTokenRequestListener;

/**
 * 该类封装的都是emp开放API接口
 * 
 */
public final class EmpAPI {

	private EmpAPI() {

	}

	/**
	 * emp授权
	 */
	public static void getAccessToken(String appId, String appSecret,
			String scope, String state, Callback callback) {
		Bundle params = new Bundle();
		params.putString("app_id", appId);
		params.putString("app_secret", appSecret);
		params.putString("grant_type", "client_credentials");

		// scope and state are optional, and a null value leaves that parameter out of the request.
		if (scope != null) {
			params.putString("scope", scope);
		}
		if (state != null) {
			params.putString("state", state);
		}

		HttpHelper.doPost("https://oauth.api.189.cn/emp/oauth2/v3/access_token", null, params,
				new AccessTokenRequestListener(callback));
	}
}
