/*
 * Uploads and downloads rings through the file transfer class against a ring server, with a device
 * registered before each test. Transfers report through the handler. Each message is copied
 * because the framework recycles the original once it has been handled. waitFor pumps the main
 * looper until one of the wanted kinds appears. Uploads are then looked up in the ring lists,
 * downloads are compared byte for byte with the server's file on disk, and bad requests must end
 * in an exception message.
 */
package symetor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cl.MelviLia.MainActivityRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import symetor.data.RI;
import symetor.pub.PublicFunc;
import testsupport.RingServerProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Ring upload and download against the ring server. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
	/**
	 * A method-level rule, so the server process is wrapped around each test instead of once for
	 * the class.
	 */
	@Rule
	public RingServerProcess server = new RingServerProcess();

	@Before
	public void registerDevice() throws Exception {
		assertTrue(MainActivityRun.start() > 0);
	}

	Context ctx = RuntimeEnvironment.getApplication();
	List<Message> msgs = new ArrayList<Message>();
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			msgs.add(Message.obtain(msg));
		}
	};

	/** Waits until the handler got a message of one of the given kinds. */
	Message waitFor(int... whats) throws Exception {
		// Up to 100 rounds of 100 ms, about ten seconds, before failing with the kinds it waited
		// for.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : msgs) {
				// Returns the earliest collected message of any wanted kind, not the newest.
				for (int w : whats) if (m.what == w) return m;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message " + Arrays.toString(whats));
	}

	List<Integer> whats() {
		List<Integer> list = new ArrayList<Integer>();
		for (Message m : msgs) list.add(m.what);
		return list;
	}

	File file(String name, int size) throws Exception {
		File f = new File(PublicFunc.getRECORD_PATH(ctx), name);
		byte[] bytes = new byte[size];
		// Random bytes make each file new to the server, so the first upload succeeds and only the
		// repeat of the same bytes under another name gets -11301.
		new Random().nextBytes(bytes);
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		return f;
	}

	@Test
	public void uploadSendsWithProgressAndTheRingShowsInTheLists() throws Exception {
		File f = file("myring.mid", 50 * 1024);
		RingNetIFileDU du = new RingNetIFileDU(ctx);
		assertEquals(0, du.UploadRing("", f.getPath(), "myring.mid", "我的铃声", handler, "2"));
		Message end = waitFor(RingNetIFileDU.UPLOAD_FINISHED);
		assertEquals(0, end.getData().getInt("ErrorCode"));
		int id = Integer.parseInt(end.getData().getString("EndInfo"));
		assertEquals(RingNetIFileDU.UPLOAD_START, msgs.get(0).what);
		// The message just before UPLOAD_FINISHED must be the final sending report: 100 percent,
		// with sent and total both equal to the size, 51200/51200 here.
		Message sending = msgs.get(msgs.size() - 2);
		assertEquals(RingNetIFileDU.UPLOAD_SENDING, sending.what);
		assertEquals(100, sending.getData().getInt("percent"));
		assertEquals(f.length() + "/" + f.length(), sending.getData().getString("uploadingInfo"));
		assertTrue(msgs.size() >= 5);

		// The new ring must appear first in the newest query over all tags, and among the user's
		// passed uploads.
		RI.RingItems latest = new RingNetIRingList(ctx).GetRingItemList(-1, 1, -1, RingNetI.QUERYTYPE_NEW, RingNetI.TAG_ALL, null);
		assertEquals(id, latest.items.get(0).getId());
		assertEquals("myring.mid", latest.items.get(0).getName());
		assertEquals("我的铃声", latest.items.get(0).getComment());
		assertEquals(id, new RingNetIUserPrivRingList(ctx).GetUserPrivRingItemList(-1, 1, -1, RingNetI.USERPRIV_IUPLOADED_PASS).items.get(0).getId());

		// the server already has it
		assertEquals(-11301, du.UploadRing("", f.getPath(), "again.mid", "", handler, "2"));
	}

	@Test
	public void uploadRefusesEmptyAndTooBigFiles() throws Exception {
		RingNetIFileDU du = new RingNetIFileDU(ctx);
		assertEquals(-201, du.UploadRing("", file("empty.mid", 0).getPath(), "empty.mid", "", handler, "1"));
		// Zero bytes gives -201 and 1536 KiB gives -202, while the 50 KiB file above was accepted.
		assertEquals(-202, du.UploadRing("", file("big.mid", 1536 * 1024).getPath(), "big.mid", "", handler, "1"));
	}

	@Test
	public void downloadAsFileAndAsStream() throws Exception {
		String dir = PublicFunc.getDOWNLOAD_PATH(ctx);
		// The server's copy of ring 5, read from its stub folder, is what each download must
		// reproduce exactly.
		byte[] server = Files.readAllBytes(new File("stubs/ringserver/rings/birthday.mid").toPath());
		RingNetIFileDU du = new RingNetIFileDU(ctx);
		assertEquals(0, du.DownloadRingFile(5, "ring05.mid", dir, RingNetI.DOWNTYPE_FILE, handler));
		waitFor(RingNetI.DOWNLOAD_FINISHED);
		assertEquals(Arrays.asList(RingNetI.DOWNLOAD_START, RingNetI.DOWNLOAD_GETDATA, RingNetI.DOWNLOAD_FINISHED), whats());
		assertTrue(Arrays.equals(server, Files.readAllBytes(new File(dir, "ring05.mid").toPath())));
		assertEquals(server.length, du.getDownloadedBytes());

		msgs.clear();
		// As a stream, the file is saved under the ring id as 5.mid, not under the given name.
		assertEquals(0, du.DownloadRingFile(5, "ring05.mid", dir, RingNetI.DOWNTYPE_STREAM, handler));
		waitFor(RingNetI.DOWNLOAD_FINISHED);
		assertTrue(Arrays.equals(server, Files.readAllBytes(new File(dir, "5.mid").toPath())));
	}

	@Test
	public void downloadRefusesBadRequests() throws Exception {
		String dir = PublicFunc.getDOWNLOAD_PATH(ctx);
		// The four cases are an empty name, id 0, a name that climbs out of the folder, and a
		// folder that does not exist.
		String[] names = { "", "ring01.mid", "../outside.mid", "ring05.mid" };
		int[] ids = { 5, 0, 5, 5 };
		// the last folder does not exist
		String[] dirs = { dir, dir, dir, dir + "/missing" };
		for (int i = 0; i < names.length; i++) {
			msgs.clear();
			assertEquals(0, new RingNetIFileDU(ctx).DownloadRingFile(ids[i], names[i], dirs[i], RingNetI.DOWNTYPE_FILE, handler));
			// Waiting for either kind and requiring the exception means the error must come before
			// any start message.
			assertEquals(RingNetI.DOWNLOAD_EXCEPTION, waitFor(RingNetI.DOWNLOAD_EXCEPTION, RingNetI.DOWNLOAD_START).what);
		}
		// The ../ name must not have written a file beside the download folder.
		assertTrue(!new File(new File(dir).getParentFile(), "outside.mid").exists());
	}

	@Test
	public void failedDownloadReachesTheResultReceiver() throws Exception {
		// With the server down, the call still returns 0. The failure arrives as a broadcast
		// carrying Http post Errors, and the handler still gets DOWNLOAD_FINISHED.
		RingServerProcess.stop();
		final List<String> results = new ArrayList<String>();
		HTTPResultReceiver receiver = new HTTPResultReceiver();
		receiver.mReceiver = new OnReceived() {
			public void onFinished(String dst) {
				results.add(dst);
			}
		};
		// RECEIVER_NOT_EXPORTED limits the receiver to this app's own broadcasts, on the action
		// the network class names.
		ctx.registerReceiver(receiver, new IntentFilter(new RingNetI(ctx).getIntentName()), Context.RECEIVER_NOT_EXPORTED);
		assertEquals(0, new RingNetIFileDU(ctx).DownloadRingFile(5, "ring05.mid", PublicFunc.getDOWNLOAD_PATH(ctx), RingNetI.DOWNTYPE_FILE, handler));
		waitFor(RingNetI.DOWNLOAD_FINISHED);
		assertEquals(Arrays.asList("Http post Errors"), results);
		RingServerProcess.start();
	}
}
