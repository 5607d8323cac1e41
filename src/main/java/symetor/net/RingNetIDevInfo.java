/*
 * Builds XML request bodies for a ring server's device, account, ring, discussion and message
 * operations, sends each one on a ThreadHttpRequest, and turns the reply into a return value. Most
 * public calls follow the same path. They check the network with NetworkProber and create a
 * RingNetINotify. Then they call a private HR method that reads the client ID from
 * DevInfoSharePreference, builds the body with a matching Make...XML method and starts the
 * request, after which the caller waits on the notify and parses its stream with ResultXML,
 * TagsXML or a similar parser. The login session is static and shared by every instance. The
 * discussion paging calls share the last page and ring ID, so GetDiscussItemListOlderMore depends
 * on an earlier GetDiscussItemList.
 */
package symetor.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import cl.MelviLia.GlobalFunc;

import symetor.DB.DevInfoSharePreference;
import symetor.User.UserManager;
import symetor.data.DiscussItemsXML;
import symetor.data.KeysXML;
import symetor.data.RI;
import symetor.data.ResultXML;
import symetor.data.ServDevRegistInfoXML;
import symetor.data.ServerLatestXML;
import symetor.data.ServerMessagesXML;
import symetor.data.TagsXML;
import symetor.pub.MD5Util;
import symetor.pub.NetworkProber;

import java.nio.IntBuffer;
import java.util.List;

/**
 * Relies on inherited members such as ctx, mUrl, mXmlHeader, TIMEOUT and the CMD_AC_ categories.
 * Free user text (names, emails, passwords, comments, proposals) goes through escapeXml. IDs,
 * sessions and numbers are appended as given. Most int results use -101 for no network, -102 for
 * no reply within the wait, -1 for a parse exception, and otherwise a code mapped by SerErrorUtil.
 */
public class RingNetIDevInfo extends RingNetI {
	
	static boolean flag = false;
	static int testfirst = 1;
	/**
	 * Static, so the session captured by UserLogin or LoginAsk is visible to every instance in the
	 * process. It starts as the empty string until one of those calls parses a reply.
	 */
	static String mLoginSession = "";

	/**
	 * Each unit string is appended directly after mXmlHeader and names the server operation. The
	 * elements that follow it, up to the closing </xml>, differ per operation.
	 */
	private String mUnitDeviceRegist = "<unit>device_regist</unit>";
	private String mUnitUserRegist   = "<unit>user_regist</unit>";
	private String mUnitUserLogin    = "<unit>login</unit>";
	private String mUnitUserLogout   = "<unit>logout</unit>";
	private String mUnitLoginAsk   = "<unit>login_ask</unit>";
	private String mUnitResetUserPassword = "<unit>reset_user_password</unit>";
	
	private String mSendDiscuss     = "<unit>discuss</unit>";
	private String mChangeNickName = "<unit>change_nickname</unit>";
	private String mChangeUserInfo = "<unit>user_info_edit</unit>";

	
	private String mUnitGetDiscussList = "<unit>get_discuss</unit>";
	private String mGetDevInfo = "<unit>device_info</unit>";
	
	private String mUnitDeviceDel   = "<unit>device_del</unit>";
	private String mUnitGetServTagList      = "<unit>get_tags</unit>";
	private String mUnitGetServKeysList      = "<unit>get_keys</unit>";

	private String mMarkItem = "<unit>mark</unit>";
	private String mUnMarkItem = "<unit>unmark</unit>";
	private String mRingAttitudeItem = "<unit>ring_attitude</unit>";
	private String mDiscussAttitudeItem = "<unit>discuss_attitude</unit>";
	private String mRecordShareOperItem = "<unit>share_ring</unit>";
	
	private String mGetLatestInfo = "<unit>get_latest_rings_info</unit>";
	private String mGetServerBroadcastMessage = "<unit>get_broad_messages</unit>";
	private String mGetServerPrivateMessage = "<unit>get_private_messages</unit>";

	private String mSendPropose = "<unit>send_propose</unit>";
	
	/**
	 * Holds the same unit text as mGetLatestInfo, so a body built from either names the same
	 * server operation.
	 */
	private String mGetIncreaseNewRingCount = "<unit>get_latest_rings_info</unit>";
	
	private String mSetRingOK = "<unit>set_ring_ok</unit>";
	private String mPlayRingOneTime = "<unit>play_ring_onetime</unit>";
	
	/**
	 * Page number taken from the last parsed discussion reply, or -1 until one has been parsed.
	 * GetDiscussItemListOlderMore steps back one page from it.
	 */
	private int mDiscussPage = -1;
	/**
	 * Ring whose discussion list was last requested, or -1 before any request. It is reused by
	 * GetDiscussItemListOlderMore, which takes no ring ID of its own.
	 */
	private int mCurDiscussRingID = -1;
	
	/**
	 * When true, both message fetch methods skip the network and return one locally built message.
	 * It is false here, so they query the server.
	 */
	boolean TESTLOCALMSG = false;
	
	public RingNetIDevInfo(Context context) {
		super(context);
	}
	
	/**
	 * Escapes the five XML special characters so user text cannot break the request markup. For
	 * example, a&b<c becomes a&amp;b&lt;c. A null input returns null, and StringBuilder then
	 * appends it as the four characters null.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		// Sized to the input length, which is the smallest possible output. Each escaped character
		// grows the builder further, so an ampersand adds four extra characters.
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Only the client ID is sent, with no session, so the server can identify the device to delete
	 * by that ID alone.
	 */
	private String MakeDeviceDelXML(String clientId) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mUnitDeviceDel).append("<cligen_id>")
		.append(clientId).append("</cligen_id>")
		.append("</xml>");		
		return sb.toString();
	}
	
	/**
	 * Carries the client ID, session and client version string in that order. HRGetDevInfo sends
	 * it under CMD_AC_REGIST.
	 */
	private String MakeGetDevInfoXML(String cliGenId, String session, String cliversion) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mGetDevInfo)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")				
		.append("<session>").append(session).append("</session>")
		.append("<client_version>").append(cliversion).append("</client_version>")
		.append("</xml>");		
		return sb.toString();
	}
	
	/**
	 * The os value is written as a plain number. Its only caller, HRDeviceRegist, passes 1.
	 */
	private String MakeDeviceRegisterXML(String cliGenId, int os, 
										 String osversion, String phonemodel) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mUnitDeviceRegist)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")
		.append("<os>").append(os).append("</os>")
		.append("<osversion>").append(osversion).append("</osversion>")
		.append("<phonemodel>").append(phonemodel).append("</phonemodel>")
		.append("</xml>");		
		return sb.toString();
	}

	/**
	 * Elements are written as cligen_id, nickname, email, username, password, which is not the
	 * parameter order. All four user fields are escaped.
	 */
	private String MakeUserRegisterXML(String cliGenId, String username,
			   									 String passwd,
			   									 String nickname,
			   									 String email) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mUnitUserRegist)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")
		.append("<nickname>").append(escapeXml(nickname)).append("</nickname>")
		.append("<email>").append(escapeXml(email)).append("</email>")
		.append("<username>").append(escapeXml(username)).append("</username>")
		.append("<password>").append(escapeXml(passwd)).append("</password>")
		.append("</xml>");		
		return sb.toString();
	}
	
	/**
	 * The password is escaped but otherwise sent exactly as passed to UserLogin.
	 */
	private String MakeUserLoginXML(String cliGenId, String username, String passwd) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mUnitUserLogin)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")
		.append("<username>").append(escapeXml(username)).append("</username>")
		.append("<password>").append(escapeXml(passwd)).append("</password>")
		.append("</xml>");		
		return sb.toString();
	}

	/**
	 * Same shape as the logout body; only the unit element differs from MakeUserLogoutXML.
	 */
	private String MakeLoginAskXML(String cliGenId, String session) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mUnitLoginAsk)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")		
		.append("</xml>");		
		return sb.toString();
	}
	
	private String MakeUserLogoutXML(String cliGenId, String session) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mUnitUserLogout)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")		
		.append("</xml>");		
		return sb.toString();
	}
	
	/**
	 * Generates a fresh 16-character value with MD5Util.genRandomNum and sends it together with
	 * its MD5 string. Two calls for the same user therefore give different bodies, and the
	 * generated value is never returned to the caller.
	 */
	private String MakeResetUserPasswordXML(String cliGenId, String session, String username) {
		StringBuilder sb = new StringBuilder();
		String passwd = MD5Util.genRandomNum(16);
		String passwdmd5 = MD5Util.getMD5String(passwd);
		sb.append(mXmlHeader).append(mUnitResetUserPassword)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")
		.append("<username>").append(escapeXml(username)).append("</username>")		
		.append("<password>").append(passwd).append("</password>")
		.append("<passwordmd5>").append(passwdmd5).append("</passwordmd5>")
		.append("</xml>");		
		return sb.toString();
	}
	
	/**
	 * Only the client ID is included; the tag list request carries no session.
	 */
	private String MakeGetServTagListXML(String cliGenId) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mUnitGetServTagList)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")			
		.append("</xml>");					
		return sb.toString();
	}

	/**
	 * Both counts are written as decimal text. For example, keysnum 20 and key_type 1 give
	 * <keys_num>20</keys_num><keys_type>1</keys_type>.
	 */
	private String MakeGetServKeysListXML(String cliGenId, String session, int keysnum, int key_type) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mUnitGetServKeysList)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<keys_num>").append(keysnum).append("</keys_num>")	
		.append("<keys_type>").append(key_type).append("</keys_type>")	
		.append("</xml>");					
		return sb.toString();
	}
	
	/**
	 * Uses the dedicated change_nickname unit. MakeChangeUserNickNameXML instead goes through
	 * user_info_edit.
	 */
	private String MakeChangeNickNameXML(String clientId, 
			   							 String session, String nickname) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mChangeNickName)
		.append("<cligen_id>").append(clientId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<nickname>").append(escapeXml(nickname)).append("</nickname>")	
		.append("</xml>");					
		return sb.toString();
	}
	
	/**
	 * Uses the user_info_edit unit with type 0 and the escaped nickname as value. The email and
	 * password builders share this unit and differ only in type and value.
	 */
	private String MakeChangeUserNickNameXML(String clientId, 
			   							 String session, String nickname) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mChangeUserInfo)
		.append("<cligen_id>").append(clientId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<type>").append(0).append("</type>")	
		.append("<value>").append(escapeXml(nickname)).append("</value> ")				
		.append("</xml>");					
		return sb.toString();
	}
	
	/**
	 * Same user_info_edit body as the nickname change, with the escaped email as value and the
	 * email type text.
	 */
	private String MakeChangeUserEmailXML(String clientId, 
								 String session, String email) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mChangeUserInfo)
		.append("<cligen_id>").append(clientId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<type>").append(" 1 ").append("</type>")	
		.append("<value>").append(escapeXml(email)).append("</value>")	
		.append("</xml>");					
		return sb.toString();
	}
	
	/**
	 * The new password goes in the value element with type 2. It is escaped but not otherwise
	 * transformed.
	 */
	private String MakeChangeUserPasswordXML(String clientId, 
							 String session, String password) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mChangeUserInfo)
		.append("<cligen_id>").append(clientId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<type>").append("2").append("</type>")	
		.append("<value>").append(escapeXml(password)).append("</value>")	
		.append("</xml>");					
		return sb.toString();
	}
	
	/**
	 * The mark and unmark bodies are identical apart from the unit element, and HRMarkItem chooses
	 * between them.
	 */
	private String MakeMarkItemXML(String clientId, 
								 String session, int itemid) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mMarkItem)
		.append("<cligen_id>").append(clientId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<ring_id>").append(itemid).append("</ring_id>")
		.append("</xml>");					
		return sb.toString();
	}

	private String MakeUnMarkItemXML(String clientId, 
								  String session, int itemid) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mUnMarkItem)
		.append("<cligen_id>").append(clientId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<ring_id>").append(itemid).append("</ring_id>")
		.append("</xml>");					
		return sb.toString();
	}
	
	/**
	 * attitude_type is written as its number. The assert limits it to DO_PRAISE or DO_DISLIKE, but
	 * Java assertions run only when they are enabled, so other values are sent as they are.
	 */
	private String MakeRingAttitudeItemXML(String clientId, 
            String session, int itemid, int attitude_type) {
		assert(attitude_type == DO_PRAISE ||
			   attitude_type == DO_DISLIKE);
		
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mRingAttitudeItem)
		.append("<cligen_id>").append(clientId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<ring_id>").append(itemid).append("</ring_id>")
		.append("<attitude>").append(attitude_type).append("</attitude>")	
		.append("</xml>");					
		return sb.toString();		
	}

	/**
	 * Same as the ring attitude body but aimed at a discussion entry, so the ID goes into
	 * discuss_id rather than ring_id.
	 */
	private String MakeDiscussAttitudeItemXML(String clientId, 
            String session, int itemid, int attitude_type) {
		assert(attitude_type == DO_PRAISE ||
			   attitude_type == DO_DISLIKE);
		
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mDiscussAttitudeItem)
		.append("<cligen_id>").append(clientId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<discuss_id>").append(itemid).append("</discuss_id>")
		.append("<attitude>").append(attitude_type).append("</attitude>")	
		.append("</xml>");					
		return sb.toString();		
	}

	/**
	 * share_type is written to share_type and sns_type to share_method.
	 */
	private String MakeRecordUserShareOperItemXML(String clientId, 
            String session, int itemId, int share_type, int sns_type) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mRecordShareOperItem)
		.append("<cligen_id>").append(clientId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<ring_id>").append(itemId).append("</ring_id>")
		.append("<share_type>").append(share_type).append("</share_type>")	
		.append("<share_method>").append(sns_type).append("</share_method>")	
		.append("</xml>");					
		return sb.toString();					
	}

	/**
	 * order is checked only by the assert and is never written into the body. Page, page size,
	 * ring ID and page count are written in that order.
	 */
	private String MakeGetDiscussItemListXML(String clientId, String session, 
							int ringid, int page, int pageSize, int pagecount, int order) {

		assert(order==SORTORDER_NEW2OLD);
		
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mUnitGetDiscussList)
		.append("<cligen_id>").append(clientId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")
		.append("<page>").append(page).append("</page>")
		.append("<page_size>").append(pageSize).append("</page_size>")	
		.append("<ring_id>").append(ringid).append("</ring_id>")
		.append("<page_count>").append(pagecount).append("</page_count>")					
		.append("</xml>");
		return sb.toString();		
	}

	/**
	 * Posts one comment for ringid. Its text is escaped, so markup in the user text reaches the
	 * server as entities.
	 */
	private String MakeSendDiscussText2ServerXML(String cliGenId, String session, int ringid, String discussText) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mSendDiscuss)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<ring_id>").append(ringid).append("</ring_id>")
		.append("<discuss>").append(escapeXml(discussText)).append("</discuss>")						
		.append("</xml>");					
		return sb.toString();		
	}

	/**
	 * locallatestid is written as max_ring_id.
	 */
	private String MakeGetServerLatestInfoXML(String cliGenId, String session,
											   int locallatestid) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mGetLatestInfo)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<max_ring_id>").append(locallatestid).append("</max_ring_id>")						
		.append("</xml>");					
		return sb.toString();
	}

	/**
	 * maxmsgid goes into msg_id, and cligen_group is always 0.
	 */
	private String MakeGetServerBroadcastMessagesXML(String cliGenId, String session,
     								int maxmsgid) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mGetServerBroadcastMessage)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<msg_id>").append(maxmsgid).append("</msg_id>")
		.append("<cligen_group>").append(0).append("</cligen_group>")								
		.append("</xml>");					
		return sb.toString();
	}

	/**
	 * Private message requests carry no message ID, only the client ID and session.
	 */
	private String MakeGetServerPrivateMessagesXML(String cliGenId, 
			 String session) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mGetServerPrivateMessage)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")											
		.append("</xml>");					
		return sb.toString();		
	}

	private String MakeSendProposeXML(String cliGenId, String session, String proposeText) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mSendPropose)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<propose>").append(escapeXml(proposeText)).append("</propose>")											
		.append("</xml>");					
		return sb.toString();
	}
	
	/**
	 * ringid is written into the setting element and settype into the what element.
	 */
	private String MakeSetRingOKXML(String cliGenId, String session, 
												int ringid, int settype) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mSetRingOK)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<setting>").append(ringid).append("</setting>")
		.append("<what>").append(settype).append("</what>")											
		.append("</xml>");					
		return sb.toString();		
	}
	
	/**
	 * ringid is written into the playring element.
	 */
	private String MakePlayRingOneTimeXML(String cliGenId, String session, 
			int ringid) {
		StringBuilder sb = new StringBuilder();
		sb.append(mXmlHeader).append(mPlayRingOneTime)
		.append("<cligen_id>").append(cliGenId).append("</cligen_id>")
		.append("<session>").append(session).append("</session>")	
		.append("<playring>").append(ringid).append("</playring>")											
		.append("</xml>");					
		return sb.toString();		
	}


	/**
	 * Page size always comes from PAGESIZE, so callers pick only the page, page count and ring.
	 * The request uses the CMD_AC_RINGS category.
	 */
	private void HRGetDiscussItemList(String session, RingNetINotify notify, int ringid, int page, int pagecount, int order) {		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		int pageSize = PAGESIZE; 
		// Each HR method makes a new request object per call. The notify passed here is the object
		// the public caller waits on afterwards.
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
				
		String rawData = MakeGetDiscussItemListXML(cliGenId, session, ringid, page, pageSize, pagecount, order);		
		// Every HR method passes mUrl, a command category, the body and getIntentName(). Only the
		// category and the body vary between them.
		httpRequest.setParams(mUrl,
                			  CMD_AC_RINGS,
				              rawData,				              
				              getIntentName());					
		// The public caller waits on notify after this call returns rather than inside it.
		httpRequest.start();		
	}

	
	/**
	 * Sent under CMD_AC_REGIST, the category shared by the device and account operations.
	 */
	private void HRGetDevInfo(String session, RingNetINotify notify, String cliversion) {		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
				
		String rawData = MakeGetDevInfoXML(cliGenId, session, cliversion);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_REGIST,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}

	/**
	 * Registers this device with os 1 plus the caller's OS version and model.
	 */
	private void HRDeviceRegist(RingNetINotify notify, String osverion, String phonemodel) {		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeDeviceRegisterXML(cliGenId, 1, osverion, phonemodel);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_REGIST,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}
	
	/**
	 * Deletion goes under CMD_AC_REGIST with a body holding only the stored client ID.
	 */
	private void HRDeviceDel(RingNetINotify notify) {		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeDeviceDelXML(cliGenId);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_REGIST,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}

	/**
	 * Account creation under CMD_AC_REGIST, using the client ID from preferences rather than a
	 * parameter.
	 */
	private void HRUserRegist(RingNetINotify notify, String username,
			   									 String passwd,
			   									 String nickname,
			   									 String email) {		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeUserRegisterXML(cliGenId, username, passwd, nickname, email);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_REGIST,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}
		
	/**
	 * Login request under CMD_AC_REGIST; the reply's info text becomes the session in UserLogin.
	 */
	private void HRUserLogin(RingNetINotify notify, String username, String passwd) {		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeUserLoginXML(cliGenId, username, passwd);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_REGIST,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}
	
	/**
	 * Session check under CMD_AC_REGIST; LoginAsk waits for its reply with the shorter timeout.
	 */
	private void HRLoginAsk(String session, RingNetINotify notify) {		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeLoginAskXML(cliGenId, session);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_REGIST,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}
	
	private void HRUserLogout(String session, RingNetINotify notify) {		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeUserLogoutXML(cliGenId, session);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_REGIST,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}
	
	/**
	 * The body builder generates the new password value itself, so callers supply only the session
	 * and username.
	 */
	private void HRResetUserPassword(String session, RingNetINotify notify, String username) {		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeResetUserPasswordXML(cliGenId, session, username);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_REGIST,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}
		
	/**
	 * Comment posting goes under CMD_AC_CLIENT, not the rings category used to read comments.
	 */
	private void HRSendDiscussText2Server(String session, RingNetINotify notify, int ringid, 
													String discussText) {		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeSendDiscussText2ServerXML(cliGenId, session, ringid, discussText);		

		httpRequest.setParams(mUrl,
                			  CMD_AC_CLIENT,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}
	
	private void HRGetServTagList(RingNetINotify notify) {		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeGetServTagListXML(cliGenId);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_RINGS,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}
	
	private void HRGetServKeysList(String session, RingNetINotify notify, int key_num, int key_type) {		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeGetServKeysListXML(cliGenId, session, key_num, key_type);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_RINGS,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}

	/**
	 * Goes to CMD_AC_CLIENT with the change_nickname unit, while HRChangeUserNickName sends
	 * user_info_edit to CMD_AC_REGIST.
	 */
	private void HRChangeNickName(String session, RingNetINotify notify, 
			     				  String nickname) {		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeChangeNickNameXML(cliGenId, session, nickname);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_CLIENT,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}
	
	/**
	 * user_info_edit nickname change under CMD_AC_REGIST, the same category as the email and
	 * password edits.
	 */
	private void HRChangeUserNickName(String session, RingNetINotify notify, 
		     				  String nickname) {		
			ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
			
			String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
			
			String rawData = MakeChangeUserNickNameXML(cliGenId, session, nickname);
			
			httpRequest.setParams(mUrl,
	                			  CMD_AC_REGIST,
					              rawData,				              
					              getIntentName());					
			httpRequest.start();		
	}
	
	private void HRChangeUserEmail(String session, RingNetINotify notify, 
		    String email) {		
			ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
			
			String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
			
			String rawData = MakeChangeUserEmailXML(cliGenId, session, email);
			
			httpRequest.setParams(mUrl,
	                			  CMD_AC_REGIST,
					              rawData,				              
					              getIntentName());					
			httpRequest.start();		
	}
	
	private void HRChangeUserPassword(String session, RingNetINotify notify, 
			String password) {		
			ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
			
			String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
			
			String rawData = MakeChangeUserPasswordXML(cliGenId, session, password);
			
			httpRequest.setParams(mUrl,
	                			  CMD_AC_REGIST,
					              rawData,				              
					              getIntentName());					
			httpRequest.start();		
	}

	
	/**
	 * The branch below treats DO_MARK as mark and any other value as unmark, since the assert has
	 * no effect unless assertions are enabled.
	 */
	private void HRMarkItem(String session, RingNetINotify notify, int itemid, int mark_type) {
		assert(mark_type == DO_MARK || mark_type == DO_UNMARK);
		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData;
		if (mark_type == DO_MARK) {
			rawData = MakeMarkItemXML(cliGenId, session, itemid);
		} else {
			rawData = MakeUnMarkItemXML(cliGenId, session, itemid);
		}
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_CLIENT,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}

	/**
	 * Praise or dislike of a ring, sent under CMD_AC_CLIENT.
	 */
	private void HRRingAttitudeItem(String session, 
									RingNetINotify notify, int itemid, int attitude_type) {
		assert(attitude_type == DO_PRAISE ||
			   attitude_type == DO_DISLIKE);
		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeRingAttitudeItemXML(cliGenId, session, itemid, attitude_type);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_CLIENT,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();
	}	
	
	/**
	 * Praise or dislike of a discussion entry, sent under CMD_AC_CLIENT.
	 */
	private void HRDiscussAttitudeItem(String session, 
									RingNetINotify notify, int itemid, int attitude_type) {
		assert(attitude_type == DO_PRAISE ||
			   attitude_type == DO_DISLIKE);
		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeDiscussAttitudeItemXML(cliGenId, session, itemid, attitude_type);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_CLIENT,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();
	}
	
	/**
	 * Records a share of a ring under CMD_AC_CLIENT; ShareRingOK starts it and does not wait for
	 * the reply.
	 */
	private void HRRecordUserShareOperItem(String session, 
			RingNetINotify notify, int itemId, int share_type, int sns_type) {
		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeRecordUserShareOperItemXML(cliGenId, session,
								itemId, share_type, sns_type);
		
		httpRequest.setParams(mUrl,
						  CMD_AC_CLIENT,
					      rawData,				              
					      getIntentName());					
		httpRequest.start();
	}
	
	/**
	 * Unlike the other HR methods, this one returns the body it built after starting the request.
	 */
	private String HRGetServerLatestInfo(String session, RingNetINotify notify, int locallatestid) {		
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeGetServerLatestInfoXML(cliGenId, session, locallatestid);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_RINGS,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();
		
		return rawData;
	}
	
	/**
	 * Broadcast messages above maxmsgid are requested under CMD_AC_CLIENT.
	 */
	private void HRGetServerBroadcastMessages(String session, RingNetINotify notify,
												int maxmsgid) {
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeGetServerBroadcastMessagesXML(cliGenId, session, maxmsgid);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_CLIENT,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}

	private void HRGetServerPrivateMessages(String session, RingNetINotify notify) {
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeGetServerPrivateMessagesXML(cliGenId, session);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_CLIENT,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}

	/**
	 * Sends escaped free text under CMD_AC_CLIENT.
	 */
	private void HRSendPropose(String session, RingNetINotify notify, String proposeText) {
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeSendProposeXML(cliGenId, session, proposeText);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_CLIENT,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}

	/**
	 * SetRingOK starts this request and returns without reading the reply.
	 */
	private void HRSetRingOK(String session, RingNetINotify notify,
									int ringid, int settype) {
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakeSetRingOKXML(cliGenId, session, ringid, settype);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_CLIENT,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}
	
	/**
	 * SetPlayRingOneTime starts this request and returns without reading the reply.
	 */
	private void HRPlayRingOneTimeOK(String session, RingNetINotify notify,
													int ringid) {
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(notify, ctx, this);
		
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		
		String rawData = MakePlayRingOneTimeXML(cliGenId, session, ringid);
		
		httpRequest.setParams(mUrl,
                			  CMD_AC_CLIENT,
				              rawData,				              
				              getIntentName());					
		httpRequest.start();		
	}
	
	
	/**
	 * Returns null when the network is down, when no stream arrives within TIMEOUT, or when the
	 * parser yields null. Otherwise it returns the parsed tag list after logging each tag.
	 */
	public List<RI.TAGS.TAG> GetServTagList() {		
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return null;
		}
		
		TagsXML tagsService = new TagsXML();	
		RingNetINotify notify = new RingNetINotify();
		List<RI.TAGS.TAG> tags = null;
		try {
			Log.w("RENOIF", "Start HRGetServTagList");
			HRGetServTagList(notify);
			notify.waitForData(TIMEOUT);
			if (null == notify.getInputStream()) {
				Log.w("RENOIF", "Start HRGetServTagList no result");
				tags = null;
			} else {
				Log.w("RENOIF", "Start HRGetServTagList end");
				
				tags = tagsService.getTags(notify.getInputStream());
				if (null == tags) {
					tags = null;
				} else {
					for(RI.TAGS.TAG tag:tags) {
						Log.i("RENOIF", tag.toString());
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return tags;
	}
	
	/**
	 * Returns the parsed key list, or null on no network, no reply or any Throwable.
	 */
	public List<RI.KEYS.KEY> GetServKeysList(String session, int key_num, int key_type) {		
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			try {
				// Pauses 300 ms before reporting no network with null. An interrupt during the
				// pause only prints its trace.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		KeysXML keysService = new KeysXML();	
		RingNetINotify notify = new RingNetINotify();
		
		List<RI.KEYS.KEY> keys = null;	
		Log.w("RENOIF", "Start HRGetServKeysList");
		try {
			HRGetServKeysList(session, notify, key_num, key_type);
			notify.waitForData(TIMEOUT);
			if (null == notify.getInputStream()) {
				Log.w("RENOIF", "Start HRGetServKeysList no result");
				keys = null;
			} else {
				Log.w("RENOIF", "End HRGetServKeysList ok");
				keys = keysService.getKeys(notify.getInputStream());
			}
		} catch (Throwable e) {
			keys = null;
			e.printStackTrace();
		}
		
		return keys;
	}

	/**
	 * The clientGenID argument is not what gets sent, because HRGetDevInfo reads the ID from
	 * DevInfoSharePreference. Returns null on no network, no reply or a parse exception, and
	 * otherwise whatever getDevInfo produced.
	 */
	public UserManager.ServDevRegistInfo GetDeviceInfo(String clientGenID, 
												String session, String cliversion) {
		UserManager.ServDevRegistInfo servDev = null;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return null;
		}
		
		ServDevRegistInfoXML UserInfoService = new ServDevRegistInfoXML();	
		RingNetINotify notify = new RingNetINotify();
		
		Log.w("RENOIF", "Start HRGetDevInfo");
		HRGetDevInfo(session, notify, cliversion);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			Log.w("RENOIF", "Start HRGetDevInfo no result");
		} else {
			Log.w("RENOIF", "Start HRGetDevInfo end");
			try {
				servDev = UserInfoService.getDevInfo(notify.getInputStream());
			} catch (Throwable e) {
				servDev = null;
				e.printStackTrace();
			}			
		}
		return servDev;
	}
	
	/**
	 * The clientGenID argument is not sent; the stored ID is. Results are -101 for no network,
	 * -102 for no reply, -104 when parsing yields null, -1 on an exception, and otherwise the
	 * server-allocated ID.
	 */
	public int UserInfoRegisterClientGenID(String clientGenID) {
		int serverallocid = -1;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		ServDevRegistInfoXML UserInfoService = new ServDevRegistInfoXML();	
		RingNetINotify notify = new RingNetINotify();
		
		// Build.VERSION.RELEASE is the user-visible Android version string and Build.MODEL the
		// device model name. Both go into the registration body.
		String osver = android.os.Build.VERSION.RELEASE;
		String phonemodel = android.os.Build.MODEL;
		
		HRDeviceRegist(notify, osver, phonemodel);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {
				UserManager.ServDevRegistInfo servinfo = UserInfoService.getDevInfo(notify.getInputStream());
				if (null == servinfo) {
					return -104;
				} else {
					// On success the result is the ID the server allocated, read from the parsed
					// device info; for example, a reply carrying 57 returns 57.
					serverallocid = servinfo.devInfo.getServerAllocID();
				}				
			} catch (Throwable e) {
				serverallocid = -1;
				e.printStackTrace();
			}			
		}
		return serverallocid;
	}
	
	/**
	 * Returns 0 whenever a reply arrives and parses without throwing, because neither the result
	 * text nor a server code is examined; no error buffer is even passed. -101, -102 and -1 keep
	 * their usual meanings.
	 */
	public int DeviceDel() {
		int Errorcode = 0; 
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRDeviceDel(notify);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {
				StringBuffer resultBuf = new StringBuffer("");
				ResultService.getResult(notify.getInputStream(), resultBuf, null);
				Errorcode = 0;				
			} catch (Throwable e) {
				Errorcode = -1;
				e.printStackTrace();
			}
		}
		return Errorcode;
	}

	/**
	 * Returns the server code mapped by SerErrorUtil, or -101, -102 or -1, despite the local
	 * variable's name.
	 */
	public int UserInfoRegisterUser(
			String username,
			String passwd,
			String nickname,
			String email) {
		int serverallocid = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRUserRegist(notify, username, passwd, nickname, email);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {
				// A one-slot IntBuffer serves as an out parameter for getResult, and slot 0 is
				// read back afterwards. A fresh IntBuffer is zero-filled, so 0 is mapped if
				// getResult stores nothing.
				IntBuffer errCode = IntBuffer.allocate(1);
				StringBuffer resultBuf = new StringBuffer("");
				ResultService.getResult(notify.getInputStream(), resultBuf, errCode);
				int serverret = SerErrorUtil.getErrorCodeFromSerCode(errCode.get(0));
				serverallocid = serverret;
			} catch (Throwable e) {
				serverallocid = -1;
				e.printStackTrace();
			}
		}
		return serverallocid;
	}
	
	/**
	 * Reads the static session, so it reflects the last UserLogin or LoginAsk reply from any
	 * instance, or the empty string before either.
	 */
	public String getLoginSession() {
		return mLoginSession;
	}
	
	/**
	 * Logs in with the given credentials, stores the reply's session statically, and returns the
	 * mapped server code or -101, -102 or -1.
	 */
	public int UserLogin(
			String username, String password) {
		int serverret = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRUserLogin(notify, username, password);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {
				IntBuffer errCode = IntBuffer.allocate(1);
				StringBuffer resultBuf = new StringBuffer("");
				ResultService.getResult(notify.getInputStream(), resultBuf, errCode);
				// The session is taken from the parser's info text before the error code is
				// mapped. Any reply that parses therefore replaces it, whatever code the server
				// returned.
				mLoginSession = ResultService.getInfo();
				serverret = SerErrorUtil.getErrorCodeFromSerCode(errCode.get(0));			
			} catch (Throwable e) {
				serverret = -1;
				e.printStackTrace();
			}
		}
		return serverret;
	}

	/**
	 * Waits only TIMEOUT_SHORT instead of TIMEOUT. Like UserLogin, it replaces the stored session
	 * with the reply's info text whenever the reply parses.
	 */
	public int LoginAsk(String session) {
		int serverret = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRLoginAsk(session, notify);
		notify.waitForData(TIMEOUT_SHORT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {
				IntBuffer errCode = IntBuffer.allocate(1);
				StringBuffer resultBuf = new StringBuffer("");
				ResultService.getResult(notify.getInputStream(), resultBuf, errCode);
				mLoginSession = ResultService.getInfo();
				serverret = SerErrorUtil.getErrorCodeFromSerCode(errCode.get(0));				
			} catch (Throwable e) {
				serverret = -1;
				e.printStackTrace();
			}
		}
		return serverret;
	}
	
	/**
	 * Ends the session on the server and returns the mapped code; mLoginSession is left as it was.
	 */
	public int UserLogout(String session) {
		int serverret = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRUserLogout(session, notify);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {
				IntBuffer errCode = IntBuffer.allocate(1);
				StringBuffer resultBuf = new StringBuffer("");
				ResultService.getResult(notify.getInputStream(), resultBuf, errCode);
				serverret = SerErrorUtil.getErrorCodeFromSerCode(errCode.get(0));				
			} catch (Throwable e) {
				serverret = -1;
				e.printStackTrace();
			}
		}
		return serverret;
	}

	/**
	 * Returns the mapped server code. The new password generated inside the body builder is not
	 * handed back.
	 */
	public int ResetUserPassword(String session,
								String username) {
		int serverret = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRResetUserPassword(session, notify, username);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {
				IntBuffer errCode = IntBuffer.allocate(1);
				StringBuffer resultBuf = new StringBuffer("");
				ResultService.getResult(notify.getInputStream(), resultBuf, errCode);
				serverret = SerErrorUtil.getErrorCodeFromSerCode(errCode.get(0));				
			} catch (Throwable e) {
				serverret = -1;
				e.printStackTrace();
			}
		}
		return serverret;
	}
	
	/**
	 * Posts a comment on ringid. serverret stays 0 when getResult reports ResultXML.OK, and only a
	 * non-OK result maps the server code.
	 */
	public int SendDiscussText2Server(String session, int ringid, String discussText) {
		int serverret = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRSendDiscussText2Server(session, notify, ringid, discussText);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {
				IntBuffer errCode = IntBuffer.allocate(1);
				StringBuffer resultBuf = new StringBuffer("");
				int resultCode = ResultService.getResult(notify.getInputStream(), resultBuf, errCode);	
				if (resultCode != ResultXML.OK) {
					serverret = SerErrorUtil.getErrorCodeFromSerCode(errCode.get(0));
				}				
			} catch (Throwable e) {
				serverret = -1;
				e.printStackTrace();
			}
		}
		return serverret;
	}
	
	/**
	 * Nickname change through the change_nickname unit; returns the mapped code or -101, -102 or
	 * -1.
	 */
	public int ChangeNickName(String session, String nickname) {		
		int serverret = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRChangeNickName(session, notify, nickname);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {
				IntBuffer errCode = IntBuffer.allocate(1);
				StringBuffer resultBuf = new StringBuffer("");
				ResultService.getResult(notify.getInputStream(), resultBuf, errCode);
				serverret = SerErrorUtil.getErrorCodeFromSerCode(errCode.get(0));
			} catch (Throwable e) {
				serverret = -1;
				e.printStackTrace();
			}
		}
		return serverret;
	}	
	
	/**
	 * Nickname change through user_info_edit type 0; same return codes as ChangeNickName.
	 */
	public int ChangeUserNickName(String session, String nickname) {		
		int serverret = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRChangeUserNickName(session, notify, nickname);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {
				IntBuffer errCode = IntBuffer.allocate(1);
				StringBuffer resultBuf = new StringBuffer("");
				ResultService.getResult(notify.getInputStream(), resultBuf, errCode);
				serverret = SerErrorUtil.getErrorCodeFromSerCode(errCode.get(0));
			} catch (Throwable e) {
				serverret = -1;
				e.printStackTrace();
			}
		}
		return serverret;
	}	
	
	/**
	 * Email change through user_info_edit; the server's code is mapped whatever the result.
	 */
	public int ChangeUserEmail(String session,
							   String email) {
		int serverret = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRChangeUserEmail(session, notify, email);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {
				IntBuffer errCode = IntBuffer.allocate(1);
				StringBuffer resultBuf = new StringBuffer("");
				ResultService.getResult(notify.getInputStream(), resultBuf, errCode);
				serverret = SerErrorUtil.getErrorCodeFromSerCode(errCode.get(0));
			} catch (Throwable e) {
				serverret = -1;
				e.printStackTrace();
			}
		}
		return serverret;
	}	
	
	/**
	 * Password change through user_info_edit type 2; the new password is sent escaped but
	 * otherwise unchanged.
	 */
	public int ChangeUserPassword(String session,
			   					  String password) {
		int serverret = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRChangeUserPassword(session, notify, password);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {
				IntBuffer errCode = IntBuffer.allocate(1);
				StringBuffer resultBuf = new StringBuffer("");
				ResultService.getResult(notify.getInputStream(), resultBuf, errCode);
				serverret = SerErrorUtil.getErrorCodeFromSerCode(errCode.get(0));
			} catch (Throwable e) {
				serverret = -1;
				e.printStackTrace();
			}
		}
		return serverret;
	}
	
	/**
	 * Fetches one discussion page for ringid and updates the paging state. Returns null on no
	 * network, no reply, a null parse or any Throwable.
	 */
	public RI.DiscussItems GetDiscussItemList(String session, int ringid,
										   int page, int pagecount,
										   int sortorder) {
		RI.DiscussItems discussitems = null;		
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return null;
		}
		
		DiscussItemsXML discussItemService = new DiscussItemsXML();	
		RingNetINotify notify = new RingNetINotify();
		
		try {
			
			HRGetDiscussItemList(session, notify, ringid, page, 
								 pagecount, sortorder);
			// Recorded right after the request starts, so it changes even when no reply comes
			// back.
			mCurDiscussRingID = ringid;
			notify.waitForData(TIMEOUT);
			if (null == notify.getInputStream()) {
				discussitems = null;
			} else {
				discussitems = discussItemService.getDiscussItems(notify.getInputStream());
				if (null == discussitems) {
					discussitems = null;
				} else {
					// Keeps the page the server actually returned. When page is
					// REQUEST_LATESTPAGE, this is how the paging state learns the latest page
					// number; otherwise it is expected to equal page.
					mDiscussPage = discussitems.getCurPage();
					if (page != REQUEST_LATESTPAGE) {
						assert(mDiscussPage == page);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();			
		}
				
		return discussitems;
	}

	/**
	 * Loads the page before the last one parsed, for the ring last requested, so
	 * GetDiscussItemList must have run first.
	 */
	public RI.DiscussItems GetDiscussItemListOlderMore(String session) {
		RI.DiscussItems discussitems = null;
		
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return null;
		}
		
		// Worked cases: a stored page 3 requests page 2, and page 0 returns null since nothing is
		// older. The initial -1 becomes -2 and is clamped to 0, so page 0 is fetched.
		int beforepage = mDiscussPage;
		if (beforepage == 0) {
			return null;
		} else {
			beforepage--;
			if (beforepage <= -1) {
				beforepage = 0;
			}			
			assert(mCurDiscussRingID!=-1);
			int pagecount = 1;
			int sortorder = SORTORDER_NEW2OLD;
			
			// Goes through GetDiscussItemList, which updates mDiscussPage from the reply, so
			// repeated calls walk back one page at a time until page 0.
			discussitems = GetDiscussItemList(session, 	mCurDiscussRingID,
									   beforepage, pagecount,
									   sortorder);
		}		
		
		return discussitems;
	}
	
	
	/**
	 * Marks or unmarks itemid and writes the new mark count into mark_num. Returns 0 on success,
	 * the mapped server code when the result is FAIL, or -101, -102 or -1.
	 */
	public int MarkItem(String session, int itemid, 
									int mark_type, IntBuffer mark_num) {
		int serverret = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		assert(mark_type == DO_MARK || mark_type == DO_UNMARK);
				
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRMarkItem(session, notify, itemid, mark_type);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {
				StringBuffer resultBuf = new StringBuffer("");
				IntBuffer errCode = IntBuffer.allocate(1);
				int resultCode = ResultService.getResult(notify.getInputStream(), resultBuf, errCode);	
				int serCode = errCode.get(0);
				// Only ResultXML.FAIL maps the server code. Any other result treats the result
				// text as the new mark count.
				if (resultCode == ResultXML.FAIL) {
					serverret = SerErrorUtil.getErrorCodeFromSerCode(serCode);
				} else {
					int marknum;
					try {
						// Text that is not a number, such as an empty reply, gives 0; text 42
						// gives 42.
						marknum = Integer.valueOf(resultBuf.toString()).intValue();
					} catch(Exception e) {
						marknum = 0;
					}
					serverret = 0;
					// A relative put writes at mark_num's position and advances it. A buffer with
					// no room left throws, and the outer catch turns that into -1.
					mark_num.put(marknum);
				}
			} catch (Throwable e) {
				serverret = -1;
				e.printStackTrace();
			}
		}
		return serverret;
	}

	/**
	 * Same flow as MarkItem: on any result but FAIL, the result text is parsed as the ring's new
	 * attitude count into attitude_num, defaulting to 0.
	 */
	public int RingAttitudeItem(String session, int itemid,
								int attitude_type, IntBuffer attitude_num) {
		int serverret = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		assert(attitude_type == DO_PRAISE ||
			   attitude_type == DO_DISLIKE);
				
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRRingAttitudeItem(session, notify, itemid, attitude_type);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {				
				IntBuffer errCode = IntBuffer.allocate(1);
				StringBuffer resultBuf = new StringBuffer("");
				int resultCode = ResultService.getResult(notify.getInputStream(), resultBuf, errCode);				
				if (resultCode == ResultXML.FAIL) {
					serverret = SerErrorUtil.getErrorCodeFromSerCode(errCode.get(0));
				} else {
					int attitudenum;
					try {
						attitudenum = Integer.valueOf(resultBuf.toString()).intValue();
					} catch(Exception e) {
						attitudenum = 0;
					}
					serverret = 0;
					attitude_num.put(attitudenum);
				}
			} catch (Throwable e) {
				serverret = -1;
				e.printStackTrace();
			}
		}
		return serverret;
	}	

	/**
	 * Same flow as RingAttitudeItem but for a discussion entry, with discussid sent in place of a
	 * ring ID.
	 */
	public int DiscussAttitudeItem(String session, int discussid,
								int attitude_type, IntBuffer attitude_num) {
		int serverret = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		assert(attitude_type == DO_PRAISE ||
			   attitude_type == DO_DISLIKE);
				
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRDiscussAttitudeItem(session, notify, discussid, attitude_type);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {				
				IntBuffer errCode = IntBuffer.allocate(1);
				StringBuffer resultBuf = new StringBuffer("");
				int resultCode = ResultService.getResult(notify.getInputStream(), resultBuf, errCode);				
				if (resultCode == ResultXML.FAIL) {
					serverret = SerErrorUtil.getErrorCodeFromSerCode(errCode.get(0));
				} else {
					int attitudenum;
					try {
						attitudenum = Integer.valueOf(resultBuf.toString()).intValue();
					} catch(Exception e) {
						attitudenum = 0;
					}
					serverret = 0;
					attitude_num.put(attitudenum);							
				}
			} catch (Throwable e) {
				serverret = -1;
				e.printStackTrace();
			}
		}
		return serverret;
	}	
	
	/**
	 * share_type must be 0 to 11 per the assert. Returns -101 without network and 0 otherwise,
	 * because the reply is never read.
	 */
	public int ShareRingOK(String session,
							int itemId, int share_type, 
							int sns_type) {
		
		assert(share_type == 0 ||
				share_type == 1 ||
				share_type == 2 ||
				share_type == 3 ||
				share_type == 4 ||
				share_type == 5 ||
				share_type == 6 ||
				share_type == 7 ||
				share_type == 8 ||
				share_type == 9 ||
				share_type == 10 ||
				share_type == 11);
		
		int serverret = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		
		RingNetINotify notify = new RingNetINotify();
		
		// fire-and-forget: the reply is not awaited
		HRRecordUserShareOperItem(session, notify, itemId, share_type, sns_type);				
		
		return serverret;
	}
	
	/**
	 * Returns the parsed latest-ring info, or null on no network, no reply or a parse exception.
	 * The assert requires a non-negative local ID only when assertions are enabled.
	 */
	public RI.ServerLatestInfo GetServerLatestInfo(String session, 
			int locallatestid) {
		
		RI.ServerLatestInfo latestInfo = null;
		assert(locallatestid >= 0);
		
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return null;
		}
		
		
		ServerLatestXML latestService = new ServerLatestXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRGetServerLatestInfo(session, notify, locallatestid);
		
		notify.waitForData(TIMEOUT);
		
		if (null == notify.getInputStream()) {
			return null;
		} else {
			try {				
				latestInfo = latestService.getInfo(notify.getInputStream());
			} catch (Throwable e) {
				latestInfo = null;
				e.printStackTrace();
			}
		}

		return latestInfo;		
	}

	/**
	 * Reads the last simulated message ID from the TEST_SIMUID preferences, or 0 if none is
	 * stored. Mode 0 is Context.MODE_PRIVATE.
	 */
	static public int getTestSimuMsgID(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("TEST_SIMUID", 0);
		return sp.getInt("simuMsgId", 0);		
	}
	
	/**
	 * commit writes synchronously and returns whether the write succeeded.
	 */
	static public boolean putTestSimuMsgID(Context ctx, int msgid) {		
		SharedPreferences sp = ctx.getSharedPreferences("TEST_SIMUID", 0);		
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("simuMsgId", msgid);
		return editor.commit();		
	}
	
	/**
	 * Builds one fake message stamped with the current time and gives it the next simulated ID.
	 * For example, a stored 5 yields message ID 6 and stores 6, so IDs keep rising across runs.
	 */
	void AppendTestMsg(RI.ServerMessages servermessages, int msgtype) {
		assert(msgtype == 1 || msgtype == 2);
		
		RI.ServerMessages.ServerMessage sermsg = new RI.ServerMessages.ServerMessage();
		Time currentTime = new Time();
		currentTime.setToNow();
		sermsg.setMsg("type " + msgtype + ", test msg "+ currentTime.toString());
		sermsg.setMsgType(msgtype);	
		sermsg.setMsgSubType(344865);
		int simuid = getTestSimuMsgID(ctx);
		
		simuid ++;
		sermsg.setMsgId(simuid);
		
		putTestSimuMsgID(ctx, simuid);
		
		// The pattern gives a two-digit year, month and day, then 24-hour time with seconds.
		sermsg.setBornTime(currentTime.format("%y-%m-%d %H:%M:%S"));
		servermessages.messages.add(sermsg);
	}
	
	/**
	 * With TESTLOCALMSG off, fetches broadcast messages above maxmsgid. Returns null on no
	 * network, no reply or a parse exception.
	 */
	public RI.ServerMessages GetServerBroadcastMessages(String session, int maxmsgid) {
		RI.ServerMessages servermessages = null;
		
		if (TESTLOCALMSG) {
			servermessages = new RI.ServerMessages();
			AppendTestMsg(servermessages, 1);
		} else {
		
			boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
			if (!isnetok) {
				return null;
			}
			
			ServerMessagesXML messagesService = new ServerMessagesXML();	
			RingNetINotify notify = new RingNetINotify();
					
			HRGetServerBroadcastMessages(session, notify, maxmsgid);
			
			notify.waitForData(TIMEOUT);
			
			if (null == notify.getInputStream()) {
				return null;
			} else {			
				try {				
					servermessages = messagesService.getMessages(notify.getInputStream());
				} catch (Throwable e) {
					servermessages= null;
					e.printStackTrace();
				}
			}
		}
		return servermessages;		
	}

	/**
	 * Same as the broadcast fetch but without a message ID, and in test mode the fake message has
	 * type 2 instead of 1.
	 */
	public RI.ServerMessages GetServerPrivateMessages(String session) {
		RI.ServerMessages servermessages = null;
		
		if (TESTLOCALMSG) {
			servermessages = new RI.ServerMessages();
			AppendTestMsg(servermessages, 2);
		} else {
		
			boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
			if (!isnetok) {
				return null;
			}
			
			ServerMessagesXML messagesService = new ServerMessagesXML();	
			RingNetINotify notify = new RingNetINotify();
					
			HRGetServerPrivateMessages(session, notify);					
			notify.waitForData(TIMEOUT);
			if (null == notify.getInputStream()) {
				return null;
			} else {			
				try {				
					servermessages = messagesService.getMessages(notify.getInputStream());
				} catch (Throwable e) {
					servermessages= null;
					e.printStackTrace();
				}
			}
		}
		return servermessages;
	}
	

	
	/**
	 * Sends escaped free text and returns the mapped server code, or -101, -102 or -1.
	 */
	public int SendPropose(String session, String proposeText) {
		int serverret = 0;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		
		HRSendPropose(session, notify, proposeText);
		notify.waitForData(TIMEOUT);
		if (null == notify.getInputStream()) {
			return -102;
		} else {
			try {
				IntBuffer errCode = IntBuffer.allocate(1);
				StringBuffer resultBuf = new StringBuffer("");
				ResultService.getResult(notify.getInputStream(), resultBuf, errCode);										
				serverret = SerErrorUtil.getErrorCodeFromSerCode(errCode.get(0));				
			} catch (Throwable e) {
				serverret = -1;
				e.printStackTrace();
			}
		}
		return serverret;
	}
	
	/**
	 * serverret starts at -1 and is returned unchanged once the request has started. So -1 here
	 * means it was sent and -101 means no network.
	 */
	public int SetRingOK(String session, int ringid, int settype) {
		int serverret = -1;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		
		// analytics event for the ring setting
		GlobalFunc.MobClickEventSetRingDetail(ctx, ringid, settype);
		
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		// These asserts run after the analytics call and only when assertions are enabled, so
		// out-of-range values are still sent.
		assert(settype==1 || 
				settype==2 ||
				settype==3 ||
				settype==4);
		assert(ringid >= 0);
		
		// fire-and-forget: the reply is not awaited
		HRSetRingOK(session, notify, ringid, settype);
		return serverret;
	}

	/**
	 * Returns -101 without network, 0 when ringid is not positive, and -1 once the request has
	 * started.
	 */
	public int SetPlayRingOneTime(String session, int ringid) {
		int serverret = -1;
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if (!isnetok) {
			return -101;
		}
		// Non-positive ring IDs return 0 without sending anything. The assert below it therefore
		// never fails for values that reach it.
		if (ringid <= 0) {
			return 0;
		}
		
		ResultXML ResultService = new ResultXML();	
		RingNetINotify notify = new RingNetINotify();
		assert(ringid >= 0);
		
		HRPlayRingOneTimeOK(session, notify, ringid);
		return serverret;
	}
	
}
