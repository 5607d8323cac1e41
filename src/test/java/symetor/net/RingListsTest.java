/*
 * Drives the ring-list clients against a ring server started once for the class, with a device
 * registered before each test. It checks paging over the server's 46 passed rings: the latest
 * partial page, older and newer pages, and the null answers once a side is used up or the server
 * is down. It also checks the callback-driven request forms, tag, keyword and click-count queries,
 * the user's own lists, the new-ring count and the on-disk page cache. Tests that change server
 * data stop and restart the server in a finally block, so the fixed counts hold for the other
 * tests.
 */
package symetor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cl.MelviLia.MainActivityRun;
import cl.MelviLia.RGGApp;
import cl.MelviLia.update.UpdateManager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import symetor.data.RI;
import symetor.pub.PublicFunc;
import testsupport.RingServerProcess;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.Scanner;

/** Ring lists, tags, keywords, the user's own lists, the new-ring count and the page cache. */
@RunWith(RobolectricTestRunner.class)
public class RingListsTest {
	// the server's data holds 46 passed rings, ids 1 to 46 (one of them, 46, uploaded by demo)
	@ClassRule
	public static RingServerProcess server = new RingServerProcess();

	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void registerDevice() throws Exception {
		// Registration must return a positive value, because every request below runs as a
		// registered device.
		assertTrue(MainActivityRun.start() > 0);
	}

	/**
	 * Collects the ring ids in list order, so whole lists can be compared through Arrays.toString.
	 */
	static int[] ids(RI.RingItems items) {
		int[] ids = new int[items.getItemCount()];
		for (int i = 0; i < ids.length; i++) ids[i] = items.items.get(i).getId();
		return ids;
	}

	@Test
	public void pagesOlderNewerAndLatest() {
		// A list object keeps its current, latest and oldest page between calls, so each test
		// builds a fresh one.
		RingNetIRingList list = new RingNetIRingList(ctx);
		// Page -1 asks for the latest page. With 46 rings in pages of 40, page 0 holds ids 1 to 40
		// and page 1 holds the remaining 46 - 40 = 6, newest first, so id 46 leads.
		RI.RingItems latest = list.GetRingItemList(-1, 1, RingNetI.SORTORDER_NEW2OLD, RingNetI.QUERYTYPE_NEW, RingNetI.TAG_ALL, null);
		assertEquals(2, latest.getTotalPages());
		assertEquals(1, latest.getCurPage());
		assertEquals(46, latest.getTotalCount());
		assertEquals(46, latest.items.get(0).getId());
		assertEquals(6, latest.getItemCount());
		// The latest page has only 6 of a possible 40 items, and it is not reported as finished.
		assertEquals(false, list.GetIsLatestPageFinished());

		RI.RingItems older = list.GetRingItemListOlderMore();
		// Going older from page 1 reaches page 0: 40 rings, led by id 40 in new-to-old order.
		assertEquals(40, older.getItemCount());
		assertEquals(40, older.items.get(0).getId());
		// Page 0 is the oldest, so a further step returns null rather than an empty list.
		assertNull(list.GetRingItemListOlderMore());

		list.ResetCurPage();
		// After the reset, page 0 is fetched directly with sort order -1.
		RI.RingItems first = list.GetRingItemList(0, 1, -1, RingNetI.QUERYTYPE_NEW, RingNetI.TAG_ALL, null);
		// Once page 0 is loaded, the latest page counts as finished.
		assertTrue(list.GetIsLatestPageFinished());
		// Going newer reaches page 1, listed 46 down to 41, so index 5 is id 41.
		assertEquals(41, list.GetRingItemListNewerMore().items.get(5).getId());
		assertEquals(1, list.GetLatestPage());
		// nothing new since: the current latest page has no more items
		assertNull(list.GetRingItemListCurrentLatestMore());
		// The latest-more call answers with all 46 rings.
		assertEquals(46, list.GetRingItemListLatestMore().getItemCount());
		assertEquals(40, first.getItemCount());
	}

	@Test
	public void failedFetchesGiveNoPage() throws Exception {
		RingNetIRingList list = new RingNetIRingList(ctx);
		RingNetIUserPrivRingList priv = new RingNetIUserPrivRingList(ctx);
		// With the server down, each "more" call returns null instead of throwing. The restart in
		// finally is needed for the tests that follow.
		RingServerProcess.stop();
		try {
			assertNull(list.GetRingItemListOlderMore());
			assertNull(list.GetRingItemListCurrentLatestMore());
			assertNull(list.GetRingItemListNewerMore());
			assertNull(list.GetRingItemListLatestMore());
			assertNull(priv.GetUserPrivRingItemListOldMore());
		} finally {
			RingServerProcess.start();
		}
	}

	@Test
	public void asyncFormsAndCheckCurrentLatestMore() {
		RingNetIRingList list = new RingNetIRingList(ctx);
		RingNetINotify noti = new RingNetINotify();
		// The A forms return 0 once the request starts. Here the test waits up to 15 s on the
		// notifier, parses the stream and records the page status itself before the next A call.
		assertEquals(0, list.GetRingItemListA(noti, -1, 1, -1, RingNetI.QUERYTYPE_NEW, RingNetI.TAG_ALL, null));
		noti.waitForData(15000);
		RI.RingItems rings = list.ParseInputStream(noti.getInputStream());
		list.UpdateLatestPageStatus(rings, 1);
		assertEquals(6, rings.getItemCount());

		noti = new RingNetINotify();
		// The current-latest request fetches the same latest page again. CheckCurrentLatestMore
		// compares it with the 6 items already held.
		assertEquals(0, list.GetRingItemListCurrentLatestMoreA(noti));
		noti.waitForData(15000);
		// the same 6 items: nothing new
		assertNull(list.CheckCurrentLatestMore(list.ParseInputStream(noti.getInputStream())));

		noti = new RingNetINotify();
		assertEquals(0, list.GetRingItemListOlderMoreA(noti));
		noti.waitForData(15000);
		RI.RingItems older = list.ParseInputStream(noti.getInputStream());
		// The older page parsed from the stream is page 0.
		assertEquals(0, older.getCurPage());
		list.UpdateLatestPageStatus(older, 1);
		// After page 0 is recorded, another older request returns -105 instead of 0.
		assertEquals(-105, list.GetRingItemListOlderMoreA(new RingNetINotify()));
		// Query type 9 makes the A form return -103.
		assertEquals(-103, list.GetRingItemListA(new RingNetINotify(), 0, 1, -1, 9, RingNetI.TAG_ALL, null));
	}

	/** Uploads a new ring as the app does and waits for the server's answer, the ring's id. */
	int upload(String name) throws Exception {
		// The ring is 2048 random bytes written under the app's record folder.
		File f = new File(PublicFunc.getRECORD_PATH(ctx), name);
		byte[] bytes = new byte[2048];
		new Random().nextBytes(bytes);
		Files.write(f.toPath(), bytes);
		final String[] id = new String[1];
		// The upload reports its end through this handler. The UPLOAD_FINISHED message carries the
		// new ring's id as text under "EndInfo".
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == RingNetIFileDU.UPLOAD_FINISHED) id[0] = msg.getData().getString("EndInfo");
			}
		};
		// The empty strings and "1" are passed as the call takes them. A return of 0 means the
		// upload started.
		assertEquals(0, new RingNetIFileDU(ctx).UploadRing("", f.getPath(), name, "", handler, "1"));
		// The main looper is idled after each 100 ms sleep, so the handler's message is delivered.
		// Polling stops after 100 rounds, about 10 s.
		for (int i = 0; i < 100 && id[0] == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If no answer arrived, id[0] is still null and parseInt throws NumberFormatException,
		// which fails the test.
		return Integer.parseInt(id[0]);
	}

	@Test
	public void newRingsOnTheLatestPage() throws Exception {
		try {
			RingNetIRingList list = new RingNetIRingList(ctx);
			// Loads the 6-ring latest page first, so the list has a baseline to compare new rings
			// against.
			assertEquals(6, list.GetRingItemList(-1, 1, -1, RingNetI.QUERYTYPE_NEW, RingNetI.TAG_ALL, null).getItemCount());
			int id = upload("早&晚铃声.mid");
			RI.RingItems fresh = list.GetRingItemListCurrentLatestMore();
			// Only the newly uploaded ring comes back, not the 6 already seen.
			assertEquals("[" + id + "]", Arrays.toString(ids(fresh)));
			// The name keeps its non-ASCII characters and the '&' as uploaded.
			assertEquals("早&晚铃声.mid", fresh.items.get(0).getName());
			// Asking again right away returns null, because nothing has been added since.
			assertNull(list.GetRingItemListCurrentLatestMore());

			// the A form: the page's 8 rings, of which 7 were got before
			id = upload("午间.mid");
			RingNetINotify noti = new RingNetINotify();
			assertEquals(0, list.GetRingItemListCurrentLatestMoreA(noti));
			noti.waitForData(15000);
			// The page now holds 6 + 1 + 1 = 8 rings. CheckCurrentLatestMore keeps only the one
			// not seen before.
			assertEquals("[" + id + "]", Arrays.toString(ids(list.CheckCurrentLatestMore(list.ParseInputStream(noti.getInputStream())))));
			noti = new RingNetINotify();
			list.GetRingItemListCurrentLatestMoreA(noti);
			noti.waitForData(15000);
			// The same page checked again gives null, because the previous check took in the
			// eighth ring.
			assertNull(list.CheckCurrentLatestMore(list.ParseInputStream(noti.getInputStream())));
		} finally {
			// the other tests count the server's own rings
			RingServerProcess.stop();
			// The upload added rings to the server, and the restart is what the other tests rely
			// on for their counts of 46.
			RingServerProcess.start();
		}
	}

	@Test
	public void tagKeywordsQueryTypeAndTargets() {
		RingNetIRingList list = new RingNetIRingList(ctx);
		// Tag 2 narrows the list to 12 of the 46 rings.
		assertEquals(12, list.GetRingItemList(-1, 1, -1, RingNetI.QUERYTYPE_NEW, 2, null).getTotalCount());
		RI.RingItems found = list.GetRingItemList(-1, 1, -1, RingNetI.QUERYTYPE_NEW, RingNetI.TAG_ALL, Arrays.asList("生日"));
		assertEquals(9, found.getTotalCount());
		// The keyword matches against each ring's nick name, which is why every hit must contain
		// it.
		for (RI.RingItem r : found.items) assertTrue(r.getRingNickName().contains("生日"));
		RI.RingItems clicked = list.GetRingItemList(-1, 1, -1, RingNetI.QUERYTYPE_CLICKNUM, RingNetI.TAG_ALL, null);
		// Ordering by click count puts the most clicked first, so counts do not rise from item 0
		// to item 1.
		assertTrue(clicked.items.get(0).getClicknum() >= clicked.items.get(1).getClicknum());
		// Target lists come back in the order asked, 7, 3, 11, not sorted by id.
		assertEquals(Arrays.toString(new int[] { 7, 3, 11 }), Arrays.toString(ids(list.GetTargetRingList(Arrays.asList(7, 3, 11)))));
	}

	@Test
	public void tagsAndKeywords() {
		RingNetIDevInfo devinfo = new RingNetIDevInfo(ctx);
		// The server lists 4 tags. The first one's Chinese name is checked.
		assertEquals("流行", devinfo.GetServTagList().get(0).getCN());
		assertEquals(4, devinfo.GetServTagList().size());
		// Only the first keyword's name is checked with last argument 0. With last argument 1,
		// three keywords come back.
		assertEquals("生日", devinfo.GetServKeysList("", 3, 0).get(0).name);
		assertEquals(3, devinfo.GetServKeysList("", 3, 1).size());
	}

	@Test
	public void userOwnListsFollowWhatTheUserDid() {
		RingNetIDevInfo devinfo = new RingNetIDevInfo(ctx);
		IntBuffer num = IntBuffer.allocate(1);
		// Each action targets a different ring (5, 6, 7, 8), so each personal list can be told
		// apart by a single id.
		assertEquals(0, devinfo.MarkItem("", 5, RingNetI.DO_MARK, num));
		assertEquals(0, devinfo.RingAttitudeItem("", 6, RingNetI.DO_PRAISE, IntBuffer.allocate(1)));
		assertEquals(0, devinfo.RingAttitudeItem("", 7, RingNetI.DO_DISLIKE, IntBuffer.allocate(1)));
		assertEquals(0, devinfo.SendDiscussText2Server("", 8, "好听"));
		RingNetIUserPrivRingList priv = new RingNetIUserPrivRingList(ctx);
		// The test indexes expected by the type constant, so it depends on USERPRIV_IMARKED being
		// 0 and on the four types following in the order marked, discussed, praised, disliked.
		int[][] expected = { { 5 }, { 8 }, { 6 }, { 7 } };
		for (int type = RingNetI.USERPRIV_IMARKED; type <= RingNetI.USERPRIV_IDISLIKED; type++) {
			assertEquals(Arrays.toString(expected[type]), Arrays.toString(ids(priv.GetUserPrivRingItemList(-1, 1, -1, type))));
		}
		// Each list fits on one page, so asking for older items gives null.
		assertNull(priv.GetUserPrivRingItemListOldMore());

		// Logging in as demo switches the lists to that user's records.
		assertEquals(0, RGGApp.GetUserInfoManager().netLogin("demo", "demo123", true));
		String[] uploaded = { "demo_passed.mid", "demo_nopassed.mid", "demo_checking.mid" };
		// The three upload states are consecutive constants. type - USERPRIV_IUPLOADED_PASS
		// indexes the expected file names: passed, not passed, checking.
		for (int type = RingNetI.USERPRIV_IUPLOADED_PASS; type <= RingNetI.USERPRIV_IUPLOADED_CHECKING; type++) {
			RI.RingItems items = priv.GetUserPrivRingItemList(-1, 1, -1, type);
			assertEquals(1, items.getItemCount());
			assertEquals(uploaded[type - RingNetI.USERPRIV_IUPLOADED_PASS], items.items.get(0).getName());
		}
		// demo has marked nothing, so the marked list is per user and not per device.
		assertEquals(0, priv.GetUserPrivRingItemList(-1, 1, -1, RingNetI.USERPRIV_IMARKED).getItemCount());
	}

	@Test
	public void newRingCount() {
		// Asked from id 40, the server reports its newest id 46 and 46 - 40 = 6 new rings.
		RI.ServerLatestInfo info = new RingNetIDevInfo(ctx).GetServerLatestInfo("", 40);
		assertEquals(46, info.ServerLatestRingId);
		assertEquals(6, info.IncreNumber);
		assertEquals(46, new UpdateManager(ctx).checkRingUpdateSlient().newTotalRings);
	}

	static String read(InputStream is) {
		// The \A delimiter makes the whole stream one token. An empty stream would throw
		// NoSuchElementException.
		return new Scanner(is, "utf-8").useDelimiter("\\A").next();
	}

	@Test
	public void pageCacheStoresAndReloadsPages() {
		for (int page = 0; page < 3; page++) {
			// Three pages, 0 to 2, are stored under the same key 40.
			RingPageCache.StorePage(ctx, new ByteArrayInputStream(("page" + page).getBytes()), 40, page);
		}
		// Reloading page 1 also sets the position the older and newer steps move from.
		assertEquals("page1", read(RingPageCache.ReloadPage(ctx, 40, 1)));
		assertEquals("page0", read(RingPageCache.ReloadPageOlderMore(ctx)));
		// Page 0 is the lowest stored page, so stepping older again gives null.
		assertNull(RingPageCache.ReloadPageOlderMore(ctx));
		assertEquals("page1", read(RingPageCache.ReloadPageNewerMore(ctx)));
		assertEquals("page2", read(RingPageCache.ReloadPageNewerMore(ctx)));
		// Stepping newer runs 1, 2, and then null past the last stored page.
		assertNull(RingPageCache.ReloadPageNewerMore(ctx));
		// Nothing was stored under key 20, so the reload gives null.
		assertNull(RingPageCache.ReloadPage(ctx, 20, 0));
	}
}
