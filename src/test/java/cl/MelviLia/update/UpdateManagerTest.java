/*
 * Tests the update flow against a RingServerProcess started with different data files: a newer
 * version shows a MessageDialog, downloads the package to external storage with the progress bar
 * at 100 and starts an install intent; other data gives a required-update notice, or a toast and
 * no dialog. startAndWaitForCheck launches MainActivity, whose onCreate runs the check, and waits
 * for its result. The last test shows that serviceGetBroadMessages keeps its own highest broadcast
 * id in RESettingPreference.
 */
package cl.MelviLia.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import cl.MelviLia.MainActivity;
import cl.MelviLia.R;
import cl.MelviLia.LocalSetting.RESettingPreference;
import cl.MelviLia.UI.MessageDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.RingServerProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The software update check, notice, download and install, and the service's broadcast fetch. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	@After
	public void stopServer() throws Exception {
		// Stopping after each test lets the next one start a server on other data.
		RingServerProcess.stop();
	}

	/** Starts MainActivity and waits until its update check shows a dialog or a toast. */
	static Activity startAndWaitForCheck() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Up to 100 rounds of 100 ms; idling the main looper lets the check's result post its
		// dialog or toast.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	static String text(MessageDialog dlg, int id) {
		return ((TextView) dlg.findViewById(id)).getText().toString();
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		RingServerProcess.start();
		// The download target is on external storage, which must be reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = startAndWaitForCheck();
		MessageDialog notice = (MessageDialog) ShadowDialog.getLatestDialog();
		// The title holds the app's own version 1.0.0 and the message the offered 1.1.0 and a line
		// of its notes.
		assertTrue(text(notice, R.id.dialog_title).contains("当前版本1.0.0"));
		assertTrue(text(notice, R.id.dialog_message).contains("1.1.0"));
		assertTrue(text(notice, R.id.dialog_message).contains("\n消息可以全选&删除\n"));
		// it works with apps from 0.9.5 on: no need to update
		assertTrue(!text(notice, R.id.dialog_message).contains("必须升级"));

		notice.findViewById(R.id.dialog_button_ok).performClick();
		Intent install = null;
		// Polls up to about 10 seconds for the activity to start the install intent, which follows
		// the finished download.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(activity).getNextStartedActivity();
		}
		ProgressBar progress = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.update_progress);
		assertEquals(100, progress.getProgress());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file is named after the app and the offered version, in the download folder of
		// external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download/MelviLia_1.1.0.apk"), apk);
		// Byte-for-byte equal to the server's package, so the whole file arrived.
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/ringserver/MelviLia.apk").toPath()), Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void incompatibleVersionSaysTheUpdateIsNeeded() throws Exception {
		// Data under forced/ offers 1.2.0, and the notice must then carry the required-update
		// wording.
		RingServerProcess.start("src/test/resources/ringserver/forced/data.xml");
		startAndWaitForCheck();
		MessageDialog notice = (MessageDialog) ShadowDialog.getLatestDialog();
		assertTrue(text(notice, R.id.dialog_message).contains("1.2.0"));
		assertTrue(text(notice, R.id.dialog_message).contains("必须升级"));
	}

	@Test
	public void sameOrOlderVersionSaysItIsTheLatest() throws Exception {
		// Both data files give the same outcome; the toast record is reset each round so each
		// check reads its own toast.
		for (String server : new String[] { "same", "older" }) {
			RingServerProcess.start("src/test/resources/ringserver/" + server + "/data.xml");
			ShadowToast.reset();
			startAndWaitForCheck();
			assertNull(ShadowDialog.getLatestDialog());
			assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
			RingServerProcess.stop();
		}
	}

	@Test
	public void serviceFetchKeepsItsOwnHighestBroadcastId() throws Exception {
		RingServerProcess.start();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		UpdateManager um = new UpdateManager(activity);
		// The first fetch returns all three broadcasts and stores 3 as the service's highest id.
		assertEquals(3, um.serviceGetBroadMessages().messages.size());
		assertEquals(3, RESettingPreference.getServiceMaxMessageID(activity));
		// A second fetch finds nothing above 3 and returns null.
		assertNull(um.serviceGetBroadMessages());
	}
}
