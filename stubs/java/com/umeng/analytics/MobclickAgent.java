/*
 * Stand-in for the analytics service's client (events and online parameters), which can't be had
 * here. It keeps the events in memory and answers a parameter from what was set, "" otherwise.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
	public static final List<String> events = new ArrayList<String>();
	public static final Map<String, String> params = new HashMap<String, String>();

	public static void onEvent(Context ctx, String eventId, String label) {
		events.add(eventId + ":" + label);
	}

	public static String getConfigParams(Context ctx, String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}
}
