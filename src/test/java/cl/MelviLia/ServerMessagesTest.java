/*
 * Runs MainActivity against a RingServerProcess and checks that polling stores the server's
 * messages, shows a notice in a MessageDialog and tells registered handlers, then drives the
 * message view through reading, the unread-only filter, deleting one message and select-all
 * delete. Each test first runs the activity once for the device sync, logs in as demo, starts a
 * second activity, adds its own handler to that activity's polling and waits until the system tab
 * shows two unread messages.
 */
package cl.MelviLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cl.MelviLia.UI.MessageDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import symetor.DB.UserMessagesDB;
import testsupport.RingServerProcess;

import java.util.ArrayList;
import java.util.List;

/** Server messages: polled into the working database, the notice dialog and the message view. */
@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {
	// a private message is delivered once, so each test has a fresh server
	@Rule
	public RingServerProcess server = new RingServerProcess();

	/**
	 * Set by startAndPoll, which each test calls first.
	 */
	MainActivity activity;
	ListView list;

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Starts the app logged in as demo and waits for the first poll to bring the messages. */
	void startAndPoll(List<Message> told) throws Exception {
		// A first full run does the device sync before the login below.
		MainActivityRun.start();
		assertEquals(0, RGGApp.GetUserInfoManager().netLogin("demo", "demo123", true));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.mPolling.registerNotifyHandler(new Handler() {
			public void handleMessage(Message msg) {
				told.add(Message.obtain(msg));
			}
		});
		// Up to 150 rounds of 100 ms, about 15 seconds; idling the main looper lets the handler
		// posts made by polling run, so the tab text can change.
		for (int i = 0; i < 150 && !text(activity, R.id.SystemTabView).equals("系统消息(2)"); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		list = (ListView) activity.findViewById(R.id.singlelistview);
		layout();
	}

	void layout() {
		// A ListView makes its child rows only when laid out, so a measure and a layout at 480 by
		// 1600 pixels are needed before getChildAt returns rows; it is repeated after each change
		// of list content.
		list.measure(0, 0);
		list.layout(0, 0, 480, 1600);
	}

	int rows() {
		return list.getAdapter().getCount();
	}

	@Test
	public void pollingStoresMessagesShowsTheNoticeAndTellsHandlers() throws Exception {
		List<Message> told = new ArrayList<Message>();
		startAndPoll(told);
		assertEquals("系统消息(2)", text(activity, R.id.SystemTabView));
		assertEquals("私信(1)", text(activity, R.id.PrivateTabView));
		UserMessagesDB db = RGGApp.GetUserInfoManager().GetWorkingMsgDB();
		// 3 is the highest broadcast id held locally after the poll.
		assertEquals(3, db.getLocalMaxBrdMsgID());
		// the broadcast of subtype 1 is not stored
		assertEquals(2, db.getMsgsCount(UserMessagesDB.MSGTYPE_BROADCAST, UserMessagesDB.MSG_ALL));

		boolean notice = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof MessageDialog && ((TextView) d.findViewById(R.id.dialog_message)).getText().toString().contains("服务器维护通知: 今晚 <22:00> & 明早")) {
				notice = true;
			}
		}
		assertTrue(notice);
		// Handlers hear two messages in order: what 0 with arg1 46, then what 1, the one
		// MainActivity reloads the list on, with arg1 3 and arg2 1.
		assertEquals(0, told.get(0).what);
		assertEquals(46, told.get(0).arg1);
		assertEquals(1, told.get(1).what);
		assertEquals(3, told.get(1).arg1);
		assertEquals(1, told.get(1).arg2);
	}

	@Test
	public void readDeleteSelectAllAndUnreadOnly() throws Exception {
		startAndPoll(new ArrayList<Message>());
		assertEquals(2, rows());
		// a tap marks the message read
		list.getChildAt(0).findViewById(R.id.listitem_layout).performClick();
		// The tap drops the system tab's unread count from 2 to 1.
		assertEquals("系统消息(1)", text(activity, R.id.SystemTabView));
		assertFalse(((TextView) list.getChildAt(0).findViewById(R.id.borntime)).getText().toString().contains("未读"));

		// unread only: a tap removes the message from the list
		((CheckBox) activity.findViewById(R.id.show_beread_check)).setChecked(false);
		// Unchecking show-read reloads with the unread filter, so the message just read drops out
		// and one row is left.
		assertEquals(1, rows());
		layout();
		list.getChildAt(0).findViewById(R.id.listitem_layout).performClick();
		// Reading the last unread message in the unread-only view removes it at once, leaving no
		// rows and a count of 0.
		assertEquals(0, rows());
		assertEquals("系统消息(0)", text(activity, R.id.SystemTabView));

		// a message is deleted once the dialog is answered
		((CheckBox) activity.findViewById(R.id.show_beread_check)).setChecked(true);
		// Back to all messages, both broadcasts show again, the read ones included.
		assertEquals(2, rows());
		layout();
		list.getChildAt(0).findViewById(R.id.del_button).performClick();
		// The delete waits on the latest dialog; its positive button carries it out.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(1, rows());
		UserMessagesDB db = RGGApp.GetUserInfoManager().GetWorkingMsgDB();
		assertEquals(1, db.getMsgsCount(UserMessagesDB.MSGTYPE_BROADCAST, UserMessagesDB.MSG_ALL));

		// the private tab, then select all and delete the selected
		activity.findViewById(R.id.PrivateTabView).performClick();
		assertEquals(1, rows());
		// performClick toggles the box and fires its click listener, which is what selects every
		// row in the adapter; setChecked alone would not.
		activity.findViewById(R.id.selectall_checkbox).performClick();
		activity.findViewById(R.id.delete_button).performClick();
		assertEquals(0, rows());
		assertEquals(0, db.getMsgsCount(UserMessagesDB.MSGTYPE_PRIVATE, UserMessagesDB.MSG_ALL));
		// The delete button rereads only the counts, so the private tab's count drops to 0.
		assertEquals("私信(0)", text(activity, R.id.PrivateTabView));
	}
}
