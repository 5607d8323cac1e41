/*
 * Stand-in for the share service's SDK, which can't be had here: anything a share can carry.
 */
package com.umeng.socialize.media;

public abstract class UMediaObject {
	public String targetUrl;

	public void setTargetUrl(String url) {
		targetUrl = url;
	}
}
