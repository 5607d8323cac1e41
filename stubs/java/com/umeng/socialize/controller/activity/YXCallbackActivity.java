/*
 * Stand-in for the share service's SDK, which can't be had here: the activity Yixin returns to
 * after a share; it has nothing to hand on here and closes.
 */
package com.umeng.socialize.controller.activity;

import android.app.Activity;
import android.os.Bundle;

public class YXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
