/*
 * Stand-in for the share service's SDK, which can't be had here: a platform's own share content.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent extends UMediaObject {
	public String title;
	public String shareContent;
	public UMediaObject shareMedia;
	public String appWebSite;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	public void setShareImage(UMImage image) {
		shareMedia = image;
	}

	public void setShareMusic(UMusic music) {
		shareMedia = music;
	}

	public void setAppWebSite(String url) {
		appWebSite = url;
	}
}
