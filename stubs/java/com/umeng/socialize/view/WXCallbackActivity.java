/*
 * Stand-in for the share service's SDK, which can't be had here: the activity WeChat returns to
 * after a share; it has nothing to hand on here and closes.
 */
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
