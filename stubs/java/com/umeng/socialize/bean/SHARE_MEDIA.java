/*
 * Stand-in for the share service's SDK, which can't be had here: the platforms a share goes to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	GENERIC, RENREN, DOUBAN, SINA, TENCENT, QZONE, QQ, WEIXIN_CIRCLE, WEIXIN, YIXIN
}
