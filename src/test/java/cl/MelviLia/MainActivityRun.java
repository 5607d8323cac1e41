package cl.MelviLia;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as the launcher does, waits for its background sync and closes it. */
public class MainActivityRun {
	public static int start() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Waits at most 20 s; if the sync is still running, the result read is 0. destroy then
		// stops the polling.
		controller.get().mSyncThread.join(20000);
		int ret = controller.get().mSyncResult;
		controller.destroy();
		return ret;
	}
}
