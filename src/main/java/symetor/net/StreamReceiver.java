/*
 * Broadcast receiver whose onReceive ignores every intent delivered to it.
 */
package symetor.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StreamReceiver extends BroadcastReceiver {

	public StreamReceiver(){
		
	}
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
