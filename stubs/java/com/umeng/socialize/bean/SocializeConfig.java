/*
 * Stand-in for the share service's SDK, which can't be had here: the service's settings, which turn on the WeChat platforms.
 */
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMWXHandler;

public class SocializeConfig {
	public UMWXHandler wxHandler;
	public UMWXHandler wxCircleHandler;

	public UMWXHandler supportWXPlatform(Context ctx, String appId, String contentUrl) {
		wxHandler = new UMWXHandler(appId, contentUrl);
		return wxHandler;
	}

	public UMWXHandler supportWXCirclePlatform(Context ctx, String appId, String contentUrl) {
		wxCircleHandler = new UMWXHandler(appId, contentUrl);
		return wxCircleHandler;
	}
}
