/*
 * Polls the server on a fixed schedule for new rings and for broadcast and private messages,
 * stores the messages and tells registered handlers what arrived. The constructor starts a
 * dedicated looper thread and a Timer that fires after 4 s and then every 120 s. Each tick posts
 * MSG_START to mHandler, which forwards it to mThreadPolling, so doPollingTask always runs on the
 * looper thread. Registered handlers get what=0 with the new-ring count and latest ring id, and
 * what=1 with the broadcast and private message counts. Broadcasts of the show-dialog subtype are
 * posted back to mHandler, which opens a dialog on the constructing thread.
 */
package cl.MelviLia.update;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;

import cl.MelviLia.LocalSetting.RESettingPreference;
import cl.MelviLia.R;
import cl.MelviLia.RGGApp;
import cl.MelviLia.UI.MessageDialog;

import symetor.DB.UserInfoSharePreference;
import symetor.DB.UserMessagesDB;
import symetor.User.UserManager;
import symetor.data.RI;
import symetor.net.RingNetIDevInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateServerInfoPolling {

	final int TIMER_INTERVAL_LITTLE = 4000;
	final int TIMER_INTERVAL = 120000;
	final int POLLING_DEFAULT_DELAY = 4000;
	/**
	 * Copy-on-write lets handlers register from other threads while the polling thread iterates
	 * the list.
	 */
	List<Handler> mNotifyHdlList = new CopyOnWriteArrayList<Handler>();
	int mIncreNumber = 0;
	int mServerLatestRingId = 0;
	List<String> mServerMessage = null;

	Context mCtx = null;
	RingNetIDevInfo mRNETI = null;
	UserManager mUMgr = null;
	/**
	 * Reassigned on every poll to the user's current working message database.
	 */
	UserMessagesDB mDBOper = null;
	Handler mThreadPolling;
	public Timer mTimer;
	public MyTimerTask mTimerTask;

	final int MSG_START = 1;
	final int MSG_SHOWDIALOG = 2;

	public UpdateServerInfoPolling(Context context) {
		mCtx = context;
		mRNETI = new RingNetIDevInfo(mCtx);
		mUMgr = RGGApp.GetUserInfoManager();
		CreatePollingThread();
		mTimer = new Timer();
		mTimerTask = new MyTimerTask();

		mTimer.schedule(mTimerTask, POLLING_DEFAULT_DELAY, TIMER_INTERVAL);
	}

	public void registerNotifyHandler(Handler hdl) {
		assert (hdl != null);
		mNotifyHdlList.add(hdl);
	}

	// 存放检测的主线程上的definedHandler.
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START:
				mThreadPolling.sendEmptyMessage(0);
				break;
			case MSG_SHOWDIALOG:
				RI.ServerMessages.ServerMessage sermsg = (RI.ServerMessages.ServerMessage) msg.getData().getSerializable("ser_dlg_msg");
				ShowMsgDialog(sermsg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	void ShowMsgDialog(RI.ServerMessages.ServerMessage sermsg) {
		MessageDialog dlg = new MessageDialog(mCtx, R.style.MyDialog);
		dlg.show();
		dlg.setMessageGravity(Gravity.LEFT);
		dlg.setTitle("狗狗系统通知   ");
		// The publish time is shown below the message text after several blank lines. Both buttons
		// only dismiss the dialog.
		dlg.setMessage(sermsg.getMsg() + "\n\n\n\n" + "发布时间:\t" + sermsg.getBornTime());
		dlg.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlg.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Timer threads cannot touch the polling looper directly, so each tick goes through
			// mHandler.
			mHandler.sendEmptyMessage(MSG_START);
		}
	}

	void CreatePollingThread() {
		new Thread() {
			@Override
			public void run() {
				// The thread needs its own Looper before it can create mThreadPolling and receive
				// messages.
				Looper.prepare();
				mThreadPolling = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Every message, whatever its what, triggers one full poll, and messages
						// are handled one at a time in order.
						doPollingTask();
					}
				};
				Looper.loop();
			}
		}.start();
	}

	void doPollingTask() {
		boolean has_brdmsg = false;
		boolean has_privmsg = false;
		int locallatestid = RESettingPreference.getLocalLatestRingID(mCtx);
		int bmsgcount = 0;
		int pmsgcount = 0;

		// The size is read once, so a handler registered during a poll is first notified on the
		// next poll.
		int size = mNotifyHdlList.size();

		RI.ServerMessages brd_messages;
		RI.ServerMessages priv_messages;
		int maxmsgid;

		// The lock on gMsgSync covers the database lookup and all three server requests, keeping
		// them consistent with other users of the message database.
		synchronized (UserMessagesDB.gMsgSync) {
			mDBOper = mUMgr.GetWorkingMsgDB();
			maxmsgid = mDBOper.getLocalMaxBrdMsgID();			

			String session = UserInfoSharePreference.getLoginSession(mCtx);

			RI.ServerLatestInfo info = mRNETI.GetServerLatestInfo(session, locallatestid);
			// Handlers are notified with what=0 only when the server answered with a non-negative
			// count.
			if (info != null && info.IncreNumber >= 0) {
				for (int i = 0; i < size; i++) {
					Handler h = mNotifyHdlList.get(i);
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = info.IncreNumber;
					msg.arg2 = info.ServerLatestRingId;
					h.sendMessage(msg);
				}
			}

			// Only broadcasts with ids above the locally stored max are requested.
			brd_messages = mRNETI.GetServerBroadcastMessages(session, maxmsgid);
			priv_messages = mRNETI.GetServerPrivateMessages(session);
		}

		if (brd_messages != null && brd_messages.messages.size() > 0) {
			has_brdmsg = true;
			// The stored max id advances before the messages are saved, so the next poll asks only
			// for newer ones.
			UpdateMaxBrdMsgID(mDBOper, brd_messages, maxmsgid);
			// 广播消息
			mDBOper.replaceNewMsgs(brd_messages, UserMessagesDB.MSGTYPE_BROADCAST);
			bmsgcount = brd_messages.messages.size();
			NotifyDialogMsg(brd_messages);
		}

		if (priv_messages != null && priv_messages.messages.size() > 0) {
			has_privmsg = true;
			// 私信
			mDBOper.replaceNewMsgs(priv_messages, UserMessagesDB.MSGTYPE_PRIVATE);
			pmsgcount = priv_messages.messages.size();
		}

		// A what=1 notice goes out only when at least one kind of message arrived. A count of 0
		// then means that kind had none.
		if (has_brdmsg || has_privmsg) {
			for (int i = 0; i < size; i++) {
				Handler h = mNotifyHdlList.get(i);
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = bmsgcount;
				msg.arg2 = pmsgcount;
				h.sendMessage(msg);
			}
		}
	}

	void NotifyDialogMsg(RI.ServerMessages brd_messages) {
		int count = brd_messages.messages.size();
		for (int i = 0; i < count; i++) {
			RI.ServerMessages.ServerMessage sermsg = brd_messages.messages.get(i);
			// 需要弹出对话框的广播消息
			if (sermsg.getMsgSubType() == RI.MSGSUBTYPE_SHOWDIALOG) {
				Message msg = new Message();
				msg.what = MSG_SHOWDIALOG;
				Bundle bundle = new Bundle();
				bundle.putSerializable("ser_dlg_msg", sermsg);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Same scan as in UpdateManager, but the max is kept in the message database. For example,
	 * with current max 5 and ids 7 and 6, it stores 7; with ids 3 and 4, nothing is written.
	 */
	void UpdateMaxBrdMsgID(UserMessagesDB dboper, RI.ServerMessages brdmsgs, int currmaxid) {
		int newmaxid = currmaxid;
		int count = brdmsgs.messages.size();
		for (int i = 0; i < count; i++) {
			RI.ServerMessages.ServerMessage sermsg = brdmsgs.messages.get(i);
			int msgId = sermsg.getMsgId();
			newmaxid = Math.max(newmaxid, msgId);
		}
		if (newmaxid > currmaxid)
			dboper.putLocalMaxBrdMsgID(newmaxid);
	}
}
