/*
 * Downloads ringtone files, uploads them, and asks the server whether an upload would duplicate a
 * file it already has. Each public call probes the network, wraps the caller's handler in a new
 * RingNetINotify, builds an XML body and starts a ThreadHttpRequest. Transfer callbacks come in
 * through the On* methods, which forward to mDUServer. Its listener writes downloaded bytes to a
 * file that must lie inside the download folder and turns upload progress into handler messages.
 * Download state (mFile, the stream, mDownloadBytes, mHasException) is held per instance, so it
 * describes one download at a time.
 */
package symetor.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import symetor.DB.DevInfoSharePreference;
import symetor.GlobalConst;
import symetor.data.ResultXML;
import symetor.pub.AudioFileType;
import symetor.pub.NetworkProber;
import symetor.pub.PublicFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.IntBuffer;

public class RingNetIFileDU extends RingNetI{
	
	
	/**
	 * what codes posted to the caller's handler during an upload.
	 */
	public static final int UPLOAD_START = 0x5;
	public static final int UPLOAD_SENDING = 0x6;
	public static final int UPLOAD_FINISHED = 0x7;
	
	
	public static final int DL_ERR_HAS_SAMEFILE = 0x1;
	public static final int DL_ERR_SIZE_TOOBIG = 0x2;
	public static final int DL_ERR_SIZE_ZERO = 0x3;
	public static final int DL_ERR_FMT_UNSUPPORT = 0x4;
	public static final int DL_ERR_OTHER = 0x5;
	
	
	/**
	 * Running total of bytes written for the current download. It is reset at each accepted start
	 * and read by getDownloadedBytes.
	 */
	int mDownloadBytes = 0;
	/**
	 * Target of the current download. It is null before a download is accepted and again after
	 * each end.
	 */
	File mFile = null;
	private String mUnitRingDownload = "<unit>ring_streamer</unit>";
	private String mUnitRingUpload = "<unit>ring_upload</unit>";
	private String mUnitFileNotExist = "<unit>check_file_not_exist</unit>";

	/**
	 * Carries the streaming callbacks for downloads and uploads, separately from mServer, which
	 * handles plain replies.
	 */
	private StreamDataInterfaceServer mDUServer = new StreamDataInterfaceServer();
	public RingNetIFileDU(Context c){
		super(c);
		initDataRecvCallback();
	}
	
	/**
	 * Set when a download start is rejected or fails, so the end step leaves the stream alone.
	 */
	boolean mHasException = false;
	OnReceived receiver = new OnReceived(){
		public void onFinished(String dst){}
	};
	/**
	 * The six transfer callbacks below only forward to mDUServer, which gets its listener in
	 * initDataRecvCallback.
	 */
	public void OnStartDataRecv(RingNetINotify n, int ringid,String ringname,String downloadpath,int useidasname){
		mDUServer.OnStartDataRecv(n, ringid,ringname,downloadpath,useidasname);
	}
	public void OnDataReceived( RingNetINotify n,byte[] buffer, int length){
		mDUServer.OnDataReceived(n, buffer, length);
	}
	public void OnEndDataRecv(RingNetINotify n){
		mDUServer.OnEndDataRecv(n);
	}
	public void OnStartDataSend( RingNetINotify n){
		mDUServer.OnStartDataSend(n);
	}
	public void OnDataSent(RingNetINotify n,long bytehaveuploaded, long filesize){
		mDUServer.OnDataSent(n,bytehaveuploaded,filesize);
	}
	public void OnEndDataSent( RingNetINotify n,String info,int errCode){
		mDUServer.OnEndDataSent(n, info, errCode);
	}
	
	void initDataRecvCallback(){
		mDUServer.setOnDataRecvListener(new OnStreamDataListner(){

			// Stream to the file being downloaded. OnStartDataRecv opens it and OnEndDataRecv
			// flushes and closes it.
			OutputStream output = null;

			public void OnDataReceived( RingNetINotify n,byte[] buffer, int length){
				// The bytes are counted before the write, so a chunk whose write throws still adds
				// to the total.
				mDownloadBytes += length;
				assert(output != null);
        		assert(buffer.length >= length);
        		try {
        			output.write(buffer, 0, length);//outputstream 
				} catch (IOException e) {
					
					e.printStackTrace();
				}
				// Download callbacks post to mNotifyHandle with no null check, so a download needs
				// a non-null handler.
				n.mNotifyHandle.sendEmptyMessage(DOWNLOAD_GETDATA);
      		};
			
			public void OnEndDataRecv( RingNetINotify n){
				// A download that wrote nothing leaves no empty file behind. mFile is null when the
				// start step rejected the request or never ran.
				if(mFile != null && mFile.length() == 0) {
					mFile.delete();
				}
				mFile = null;
				n.mNotifyHandle.sendEmptyMessage(DOWNLOAD_FINISHED);
				if( !mHasException){
					assert(output != null);
					try {
						if(output != null){
							output.flush();
							output.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			
			String pathName;
			public void OnStartDataRecv( RingNetINotify n, int ringid,String ringname,String downloadpath,int useidasname){
				mHasException = false;
				// An empty name or folder, or an id below GlobalConst.MINVALID_ID, ends the
				// download before any file is touched.
				if( ringname.equals("") || ringid < GlobalConst.MINVALID_ID 
							|| downloadpath.equals("")){
					n.mNotifyHandle.sendEmptyMessage(DOWNLOAD_EXCEPTION);
					mHasException = true;
					return;
				}
				String extname = AudioFileType.getFileExt(ringname);
				assert( extname.equals("mp3") || extname.equals("mid") || extname.equals("aac") || extname.equals("amr"));
				String filename;
				// When useidasname is 1 the file is named by id: ring 42 with extension mp3 gives
				// 42.mp3. Any other value keeps ringname as it is.
				if(useidasname == 1){
					filename = ringid+"."+extname;
				}else{
					filename = ringname;
				}
				pathName = downloadpath+"/"+filename;				
				
				// A ring name such as ../x.mp3 would resolve outside downloadpath, and this check
				// refuses it. A path that cannot be resolved is treated as outside.
				File target = new File(pathName);
				boolean inside;
				try {
					inside = isInsideFolder(new File(downloadpath), target);
				} catch (IOException e) {
					inside = false;
				}
				if(!inside){
					n.mNotifyHandle.sendEmptyMessage(DOWNLOAD_EXCEPTION);
					mHasException = true;
					return;
				}
				// mFile is assigned only after the check, so the empty-file cleanup in
				// OnEndDataRecv never deletes a path outside the folder.
				mFile = target;
				mDownloadBytes = 0;
				try {
					// An existing file of the same name is not an error. createNewFile then
					// returns false, and the FileOutputStream truncates that file.
					mFile.createNewFile();
					output = new FileOutputStream(mFile);
				} catch (IOException e) {
					e.printStackTrace();
					n.mNotifyHandle.sendEmptyMessage(DOWNLOAD_EXCEPTION);
					mHasException = true;
					return;
				}
				
				n.mNotifyHandle.sendEmptyMessage(DOWNLOAD_START);			
			};
			
			public void OnHttpResult(RingNetINotify n,String httpresult){};


			public void OnStartDataSend( RingNetINotify n){
				// Upload callbacks check the handler first, so an upload may run without one.
				if(n.mNotifyHandle != null) n.mNotifyHandle.sendEmptyMessage(UPLOAD_START);
			};
			
			public void OnDataSent(RingNetINotify n,long bytehaveuploaded,long filesize){
				if(n.mNotifyHandle != null){
						Message msg = new Message();
						msg.what = UPLOAD_SENDING;
						Bundle b = new Bundle();
						String uploadingInfo = bytehaveuploaded+"/"+filesize;
						b.putString("uploadingInfo", uploadingInfo);						
						// For 512000 of 1024000 bytes this gives 50. The product is a long, so a
						// large size cannot overflow before the division.
						int percentage = (int) (bytehaveuploaded*100/filesize);
						b.putInt("percent", percentage);
						msg.setData(b);
						n.mNotifyHandle.sendMessage(msg);
				}
			};

			//上传流程结束，并获取结果。
			public void OnEndDataSent( RingNetINotify n,String info,int errCode){
				if(n.mNotifyHandle != null){
					Message msg = new Message();
					msg.what = UPLOAD_FINISHED;
					Bundle b = new Bundle();
					// The caller reads the result under the keys EndInfo and ErrorCode.
					b.putString("EndInfo", info);
					b.putInt("ErrorCode", errCode);
					msg.setData(b);
					n.mNotifyHandle.sendMessage(msg);
				}
			};
		});
	}
	
	


	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The
	 * separator is appended so that a sibling such as /sdcard/rings2 does not match the base
	 * /sdcard/rings. The base folder itself does not count as inside.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * For client c1, ring 42 and type 1, the body after the header and unit is
	 * <cligen_id>c1</cligen_id><ring_id>42</ring_id><down_type>1</down_type></xml>. Values are
	 * inserted without escaping.
	 */
	String MakeDownloadRingFileXML(String clientId,int ringId, int downloadtype){
		String result="";
		assert( downloadtype == RingNetI.DOWNTYPE_FILE || downloadtype == RingNetI.DOWNTYPE_STREAM);
		result += mXmlHeader+mUnitRingDownload+"<cligen_id>" 
		+ clientId +"</cligen_id>"+
		"<ring_id>"+ ringId + "</ring_id>"
		+"<down_type>"+downloadtype+"</down_type>"
		+"</xml>";
		//download_type==1, then this is for stream downloading.
		return result;
	}
	/**
	 * The tag goes both into this body and, through setUploadInfo, alongside the file.
	 */
	private String MakeUploadRingFileXML(String cliGenId,String session, String tag ) {
		String xml_request=mXmlHeader+mUnitRingUpload+"<cligen_id>"+cliGenId
		+"</cligen_id>"+"<session>"+session+"</session>"
		+"<tag>"+tag+"</tag>"+"</xml>";
		return xml_request;
	}
	
	/**
	 * The server answers with an error code when a file with this md5 and size already exists.
	 */
	private String MakeCheckFileNotExistXML(String clientId,String md5, int filesize){
		String result="";
		result += mXmlHeader+mUnitFileNotExist+"<cligen_id>"
		+clientId+"</cligen_id>"+"<md5>"
		+md5
		+"</md5>"+"<filesize>"+filesize+"</filesize>"+"</xml>";
		return result;
	}
	
	/**
	 * Both download types use the streamer URL and the ac_rings command. Only the last setParams
	 * argument differs: 0 for a file download and 1 for a stream.
	 */
	private void HRDownloadRingFile(RingNetINotify n,int ringid,String ringname,String downloadpath,int downloadtype) {
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(n, ctx,this);
		String rawData = MakeDownloadRingFileXML(cliGenId,ringid,downloadtype);
		if( downloadtype == DOWNTYPE_FILE) {
			httpRequest.setParams(mStreamerUrl, CMD_AC_RINGS,
					rawData, getIntentName(), ThreadHttpRequest.HTTPTYPE_DOWNLOAD,ringid,ringname,downloadpath,0);
		}else if(downloadtype == DOWNTYPE_STREAM){
			httpRequest.setParams(mStreamerUrl, CMD_AC_RINGS,
					rawData, getIntentName(), ThreadHttpRequest.HTTPTYPE_DOWNLOAD,ringid,ringname,downloadpath,1);	
		}else{
			assert(false);
		}
		httpRequest.start();
	}
	
	private void HRUploadRingtone(RingNetINotify n,String session, String fullFilePath, String filename,String comment,String tag) {
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(n, ctx,this);
		String rawData = MakeUploadRingFileXML(cliGenId,session,tag);
		httpRequest.setParams(mUploadUrl, CMD_AC_CLIENT,
				rawData, getIntentName(), ThreadHttpRequest.HTTPTYPE_UPLOAD);
		httpRequest.setUploadInfo(tag,comment,fullFilePath, filename);
		httpRequest.start();
	}

	
	private void HRCheckFileExistOnServer(RingNetINotify n,String md5, int filesize) {
		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		ThreadHttpRequest httpRequest = new ThreadHttpRequest(n, ctx,this);
		String rawData = MakeCheckFileNotExistXML(cliGenId,md5,filesize);
		httpRequest.setParams(mUrl, CMD_AC_CLIENT,
				rawData, getIntentName());
		httpRequest.start();
	}
	
	//handle_finished is for getting download result.
	public int DownloadRingFile(int ringid,String ringname,String path,int downtype, Handler handle_finished) {
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if(!isnetok) return -101;
		RingNetINotify n = new RingNetINotify();
		n.setOutHandler(handle_finished);
		HRDownloadRingFile(n,ringid,ringname,path,downtype);
		return 0;
	}
		
	/**
	 * Returns -101 with no network and -201 for an empty or missing file, since File.length gives
	 * 0 for a missing one. It returns -202 at 1536 KiB (1572864 bytes) or more, a nonzero code
	 * from the duplicate check, or 0 once the upload has started.
	 */
	public int UploadRing(String session, String fullFilePath, String purename,String comment, Handler h, String tag) {
		boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
		if(!isnetok) return -101;
		File file = new File(fullFilePath);
		int len = 0;
		if ( file != null) {
			len = (int) file.length();
		}
		if(len == 0) return -201;
		if(len >= 1536*1024) return -202;
		String md5 = PublicFunc.getMd5ByFile(file);
		
		// This blocks for up to TIMEOUT_SHORT, and the upload starts only if the check returns 0.
		int errCode = CheckFileExistOnServer(md5, len);
		if( errCode != 0 ) return errCode;
		
		RingNetINotify n = new RingNetINotify();
		n.setOutHandler(h);
		HRUploadRingtone(n, session, fullFilePath, purename,comment, tag);
		return 0;
	}
	
	/**
	 * Synchronous. It returns -102 when no usable reply arrives in time, and 0 when the result is
	 * OK or parsing throws. Any other server error code is mapped through SerErrorUtil.
	 */
	public int CheckFileExistOnServer(String md5, int filesize){
		ResultXML ResultService = new ResultXML();
		RingNetINotify n = new RingNetINotify();
		HRCheckFileExistOnServer(n,md5,filesize);
		// No out handler is set on n, so the reply is seen only through the stream. If the reply
		// lands before this call, the wait returns at once.
		n.waitForData(RingNetI.TIMEOUT_SHORT);
		if ( n.getInputStream() == null) return -102;
		try{
			IntBuffer errCode = IntBuffer.allocate(1);  //store the error code
		    StringBuffer resultBuffer = new StringBuffer("");
			int result = ResultService.getResult(n.getInputStream(), resultBuffer, errCode);
			if(result == ResultXML.OK) return 0;
			return SerErrorUtil.getErrorCodeFromSerCode(errCode.get(0));
		}catch(Throwable e){
			e.printStackTrace();
		}
		return 0;
	}
		
	/**
	 * Bytes written so far for the current or last download.
	 */
	public int getDownloadedBytes() {return mDownloadBytes;}
}
