/*
 * Exercises the app's user manager against a ring server process shared by the whole class. It
 * covers device registration and sync, account registration, login, session checks, logout, and
 * profile and password changes. Most tests start the main run first, which registers the device.
 * Tests that need an account create one with a random name, so they clash neither with each other
 * nor with the server's fixed demo account. Outcomes are checked as the integer codes the manager
 * returns, 0 on success, and by reading back the stored preferences.
 */
package symetor.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cl.MelviLia.MainActivityRun;
import cl.MelviLia.RGGApp;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import symetor.DB.DevInfoSharePreference;
import symetor.DB.UserInfoSharePreference;
import symetor.net.RingNetIDevInfo;
import testsupport.RingServerProcess;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
	@ClassRule
	public static RingServerProcess server = new RingServerProcess();

	Context ctx = RuntimeEnvironment.getApplication();
	UserManager um = RGGApp.GetUserInfoManager();

	/** Registers a new user and logs in as it, returning its name. */
	String registerAndLogin(String password) {
		UserManager.UserRegistInfo info = new UserManager.UserRegistInfo();
		// Eight characters of a random UUID keep each name new on a server shared across tests.
		info.regUserName = "u" + UUID.randomUUID().toString().substring(0, 8);
		info.nickname = "nick";
		info.email = "a@b.c";
		info.password = password;
		assertEquals(0, um.netRegister(info));
		assertEquals(0, um.netLogin(info.regUserName, password, true));
		return info.regUserName;
	}

	@Test
	public void startRegistersTheDeviceThenALaterStartSyncsIt() throws Exception {
		// The first start returns a positive id from the server, which is also stored in the
		// device preferences, while the register time stays empty.
		int id = MainActivityRun.start();
		assertTrue(id > 0);
		assertEquals(id, DevInfoSharePreference.getServerAllocID(ctx));
		assertEquals(1, um.isDeviceRegistered());
		assertEquals("", DevInfoSharePreference.getRegisterTime(ctx));

		// A later start returns 0 instead of a new id, and afterwards the register time is filled.
		assertEquals(0, MainActivityRun.start());
		assertFalse(DevInfoSharePreference.getRegisterTime(ctx).equals(""));
	}

	@Test
	public void deletedDeviceIsNoLongerKnown() throws Exception {
		MainActivityRun.start();
		assertEquals(0, new RingNetIDevInfo(ctx).DeviceDel());
		assertEquals(-2, um.netSynchDevInfoFromServer());
	}

	@Test
	public void registerRefusesATakenName() {
		UserManager.UserRegistInfo info = new UserManager.UserRegistInfo();
		// The demo name is already held on the server, since the demo account logs in elsewhere
		// with demo123.
		info.regUserName = "demo";
		info.nickname = "n";
		info.email = "e@x";
		info.password = "p";
		assertEquals(-10003, um.netRegister(info));
	}

	@Test
	public void loginAskLogoutFollowTheAccount() throws Exception {
		MainActivityRun.start();
		String name = registerAndLogin("secret");
		assertTrue(um.isUserLogin());
		assertEquals(name, um.GetCurrentBaseUserInfo().getRegisteredUserName());
		assertEquals(name, UserInfoSharePreference.getRegisterUserName(ctx));
		assertEquals(0, um.netLoginAsk());
		assertEquals(0, um.netLogout());
		assertFalse(um.isUserLogin());
	}

	@Test
	public void wrongPasswordLeavesTheAppLoggedOut() throws Exception {
		MainActivityRun.start();
		assertEquals(-10005, um.netLogin("demo", "wrong", true));
		assertFalse(um.isUserLogin());
		// the server takes the login, but the device is unknown to it
		new RingNetIDevInfo(ctx).DeviceDel();
		assertEquals(-2, um.netLogin("demo", "demo123", true));
		assertFalse(um.isUserLogin());
	}

	@Test
	public void sessionTheServerForgotLogsTheAppOut() throws Exception {
		MainActivityRun.start();
		registerAndLogin("secret");
		// The logout goes straight through the network class, around the manager, so the manager
		// learns of it only when netLoginAsk gets -10018 and clears its login.
		new RingNetIDevInfo(ctx).UserLogout(UserInfoSharePreference.getLoginSession(ctx));
		assertEquals(-10018, um.netLoginAsk());
		assertFalse(um.isUserLogin());
	}

	@Test
	public void changesNicknamesEmailAndPassword() throws Exception {
		MainActivityRun.start();
		String name = registerAndLogin("secret");
		assertEquals(0, um.netChangeNickName("设备名"));
		assertEquals("设备名", DevInfoSharePreference.getNickName(ctx));
		assertEquals(0, um.netChangeUserNickName("用户名"));
		assertEquals(0, um.netChangeUserEmail("new@x.y"));
		assertEquals(0, um.netChangeUserPassword("newpass"));
		assertEquals(0, um.netLogout());
		// Logging in with the new password proves the change reached the server, and the
		// preferences must then hold the new nickname and email.
		assertEquals(0, um.netLogin(name, "newpass", false));
		assertEquals("用户名", UserInfoSharePreference.getNickName(ctx));
		assertEquals("new@x.y", UserInfoSharePreference.getEmail(ctx));
	}

	@Test
	public void resetPasswordReplacesTheOldOne() throws Exception {
		MainActivityRun.start();
		String name = registerAndLogin("secret");
		assertEquals(0, um.netLogout());
		assertEquals(0, um.netResetUserPassword(name));
		// The reset password is not returned here, so the only check is that the old one stops
		// working.
		assertNotEquals(0, um.netLogin(name, "secret", false));
	}

	@Test
	public void noNetworkGives101() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the ID registration call returns -101.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-101, um.netRegisterClientGenID2Server(um.getClientGenID()));
	}
}
