/*
 * Stand-in for WeChat's open API, which can't be had here: it makes the app's link to WeChat and
 * keeps the app ids registered through it, as WeChat would.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<String> registeredAppIds = new ArrayList<String>();

	public static IWXAPI createWXAPI(Context ctx, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				registeredAppIds.add(id);
				return true;
			}
		};
	}
}
