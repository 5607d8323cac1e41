/*
 * Checks the operator ring-back-tone list fetcher against the ring server, and the two row
 * adapters without it. The fetcher works off the test thread and posts a finished message to the
 * test's handler, and waitForResult pumps the main looper until the wanted number of results has
 * arrived. The adapter tests bind a list view at a fixed size so that rows are created. They then
 * read each row's text, visibility and the resource id each drawable was created from. Telecom
 * rows are also checked through getView with a recycled row, so that state left by the previous
 * ring cannot show through.
 */
package com.symetor.crbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cl.MelviLia.MainActivityRun;
import cl.MelviLia.R;
import cl.MelviLia.UI.CircleProgress;

import com.symetor.common.LvAdapter;
import com.symetor.common.MobileRI;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import symetor.net.RingNetIRBTList;
import testsupport.RingServerProcess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Operator ring-back-tone lists and their rows. */
@RunWith(RobolectricTestRunner.class)
public class CrbtListsTest {
	/**
	 * As a class rule, the server process wraps the whole class once instead of each test.
	 */
	@ClassRule
	public static RingServerProcess server = new RingServerProcess();

	Context ctx = RuntimeEnvironment.getApplication();
	List<MobileRI.RingItems> results = new ArrayList<MobileRI.RingItems>();
	/**
	 * Made on the test thread, so messages queue on the main looper and are handled only when the
	 * test idles it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == RingNetIRBTList.GETFINISH) {
				results.add((MobileRI.RingItems) msg.getData().getSerializable("RingItems"));
			}
		}
	};

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds, idling the looper each time. Count is
	 * 1-based, so waitForResult(2) returns the second result. If too few results arrive,
	 * results.get throws and the test fails.
	 */
	MobileRI.RingItems waitForResult(int count) throws Exception {
		for (int i = 0; i < 100 && results.size() < count; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return results.get(count - 1);
	}

	@Test
	public void listsByOperatorWithPaging() throws Exception {
		MainActivityRun.start();
		String[] names = { "移动&彩铃5", "联通彩铃5", "电信彩铃5" };
		// Type also indexes names, so the operator constants must run consecutively from 0 to 2.
		for (int type = RingNetIRBTList.MOBILE_MM; type <= RingNetIRBTList.MOBILE_TELECOM; type++) {
			RingNetIRBTList list = new RingNetIRBTList(ctx);
			list.GetRingItemList_Thread(handler, type, -1, 1, -1, 0, 0, null);
			MobileRI.RingItems items = waitForResult(1);
			assertEquals(5, items.getItemCount());
			MobileRI.RingItem first = items.items.get(0);
			assertEquals(names[type], first.getRingNickName());
			assertEquals(105, first.getSingerId());
			assertEquals(25, first.getDuration());
			// The older-page call returns -1, and the newer page is read as the second result,
			// with no items.
			assertEquals(-1, list.GetRingItemListOlder_Thread(handler));
			list.GetRingItemListNewer_Thread(handler);
			assertEquals(0, waitForResult(2).getItemCount());
			// Cleared so the next operator's results are counted from 1 again.
			results.clear();
		}
	}

	static ListView bind(Context ctx, LvAdapter adapter) {
		ListView lv = new ListView(ctx);
		lv.setAdapter(adapter);
		// Measuring and laying out at 480 by 1600 makes the list create its child rows, which
		// getChildAt needs.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 1600);
		return lv;
	}

	static List<MobileRI.RingItem> items(int n) {
		List<MobileRI.RingItem> list = new ArrayList<MobileRI.RingItem>();
		for (int i = 1; i <= n; i++) {
			MobileRI.RingItem ri = new MobileRI.RingItem();
			ri.setId(String.valueOf(i));
			ri.setRingNickName("彩铃" + i);
			ri.setSinger("歌手" + i);
			ri.setDuration(60 + i);
			ri.setPlayStatus(2);
			list.add(ri);
		}
		return list;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int backgroundRes(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void rowsShowPlayingAndIdleStates() {
		List<MobileRI.RingItem> list = items(2);
		LvAdapter adapter = new LvAdapter(ctx, R.layout.ringback_expandable_list_item, R.id.netaudio_title, list);
		adapter.setPlayStatus(0);
		// A playing position of 65 seconds shows as 01:05 in row 0, while the idle row shows its
		// own duration of 62 seconds as 01:02.
		adapter.setPlayingPosition(0, 65);
		adapter.setIsExpend(0, true);
		ListView lv = bind(ctx, adapter);
		View playing = lv.getChildAt(0), idle = lv.getChildAt(1);
		assertEquals("彩铃1", text(playing, R.id.netaudio_title));
		assertEquals("歌手: 歌手1", text(playing, R.id.netaudio_info));
		assertEquals("01:05", text(playing, R.id.duration));
		assertEquals(R.drawable.pausebutton, backgroundRes(playing.findViewById(R.id.playbutton)));
		assertEquals(R.drawable.expendimg_true, backgroundRes(playing.findViewById(R.id.expendimg)));
		assertEquals("01:02", text(idle, R.id.duration));
		assertEquals(View.INVISIBLE, idle.findViewById(R.id.duration).getVisibility());
		assertEquals(R.drawable.playbutton, backgroundRes(idle.findViewById(R.id.playbutton)));
		assertEquals(R.drawable.expendimg_false, backgroundRes(idle.findViewById(R.id.expendimg)));

		adapter.setIdleStatus(0);
		adapter.notifyDataSetChanged();
		// Measured and laid out again so the rows are rebuilt after the change.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 1600);
		assertEquals(R.drawable.playbutton, backgroundRes(lv.getChildAt(0).findViewById(R.id.playbutton)));

		// a row that hid the button for an unknown status shows it again for an idle ring
		list.get(0).setPlayStatus(0);
		// A null old view forces a fresh row, and the next call recycles that row for position 1.
		View row = adapter.getView(0, null, null);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.playbutton).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(1, row, null).findViewById(R.id.playbutton).getVisibility());
	}

	static int progress(View row) throws Exception {
		// Reflection with access forced reads the progress whatever the method's visibility.
		Method m = CircleProgress.class.getDeclaredMethod("getProgress");
		m.setAccessible(true);
		return (Integer) m.invoke(row.findViewById(R.id.playbutton));
	}

	@Test
	public void telecomRowsShowIdsAndTheDuration() throws Exception {
		List<MobileRI.RingItem> list = items(1);
		LvTelcomAdapter adapter = new LvTelcomAdapter(ctx, R.layout.ringback_expandable_list_item_telecom, R.id.netaudio_title, list);
		adapter.setPlayStatus(0, 125);
		adapter.updateByContentID(0, 9, 200, 77L, "2015-01-01", 1);
		View row = bind(ctx, adapter).getChildAt(0);
		assertEquals("彩铃1 1 0 77", text(row, R.id.netaudio_title));
		// The 02:05 shown is the 125 seconds passed to setPlayStatus, not the item's own 61.
		assertEquals("02:05", text(row, R.id.duration));
		assertTrue(row.findViewById(R.id.sharebutton) instanceof cl.MelviLia.UI.IconButton);

		// a recycled row shows its new ring's time and progress, 0 too
		list = items(3);
		adapter = new LvTelcomAdapter(ctx, R.layout.ringback_expandable_list_item_telecom, R.id.netaudio_title, list);
		adapter.setPlayStatus(0, 95);
		adapter.setPlayingPosition(0, 40);
		list.get(2).setDuration(0);
		row = adapter.getView(0, null, null);
		// 42 is 40 out of 95 as a whole percentage, 42.1 with the fraction dropped.
		assertEquals(42, progress(row));
		assertEquals(0, progress(adapter.getView(1, row, null)));
		// Row 2's duration was set to 0, so it must show 00:00 and not the previous ring's time.
		assertEquals("00:00", text(adapter.getView(2, row, null), R.id.duration));
	}
}
