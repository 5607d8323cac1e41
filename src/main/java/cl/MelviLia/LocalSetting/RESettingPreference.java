/*
 * Reads and writes two integer settings in the private "RESettingPreference" store: the newest
 * local ring id and the highest message id the update service has fetched. Both read 0 until
 * written.
 */
package cl.MelviLia.LocalSetting;

import android.content.Context;
import android.content.SharedPreferences;

public class RESettingPreference {
	private static final String SHAREPREFERENCE_NAME = "RESettingPreference";

	public static int getLocalLatestRingID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.getInt("LOCAL_LATEST_RING_ID", 0);
	}

	public static int getServiceMaxMessageID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.getInt("SERVICE_MAX_MESSAGE_ID", 0);
	}

	public static boolean putServiceMaxMessageID(Context context, int msgid) {
		SharedPreferences prefs = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("SERVICE_MAX_MESSAGE_ID", msgid);
		// commit writes synchronously and returns whether the value reached storage; that result
		// goes back to the caller.
		return editor.commit();
	}
}
