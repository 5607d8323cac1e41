/*
 * Broadcast receiver that passes the string extra of each received intent to an optional
 * OnReceived callback.
 */
package symetor.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HTTPResultReceiver extends BroadcastReceiver{
	
	private String mSenderName = "httpRequestSender";
	
	public OnReceived mReceiver = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (mReceiver != null) {
			// getStringExtra gives null when the intent lacks this extra, so the callback must
			// accept null.
			mReceiver.onFinished(intent.getStringExtra(mSenderName));
		}
	}

}
