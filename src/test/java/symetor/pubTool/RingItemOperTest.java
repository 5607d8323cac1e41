/*
 * Covers setting files as the device's ringtone, notification and alarm sounds and as a contact's
 * ringtone, along with local file checks. Media and contacts providers are registered before each
 * test, so these settings are written to and read back from tables. The sharing tests call the
 * share helpers with a social service object whose recorded target, content, media and result code
 * are inspected, together with the toast and the logged analytics event. SMS, MMS and email
 * sharing is checked through the intents started on an activity, including the fallbacks when no
 * system composer resolves. It also checks that the app-id registration receiver and the two entry
 * activities run.
 */
package symetor.pubTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.provider.ContactsContract;

import cl.MelviLia.GlobalID;
import cl.MelviLia.wxapi.AppRegister;
import cl.MelviLia.wxapi.WXEntryActivity;
import cl.MelviLia.yxapi.YXEntryActivity;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.media.YiXinShareContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import symetor.net.RingNetI;
import symetor.pub.PublicFunc;
import testsupport.TableProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Setting rings as the system's and a contact's sounds, and sharing them. */
@RunWith(RobolectricTestRunner.class)
public class RingItemOperTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void deviceProviders() {
		// Both providers are set up per test, so media rows and contacts start empty each time.
		Robolectric.setupContentProvider(TableProvider.Media.class, "media");
		Robolectric.setupContentProvider(TableProvider.Contacts.class, ContactsContract.AUTHORITY);
	}

	/**
	 * Writes a zero-filled file of the given size into the download folder and returns its path.
	 */
	String file(String name, int size) throws Exception {
		File f = new File(PublicFunc.getDOWNLOAD_PATH(app), name);
		Files.write(f.toPath(), new byte[size]);
		return f.getPath();
	}

	@Test
	public void setsRingtoneNotificationAndAlarm() throws Exception {
		String ring = file("a.mid", 100), note = file("b.mid", 100), alarm = file("c.mid", 100);
		// Each call returns true and makes the file the sound of the given type, which
		// getRingtonePath then reads back.
		assertTrue(RingItemOper.SetRingAction(app, ring, RingItemOper.SET_RING));
		assertTrue(RingItemOper.SetRingAction(app, note, RingItemOper.SET_NOTIFICATION));
		assertTrue(RingItemOper.SetRingAction(app, alarm, RingItemOper.SET_ALARM));
		assertEquals(ring, PublicFunc.getRingtonePath(app, RingtoneManager.TYPE_RINGTONE));
		assertEquals(note, PublicFunc.getRingtonePath(app, RingtoneManager.TYPE_NOTIFICATION));
		assertEquals(alarm, PublicFunc.getRingtonePath(app, RingtoneManager.TYPE_ALARM));
		// The first broadcast sent announces the ring change under this action.
		assertEquals("com.android.mms.change.ring", shadowOf(app).getBroadcastIntents().get(0).getAction());

		// the same file again updates its media row; an empty file is refused
		assertTrue(RingItemOper.SetRingAction(app, note, RingItemOper.SET_RING));
		assertEquals(note, PublicFunc.getRingtonePath(app, RingtoneManager.TYPE_RINGTONE));
		// A zero-length file is refused, and the ringtone stays as it was.
		assertFalse(RingItemOper.SetRingAction(app, file("empty.mid", 0), RingItemOper.SET_RING));
		assertEquals(note, PublicFunc.getRingtonePath(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void setsAndCleansAContactsRing() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put(ContactsContract.Contacts.DISPLAY_NAME, "张三");
		String id = app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, cv).getLastPathSegment();
		cv.put(ContactsContract.Contacts.DISPLAY_NAME, "李四");
		// The second contact already has a settings URI as its ringtone, not a file path.
		cv.put(ContactsContract.Contacts.CUSTOM_RINGTONE, "content://settings/system/ringtone");
		app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, cv);
		String ring = file("contact.mid", 100);

		RingItemOper.SetContactRing(app, ring, id);
		List<PublicFunc.ContactRings> rings = PublicFunc.getContactRingPath(app);
		// Only the contact given a ring file is listed. The settings URI on the other contact is
		// left out.
		assertEquals(1, rings.size());
		assertEquals("张三", rings.get(0).getDisplayName());
		assertEquals(id, rings.get(0).getContactID());
		assertEquals(ring, rings.get(0).getRingPath());

		// Cleaning returns 0 and removes that contact from the listing.
		assertEquals(0, PublicFunc.cleanContactRing(app, id));
		assertEquals(0, PublicFunc.getContactRingPath(app).size());
	}

	@Test
	public void fileChecks() throws Exception {
		String cache = file("cache.mid", 10), down = file("down.mid", 20);
		// The downloaded file's 20 bytes match the expected size, so the check passes and the
		// cache copy is deleted.
		assertTrue(RingItemOper.CheckLocalFileIsValid(cache, down, 20));
		assertFalse(new File(cache).exists());
		// With an expected size of 30 the check fails and the downloaded file is deleted.
		assertFalse(RingItemOper.CheckLocalFileIsValid(cache, down, 30));
		assertFalse(new File(down).exists());

		String pre = file("pre.mid", 7);
		String target = new File(PublicFunc.getDOWNLOAD_PATH(app), "target.mid").getPath();
		// The target is missing, so it is made by copying the 7-byte source.
		assertTrue(RingItemOper.makeSureFileExist(target, pre));
		assertEquals(7, new File(target).length());
		Files.write(new File(pre).toPath(), new byte[3]);
		// A target that already exists is kept even after the source shrinks to 3 bytes, as its
		// length of 7 shows.
		assertTrue(RingItemOper.makeSureFileExist(target, pre));
		assertEquals(7, new File(target).length());
		// With both files missing the call returns false.
		assertFalse(RingItemOper.makeSureFileExist(target + "x", pre + "x"));
		// copyFile returns false when its second file does not exist.
		assertFalse(RingItemOper.copyFile(target, pre + "x"));
	}

	@Test
	public void sharesToEachPlatform() {
		RingItemOper.setInitDownloadUrl("http://dl");
		SHARE_MEDIA[] platforms = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.RENREN, SHARE_MEDIA.YIXIN, SHARE_MEDIA.DOUBAN };
		// The share actions are walked as consecutive constants, and action - SHARE_WX_SESSION
		// indexes the expected platform. This relies on the nine constants following the order of
		// the platforms array.
		for (int action = RingNetI.SHARE_WX_SESSION; action <= RingNetI.SHARE_DOUBAN; action++) {
			UMSocialService service = new UMSocialService();
			// Events are cleared each round, so index 0 is the event from this share.
			MobclickAgent.events.clear();
			RingItemOper.ShareWithSNS(app, service, 12, "/sdcard/a.mid", "a.mid", action, "abc");
			assertEquals(platforms[action - RingNetI.SHARE_WX_SESSION], service.postedTo);
			assertEquals("开始分享.", ShadowToast.getTextOfLatestToast());
			// A successful share logs one event built from the ring id and the action.
			assertEquals("sharering:12_" + action, MobclickAgent.events.get(0));
		}

		UMSocialService wx = new UMSocialService();
		RingItemOper.ShareWithSNS(app, wx, 12, "/sdcard/a.mid", "a.mid", RingNetI.SHARE_WX_SESSION, "abc");
		assertEquals(GlobalID.WXappID, wx.config.wxHandler.appId);
		// The text carries the ring id and name, and the download address set above.
		assertTrue(wx.shareContent.contains("铃ID:12 'a.mid'"));
		assertTrue(wx.shareContent.contains("http://dl"));
		// The music link carries the ring id and the code passed in.
		assertTrue(((UMusic) wx.shareMedia).url.contains("id=12&code=abc"));

		UMSocialService tencent = new UMSocialService();
		RingItemOper.ShareWithSNS(app, tencent, 12, "/sdcard/a.mid", "a.mid", RingNetI.SHARE_TENCENTWEIBO, "abc");
		// For this platform the music is wrapped inside the platform's own share content.
		assertTrue(((TencentWbShareContent) tencent.shareMedia).shareMedia instanceof UMusic);

		// a local ring has no address to listen to
		UMSocialService local = new UMSocialService();
		// Ring id 0 has no address to listen to, so an image is shared with promotional text in
		// place of music.
		RingItemOper.ShareWithSNS(app, local, 0, "/sdcard/a.mid", "a.mid", RingNetI.SHARE_SINAWEIBO, "");
		assertTrue(local.shareMedia instanceof UMImage);
		assertTrue(local.shareContent.startsWith("<铃声狗狗>有不少有意思的铃声"));
		UMSocialService qzone = new UMSocialService();
		RingItemOper.ShareWithSNS(app, qzone, 0, "/sdcard/a.mid", "a.mid", RingNetI.SHARE_QZONE, "");
		// On this platform a local ring is described by its file name.
		assertEquals("本地铃声: a.mid", ((QZoneShareContent) qzone.shareMedia).shareContent);
		assertTrue(((BaseShareContent) qzone.shareMedia).shareMedia instanceof UMImage);

		UMSocialService crbt = new UMSocialService();
		MobclickAgent.events.clear();
		RingItemOper.ShareWithSNS_crbt(app, crbt, RingNetI.SHARE_YIXIN, "彩铃一", "http://crbt/1");
		assertEquals("彩铃 彩铃一", ((YiXinShareContent) crbt.shareMedia).title);
		// The ringback-tone share logs its event with -1 in place of a ring id.
		assertEquals("sharering:-1_10", MobclickAgent.events.get(0));

		UMSocialService refused = new UMSocialService();
		// A result code of -101 makes the share fail.
		refused.resultCode = -101;
		MobclickAgent.events.clear();
		RingItemOper.ShareWithSNS(app, refused, 12, "/sdcard/a.mid", "a.mid", RingNetI.SHARE_SINAWEIBO, "abc");
		// The failure toast shows the result code, and no event is logged.
		assertEquals("分享失败[-101] 没有授权", ShadowToast.getTextOfLatestToast());
		assertTrue(MobclickAgent.events.isEmpty());
	}

	@Test
	public void sharesBySmsMmsAndEmail() {
		// An activity is needed so that started intents can be read back from its shadow.
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		RingItemOper.setInitDownloadUrl("http://dl");
		RingItemOper.ShareWithSMS(app, 12, "/sdcard/a.mid", "a.mid");
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// SMS goes to an empty smsto: address, so the user picks the recipient.
		assertEquals("smsto:", sms.getData().toString());
		assertTrue(sms.getStringExtra("sms_body").contains("铃ID:12 'a.mid'"));

		RingItemOper.ShareWithSMS_crbt(app, "http://crbt/1", "彩铃一");
		assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("sms_body").contains("'彩铃一' , 可以设置为彩铃"));

		RingItemOper.ShareWithMMS(app, 12, "/sdcard/a.mid", "a.mid");
		Intent mms = shadowOf(app).getNextStartedActivity();
		// MMS names the system composer class explicitly and attaches the ring as a file URI.
		assertEquals("com.android.mms.ui.ComposeMessageActivity", mms.getComponent().getClassName());
		assertEquals("file:///sdcard/a.mid", mms.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		RingItemOper.ShareWithEMail(app, 12, "/sdcard/a.mid", "a.mid");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// Email is offered through a chooser, with the audio type and the ring name in the text.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("audio/*", mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("'a.mid'"));
	}

	@Test
	public void mmsFallsBackWhenTheSystemComposerIsMissing() {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		// With activity checks on, starting an intent that nothing resolves fails, so the explicit
		// composer cannot be started.
		shadowOf(app.getApplication()).checkActivities(true);
		ComponentName other = new ComponentName("other.mms", "other.mms.Send");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("audio/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException(e);
		}
		// Another app handles ACTION_SEND for audio, which gives MMS a target to fall back to.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
		RingItemOper.ShareWithMMS(app, 12, "/sdcard/a.mid", "a.mid");
		Intent mms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mms.getAction());
		// The fallback intent is implicit, so no component is set.
		assertNull(mms.getComponent());

		// and with no composer at all only a toast is left
		RingItemOper.ShareWithSMS(app, 12, "/sdcard/a.mid", "a.mid");
		// Nothing handles the SMS intent, so only a toast reports that no sender was found.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("没有找到短信发送组件"));
	}

	@Test
	public void weChatRegistrationAndCallbacks() {
		WXAPIFactory.registeredAppIds.clear();
		// The refresh broadcast makes the receiver register the app's id.
		new AppRegister().onReceive(app, new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		assertEquals(GlobalID.WXappID, WXAPIFactory.registeredAppIds.get(0));
		// Both entry activities finish as soon as they are set up.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(YXEntryActivity.class).setup().get().isFinishing());
	}
}
