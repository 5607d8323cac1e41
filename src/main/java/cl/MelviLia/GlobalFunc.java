/*
 * Static helpers: three send a MobclickAgent event whose value joins a ring id and a set or share
 * type, and two read and format the app version from assets. getAssetVersion keeps what it reads
 * in mVersionInfo, which getVersionString formats; RGGApp.onCreate makes that first read.
 */
package cl.MelviLia;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import symetor.data.VersionXML;

import java.io.InputStream;

public class GlobalFunc {
	/**
	 * Shared by getAssetVersion, which fills it, and getVersionString, which reads it.
	 */
	static VersionXML.VersionInfo mVersionInfo = null;

	public static void MobClickEventSetRingDetail(Context ctx, int ringid, int settype) {
		// Example: ring 12 set with type 3 sends the value "12_3".
		MobclickAgent.onEvent(ctx, "setring", ringid + "_" + settype);
	}

	public static void MobClickEventShareDetail(Context ctx, int ringid, int sharetype) {
		MobclickAgent.onEvent(ctx, "sharering", ringid + "_" + sharetype);
	}

	public static void MobClickEventShareDetail_crbt(Context ctx, int ringid, int sharetype) {
		MobclickAgent.onEvent(ctx, "sharering_crbt", ringid + "_" + sharetype);
	}

	/**
	 * The app's own version, read from assets/version.xml; null when it can't be read.
	 */
	public static VersionXML.VersionInfo getAssetVersion(Context ctx) {
		try {
			InputStream is = ctx.getAssets().open("version.xml");
			mVersionInfo = new VersionXML().getVersionInfo(is);
			is.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return mVersionInfo;
	}

	/**
	 * The version last read by getAssetVersion as "major.minor.code", or "" before that.
	 */
	public static String getVersionString() {
		if (mVersionInfo == null) {
			return "";
		}
		return mVersionInfo.majorVersion + "." + mVersionInfo.minorVersion + "." + mVersionInfo.versionCode;
	}
}
