package cl.MelviLia.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cl.MelviLia.GlobalID;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Registers this app with WeChat, under GlobalID.WXappID, each time the receiver gets a broadcast.
 */
public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// 将该app注册到微信
		api.registerApp(GlobalID.WXappID);
	}
}
