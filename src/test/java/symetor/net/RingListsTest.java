package symetor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
import testsupport.RingServerProcess;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.Arrays;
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
		assertTrue(MainActivityRun.start() > 0);
	}

	static int[] ids(RI.RingItems items) {
		int[] ids = new int[items.getItemCount()];
		for (int i = 0; i < ids.length; i++) ids[i] = items.items.get(i).getId();
		return ids;
	}

	@Test
	public void pagesOlderNewerAndLatest() {
		RingNetIRingList list = new RingNetIRingList(ctx);
		RI.RingItems latest = list.GetRingItemList(-1, 1, RingNetI.SORTORDER_NEW2OLD, RingNetI.QUERYTYPE_NEW, RingNetI.TAG_ALL, null);
		assertEquals(2, latest.getTotalPages());
		assertEquals(1, latest.getCurPage());
		assertEquals(46, latest.getTotalCount());
		assertEquals(46, latest.items.get(0).getId());
		assertEquals(6, latest.getItemCount());
		assertEquals(false, list.GetIsLatestPageFinished());

		RI.RingItems older = list.GetRingItemListOlderMore();
		assertEquals(40, older.getItemCount());
		assertEquals(40, older.items.get(0).getId());
		assertNull(list.GetRingItemListOlderMore());

		list.ResetCurPage();
		RI.RingItems first = list.GetRingItemList(0, 1, -1, RingNetI.QUERYTYPE_NEW, RingNetI.TAG_ALL, null);
		assertTrue(list.GetIsLatestPageFinished());
		assertEquals(41, list.GetRingItemListNewerMore().items.get(5).getId());
		assertEquals(1, list.GetLatestPage());
		// nothing new since: the current latest page has no more items
		assertNull(list.GetRingItemListCurrentLatestMore());
		assertEquals(46, list.GetRingItemListLatestMore().getItemCount());
		assertEquals(40, first.getItemCount());
	}

	@Test
	public void asyncFormsAndCheckCurrentLatestMore() {
		RingNetIRingList list = new RingNetIRingList(ctx);
		RingNetINotify noti = new RingNetINotify();
		assertEquals(0, list.GetRingItemListA(noti, -1, 1, -1, RingNetI.QUERYTYPE_NEW, RingNetI.TAG_ALL, null));
		noti.waitForData(15000);
		RI.RingItems rings = list.ParseInputStream(noti.getInputStream());
		list.UpdateLatestPageStatus(rings, 1);
		assertEquals(6, rings.getItemCount());

		noti = new RingNetINotify();
		assertEquals(0, list.GetRingItemListCurrentLatestMoreA(noti));
		noti.waitForData(15000);
		// the same 6 items: nothing new
		assertNull(list.CheckCurrentLatestMore(list.ParseInputStream(noti.getInputStream())));

		noti = new RingNetINotify();
		assertEquals(0, list.GetRingItemListOlderMoreA(noti));
		noti.waitForData(15000);
		RI.RingItems older = list.ParseInputStream(noti.getInputStream());
		assertEquals(0, older.getCurPage());
		list.UpdateLatestPageStatus(older, 1);
		assertEquals(-105, list.GetRingItemListOlderMoreA(new RingNetINotify()));
		assertEquals(-103, list.GetRingItemListA(new RingNetINotify(), 0, 1, -1, 9, RingNetI.TAG_ALL, null));
	}

	@Test
	public void tagKeywordsQueryTypeAndTargets() {
		RingNetIRingList list = new RingNetIRingList(ctx);
		assertEquals(12, list.GetRingItemList(-1, 1, -1, RingNetI.QUERYTYPE_NEW, 2, null).getTotalCount());
		RI.RingItems found = list.GetRingItemList(-1, 1, -1, RingNetI.QUERYTYPE_NEW, RingNetI.TAG_ALL, Arrays.asList("生日"));
		assertEquals(9, found.getTotalCount());
		for (RI.RingItem r : found.items) assertTrue(r.getRingNickName().contains("生日"));
		RI.RingItems clicked = list.GetRingItemList(-1, 1, -1, RingNetI.QUERYTYPE_CLICKNUM, RingNetI.TAG_ALL, null);
		assertTrue(clicked.items.get(0).getClicknum() >= clicked.items.get(1).getClicknum());
		assertEquals(Arrays.toString(new int[] { 7, 3, 11 }), Arrays.toString(ids(list.GetTargetRingList(Arrays.asList(7, 3, 11)))));
	}

	@Test
	public void tagsAndKeywords() {
		RingNetIDevInfo devinfo = new RingNetIDevInfo(ctx);
		assertEquals("流行", devinfo.GetServTagList().get(0).getCN());
		assertEquals(4, devinfo.GetServTagList().size());
		assertEquals("生日", devinfo.GetServKeysList("", 3, 0).get(0).name);
		assertEquals(3, devinfo.GetServKeysList("", 3, 1).size());
	}

	@Test
	public void userOwnListsFollowWhatTheUserDid() {
		RingNetIDevInfo devinfo = new RingNetIDevInfo(ctx);
		IntBuffer num = IntBuffer.allocate(1);
		assertEquals(0, devinfo.MarkItem("", 5, RingNetI.DO_MARK, num));
		assertEquals(0, devinfo.RingAttitudeItem("", 6, RingNetI.DO_PRAISE, IntBuffer.allocate(1)));
		assertEquals(0, devinfo.RingAttitudeItem("", 7, RingNetI.DO_DISLIKE, IntBuffer.allocate(1)));
		assertEquals(0, devinfo.SendDiscussText2Server("", 8, "好听"));
		RingNetIUserPrivRingList priv = new RingNetIUserPrivRingList(ctx);
		int[][] expected = { { 5 }, { 8 }, { 6 }, { 7 } };
		for (int type = RingNetI.USERPRIV_IMARKED; type <= RingNetI.USERPRIV_IDISLIKED; type++) {
			assertEquals(Arrays.toString(expected[type]), Arrays.toString(ids(priv.GetUserPrivRingItemList(-1, 1, -1, type))));
		}
		assertNull(priv.GetUserPrivRingItemListOldMore());

		assertEquals(0, RGGApp.GetUserInfoManager().netLogin("demo", "demo123", true));
		String[] uploaded = { "demo_passed.mid", "demo_nopassed.mid", "demo_checking.mid" };
		for (int type = RingNetI.USERPRIV_IUPLOADED_PASS; type <= RingNetI.USERPRIV_IUPLOADED_CHECKING; type++) {
			RI.RingItems items = priv.GetUserPrivRingItemList(-1, 1, -1, type);
			assertEquals(1, items.getItemCount());
			assertEquals(uploaded[type - RingNetI.USERPRIV_IUPLOADED_PASS], items.items.get(0).getName());
		}
		assertEquals(0, priv.GetUserPrivRingItemList(-1, 1, -1, RingNetI.USERPRIV_IMARKED).getItemCount());
	}

	@Test
	public void newRingCount() {
		RI.ServerLatestInfo info = new RingNetIDevInfo(ctx).GetServerLatestInfo("", 40);
		assertEquals(46, info.ServerLatestRingId);
		assertEquals(6, info.IncreNumber);
		assertEquals(46, new UpdateManager(ctx).checkRingUpdateSlient().newTotalRings);
	}

	static String read(InputStream is) {
		return new Scanner(is, "utf-8").useDelimiter("\\A").next();
	}

	@Test
	public void pageCacheStoresAndReloadsPages() {
		for (int page = 0; page < 3; page++) {
			RingPageCache.StorePage(ctx, new ByteArrayInputStream(("page" + page).getBytes()), 40, page);
		}
		assertEquals("page1", read(RingPageCache.ReloadPage(ctx, 40, 1)));
		assertEquals("page0", read(RingPageCache.ReloadPageOlderMore(ctx)));
		assertNull(RingPageCache.ReloadPageOlderMore(ctx));
		assertEquals("page1", read(RingPageCache.ReloadPageNewerMore(ctx)));
		assertEquals("page2", read(RingPageCache.ReloadPageNewerMore(ctx)));
		assertNull(RingPageCache.ReloadPageNewerMore(ctx));
		assertNull(RingPageCache.ReloadPage(ctx, 20, 0));
	}
}
