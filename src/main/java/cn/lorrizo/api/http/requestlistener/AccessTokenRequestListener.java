package cn.lorrizo.api.http.requestlistener;

import cn.lorrizo.api.http.Callback;

/**
 * Hands the access token reply, or the failure, to the caller's Callback.
 */
public class AccessTokenRequestListener {
	private final Callback mCallback;

	/**
	 * Required: both methods call it without a null check.
	 */
	public AccessTokenRequestListener(Callback callback) {
		mCallback = callback;
	}

	public void onComplete(String response) {
		mCallback.onSuccess(response);
	}

	public void onError(Exception e) {
		mCallback.onFailure(e);
	}
}
