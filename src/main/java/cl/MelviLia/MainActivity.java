package cl.MelviLia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cl.MelviLia.GUI.UserMsgLayout;
import cl.MelviLia.update.UpdateManager;
import cl.MelviLia.update.UpdateServerInfoPolling;

import symetor.User.UserManager;

/**
 * The launcher: shows the messages, brings the device's account up to date with the server in
 * the background, polls the server for messages and checks for a new version.
 */
public class MainActivity extends Activity {
	UserMsgLayout mMsgLayout;
	UpdateServerInfoPolling mPolling;
	Thread mSyncThread;
	/**
	 * Written on the sync thread and read by others once it ends.
	 */
	volatile int mSyncResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMsgLayout = new UserMsgLayout(this);
		setContentView(mMsgLayout);
		// The account sync runs off the main thread, as its requests go to the server.
		mSyncThread = new Thread() {
			public void run() {
				// the requests' RingNetINotify needs a Looper on the calling thread
				Looper.prepare();
				mSyncResult = syncAccount();
			}
		};
		mSyncThread.start();
		mPolling = new UpdateServerInfoPolling(this);
		mPolling.registerNotifyHandler(new Handler() {
			public void handleMessage(Message msg) {
				// what 1: new messages were stored
				if (msg.what == 1) {
					mMsgLayout.RefreshMsgList();
				}
			}
		});
		new UpdateManager(this).checkUpdate();
	}

	/**
	 * Registers the device once, or else syncs it, then checks the user's session.
	 */
	int syncAccount() {
		UserManager um = RGGApp.GetUserInfoManager();
		int ret;
		// The registered flag is set only on a reply above 0, so a failed registration is tried
		// again at the next start.
		if (um.isDeviceRegistered() == 0) {
			ret = um.netRegisterClientGenID2Server(um.getClientGenID());
			if (ret > 0) {
				um.setDeviceRegistered();
			}
		} else {
			ret = um.netSynchDevInfoFromServer();
		}
		if (um.isUserLogin()) {
			um.netLoginAsk();
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// Stops the polling timer, which would otherwise keep running after the activity is gone.
		mPolling.mTimer.cancel();
		super.onDestroy();
	}
}
