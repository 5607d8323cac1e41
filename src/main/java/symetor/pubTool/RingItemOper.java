/*
 * Gathers static helpers for ringtone items: checking, copying and validating local files,
 * applying a file as ringtone, notification or alarm sound, and sharing a ring by SMS, MMS, email
 * or the Umeng UMSocialService. The share entry points build their texts with the Make* helpers,
 * which read the static download_url, so setInitDownloadUrl should run first or the links in
 * messages are empty. IDs below GlobalConst.MINVALID_ID are treated as local rings: they get a
 * "本地铃声" title, an empty ring URL and messages without an ID. doShareWithSNS picks a SHARE_MEDIA
 * target and content object per shareaction, posts the share and reports the outcome by toast and
 * GlobalFunc.
 */
package symetor.pubTool;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import cl.MelviLia.GlobalFunc;
import cl.MelviLia.GlobalID;
import cl.MelviLia.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.media.YiXinShareContent;
import com.umeng.socialize.sso.UMWXHandler;

import symetor.GlobalConst;
import symetor.net.RingNetI;
import symetor.pub.PublicFunc;
import symetor.pub.ToastMe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class RingItemOper {
	
	/**
	 * Values of the whichring argument of SetRingAction, each mapped there to a RingtoneManager
	 * type.
	 */
	public static final int SET_RING = 0;
	public static final int SET_NOTIFICATION = 1;
	public static final int SET_ALARM = 2;
	
	final public static int TELECOM_CRBT = 0;
	final public static int MM_CRBT = 1;
	
	/**
	 * preMsg prefixes the long share messages and the WeChat handler titles; preMsgShort is used
	 * as the music title for several platforms.
	 */
	static String preMsg = "我在<铃声狗狗>发现了一首铃声,很不错: ";
	static String preMsgShort = "我在<铃声狗狗>发现了一首铃声: ";
	
	/**
	 * Stays empty until setInitDownloadUrl is called; every Make* message text concatenates it.
	 */
	static String download_url = "";
	public static void setInitDownloadUrl(String strurl){
		download_url = strurl;
	}
	
	/**
	 * Returns false for a null path instead of throwing; otherwise the result is File.exists.
	 */
	public static boolean isFileExist(String fullfilename){
		boolean ret = false;
		
		if(null != fullfilename){
			File f = new File(fullfilename);
			if(f.exists()){
				ret = true;
			}
		}

		return ret;
	}
	
	/**
	 * File.length returns 0 for a path that does not exist, so a missing file also counts as empty
	 * here.
	 */
	public static boolean isFileEmpty(String fullfilename){
		  File f = new File(fullfilename);   
		  return f.length()==0; 
	}
	
	/**
	 * Returns File.delete's result, which is false when the file is absent or could not be
	 * removed.
	 */
	public static boolean removeFile(String fullfilename){
		  File f = new File(fullfilename);   
		  return f.delete(); 
	}

	/**
	 * The destination comes first in the arguments. The source is streamed in 4096-byte chunks and
	 * an existing destination is truncated by FileOutputStream; the result is false when the
	 * source is missing or any exception occurs, and the running byte total is only printed.
	 */
	public static boolean copyFile(String newfilename, String oldfilename){
		boolean ret = false;
		try {   
			int bytesum = 0;   
			int byteread = 0;   
			File oldfile = new File(oldfilename);   
			if (oldfile.exists()) { //文件存在时   
				InputStream inStream = new FileInputStream(oldfilename); //读入原文件   
				FileOutputStream fs = new FileOutputStream(newfilename);    
				byte[] buffer = new byte[4096];    
				while ( (byteread = inStream.read(buffer)) != -1) {   
					bytesum += byteread; //字节数 文件大小  
					System.out.println(bytesum);   
					fs.write(buffer, 0, byteread);   
				}   
				
				inStream.close();  
				fs.close();
				
				ret= true;
			}   
		}   
		catch (Exception e) {   
			System.out.println("复制单个文件操作出错");   
			e.printStackTrace();   
		}
		return ret;
	}


	/**
	 * True when the target already exists; otherwise it is created by copying preFullfilename, and
	 * false is returned when neither file exists or the copy fails.
	 */
	public static boolean makeSureFileExist(String fullfilename, String preFullfilename){
		boolean ret = false;
		if(isFileExist(fullfilename)){
			ret = true;
		}else if(isFileExist(preFullfilename)){
			ret = copyFile(fullfilename, preFullfilename);
		}
		return ret;
	}	
	
	/**
	 * Both candidates are checked independently, and any one whose length differs from nRingSize
	 * is deleted as a side effect; the result is true if at least one matches. Example: nRingSize
	 * 5000, cache file 4000 bytes (deleted), downloaded file 5000 bytes (kept), so the result is
	 * true.
	 */
	public static boolean CheckLocalFileIsValid(String cacheFullFileName, String pureRingFullFileName, int nRingSize){
		 boolean r=false;  
		 
		 File f=null; 
		 //检查缓存的文件,  如果长度对上了, 那么就直接用.
		 if(isFileExist(cacheFullFileName)){
			 f=new File(cacheFullFileName);
			 if(f.length() == nRingSize){
				 r = true;
			 }else{
				 f.delete();
			 }
		 }
		 //检查下载的文件,  如果长度对上了 , 那么就直接用
		 if(isFileExist(pureRingFullFileName)){
			 f=new File(pureRingFullFileName);
			 if(f.length() == nRingSize){
				 r = true;
			 }else{
				 f.delete();
			 }
		 }	
		return r;
	}


	/*
	 * 功能: 设置下该铃声项目
	 */
	public static boolean SetRingAction(Context ctx, String pathfile, int whichring) { 
		// ret starts as true, so with assertions disabled an unknown whichring passes through the
		// default case and returns true without setting anything.
		boolean ret = true;
		assert(isFileExist(pathfile));
		// Because isFileEmpty is also true for a missing path, a nonexistent file returns false
		// here rather than reaching PublicFunc.
		boolean fempty = isFileEmpty(pathfile);
		if(fempty){
			assert(false);
			ret = false;
		}else{
			switch(whichring){
			case SET_RING:
				ret = PublicFunc.setRingertone(ctx, RingtoneManager.TYPE_RINGTONE, pathfile);
				break;
			case SET_NOTIFICATION:
				ret = PublicFunc.setRingertone(ctx, RingtoneManager.TYPE_NOTIFICATION, pathfile);
				break;
			case SET_ALARM:
				ret = PublicFunc.setRingertone(ctx, RingtoneManager.TYPE_ALARM, pathfile);
				break;
			default:
				assert(false);
				break;
			}	
		}
		return ret;
	}	

	/*
	 * 设置铃声 给 联系人 textContactInfo
	 */
	public static void SetContactRing(Context ctx, String pathfile, String textContactInfo) { 
		// Delegates entirely to PublicFunc.setContactRing; no result is returned to the caller.
		PublicFunc.setContactRing(ctx, pathfile, textContactInfo);
	}
	
	static ProgressDialog progressDialog = null;

	static String MakeShareTitle(){
		String msg = " <铃声狗狗> 分享铃声给我的朋友";
		return msg;
	}
	
	/**
	 * The CRBT URL is only tested for emptiness and never appears in the text: a non-empty URL
	 * yields the long text naming sImgTitle as settable, an empty one the generic app promotion.
	 */
	static String MakeShareMessage_crbt(Context ctx, String strcrbturl, String sImgTitle){
		String msg = preMsg;
		if(!"".equals(strcrbturl)){
			msg = msg + "'" + sImgTitle + "' , " +
						"可以设置为彩铃\n" +
					"点击 " + download_url + " 下载 Android 客户端 ";
		}else{
			msg = "<铃声狗狗>有不少有意思的铃声, 点击 " + download_url + " 下载 Android 客户端 ";	
		}
		
		return msg;
	}
	
	/**
	 * Three forms: an id at or above MINVALID_ID gives preMsg plus "铃ID:<id>" and the name; a
	 * local ring with attch true (MMS and email, which attach the file) names the file as shared;
	 * a local ring without attachment gets the generic promotion with no filename.
	 */
	static String MakeShareMessage(Context ctx, int id, String filename, boolean attch){
		String msg = "";
		if(id < GlobalConst.MINVALID_ID ){
			if(attch){
				msg = preMsg + "'" + filename + "' ," +
						"现在共享给你:) \n" +
					"点击 " + download_url + " 下载 Android 客户端 ";
			}else{
				msg = "<铃声狗狗>有不少有意思的铃声, 点击 " + download_url + " 下载 Android 客户端 ";	
			}

		}else{
			msg = preMsg + "铃ID:" + id + " '" + filename + 
			"' , 快去听听:) \n" +
			"点击 " + download_url + " 下载 Android 客户端 ";
		}
		return msg;
	}
	
	/**
	 * Same branching as MakeShareMessage_crbt, but without the preMsg prefix, for platforms fed
	 * the short text.
	 */
	static String MakeShareShortMessage_crbt(Context ctx, String strcrbturl, String sImgTitle){
		String msg = "";
		if(!"".equals(strcrbturl)){
			msg =  "'" + sImgTitle + "' ," +
						"可以设置彩铃哦 \n"+
					"点击 " + download_url + " 下载 Android 客户端 ";
		}else{
			msg = "<铃声狗狗>有不少有意思的铃声, 点击 " + download_url + " 下载 Android 客户端 ";	
		}
		
		return msg;
	}	
	
	/**
	 * Same three-way branching as MakeShareMessage, without the preMsg prefix.
	 */
	static String MakeShareShortMessage(Context ctx, int id, String filename, boolean attch){
		String msg = "";
		if(id < GlobalConst.MINVALID_ID ){
			if(attch){
				msg = "'" + filename + "' ," +
						"现在共享给你:) \n"+
					"点击 " + download_url + " 下载 Android 客户端 ";
			}else{
				msg = "<铃声狗狗>有不少有意思的铃声, 点击 " + download_url + " 下载 Android 客户端 ";	
			}

		}else{
			msg = "铃ID:" + id + " '" + filename + 
			"' , 快去听听:) \n" +
			"点击 " + download_url + " 下载 Android 客户端 ";
		}
		return msg;
	}	
	
	/**
	 * Example: id at or above MINVALID_ID with name "a.mp3" gives "铃ID:<id> a.mp3"; a local id
	 * gives "本地铃声: a.mp3".
	 */
	static String MakeTitleString(Context ctx, int id, String filename){
		
		String sImgTitle = "";
		
		boolean bLocalRing = false;
		if(id < GlobalConst.MINVALID_ID){
			bLocalRing = true;			
		}
		if(!bLocalRing ){
			sImgTitle = "铃ID:" +  id +" " + filename;
		}else{			
			sImgTitle = "本地铃声: "  + filename;
		}		
		
		return sImgTitle;	
	}
	
	

	/**
	 * Returns "" for a local id or an empty code, otherwise a download URL with id and code as
	 * query parameters; doShareWithSNS tests for "" to decide whether to attach a UMusic.
	 */
	static String MakeUrl(Context ctx, int id, String code){
		String strRingUrl = "";
		// 应该是非系统铃声
		boolean bUrlIsOK = true;
		if(id<GlobalConst.MINVALID_ID ){
			bUrlIsOK = false;
		}
		if(bUrlIsOK && "".equals(code)){
			bUrlIsOK = false;
		}
		if(bUrlIsOK){
		    strRingUrl = "http://www.ringserver.example/appfreeserver/appringdownload.aspx?id=" + id + "&code="+code;				
		}
		return strRingUrl;	
	}
	
	
	
	/**
	 * 分享指定铃声 到指定np
	 * @param : pathfile 共享的文件所在路径
	 * @param: filename 铃声名称
	 * @param: shareaction 分享NP的index
	 */
	public static void ShareWithSNS(Context ctx, UMSocialService controller, int id, String pathfile, String filename, int shareaction, String code) { 

		// attch is false, so a local ring is shared with the generic promotion text rather than
		// its filename.
		String shareshortmessage = MakeShareShortMessage(ctx, id, filename, false);
		String sharemessage = MakeShareMessage(ctx, id, filename, false);
		String sImgTitle = MakeTitleString(ctx, id, filename);
		String strUrl = MakeUrl(ctx, id, code);
		doShareWithSNS(ctx,controller, id, shareaction, filename, sImgTitle, shareshortmessage
				,sharemessage, strUrl);
	}

	/**
	 * The id passed on is fixed at -1, which also reaches the success report in onComplete; strUrl
	 * serves both as the gate for the message form and as the music URL.
	 */
	public static void ShareWithSNS_crbt(Context ctx, UMSocialService controller, int shareaction, 
			String sImgTitle, String strUrl) { 
	
		String shareshortmessage = MakeShareShortMessage_crbt(ctx, strUrl, sImgTitle);
		String sharemessage = MakeShareMessage_crbt(ctx,  strUrl, sImgTitle);
		String sImgTitle_icon = "彩铃 " + sImgTitle ; 
		int id = -1;
		doShareWithSNS(ctx, controller, id, shareaction, sImgTitle, sImgTitle_icon, shareshortmessage
				,sharemessage,strUrl);
	}
	
	/**
	 * Each platform branch fills its own content object or the controller directly; the block
	 * after the branches supplies the long message and media for every shareaction not named in
	 * its exclusion list; postShare must come last so the configured content is what gets sent.
	 */
	private static void doShareWithSNS(Context ctx, UMSocialService controller, 
			final int id,  final int shareaction,  
			String filename, String sImgTitle,String shareShortMessage, 
			String shareMessage, String strRingUrl) { 
		
		// This local download_url comes from a string resource and shadows the static field, so
		// links set below differ from the one inside the Make* message texts.
		String download_url = ctx.getString(R.string.download_appchina_url);
		// GENERIC stays the target when shareaction matches none of the branches, which then rely
		// only on the generic block below.
		SHARE_MEDIA sm = SHARE_MEDIA.GENERIC;  
		String contentUrl =  ctx.getString(R.string.download_appchina_url);
		 // This remote launcher icon is the image and music thumbnail for every platform.
		 UMImage image = new UMImage(ctx, "http://www.ringserver.example/resource/android/ic_launcher_128.png");
		 image.setTargetUrl(download_url);
		
		 // shareaction: 3 微信, 4 微信朋友圈, 5 腾讯微博, 6 QQ, 7 QQ空间, 8 新浪, 9 人人, 10 易信, 11 豆瓣
		 if (shareaction == RingNetI.SHARE_RENREN) {
	        	sm = SHARE_MEDIA.RENREN;
	            controller.setAppWebSite(SHARE_MEDIA.RENREN, ctx.getString(R.string.download_appchina_url));
		 }else if(shareaction == RingNetI.SHARE_DOUBAN){
		        sm = SHARE_MEDIA.DOUBAN;
		 }else if(shareaction == RingNetI.SHARE_SINAWEIBO){
	            sm = SHARE_MEDIA.SINA;               
		 }else if(shareaction == RingNetI.SHARE_TENCENTWEIBO){
			 	// The media starts as the icon image and is replaced by a UMusic when a ring URL
			 	// exists; the content text is set twice with the same message and URL.
			 	sm = SHARE_MEDIA.TENCENT;
			 	TencentWbShareContent tencent = new TencentWbShareContent();
				tencent.setTitle(sImgTitle);
				tencent.setTargetUrl(contentUrl);
				tencent.setShareContent(shareMessage + ". 点击收听: "+strRingUrl);
				tencent.setShareMedia(image);
				if (!"".equals(strRingUrl)) {
					UMusic uMusic = new UMusic(strRingUrl);
					uMusic.setAuthor("铃声狗狗");
					tencent.setShareContent(shareMessage + ".点击收听: "+strRingUrl);
					uMusic.setTitle(filename);
					uMusic.setThumb(image);
					uMusic.setTargetUrl(download_url);
					uMusic.setMediaUrl(strRingUrl);// 设置目标的音频url
					tencent.setShareMedia(uMusic);
				}	
				controller.setShareMedia(tencent);
		 }else if(shareaction == RingNetI.SHARE_QZONE){
			 	// The text is sImgTitle and the title is shareMessage, the reverse of what the
			 	// variable names suggest; the same swap is used for QQ below.
			 	sm = SHARE_MEDIA.QZONE;		
			 	QZoneShareContent qzone = new QZoneShareContent();
				//设置分享文字
				 qzone.setShareContent(sImgTitle);
				//设置点击分享内容的跳转链接
				 qzone.setTargetUrl(download_url);
				 qzone.setTitle(shareMessage);
				//设置分享图片
				 qzone.setShareImage(image);
				 qzone.setAppWebSite(download_url);
				//设置分享音乐
				 if (!"".equals(strRingUrl)) {
						UMusic uMusic = new UMusic(strRingUrl);
						uMusic.setAuthor("铃声狗狗");
						uMusic.setTitle(preMsgShort);
						uMusic.setThumb(image);
						uMusic.setTargetUrl(download_url);
						qzone.setShareMusic(uMusic);
					}					
				controller.setShareMedia(qzone);
		 } else if(shareaction == RingNetI.SHARE_QQ_BUDDY){
	            // Built the same way as the QZone content, including the swapped text and title
	            // and the optional UMusic.
	            sm = SHARE_MEDIA.QQ;
	 			QQShareContent qqShareContent = new QQShareContent();
	 			//设置分享文字
	 			qqShareContent.setShareContent(sImgTitle);
	 			//设置分享title
	 			qqShareContent.setTitle(shareMessage);
	 			//设置分享图片
	 			qqShareContent.setShareImage(image);
	 			//设置点击消息的跳转URL
	 			qqShareContent.setAppWebSite(download_url);
				//设置分享音乐,  click to listen
				if (!"".equals(strRingUrl)) {
					UMusic uMusic = new UMusic(strRingUrl);
					uMusic.setAuthor("铃声狗狗");
					uMusic.setTitle(preMsgShort);
					uMusic.setThumb(image);
					uMusic.setTargetUrl(download_url);
					qqShareContent.setShareMusic(uMusic);
				}								
	 			controller.setShareMedia(qqShareContent);
		 }else if(shareaction == RingNetI.SHARE_WX_TIMELINE){
			 	// Content goes on the controller itself rather than a content object: the icon
			 	// image is set first and replaced by a UMusic when a ring URL exists, and the
			 	// short message is the text.
			 	sm = SHARE_MEDIA.WEIXIN_CIRCLE;
			 	 UMWXHandler circleHandler = controller.getConfig().supportWXCirclePlatform(ctx,GlobalID.WXappID,contentUrl);
		         circleHandler.setCircleTitle(preMsg);
		         controller.setShareMedia(image);
				//设置分享音乐
				if (!"".equals(strRingUrl)) {
					UMusic uMusic = new UMusic(strRingUrl);
					uMusic.setAuthor("铃声狗狗");
					uMusic.setTitle(preMsgShort);
					uMusic.setThumb(image);
					uMusic.setTargetUrl(download_url);
					controller.setShareMedia(uMusic);
				}
				 controller.setShareContent(shareShortMessage);
		 }else if (shareaction == RingNetI.SHARE_WX_SESSION) {
	            // Mirrors the timeline branch, registering the session handler with the same app
	            // ID and content URL.
	            sm = SHARE_MEDIA.WEIXIN;
	            UMWXHandler wxHandler = controller.getConfig().supportWXPlatform(ctx, GlobalID.WXappID, contentUrl);
	            wxHandler.setWXTitle(preMsg);
	            controller.setShareMedia(image);
				if (!"".equals(strRingUrl)) {
					UMusic uMusic = new UMusic(strRingUrl);
					uMusic.setAuthor("铃声狗狗");
					uMusic.setTitle(preMsgShort);
					uMusic.setThumb(image);
					uMusic.setTargetUrl(download_url);
					controller.setShareMedia(uMusic);
				}	            
	            controller.setShareContent(shareShortMessage);
		 } else if (shareaction == RingNetI.SHARE_YIXIN) {
				// Without a ring URL the text is the long message; with one it is replaced by
				// sImgTitle and the media becomes a UMusic.
				sm = SHARE_MEDIA.YIXIN;
				YiXinShareContent yixin = new YiXinShareContent();
				yixin.setTitle(sImgTitle);
				yixin.setTargetUrl(contentUrl);
				yixin.setShareContent(shareMessage);
				yixin.setShareMedia(image);
				if (!"".equals(strRingUrl)) {
					UMusic uMusic = new UMusic(strRingUrl);
					uMusic.setAuthor("铃声狗狗");
					yixin.setShareContent(sImgTitle);
					uMusic.setTitle(preMsgShort);
					uMusic.setThumb(image);
					uMusic.setTargetUrl(download_url);
					yixin.setShareMedia(uMusic);
				}
				controller.setShareMedia(yixin);
		 }	
		
		// 其余平台使用通用的分享文字和媒体
	        if (shareaction != RingNetI.SHARE_YIXIN && //易信会用一行文字来打开客户端, 必须选择
	        	(shareaction != RingNetI.SHARE_TENCENTWEIBO) && //腾讯必须选择
	        	(shareaction != RingNetI.SHARE_QZONE) && //腾讯必须选择
	        	(shareaction != RingNetI.SHARE_QQ_BUDDY) &&
	        	(shareaction != RingNetI.SHARE_WX_SESSION && shareaction != RingNetI.SHARE_WX_TIMELINE)) {
    			   // Reached for RENREN, DOUBAN, SINA and any unmatched shareaction. With a ring
    			   // URL the music's target is the ring URL itself and the text gains a listen
    			   // prompt; otherwise the icon image is the media.
    			   controller.setShareContent(shareMessage);	        	
    		        if (!"".equals(strRingUrl)) {
    					UMusic uMusic = new UMusic(strRingUrl);
    					uMusic.setAuthor("铃声狗狗");
    					uMusic.setTitle(filename);
    					uMusic.setThumb(image);
    					uMusic.setTargetUrl(strRingUrl);
    					controller.setShareContent(shareMessage + ". 点击收听:");
    					controller.setShareMedia(uMusic);
    				}else{
    					 controller.setShareMedia(image);
    				}
	    }
		 
		
		// 第一个参数是上下文对象，第二个参数是分享平台，第三个参数是分享时候回调函数
		controller.postShare(ctx, sm, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				Toast.makeText(ctx, "开始分享.", Toast.LENGTH_SHORT).show();
			}

			// Code 200 counts as success and is reported with the captured id and shareaction; any
			// other code shows a toast, with -101 labelled as missing authorization by the code's
			// own text.
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				if (eCode == 200) {
					GlobalFunc.MobClickEventShareDetail(ctx, id, shareaction);
				} else {
					String eMsg = "";
					if (eCode == -101) {
						eMsg = "没有授权";
					}
					Toast.makeText(ctx, "分享失败[" + eCode + "] " +
					 eMsg,Toast.LENGTH_SHORT).show();
				}
			}
		});	
	}
	
	public static void doShareWithSNS(final Context ctx, final int id, final String pathfile, 
			final String filename, final int shareaction, final Handler handle) { 
	}
	
	
	/**
	 * 通过短信分享铃声
	 * @param :ctx
	 * @param pathfile
	 * @param filename
	 */
	public static void ShareWithSMS(Context ctx, int id, String pathfile, String filename) { 
		// An "smsto:" URI with no recipient opens the SMS composer with the message in the
		// "sms_body" extra; the share is recorded only when startActivity does not throw.
		try {
		    Uri smsToUri = Uri.parse("smsto:");  
		    Intent it = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
		    String msg = MakeShareMessage(ctx, id, filename, false);
		    it.putExtra("sms_body", msg);   
		    ctx.startActivity(it); 
		    GlobalFunc.MobClickEventShareDetail(ctx, id, RingNetI.SHARE_SMS); 
		} catch (ActivityNotFoundException e) {
			ToastMe.showToast(ctx,"错误, 共享" + filename + ", 没有找到短信发送组件," + e.getMessage(), Toast.LENGTH_LONG);
		}			
	}
	

	/**
	 * Recorded through the CRBT reporting call with id 0, unlike the id-based ShareWithSMS.
	 */
	public static void ShareWithSMS_crbt(Context ctx, String strcrbturl, String ringFileName) { 
		try {
		    Uri smsToUri = Uri.parse("smsto:");  
		    Intent it = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
		    String msg = MakeShareMessage_crbt(ctx, strcrbturl, ringFileName);
		    it.putExtra("sms_body", msg);   
		    ctx.startActivity(it); 
		    GlobalFunc.MobClickEventShareDetail_crbt(ctx, 0, RingNetI.SHARE_SMS); 
		    
		} catch (ActivityNotFoundException e) {
			ToastMe.showToast(ctx,"错误, 共享" + ringFileName + ", 没有找到短信发送组件," + e.getMessage(), Toast.LENGTH_LONG);
		}			
	}
	
	
	/**
	 * 通过彩信分享铃声文件
	 * @param :ctx
	 * @param pathfile
	 * @param filename
	 */
	public static void ShareWithMMS(Context ctx, int id, String pathfile, String filename) { 
		PublicFunc.getDOWNLOAD_PATH(ctx);
		StringBuilder URL = new StringBuilder();
		URL.append("file://");		
		File fd = new File(pathfile);
		URL.append(fd.getAbsoluteFile());
		Intent intent1 = new Intent(Intent.ACTION_SEND);
		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 

			intent1.putExtra(Intent.EXTRA_STREAM, Uri.parse(URL.toString()));   
			intent1.putExtra(Intent.EXTRA_TEXT, "it's EXTRA_TEXT");   
			intent1.putExtra("address", "");  
			String msg = MakeShareMessage(ctx, id, filename, true);
			intent1.putExtra("sms_body", msg);  
			intent1.putExtra("subject", MakeShareTitle());   
			intent1.setType("audio/*");   

			// 优先使用系统自带的彩信界面
			intent1.setClassName( "com.android.mms","com.android.mms.ui.ComposeMessageActivity" ); 

			// The first attempt targets the stock MMS compose activity explicitly; if it is
			// absent, the same intent is rebuilt without a component so the system picks a
			// handler, and a toast appears only when both attempts fail.
			try{
			ctx.startActivity(intent1);   
			} catch (ActivityNotFoundException e) {
				// 没有系统彩信界面时, 让系统选择
				intent1 = new Intent(Intent.ACTION_SEND);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				intent1.putExtra(Intent.EXTRA_STREAM, Uri.parse(URL.toString()));   
				intent1.putExtra(Intent.EXTRA_TEXT, "it's EXTRA_TEXT");   
				intent1.putExtra("address", "");  
				msg = MakeShareMessage(ctx, id, filename, true);
				intent1.putExtra("sms_body", msg);  
				intent1.putExtra("subject", MakeShareTitle());   
				intent1.setType("audio/*"); 
				
				try {
					ctx.startActivity(intent1);
				} catch (ActivityNotFoundException e1) {
					ToastMe.showToast(ctx,"错误, 共享" + filename + ", 没有找到彩信发送组件," + e1.getMessage(), Toast.LENGTH_LONG);
				}
			}
			
		// Runs after both attempts regardless of whether either launch succeeded.
		GlobalFunc.MobClickEventShareDetail(ctx, id, RingNetI.SHARE_MMS); 
	}
	

	public static void ShareWithEMail(Context ctx, int id, String pathfile, String filename) { 
		Intent intent = new Intent(Intent.ACTION_SEND);
		PublicFunc.getDOWNLOAD_PATH(ctx);
		StringBuilder URL = new StringBuilder();
		URL.append("file://");		

		File fd = new File(pathfile);
		String msg = MakeShareMessage(ctx, id, filename, true);
		  intent.putExtra(Intent.EXTRA_TEXT, msg);
		  intent.putExtra(Intent.EXTRA_SUBJECT, MakeShareTitle());  
		  intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fd));  
		  intent.setType("message/rfc882"); 
		  intent.setType("audio/*"); 
		  try{
		  ctx.startActivity(Intent.createChooser(intent, "Choose Email Client")); 
		  }  catch (ActivityNotFoundException e) {
				ToastMe.showToast(ctx,"错误, 共享" + filename + ", 没有找到彩信发送组件," + e.getMessage(), Toast.LENGTH_LONG);
			}
		  GlobalFunc.MobClickEventShareDetail(ctx, id, RingNetI.SHARE_EMAIL); 
	}
	
	public static void ShareWithWXTimeline(Context ctx, int id, String pathfile, String filename) {
	}
	
	public static void ShareWithWXSession(Context ctx, int id, String pathfile, String filename) {
	}

}
