/*
 * Keeps two profiles, one for the device used without login and one for the logged-in user, each
 * with its own message and RI databases, and chooses the active one on every call from the stored
 * login flag. Network calls go through RingNetIDevInfo; on success the new values are written to
 * shared preferences and both in-memory BaseUserInfo objects are reloaded from there by
 * updateDataFromPreference. netSynchDevInfoFromServer keeps the server's reply in mSerTmpUserinfo
 * and copies each profile that differs into memory and preferences. init must run before uninit,
 * the GetWorking methods and netLogin, because only init opens the databases. Login, login check
 * and logout run one at a time under the mLockLoginStatus monitor.
 */
package symetor.User;

import android.content.Context;
import android.os.Handler;

import cl.MelviLia.GlobalFunc;

import symetor.DB.DevInfoSharePreference;
import symetor.DB.UserInfoSharePreference;
import symetor.DB.UserMessagesDB;
import symetor.DB.UserRIDB;
import symetor.data.BaseUserInfo;
import symetor.net.RingNetIDevInfo;

public class UserManager {	 
	/**
	 * Fixed names for the device-level databases, used whenever no user is logged in.
	 */
	final String mDevInfoDBName = "ringgogo_device.db";
	final String mDevMsgDBName = "ringgogo_dev_msg.db";	 
	RingNetIDevInfo mRENetInterface=null;	
	
 	/**
 	 * The current-user databases are named after the registered user name; netLogin reopens them
 	 * under a new name.
 	 */
 	private UserMessagesDB mCurrentUserMsgDB = null;
 	private UserMessagesDB mDeviceMsgDB = null; 
 	private UserRIDB mCurrentUserRIDB = null; 
 	private UserRIDB mDeviceRIDB = null; 
 	
 	/**
 	 * Last server reply; netLogin reads the user's id, nickname and email from it right after
 	 * netSynchDevInfoFromServer returns 0.
 	 */
 	ServDevRegistInfo mSerTmpUserinfo = null;
 	BaseUserInfo mDevInfo=null;
 	BaseUserInfo mUserInfo=null;
 	Handler mSync;
 	/**
 	 * Serves only as the lock object for the synchronized blocks in netLogin, netLoginAsk and
 	 * netLogout.
 	 */
 	Handler mLockLoginStatus;
 	
 	Context mCtx;
 	static public class UserRegistInfo{
 		public String regUserName;
 		public String nickname;
 		public String email;
 		public String password; 		
 	};
 	
 	static public class ServDevRegistInfo{
 		public BaseUserInfo devInfo = new BaseUserInfo();
 		public BaseUserInfo userInfo = new BaseUserInfo();
 	};
 	
 	/**
 	 * Opens no databases, so init must follow before any database use.
 	 */
 	public UserManager(Context ctx) {
 		mCtx = ctx;
 		mDevInfo = new BaseUserInfo();
 		mUserInfo = new BaseUserInfo();
 		mRENetInterface = new RingNetIDevInfo(ctx);
 		mSync = new Handler();
 		mLockLoginStatus = new Handler(); 		
	}
 	
 	public void init(Context ctx)	{
 		 
 		mCtx = ctx;
 		mDeviceMsgDB = new UserMessagesDB(ctx, mDevMsgDBName);
 		assert(mDeviceMsgDB != null);
 		
 		mDeviceRIDB = new UserRIDB(ctx, mDevInfoDBName);
 		assert(mDeviceRIDB != null);
 		
 		String regUserName = UserInfoSharePreference.getRegisterUserName(mCtx);
		// For a stored user name "abc" these become "ringgogo_user_abc.db" and
		// "ringgogo_msg_abc.db".
		String userdbname = "ringgogo_user_" + regUserName + ".db";
		String msgdbname = "ringgogo_msg_" + regUserName + ".db"; 		
		
 		mCurrentUserMsgDB = new UserMessagesDB(ctx, msgdbname);
 		mCurrentUserRIDB = new UserRIDB(ctx, userdbname);
 		
 	}
 	
 	/**
 	 * Each database field is set only by init, so calling this without init throws
 	 * NullPointerException.
 	 */
 	public void uninit() {
		mDeviceMsgDB.uninit();
 		mDeviceRIDB.uninit();
 		mCurrentUserMsgDB.uninit();
 		mCurrentUserRIDB.uninit();
 	}
 	
 	/**
 	 * The in-memory id is always set, but the preference is written only when it differs from the
 	 * stored value; uuid must not be null or equals throws.
 	 */
 	public void setClientGenID(String uuid){
 		mDevInfo.setClientGenID(uuid);
 		String CurrentUUID;
 		CurrentUUID = DevInfoSharePreference.getClientGenID(mCtx);
 		if (!uuid.equals(CurrentUUID)) {
 			DevInfoSharePreference.putClientGenID(mCtx, uuid); 			
 		}
 	}
 	public String getClientGenID(){ 
 		return DevInfoSharePreference.getClientGenID(mCtx);
 	}
 	
 	public UserMessagesDB GetWorkingMsgDB() {
 		// The flag is read from preferences on each call, so the choice follows netLogin and
 		// netLogout at once.
 		return UserInfoSharePreference.getIsUserLogin(mCtx)?(mCurrentUserMsgDB):(mDeviceMsgDB);
 	}
 	
 	public UserRIDB GetWorkingUserRIDB() {
 		return UserInfoSharePreference.getIsUserLogin(mCtx)?(mCurrentUserRIDB):(mDeviceRIDB);
 	}
 	
 	public BaseUserInfo GetCurrentBaseUserInfo() {
 		return UserInfoSharePreference.getIsUserLogin(mCtx)?(mUserInfo):(mDevInfo);
 	}
 	/*
 	 * Get info from server, Check if need to update local info
 	 */
 	public int netSynchDevInfoFromServer() {
		  // Returns 0 on success, -101 when no reply arrives and -2 when the server id is 0 or
		  // below. The user profile is compared only while logged in, which is why netLogin sets
		  // the flag before calling this. The comparison needs every string field on both sides to
		  // be non-null.
		  int serretvalue=0; 
		  String Version = GlobalFunc.getVersionString();
		  mSerTmpUserinfo = mRENetInterface.GetDeviceInfo(mDevInfo.getClientGenID(), "", Version);
		  
		  if(mSerTmpUserinfo==null)  {
			  serretvalue = -101;   //無法取得伺服器資料  	  		  	
		  } else {
			  // A reply with ServerAllocID 0 yields -2 and leaves local data untouched.
			  if((mSerTmpUserinfo.devInfo.getServerAllocID() <=0 ) ){
				  serretvalue = -2;  //尚未在伺服器登錄  	  		  			  
			  } else {
				  if (!isBaseUserInfoSame(mDevInfo, mSerTmpUserinfo.devInfo)) {
					  syncDataFromServerDevInfo();
				  }
				  if (isUserLogin()){
					  if (!isBaseUserInfoSame(mUserInfo, mSerTmpUserinfo.userInfo)) {
						  syncDataFromServerUserInfo();
					  }  
				  }
			  }		  	
		  } 
		  return serretvalue;
 	}
 	
 	/*
 	 * Register Client GenID into server
 	 */
	public int netRegisterClientGenID2Server(String ClientGenID){
		  // A positive id is saved both as the server id and as the device nickname in decimal, so
		  // 42 becomes "42".
		  int serAllocId = mRENetInterface.UserInfoRegisterClientGenID(ClientGenID);
		  /*
		   * add to local data
		   */
		  if(serAllocId>0) { 
			  DevInfoSharePreference.putNickName(mCtx, Integer.toString(serAllocId));
			  DevInfoSharePreference.putServerAllocID(mCtx, serAllocId);			  
		  }
		  // The reload runs even when registration fails, so memory always matches preferences
		  // afterwards.
		  updateDataFromPreference();
		  return serAllocId;
	}

 	public int isDeviceRegistered() {
 		return DevInfoSharePreference.getIsDeviceRegistered(mCtx);
 	}
 	
 	public void setDeviceRegistered() {
 		DevInfoSharePreference.putIsDeviceRegistered(mCtx);
 	}
 	
 	public void resetDeviceRegistered() {
 		DevInfoSharePreference.resetIsDeviceRegistered(mCtx);
 	}
 	
 	public int netRegister(UserRegistInfo userreginfo) {  		
 		return mRENetInterface.UserInfoRegisterUser(userreginfo.regUserName, userreginfo.password, 
 				userreginfo.nickname, userreginfo.email);   			
 	}
 	
 	public int netLogin(String username, String password, boolean isfirstlogin) {
 		// Steps run in this order: server login, login flag set true, profile sync, then storing
 		// the credentials and reopening the user databases under names built from username. The
 		// result is 0, or the error code from the login or from the sync.
 		synchronized(mLockLoginStatus) {
 			int errNo = 0, retErr = 0;
 			errNo =  mRENetInterface.UserLogin(username, password);
 			if(errNo==0){
 				// The session from this login is kept and stored through setLogin only if the sync
 				// succeeds.
 				String loginSession = mRENetInterface.getLoginSession();
 				UserInfoSharePreference.putIsUserLogin(mCtx, true);
 				errNo = netSynchDevInfoFromServer();
 				if (errNo == 0) {
 			    	int sid = mSerTmpUserinfo.userInfo.getServerAllocID();
 			    	String nickname = mSerTmpUserinfo.userInfo.getNickName();
 			    	String email = mSerTmpUserinfo.userInfo.getEmail();
 			    	// isfirstlogin can only turn the record-password flag on; this method never
 			    	// turns it off.
 			    	if (isfirstlogin) {
 			    		UserInfoSharePreference.putIsRecordPwd(mCtx, true);
 			    	}
	  		    	UserInfoSharePreference.setLogin(mCtx, sid, username, password, nickname, email,loginSession);
	  		    	updateDataFromPreference();   		    	
	  		    	String userdbname = "ringgogo_user_" + username + ".db";
	  		    	String msgdbname = "ringgogo_msg_" + username + ".db";
	  		    	mCurrentUserRIDB.reinit(userdbname);
	  		    	mCurrentUserMsgDB.reinit(msgdbname);
 		    	} else {
 		    		// A failed sync undoes the flag set before it, so the device profile stays
 		    		// active.
 		    		UserInfoSharePreference.putIsUserLogin(mCtx, false);
 		    	}
 				retErr = errNo;
 			} else {
 				retErr = errNo;
 				UserInfoSharePreference.putIsUserLogin(mCtx, false);
 				updateDataFromPreference();
 			}
 			return retErr;
 		} 
 	}
 		
 	public int netLoginAsk() {
 		// Asks the server whether the stored session is still valid. Of the non-zero codes only
 		// -10018 clears the login flag and reloads the profiles; any other code leaves the local
 		// login state as it is.
 		synchronized(mLockLoginStatus) {
	 		int errNo=0;    
	 		String loginSession = UserInfoSharePreference.getLoginSession(mCtx);
	 		errNo = mRENetInterface.LoginAsk(loginSession);
	 		if(errNo != 0){				
				if(errNo == -10018 ){
	 		    	UserInfoSharePreference.putIsUserLogin(mCtx, false);
	 		    	updateDataFromPreference();
				}
	 		}
	 		return errNo;
 		}
 	}
 	
 	public int netLogout(){
 		// Local logout happens whatever the server answers; the server's error code is only passed
 		// back.
 		synchronized(mLockLoginStatus) {
 			int errNo = 0;
 			String loginSession = UserInfoSharePreference.getLoginSession(mCtx);
 			errNo = mRENetInterface.UserLogout(loginSession);
 			UserInfoSharePreference.setLogout(mCtx);
 			updateDataFromPreference();
 		    return errNo;
 		}
	}
	 
 	/**
 	 * Changes the device profile's nickname, in memory and in DevInfoSharePreference, while
 	 * sending the stored user session.
 	 */
 	public int netChangeNickName(String nickname) {
 		int ret;
 		assert(mRENetInterface != null); 		
 		String loginSession = UserInfoSharePreference.getLoginSession(mCtx);
 		ret = mRENetInterface.ChangeNickName(loginSession, nickname);
 		if (ret == 0) {
 			mDevInfo.setNickName(nickname);
 			DevInfoSharePreference.putNickName(mCtx, nickname);
 			updateDataFromPreference();
 		}
 		return  ret;
 	}
 	
 	/**
 	 * Same flow as netChangeNickName, but it updates the user profile and UserInfoSharePreference.
 	 */
 	public int netChangeUserNickName(String nickname) {
 		int ret;
 		assert(mRENetInterface != null); 		
 		String loginSession = UserInfoSharePreference.getLoginSession(mCtx);
 		ret = mRENetInterface.ChangeUserNickName(loginSession, nickname);
 		if (ret == 0) {
 			mUserInfo.setNickName(nickname);
 			UserInfoSharePreference.putNickName(mCtx, nickname);
 			updateDataFromPreference();
 		}
 		return  ret;
 	}
 	
 	public int netChangeUserEmail(String email) {
 		int ret;
 		assert(mRENetInterface != null); 		
 		String loginSession = UserInfoSharePreference.getLoginSession(mCtx);
 		ret = mRENetInterface.ChangeUserEmail(loginSession, email);
 		if (ret == 0) {
 			mUserInfo.setEmail(email);
 			UserInfoSharePreference.putEmail(mCtx, email);
 			updateDataFromPreference();
 		}
 		return  ret;
 	}
 	
 	/**
 	 * The new password is stored locally only after the server accepts it.
 	 */
 	public int netChangeUserPassword(String password) {
 		int ret;
 		assert(mRENetInterface != null); 		
 		String loginSession = UserInfoSharePreference.getLoginSession(mCtx);
 		ret = mRENetInterface.ChangeUserPassword(loginSession, password);
 		if (ret == 0) {
 			UserInfoSharePreference.putPasswd(mCtx, password);
 			updateDataFromPreference();
 		}
 		return  ret;
 	}
 	
 	/**
 	 * Returns 0 on success, otherwise the server's error code; no local state changes.
 	 */
 	public int netResetUserPassword(String username) {
 		int errNo=0;
 		String loginSession = UserInfoSharePreference.getLoginSession(mCtx);
  		errNo = mRENetInterface.ResetUserPassword(loginSession, username);
  		if (errNo == 0) {
  			return 0;
  		}
  		return errNo;
 	}
 	
 	public boolean isUserLogin() {
 		return UserInfoSharePreference.getIsUserLogin(mCtx);
 	}
 	
 	/**
 	 * Overwrites both in-memory profiles from preferences, device first and then user.
 	 */
 	private void updateDataFromPreference() {
 		initDataFromDevPreference();
 		initDataFromUserPreference();
 	}
 	
 	public void initDataFromPreference() {
 		updateDataFromPreference();
 	}
 	/**
 	 * The client id is not reloaded; mDevInfo gets it only from setClientGenID, and the assert
 	 * checks the two agree. The registered user name and email of the device profile are always
 	 * blanked, and MaxUploadFileSize is not reloaded here.
 	 */
 	private void initDataFromDevPreference() {
 		String cliGenId = DevInfoSharePreference.getClientGenID(mCtx);
 		assert( cliGenId.equals(mDevInfo.getClientGenID()));
 		int serid = DevInfoSharePreference.getServerAllocID(mCtx);
 		mDevInfo.setServerAllocID(serid);
 		String str;
 		str = DevInfoSharePreference.getNickName(mCtx);
 		mDevInfo.setNickName(str);
 		mDevInfo.setRegisteredUserName("");
 		mDevInfo.setEmail("");
 		str = DevInfoSharePreference.getFirstLoginTime(mCtx);
 		mDevInfo.setFirstLoginTime(str);
 		str = DevInfoSharePreference.getLastLoginTime(mCtx);
 		mDevInfo.setLastLoginTime(str);
 		str = DevInfoSharePreference.getRegisterTime(mCtx);
 		mDevInfo.setRegisterTime(str);
 		int times = DevInfoSharePreference.getLoginTimes(mCtx);
 		mDevInfo.setLoginTimes(times);
 		int devmaxcount = DevInfoSharePreference.getDevMarkMaxCount(mCtx);
 		mDevInfo.setDevMarkMaxCount(devmaxcount);
	}
 	private void initDataFromUserPreference() {
 		int serid = UserInfoSharePreference.getServerAllocID(mCtx);
 		mUserInfo.setServerAllocID(serid);
 		String str;
 		str = UserInfoSharePreference.getNickName(mCtx);
 		mUserInfo.setNickName(str);
 		str = UserInfoSharePreference.getRegisterUserName(mCtx);
 		mUserInfo.setRegisteredUserName(str);
 		str = UserInfoSharePreference.getEmail(mCtx);
 		mUserInfo.setEmail(str);
 		str = UserInfoSharePreference.getFirstLoginTime(mCtx);
 		mUserInfo.setFirstLoginTime(str);
 		str = UserInfoSharePreference.getLastLoginTime(mCtx);
 		mUserInfo.setLastLoginTime(str);
 		str = UserInfoSharePreference.getRegisterTime(mCtx);
 		mUserInfo.setRegisterTime(str);
 		int times = UserInfoSharePreference.getLoginTimes(mCtx);
 		mUserInfo.setLoginTimes(times);
 		int usermaxcount = UserInfoSharePreference.getUserMarkMaxCount(mCtx);
 		mUserInfo.setUserMarkMaxCount(usermaxcount);
	}
 	
 	/**
 	 * All 12 fields must match, strings by equals and numbers by ==; a null string field in info1
 	 * throws NullPointerException.
 	 */
 	private boolean isBaseUserInfoSame(BaseUserInfo info1, BaseUserInfo info2) {
 		if (	   (info1.getClientGenID().equals(info2.getClientGenID()))
				&& (info1.getEmail().equals(info2.getEmail()))
				&& (info1.getFirstLoginTime().equals(info2.getFirstLoginTime()))
				&& (info1.getLastLoginTime().equals(info2.getLastLoginTime()))
				&& (info1.getLoginTimes() == info2.getLoginTimes())
				&& (info1.getNickName().equals(info2.getNickName()))
				&& (info1.getRegisteredUserName().equals(info2.getRegisteredUserName()))
				&& (info1.getRegisterTime().equals(info2.getRegisterTime()))
				&& (info1.getServerAllocID() == info2.getServerAllocID())
				&& (info1.getDevMarkMaxCount() == info2.getDevMarkMaxCount())
				&& (info1.getUserMarkMaxCount() == info2.getUserMarkMaxCount())
				&& (info1.getMaxUploadFileSize() == info2.getMaxUploadFileSize())
			)
		{
 			return true;
 		}
 		else {
 			return false;
 		}
 	}
 	/**
 	 * Copies the server's device profile field by field into mDevInfo and device preferences. The
 	 * client id is only checked, not copied, and user name and email are blanked as on reload.
 	 */
 	private void syncDataFromServerDevInfo() {
 		String cliGenId = DevInfoSharePreference.getClientGenID(mCtx);
 		assert( cliGenId.equals(mSerTmpUserinfo.devInfo.getClientGenID()));
 		int serid = mSerTmpUserinfo.devInfo.getServerAllocID();
 		mDevInfo.setServerAllocID(serid);
 		DevInfoSharePreference.putServerAllocID(mCtx, serid);
 		String str;
 		str = mSerTmpUserinfo.devInfo.getNickName();
 		mDevInfo.setNickName(str);		
 		DevInfoSharePreference.putNickName(mCtx, str);
 		mDevInfo.setRegisteredUserName("");
 		mDevInfo.setEmail("");
 		str = mSerTmpUserinfo.devInfo.getFirstLoginTime();
 		mDevInfo.setFirstLoginTime(str);
 		DevInfoSharePreference.putFirstLoginTime(mCtx, str);
 		str = mSerTmpUserinfo.devInfo.getLastLoginTime();
 		mDevInfo.setLastLoginTime(str);
 		DevInfoSharePreference.putLastLoginTime(mCtx, str);
 		str = mSerTmpUserinfo.devInfo.getRegisterTime();
 		mDevInfo.setRegisterTime(str);
 		DevInfoSharePreference.putRegisterTime(mCtx, str);
 		int times = mSerTmpUserinfo.devInfo.getLoginTimes();
 		mDevInfo.setLoginTimes(times);
 		DevInfoSharePreference.putLoginTimes(mCtx, times);
 		int count = mSerTmpUserinfo.devInfo.getDevMarkMaxCount();
 		mDevInfo.setDevMarkMaxCount(count);
 		DevInfoSharePreference.setDevMarkMaxCount(mCtx, count);
 		int size = mSerTmpUserinfo.devInfo.getMaxUploadFileSize();
 		mDevInfo.setMaxUploadFileSize(size);
 		DevInfoSharePreference.setMaxUploadFileSize(mCtx, size);
	}
 	
 	/**
 	 * Copies the server's user profile into mUserInfo and user preferences; ClientGenID,
 	 * DevMarkMaxCount and MaxUploadFileSize are left as they were, though isBaseUserInfoSame
 	 * compares them.
 	 */
 	private void syncDataFromServerUserInfo() {
 		int serid = mSerTmpUserinfo.userInfo.getServerAllocID();
 		mUserInfo.setServerAllocID(serid);
 		UserInfoSharePreference.putServerAllocID(mCtx, serid);
 		String str;
 		str = mSerTmpUserinfo.userInfo.getNickName();
 		mUserInfo.setNickName(str);
 		UserInfoSharePreference.putNickName(mCtx, str);
 		str = mSerTmpUserinfo.userInfo.getRegisteredUserName();
 		mUserInfo.setRegisteredUserName(str);
 		UserInfoSharePreference.putRegisterUserName(mCtx, str);
 		str = mSerTmpUserinfo.userInfo.getEmail();
 		mUserInfo.setEmail(str);
 		UserInfoSharePreference.putEmail(mCtx, str);
 		str = mSerTmpUserinfo.userInfo.getFirstLoginTime();
 		mUserInfo.setFirstLoginTime(str);
 		UserInfoSharePreference.putFirstLoginTime(mCtx, str);
 		str = mSerTmpUserinfo.userInfo.getLastLoginTime();
 		mUserInfo.setLastLoginTime(str);
 		UserInfoSharePreference.putLastLoginTime(mCtx, str);
 		str = mSerTmpUserinfo.userInfo.getRegisterTime();
 		mUserInfo.setRegisterTime(str);
 		UserInfoSharePreference.putRegisterTime(mCtx, str);
 		int times = mSerTmpUserinfo.userInfo.getLoginTimes();
 		mUserInfo.setLoginTimes(times);
 		UserInfoSharePreference.putLoginTimes(mCtx, times);
 		int usermaxcount = mSerTmpUserinfo.userInfo.getUserMarkMaxCount();
 		mUserInfo.setUserMarkMaxCount(usermaxcount);
 		UserInfoSharePreference.setUserMarkMaxCount(mCtx, usermaxcount);
	}
}
