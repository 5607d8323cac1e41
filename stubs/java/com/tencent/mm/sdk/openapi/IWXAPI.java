/*
 * Stand-in for WeChat's open API, which can't be had here: the app's link to WeChat.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Only registerApp is declared here. WeChat's interface also has sendReq and more.
 */
public interface IWXAPI {
	boolean registerApp(String appId);
}
