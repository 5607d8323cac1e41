/*
 * Runs once per process before any activity: sets the program name, network environment and
 * download address, reads the asset version, creates the data folders, then builds the UserManager
 * that other classes reach through GetUserInfoManager.
 */
package cl.MelviLia;

import android.app.Application;

import symetor.DB.DevInfoSharePreference;
import symetor.User.UserManager;
import symetor.net.RingNetI;
import symetor.pub.PublicFunc;
import symetor.pubTool.RingItemOper;

import java.io.File;
import java.util.UUID;

/**
 * The app's start: its folders, the server addresses, the client id and the one UserManager.
 */
public class RGGApp extends Application {
	static UserManager mUserManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		PublicFunc.setInitProgramName(getString(R.string.app_name));
		RingNetI.initEnv(this);
		RingItemOper.setInitDownloadUrl(getString(R.string.download_url));
		GlobalFunc.getAssetVersion(this);
		String[] dirs = { PublicFunc.getRGGFILES_PATH(this), PublicFunc.getDOWNLOAD_PATH(this),
				PublicFunc.getTEMPCACHE_PATH(this), PublicFunc.getRECORD_PATH(this),
				PublicFunc.getRECORDTEMP_PATH(this), PublicFunc.getPAGECACHE_PATH(this) };
		for (String dir : dirs) {
			// mkdirs leaves existing folders alone and its result is ignored, so a folder that
			// can't be made is not reported here.
			new File(dir).mkdirs();
		}
		mUserManager = new UserManager(this);
		String uuid = DevInfoSharePreference.getClientGenID(this);
		// An empty stored id means none was saved yet, so a new random UUID string of 36
		// characters is made.
		if (uuid.equals("")) {
			uuid = UUID.randomUUID().toString();
		}
		mUserManager.setClientGenID(uuid);
		mUserManager.init(this);
		mUserManager.initDataFromPreference();
	}

	public static UserManager GetUserInfoManager() {
		return mUserManager;
	}
}
