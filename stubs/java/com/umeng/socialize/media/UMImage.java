/*
 * Stand-in for the share service's SDK, which can't be had here: an image given by its address.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends UMediaObject {
	public final String url;

	public UMImage(Context ctx, String url) {
		this.url = url;
	}
}
