/*
 * Stand-in for the share service's SDK, which can't be had here: the WeChat platform's handler and its titles.
 */
package com.umeng.socialize.sso;

public class UMWXHandler {
	public final String appId;
	public final String contentUrl;
	public String wxTitle;
	public String circleTitle;

	public UMWXHandler(String appId, String contentUrl) {
		this.appId = appId;
		this.contentUrl = contentUrl;
	}

	public void setWXTitle(String title) {
		wxTitle = title;
	}

	public void setCircleTitle(String title) {
		circleTitle = title;
	}
}
