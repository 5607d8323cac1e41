/*
 * Stand-in for the share service's SDK, which can't be had here: the share service. It keeps
 * what it was handed, and a post calls the listener's onStart, then onComplete with resultCode
 * (200, a share that went through, unless a test sets another). Nothing is sent anywhere.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	public final SocializeConfig config = new SocializeConfig();
	public final Map<SHARE_MEDIA, String> appWebSites = new HashMap<SHARE_MEDIA, String>();
	public String shareContent;
	public UMediaObject shareMedia;
	public SHARE_MEDIA postedTo;
	public int resultCode = 200;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		appWebSites.put(platform, url);
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	/**
	 * Both callbacks run before postShare returns, unlike the real service, which calls onComplete
	 * after the share's network request.
	 */
	public void postShare(Context ctx, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		postedTo = platform;
		listener.onStart();
		listener.onComplete(platform, resultCode, new SocializeEntity());
	}
}
