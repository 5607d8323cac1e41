/*
 * Stand-in for the share service's SDK, which can't be had here: a piece of music given by its address.
 */
package com.umeng.socialize.media;

public class UMusic extends UMediaObject {
	public final String url;
	public String author;
	public String title;
	public UMImage thumb;
	public String mediaUrl;

	public UMusic(String url) {
		this.url = url;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

	public void setMediaUrl(String url) {
		mediaUrl = url;
	}
}
