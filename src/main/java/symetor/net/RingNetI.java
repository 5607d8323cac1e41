/*
 * Picks the server base address once per process and builds three static endpoint URLs from it.
 * Each instance owns a StreamDataInterfaceServer whose listener turns a plain HTTP reply into an
 * input stream on the request's RingNetINotify. That listener then wakes any thread blocked on the
 * reply and, if the request has an out handler, posts HTTP_FINISHED or HTTP_FAILED to it. initEnv
 * must run before requests are built, because until then the URLs are empty strings. Subclasses
 * add request builders on top of the shared context, URLs and XML header.
 */
package symetor.net;

import android.content.Context;

import cl.MelviLia.GlobalID;
import cl.MelviLia.R;

import com.umeng.analytics.MobclickAgent;

import symetor.pub.PublicFunc;

import java.io.ByteArrayInputStream;

//Get server http result, and pack it to a InputStream. 
public class RingNetI {
	/**
	 * These are action codes, each read within its own operation, so DO_PRAISE and DO_MARK can
	 * both be 0 without clashing.
	 */
	public static final int DO_DISLIKE = 1;
	public static final int DO_PRAISE = 0;
	public static final int DO_MARK = 0;
	public static final int DO_UNMARK = 1;
	
	public final static int GET_NEWER = 1;
	public final static int GET_OLDER = 0;
	
	public final static int DOWNTYPE_FILE = 0;
	public final static int DOWNTYPE_STREAM = 1;
	
	public final static int USERPRIV_IMARKED = 0;
	public final static int USERPRIV_IDISCUSSED = 1;
	public final static int USERPRIV_IPRAISED = 2;
	public final static int USERPRIV_IDISLIKED = 3;
	public final static int USERPRIV_IUPLOADED_PASS = 4;
	public final static int USERPRIV_IUPLOADED_NOPASS = 5;
	public final static int USERPRIV_IUPLOADED_CHECKING = 6;
	public final static int USERPRIV_MYMSG = 7;
	
	public final static int QUERYTYPE_NEW = 0;
	public final static int QUERYTYPE_RANDOM = 1;
	public final static int QUERYTYPE_CLICKNUM = 2;
	public final static int QUERYTYPE_MARKNUM = 3;
	public final static int QUERYTYPE_DOWNLOADNUM = 4;
	public final static int QUERYTYPE_DISCUSSNUM = 5;
	public final static int QUERYTYPE_RECOMMEND_SERV = 6;
	public final static int QUERYTYPE_RECOMMEND_FAVO = 7;
	public final static int QUERYTYPE_HOT = 8;
	/**
	 * Count of the query types above, which run from 0 to 8.
	 */
	public final static int QUERYTYPE_COUNT = 9;
	

	public final static int TAG_ALL = -1;

	public final static int SETRING_RING = 1;
	public final static int SETRING_MSG = 2;
	public final static int SETRING_ALARM = 3;
	public final static int SETRING_CONTACT = 4;
	
	public final static int SHARE_SMS = 0;
	public final static int SHARE_MMS = 1;
	public final static int SHARE_EMAIL = 2;
	public final static int SHARE_WX_SESSION = 3;
	public final static int SHARE_WX_TIMELINE = 4;
	public final static int SHARE_TENCENTWEIBO = 5;
	public final static int SHARE_QQ_BUDDY = 6;
	public final static int SHARE_QZONE = 7;
	public final static int SHARE_SINAWEIBO = 8;
	public final static int SHARE_RENREN = 9;
	public final static int SHARE_YIXIN = 10;
	public final static int SHARE_DOUBAN = 11;
	
	
	/**
	 * Shared by all instances and assigned only in initEnv.
	 */
	protected static String mUrl = "";
	protected static String mStreamerUrl = "";
	protected static String mUploadUrl = "";
	
	static final String TAG = "RENOIF";
	/**
	 * Each request body starts with this prefix, which opens an xml root that the builder must
	 * close with </xml>.
	 */
	protected String mXmlHeader = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><xml>";
	
	static int counter = 0;
	

	/**
	 * Timeouts in milliseconds. CheckFileExistOnServer hands TIMEOUT_SHORT to Object.wait, so 3000
	 * means at most three seconds of blocking.
	 */
	public static final int TIMEOUT = 15000;
	public static final int TIMEOUT_LONG = 60000;
	public static final int TIMEOUT_SHORT = 3000;
	
	public static final int PAGESIZE = 40;
	public static final int FIRSTPAGE = 0;
	public static final int SORTORDER_NEW2OLD = -1;
	public static final int SORTORDER_OLD2NEW = 0;
	public static final int REQUEST_LATESTPAGE = -1;
	public static final int NOUSEPAGE = -1;
	public final String CMD_AC_REGIST = "ac_regist";
	public final String CMD_RING_ADMIN = "ring_admin";
	public final String CMD_AC_RINGS = "ac_rings";	
	public final String CMD_AC_CLIENT = "ac_client";
	
	/**
	 * what codes for messages posted to a request's out handler during a download or a plain
	 * request.
	 */
	public final static int DOWNLOAD_START = 0;
	public final static int DOWNLOAD_FINISHED = 1;
	public final static int DOWNLOAD_GETDATA = 2;
	public final static int HTTP_FINISHED = 3;
	public final static int HTTP_FAILED = 4;
	public final static int DOWNLOAD_EXCEPTION = 5;
	
	/**
	 * Receives plain request replies through the listener that the constructor installs.
	 */
	private StreamDataInterfaceServer mServer = new StreamDataInterfaceServer();
	
	Context ctx = null;
	/**
	 * Release builds use the main URL string resource and debug builds use the debug one. The
	 * channel rule below can still switch a release build to the debug server.
	 */
	public static void initEnv(Context ctx){
		String defServer = ctx.getString(R.string.mainurl_debug);
		String mainUrl = "";
		if(!GlobalID.DEBUG){
			mainUrl = ctx.getString(R.string.mainurl);
		}else{
			mainUrl = defServer;
		}
		
		// The channel comes from the manifest meta-data. Only the "symetor_10086" channel may be
		// switched to the debug server, by the online parameter "usebackupserver_10086" equal to
		// "1".
		String qtdChannel = PublicFunc.getMetaDataValue(ctx,"UMENG_CHANNEL", "symetor_common");
		if("symetor_10086".equals(qtdChannel)){
			
			String useBackupServer = MobclickAgent.getConfigParams(ctx,"usebackupserver_10086");
			if(!"".equals(useBackupServer) && useBackupServer.equals("1")){
				mainUrl = defServer;
			}
		}
		
		// The three endpoints share one base. For example, a base of B gives
		// B/AppFreeServer/Info.aspx for plain requests.
		mUrl = mainUrl + "/AppFreeServer/Info.aspx";
		mStreamerUrl = mainUrl + "/AppFreeServer/RingStreamer.aspx";
		mUploadUrl = mainUrl + "/AppFreeServer/AppUploadRing.aspx";

	}
	/**
	 * Public entry for a finished plain request. It passes the reply to mServer, which holds the
	 * listener set in initHttpCallback.
	 */
	public void OnHttpResult(RingNetINotify n,String httpresult){
		mServer.OnHttpResult(n, httpresult);		
	}
	
	/**
	 * The stored context is used later to read the client id and to probe the network.
	 */
	public RingNetI(Context c){
		ctx = c;
		initHttpCallback();
	}
	
	void initHttpCallback(){
		// Only OnHttpResult does work here. The stream and upload callbacks are empty, because
		// this server handles only plain replies.
		mServer.setOnDataRecvListener(new OnStreamDataListner(){
			public void OnStartDataRecv(RingNetINotify n, int ringid,String ringname,String downloadpath,int useidasname){};
			public void OnDataReceived( RingNetINotify n,byte[] buffer, int length){};
			public void OnEndDataRecv(RingNetINotify n){};
			public void OnHttpResult(RingNetINotify n,String httpresult){
				// A reply starting "Http post Errors" (the failed request's text) and an empty body
				// both count as failure. They leave the stream null, which callers treat as no result.
				if ( !httpresult.startsWith("Http post Errors") && !httpresult.equals("") ) {
					n.setInputStream(new ByteArrayInputStream(httpresult.getBytes()));
				}else{
					n.setInputStream( null);
				}
				// The stream is set before the wake-up, so a thread waiting in waitForData reads
				// the final value when notify releases it.
				synchronized( n.mH){
					n.mH.notify();
				}
				// A request without an out handler gets its result only through the stream and
				// waitForData.
				if( n.mNotifyHandle != null){
					if( n.getInputStream() == null) n.mNotifyHandle.sendEmptyMessage( HTTP_FAILED);
					else n.mNotifyHandle.sendEmptyMessage( HTTP_FINISHED);
				}				
			}
			public void OnStartDataSend( RingNetINotify n){};
			public void OnDataSent(RingNetINotify n,long bytehaveuploaded, long filesize){};
			public void OnEndDataSent( RingNetINotify n,String info,int errCode){};

		});
	}
	
	/**
	 * Action string passed to every ThreadHttpRequest that the subclass builds.
	 */
	public String getIntentName(){
		return "intent.www.symetor.com.melvilia.testhttprequest";
	}
	
	String teststr;
	
}
