package cl.MelviLia;

public class GlobalID {
	// true points RingNetI and the update check at R.string.mainurl_debug, and shows message ids
	public static final boolean DEBUG = false;
	// the app id registered with WeChat
	public static final String WXappID = "wx0000000000000000";
}
