/*
 * Builds the message screen from a layout resource and wires its tabs, select-all box, show-read
 * box and delete button to a UserMsgAdapter. Tab switches and filter changes go through
 * RefreshMsgList, which refills the adapter from the working message database of RGGApp's
 * UserManager, clears any selection and then calls RefreshSubTabText. Deleting leaves the list to
 * the adapter and only rereads the counts. Both database reads hold the UserMessagesDB.gMsgSync
 * lock. The constructor ends with one RefreshMsgList, so RGGApp's UserManager must exist before
 * this view is built.
 */
package cl.MelviLia.GUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cl.MelviLia.R;
import cl.MelviLia.RGGApp;

import symetor.DB.UserMessagesDB;

import java.util.ArrayList;

/**
 * The message view: a tab for system (broadcast) and one for private messages, each with its
 * unread count, and the list of the chosen tab's messages, all or unread only.
 */
public class UserMsgLayout extends LinearLayout {
	/**
	 * Given to the adapter through SetSelectCallBack; here its one use keeps the select-all box in
	 * step with the adapter's all-selected flag.
	 */
	public interface SelectCallBack {
		void notifiyItemBeChecked(int position, boolean checked);
	}

	/**
	 * Which tab's messages are shown; starts on broadcast and is changed only by the two tab
	 * clicks.
	 */
	int mMsgType = UserMessagesDB.MSGTYPE_BROADCAST;
	TextView mSystemTab;
	TextView mPrivateTab;
	CheckBox mSelectAll;
	UserMsgAdapter mAdapter;

	public UserMsgLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.usermsgviewlayout, this, true);
		mSystemTab = (TextView) findViewById(R.id.SystemTabView);
		mPrivateTab = (TextView) findViewById(R.id.PrivateTabView);
		mSelectAll = (CheckBox) findViewById(R.id.selectall_checkbox);
		mAdapter = new UserMsgAdapter(context, this);
		mAdapter.SetSelectCallBack(new SelectCallBack() {
			public void notifiyItemBeChecked(int position, boolean checked) {
				// Mirrors the adapter's all-selected flag and ignores the position and state
				// passed in.
				mSelectAll.setChecked(mAdapter.getIsSetAllSelectedFlag());
			}
		});
		((ListView) findViewById(R.id.singlelistview)).setAdapter(mAdapter);
		mSystemTab.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mMsgType = UserMessagesDB.MSGTYPE_BROADCAST;
				RefreshMsgList();
			}
		});
		mPrivateTab.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mMsgType = UserMessagesDB.MSGTYPE_PRIVATE;
				RefreshMsgList();
			}
		});
		// Being a click listener, it fires only on a user tap, so the setChecked calls elsewhere
		// in this class never call setAllSelected.
		mSelectAll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mAdapter.setAllSelected(mSelectAll.isChecked());
			}
		});
		((CheckBox) findViewById(R.id.show_beread_check)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The filter is applied by the database query in RefreshMsgList, so the list has
				// to be reloaded for it to take effect.
				mAdapter.setDisplayAllFlag(isChecked);
				RefreshMsgList();
			}
		});
		((Button) findViewById(R.id.delete_button)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The adapter removes the selected rows itself; afterwards the select-all box is
				// cleared and only the unread counts are reread.
				mAdapter.deleteAllSelected();
				mSelectAll.setChecked(false);
				RefreshSubTabText();
			}
		});
		// Fills the list once, so the view opens on the broadcast tab.
		RefreshMsgList();
	}

	/**
	 * Reloads the chosen tab's messages from the working database.
	 */
	public void RefreshMsgList() {
		// Example: with show-read checked the query asks for MSG_ALL and read and unread messages
		// both come back; unchecked asks for MSG_HASNOTBEEN_READ only.
		int beread = mAdapter.getIsDisplayAllFlag() ? UserMessagesDB.MSG_ALL : UserMessagesDB.MSG_HASNOTBEEN_READ;
		UserMessagesDB.UserMessages msgs;
		synchronized (UserMessagesDB.gMsgSync) {
			msgs = RGGApp.GetUserInfoManager().GetWorkingMsgDB().getMsgs(mMsgType, beread);
		}
		// A null result becomes an empty list, so the adapter never gets null.
		mAdapter.SetMsgsList(msgs == null ? new ArrayList<UserMessagesDB.UserMessage>() : msgs.getMsgArray());
		// A new list starts with nothing selected, so the adapter's selection and the select-all
		// box are both cleared.
		mAdapter.setAllSelected(false);
		mSelectAll.setChecked(false);
		RefreshSubTabText();
	}

	/**
	 * Shows each tab's unread count.
	 */
	public void RefreshSubTabText() {
		UserMessagesDB db = RGGApp.GetUserInfoManager().GetWorkingMsgDB();
		int brd, prv;
		synchronized (UserMessagesDB.gMsgSync) {
			// Both counts are unread-only, whichever tab is shown and whatever the show-read
			// filter; two unread broadcasts put 2 in the system tab.
			brd = db.getMsgsCount(UserMessagesDB.MSGTYPE_BROADCAST, UserMessagesDB.MSG_HASNOTBEEN_READ);
			prv = db.getMsgsCount(UserMessagesDB.MSGTYPE_PRIVATE, UserMessagesDB.MSG_HASNOTBEEN_READ);
		}
		mSystemTab.setText("系统消息(" + brd + ")");
		mPrivateTab.setText("私信(" + prv + ")");
	}
}
