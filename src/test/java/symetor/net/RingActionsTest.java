/*
 * Checks discussion, mark, praise and dislike calls and the count reports against a ring server
 * shared by the class, together with the device's local record of what it acted on. Each test
 * registers the device first. Network calls return integer codes and write the server's updated
 * count into a one-element IntBuffer. The local database is written by the test itself and then
 * queried. The discussion test also binds the discussion adapter to a list view and clicks a row's
 * praise button, then waits for the row to turn selected before reading its count.
 */
package symetor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cl.MelviLia.GUI.DiscussListViewAdapter;
import cl.MelviLia.MainActivityRun;
import cl.MelviLia.R;
import cl.MelviLia.RGGApp;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import symetor.DB.UserInfoSharePreference;
import symetor.DB.UserRIDB;
import symetor.data.RI;
import testsupport.RingServerProcess;

import java.nio.IntBuffer;
import java.util.Arrays;

/** Discussions, marks, attitudes and the reports that change a ring's counts. */
@RunWith(RobolectricTestRunner.class)
public class RingActionsTest {
	@ClassRule
	public static RingServerProcess server = new RingServerProcess();

	Context ctx = RuntimeEnvironment.getApplication();
	RingNetIDevInfo devinfo = new RingNetIDevInfo(ctx);

	@Before
	public void registerDevice() throws Exception {
		assertTrue(MainActivityRun.start() > 0);
	}

	/**
	 * Fetches one ring by id through the targeted list query, so its counts are read fresh from
	 * the server.
	 */
	RI.RingItem ring(int id) {
		return new RingNetIRingList(ctx).GetTargetRingList(Arrays.asList(id)).items.get(0);
	}

	@Test
	public void discussionPagesAttitudeAndRows() throws Exception {
		for (int i = 1; i <= 41; i++) {
			assertEquals(0, devinfo.SendDiscussText2Server("", 12, "第" + i + "条"));
		}
		RI.DiscussItems latest = devinfo.GetDiscussItemList("", 12, -1, 1, -1);
		assertEquals(41, latest.getTotalCount());
		assertEquals(1, latest.getCurPage());
		assertEquals("第41条", latest.items.get(0).getText());
		// The older-page call returns 40 items starting at 第40条, and a further call returns null.
		RI.DiscussItems older = devinfo.GetDiscussItemListOlderMore("");
		assertEquals(40, older.items.size());
		assertEquals("第40条", older.items.get(0).getText());
		assertNull(devinfo.GetDiscussItemListOlderMore(""));

		// The one-element buffer receives the server's count, 1 after this discussion's first
		// praise.
		IntBuffer num = IntBuffer.allocate(1);
		assertEquals(0, devinfo.DiscussAttitudeItem("", latest.items.get(0).getItemID(), RingNetI.DO_PRAISE, num));
		assertEquals(1, num.get(0));
		// A discussion id that does not exist gives -10009.
		assertEquals(-10009, devinfo.DiscussAttitudeItem("", -5, RingNetI.DO_PRAISE, IntBuffer.allocate(1)));

		// a device with no user account shows as unregistered, a user with the registered portrait
		assertEquals(0, RGGApp.GetUserInfoManager().netLogin("demo", "demo123", true));
		// The text carries characters that are special in markup, and the row must show them
		// exactly as sent, with nothing escaped.
		assertEquals(0, devinfo.SendDiscussText2Server(UserInfoSharePreference.getLoginSession(ctx), 12, "用户的话 A&B <好> \"引号\" 'x'"));
		RI.DiscussItems both = devinfo.GetDiscussItemList("", 12, -1, 1, -1);
		DiscussListViewAdapter adapter = new DiscussListViewAdapter(ctx);
		// Row 0 is the logged-in user's new post, and row 1 is the device post praised once above.
		adapter.addDiscussItemList(both.items.subList(0, 2));
		ListView lv = new ListView(ctx);
		lv.setAdapter(adapter);
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		View user = lv.getChildAt(0), device = lv.getChildAt(1);
		assertEquals("用户: 示范用户", ((TextView) user.findViewById(R.id.nickname)).getText().toString());
		assertEquals("用户的话 A&B <好> \"引号\" 'x'", ((TextView) user.findViewById(R.id.discuss_text)).getText().toString());
		assertEquals(R.drawable.discussuser1, shadowOf(((ImageView) user.findViewById(R.id.PortraitView)).getDrawable()).getCreatedFromResId());
		assertTrue(((TextView) device.findViewById(R.id.nickname)).getText().toString().endsWith("[未注册]"));
		assertEquals(R.drawable.discussuser_noreg, shadowOf(((ImageView) device.findViewById(R.id.PortraitView)).getDrawable()).getCreatedFromResId());
		TextView praise = (TextView) device.findViewById(R.id.praisebutton);
		// The count is shown with a leading space.
		assertEquals(" 1", praise.getText().toString());
		// the row's praise button sends a praise and shows the server's count
		praise.performClick();
		// Waits up to about ten seconds for the button to turn selected, idling the main looper so
		// the reply can reach the row.
		for (int i = 0; i < 100 && !praise.isSelected(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(" 2", praise.getText().toString());
		// The server's own count for that post must agree with the row, now 2.
		assertEquals(2, devinfo.GetDiscussItemList("", 12, -1, 1, -1).items.get(1).getPraiseNumber());
	}

	@Test
	public void markUnmarkPraiseDislikeWithTheLocalRecord() {
		RI.RingItem item = ring(20);
		int marks = item.getMarknum();
		IntBuffer num = IntBuffer.allocate(1);
		assertEquals(0, devinfo.MarkItem("", 20, RingNetI.DO_MARK, num));
		assertEquals(marks + 1, num.get(0));
		UserRIDB db = RGGApp.GetUserInfoManager().GetWorkingUserRIDB();
		// The test writes the local record itself after the server call, then checks it.
		db.insertMarkedItem(item);
		assertTrue(db.isMarkedItem(20));
		assertEquals(1, db.getMarkedItemCount());
		// Replacing an existing mark keeps a single row.
		db.replaceMarkedItem(item);
		assertEquals(1, db.getMarkedItemCount());

		num = IntBuffer.allocate(1);
		assertEquals(0, devinfo.MarkItem("", 20, RingNetI.DO_UNMARK, num));
		assertEquals(marks, num.get(0));
		db.deleteMarkedItem(item);
		assertFalse(db.isMarkedItem(20));
		db.insertMarkedItem(ring(21));
		// Emptied after a second ring was added, so the count drops from one to zero.
		db.cleanMarkedItem();
		assertEquals(0, db.getMarkedItemCount());

		num = IntBuffer.allocate(1);
		assertEquals(0, devinfo.RingAttitudeItem("", 20, RingNetI.DO_PRAISE, num));
		assertEquals(item.getPraisenum() + 1, num.get(0));
		db.insertRingPraisedItem(item);
		assertTrue(db.isRingPraisedItem(20));
		// A second praise of the same ring is refused with -10008, while a dislike afterwards
		// still succeeds.
		assertEquals(-10008, devinfo.RingAttitudeItem("", 20, RingNetI.DO_PRAISE, IntBuffer.allocate(1)));
		assertEquals(0, devinfo.RingAttitudeItem("", 20, RingNetI.DO_DISLIKE, IntBuffer.allocate(1)));
		db.insertRingDislikedItem(item);
		assertTrue(db.isRingDislikedItem(20));
		assertFalse(db.isRingDislikedItem(21));
		assertEquals(-10007, devinfo.MarkItem("", 999, RingNetI.DO_MARK, IntBuffer.allocate(1)));

		// every ring acted on is kept in opered_items
		SQLiteDatabase raw = ctx.openOrCreateDatabase("ringgogo_device.db", Context.MODE_PRIVATE, null);
		Cursor c = raw.rawQuery("SELECT name FROM opered_items ORDER BY itemguid", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(item.getName(), c.getString(0));
		c.close();
	}

	@Test
	public void reportsChangeTheCountsTheListsShow() throws Exception {
		RI.RingItem before = ring(30);
		// Though these two calls return -1, the loop below still expects both counts to rise by
		// one. A play report for ring 0 returns 0.
		assertEquals(-1, devinfo.SetRingOK("", 30, RingNetI.SETRING_RING));
		assertEquals(-1, devinfo.SetPlayRingOneTime("", 30));
		assertEquals(0, devinfo.SetPlayRingOneTime("", 0));
		assertEquals(0, devinfo.ShareRingOK("", 30, RingNetI.SHARE_SMS, 0));
		RI.RingItem after = null;
		// The counts may change after the calls return, so the ring is re-read up to 50 times at
		// 100 ms until all three have risen.
		for (int i = 0; i < 50; i++) {
			after = ring(30);
			if (after.getSetRingNum() > before.getSetRingNum() && after.getClicknum() > before.getClicknum()
					&& after.getShareRingnum() > before.getShareRingnum()) break;
			Thread.sleep(100);
		}
		assertEquals(before.getSetRingNum() + 1, after.getSetRingNum());
		assertEquals(before.getClicknum() + 1, after.getClicknum());
		assertEquals(before.getShareRingnum() + 1, after.getShareRingnum());
		assertEquals(0, devinfo.SendPropose("", "多些铃声"));
	}
}
