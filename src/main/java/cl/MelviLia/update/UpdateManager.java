/*
 * Checks a server-hosted version description against the app's bundled version and, if the remote
 * one is newer, offers to download the apk and starts its installation. It also fetches new-ring
 * counts and broadcast messages for the logged-in session. checkUpdate runs the check on a worker
 * thread and posts the result to versionHandler, which shows either a toast or the notice dialog.
 * The notice dialog's buttons lead to showDownloadingDialog, which starts downloadApkThread; that
 * thread reports through mHandler, whose finish message calls installApk. mNewVersionInfo is
 * shared along this path: the check stores it, and both the download and the install build the apk
 * file name from it, so the check must run first. Both handlers are created together with the
 * UpdateManager, so they deliver on the looper of the thread that constructs it.
 */
package cl.MelviLia.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cl.MelviLia.GlobalFunc;
import cl.MelviLia.GlobalID;
import cl.MelviLia.LocalSetting.RESettingPreference;
import cl.MelviLia.R;
import cl.MelviLia.UI.MessageDialog;

import symetor.DB.UserInfoSharePreference;
import symetor.User.UserManager;
import symetor.data.RI;
import symetor.data.VersionXML;
import symetor.net.RingNetIDevInfo;
import symetor.pub.NetworkProber;
import symetor.pub.ToastMe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {

	private Context mContext;	

	/**
	 * Written by the cancel button on the UI thread and read by the download thread after each
	 * chunk it writes; showDownloadingDialog resets it to false before each download.
	 */
	private boolean mCancelUpdate = false;

	/**
	 * DOWNLOAD and NOMOREVERSION share the value 1, but they go to different handlers, so they
	 * never collide.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private static final int NOMOREVERSION = 1;
	private static final int GETNEWVERSION = 2;
	
	
	UserManager mUserManager = null;

	/**
	 * Replaced by each checkUpdate; the download thread and installApk read programName and
	 * newVersion from it to name the apk file.
	 */
	NewVersionInfo mNewVersionInfo = new NewVersionInfo();

	private String mSavePath;
	/**
	 * Percentage from 0 to 100, written by the download thread and read by mHandler when it
	 * handles a DOWNLOAD message.
	 */
	private int progress;

	private ProgressBar mProgress;
	private TextView mPercent;

	private Dialog mDownloadDialog;

	public UpdateManager(Context context) {
		mContext = context;
		
		mUserManager = new UserManager(context);
	}
	
	
	public void checkUpdate()  
	{  
		// The version check does network I/O, so it runs off the calling thread and hands its
		// result back through versionHandler.
		new Thread(){
			public void run()  
	        {  
				mNewVersionInfo = checkVersionUpdateSlient();
				if (mNewVersionInfo != null && mNewVersionInfo.hasNewVersion)
				{
					Message msg = new Message();
					msg.what = GETNEWVERSION;
					Bundle bundle = new Bundle();
					// NewVersionInfo is Serializable so it can travel in the Bundle to the handler
					// thread.
					bundle.putSerializable("versioninfo", mNewVersionInfo);
					msg.setData(bundle);
					versionHandler.sendMessage(msg);		        			
	        	}

	        	else{
					versionHandler.sendEmptyMessage(NOMOREVERSION);
	        	}  
	        }  
		}.start();
	}  
	
	// 静默检测版本信息

	public NewVersionInfo checkVersionUpdateSlient()
	{
		// Returns a NewVersionInfo in every case. hasNewVersion stays false when the fetch or
		// parse fails or the remote version is not newer, and then the other fields stay unset.
		VersionXML.VersionInfo remoteinfo = getRemoteVersionInfo();
		NewVersionInfo info = new NewVersionInfo();
		info.hasNewVersion = false;
		if (remoteinfo != null && isUpdate(remoteinfo))
		{
			info.hasNewVersion = true;
			// Joins the three remote numbers with dots: major 2, minor 1, code 7 gives "2.1.7".
			// That string is shown in the dialog and becomes part of the apk file name.
			info.newVersion = remoteinfo.majorVersion + "." + remoteinfo.minorVersion + "." + remoteinfo.versionCode;
			info.newFeature = remoteinfo.newFeature;
			info.forceUpdate = isForceUpdate(remoteinfo); 

			info.detailFeature = "";
			// Appends a newline after every entry, so ["a", "b"] becomes "a\nb\n", and an empty
			// list gives "".
			for (int i = 0; i < remoteinfo.detailFeature.size(); i++)
			{
				info.detailFeature = info.detailFeature + remoteinfo.detailFeature.get(i) + "\n";
			}
			info.url = remoteinfo.url;
			info.programName = remoteinfo.prgramName;
			
		}
		
		
		return info;		
	}
	
	
	
	/**
	 * Asks the server how many rings are newer than the locally stored latest ring id. The count
	 * falls back to 0 when the server returns nothing.
	 */
	public NewRingInfo checkRingUpdateSlient() {
		NewRingInfo info = new NewRingInfo();
		RingNetIDevInfo netInterface = new RingNetIDevInfo(mContext);

		int locallatestid = RESettingPreference.getLocalLatestRingID(mContext);
		String session = UserInfoSharePreference.getLoginSession(mContext);

		RI.ServerLatestInfo latestinfo = netInterface.GetServerLatestInfo(session, locallatestid);
		if (latestinfo != null) {						
			info.newTotalRings = latestinfo.IncreNumber;
		}
		else {
			info.newTotalRings = 0;			
		}
		return info;
	}
	
	/**
	 * Scans for the largest id and saves it only when it grows. For example, with currmaxid 10 and
	 * ids 8, 12 and 11, it stores 12; if every id is 10 or less, nothing is written.
	 */
	void UpdateServiceMaxBrdMsgID(RI.ServerMessages brdmsgs, int currmaxid)
	{
		int newmaxid = currmaxid;
		int count = brdmsgs.messages.size();
		for (int i = 0; i < count; i++){
			RI.ServerMessages.ServerMessage sermsg = brdmsgs.messages.get(i);
			int msgId = sermsg.getMsgId();
			newmaxid = Math.max(newmaxid, msgId);
		}
		if (newmaxid > currmaxid)
			RESettingPreference.putServiceMaxMessageID(mContext, newmaxid);
	}
	
	/**
	 * Fetches broadcasts newer than the stored max id and then advances that id, so the next call
	 * skips these messages. An empty list is returned as null, so callers only need to test for
	 * null.
	 */
	public RI.ServerMessages serviceGetBroadMessages(){
		int maxmsgid = RESettingPreference.getServiceMaxMessageID(mContext);
		RingNetIDevInfo netInterface = new RingNetIDevInfo(mContext);
		String session = UserInfoSharePreference.getLoginSession(mContext);		
		RI.ServerMessages brd_messages =  netInterface.GetServerBroadcastMessages(session, maxmsgid);
		if(brd_messages != null && brd_messages.messages.size() > 0){
			UpdateServiceMaxBrdMsgID(brd_messages, maxmsgid);
		} else {
			brd_messages = null;
		}
		return brd_messages;
	}
	
	VersionXML.VersionInfo getRemoteVersionInfo() 
	{
		InputStream inStream = null;
		VersionXML.VersionInfo versioninfo = null;
		String u;
		try {
			Log.w("isUpdate", "Start get version.xml");
			// The debug address joins two string resources. The release address is a single
			// resource, and GlobalID.DEBUG chooses between them.
			String debug_versionurl = mContext.getString(R.string.mainurl_debug)
					+ mContext.getString(R.string.version_path_url);
			if (GlobalID.DEBUG)
				u = debug_versionurl;
			else
				u = mContext.getString(R.string.version_url);
			URL url = new URL(u);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			// 5 s to connect and 10 s to read, so an unreachable server ends the check as "no
			// update" instead of leaving the worker thread hanging.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			inStream = connection.getInputStream();
			Log.w("isUpdate", "End get version.xml");
			VersionXML versionxml = new VersionXML();
			versioninfo = versionxml.getVersionInfo(inStream);

		} catch (Exception e1) {
			e1.printStackTrace();
			versioninfo = null;
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		return versioninfo;
	}

	private boolean isUpdate(VersionXML.VersionInfo remoteVersion) {
		// Compares the remote version with the version bundled in the app's assets.
		return isNewer(remoteVersion.majorVersion, remoteVersion.minorVersion, remoteVersion.versionCode, GlobalFunc.getAssetVersion(mContext));
	}

	/** Compares major, then minor, then code: whether that version is above the local one. */
	private static boolean isNewer(int major, int minor, int code, VersionXML.VersionInfo local) {
		if (major != local.majorVersion)
			return major > local.majorVersion;
		if (minor != local.minorVersion)
			return minor > local.minorVersion;
		return code > local.versionCode;
	}

	private boolean isForceUpdate(VersionXML.VersionInfo remoteVersion) {
		// Uses the remote comp* triple instead of the release version: the update is forced when
		// that triple is above the local version. For example, comp 1.2.0 against local 1.1.5
		// forces the update.
		return isNewer(remoteVersion.compMajorVersion, remoteVersion.compMinorVersion, remoteVersion.compVersionCode, GlobalFunc.getAssetVersion(mContext));
	}

	private void showNoticeDialog(final NewVersionInfo info) {
		String version = GlobalFunc.getVersionString(); 		
		MessageDialog dlg = new MessageDialog(mContext, R.style.MyDialog);
		dlg.show();
		dlg.setMessageGravity(Gravity.LEFT);
		dlg.setTitle(mContext.getString(R.string.soft_update_title) + "\n当前版本" + version);
		String forceup = "";
		// This text is appended to the dialog message only for forced updates.
		if (info.forceUpdate)
			forceup = "狗狗这次变太多了,必须升级,不然就要趴窝了 555";
		dlg.setMessage(mContext.getString(R.string.soft_update_info) + " " + info.newVersion +"\n\n" + forceup + "\n\n新变化: \n" + info.detailFeature);
		dlg.setPositiveButton(mContext.getString(R.string.soft_update_updatebtn), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
		        // Without a network, only a toast appears and no download dialog is opened.
		        boolean netok = NetworkProber.isNetworkAvailable(mContext);    			
				if (!netok) {
					Toast.makeText(mContext, "网络好像不给力:(", Toast.LENGTH_SHORT).show();
				} else
					showDownloadingDialog();
				
			}
		});
		dlg.setNegativeButton(mContext.getString(R.string.soft_update_later), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// For a forced update the "later" button behaves like the update button, so the
				// user cannot decline it.
				if (info.forceUpdate)
			        {   
					        
					    	boolean netok = NetworkProber.isNetworkAvailable(mContext);    			
							if (!netok) {
								Toast.makeText(mContext, "网络好像不给力:(", Toast.LENGTH_SHORT).show();
							} else
								showDownloadingDialog();
							
			        }
				dialog.dismiss();
			}
		});
	}

	private void showDownloadingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);

		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mPercent = (TextView) v.findViewById(R.id.persent_view);
		
		
		builder.setView(v);
		
		// Clears a cancel left over from an earlier download so the new loop does not stop after
		// its first chunk.
		mCancelUpdate = false;
		
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mCancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		// Outside touches do not close the dialog, so the cancel button is the only way the user
		// can stop the transfer.
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();
		
		// Started after the dialog is shown, because the thread's progress messages write into
		// mProgress and mPercent, which were just inflated.
		downloadApk();

	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// When external storage is not mounted, nothing is downloaded and the thread only
				// dismisses the dialog.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "download";
					// The apk address comes from a string resource.
					URL url = new URL(mContext.getString(R.string.download_apk_url));
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 设置连接超时时间
					conn.setConnectTimeout(15 * 1000);
					// 设置读取超时时间
					conn.setReadTimeout(50 * 1000);
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
		
					// Must build the same name as installApk, or the install step will not find
					// the file.
					String filen = mNewVersionInfo.programName + "_" +  mNewVersionInfo.newVersion + ".apk";
					
					File ApkFile = new File(mSavePath, filen);
					FileOutputStream fos = new FileOutputStream(ApkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[40 * 1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						// read returns -1 at end of stream; clamping at 0 keeps that from lowering
						// the byte count.
						count += Math.max(numread, 0);
						// 计算进度条位置
						progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// End of stream is the only path that sends DOWNLOAD_FINISH. A cancel
						// leaves the loop through the while test instead, so no install is
						// started.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!mCancelUpdate);// 点击取消就停止下载
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	};
	
	/**
	 * Looks up the file the download thread wrote and shows a toast instead when it does not
	 * exist.
	 */
	private void  installApk()
	{
		String filen = mNewVersionInfo.programName + "_" +  mNewVersionInfo.newVersion + ".apk";
		File ApkFile = new File(mSavePath, filen);
		if (!ApkFile.exists())
		{
			Toast.makeText(mContext, filen + " not existed", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent intent = new Intent();
		// NEW_TASK is needed because mContext may not be an Activity, and starting an activity
		// from such a context requires it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		
   
        // The package-archive MIME type makes ACTION_VIEW open the system installer for the file.
        intent.setDataAndType(Uri.fromFile(ApkFile),  
                        "application/vnd.android.package-archive");  
       
		mContext.startActivity(intent);
 
        
	}

	/**
	 * Runs on the constructing thread's looper, so the download thread reaches the progress views
	 * only through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 正在下载
			case DOWNLOAD:
				// 设置进度条
				mProgress.setProgress(progress);
				// DOWNLOAD messages arrive once per chunk, and each one redraws the bar and
				// percentage from the shared progress field.
				mPercent.setText(String.valueOf(progress) + "%");
				break;
			case DOWNLOAD_FINISH:
				// 安装文件
				installApk();
				break;
			default:
				break;
			}
		};
	};
	
	private Handler versionHandler = new Handler()
    {
    	public void handleMessage(android.os.Message msg) 
    	{
    		super.handleMessage(msg);
    		
    		switch (msg.what)
    		{
    		case NOMOREVERSION:
    			
    			ToastMe.showToast(mContext,R.string.already_is_latest_version, Toast.LENGTH_SHORT);
    			break;
    			
    		case GETNEWVERSION:
    			
    			Bundle b = msg.getData();
    			NewVersionInfo  versioninfo = (NewVersionInfo)b.getSerializable("versioninfo");
    			// The check runs again here because the message carries its own copy of the
    			// version info.
    			if (versioninfo.hasNewVersion == false)
    			{
    				ToastMe.showToast(mContext,R.string.already_is_latest_version, Toast.LENGTH_SHORT);
    				break;
    			}
    			showNoticeDialog(versioninfo);
      
    		default:
    			
    				
    		}
    					
    	}
    };
    
    

	/**
	 * 通知信息
	 */
	public class PersonalNotification {
	}



	/**
	 * Filled by checkVersionUpdateSlient. Apart from hasNewVersion and forceUpdate, its fields are
	 * set only when a newer version is found.
	 */
	public static class NewVersionInfo implements Serializable  
	{
		private static final long serialVersionUID = 1L;
		
		public boolean hasNewVersion;
		public String newVersion;
		public String detailFeature;
		public String newFeature;
		public String programName;
		public String versionCode;
		public boolean forceUpdate = false;
		public String url;
	}
	
	
	public class NewRingInfo
	{
		public int newTotalRings;
	}


}
