/*
 * Starts MainActivity under Robolectric with no server running and checks the message screen and
 * the background account sync.
 */
package cl.MelviLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cl.MelviLia.GUI.UserMsgLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import symetor.DB.DevInfoSharePreference;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsMessagesAndRegistrationWithNoServerEndsCleanly() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertTrue(activity.mMsgLayout instanceof UserMsgLayout);
		// A fresh database holds no unread broadcasts.
		assertEquals("系统消息(0)", ((TextView) activity.findViewById(R.id.SystemTabView)).getText().toString());
		// Waits up to 20 seconds for the sync thread before its result is read.
		activity.mSyncThread.join(20000);
		assertEquals(-102, activity.mSyncResult);
		// MainActivity marks the device registered only for a result above 0, so the flag stays 0.
		assertEquals(0, DevInfoSharePreference.getIsDeviceRegistered(activity));
		// A UUID string is 32 hex digits and 4 hyphens.
		assertEquals(36, RGGApp.GetUserInfoManager().getClientGenID().length());
		controller.destroy();
	}
}
