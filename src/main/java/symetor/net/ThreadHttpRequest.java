/*
 * Runs one HTTP exchange on its own thread, chosen by mFlagHttpType. It is either a form POST
 * whose text reply goes to RingNetI.OnHttpResult, a download whose body is streamed through
 * RingNetIFileDU receive callbacks, or a multipart file upload that reports progress and the
 * server's parsed result through the send callbacks. Callers fill the fields with setParams, plus
 * setUploadInfo for uploads, and then call start; run reads those fields on the new thread.
 * Encoding and download failures are also broadcast as an intent whose action is mIntentName.
 */
package symetor.net;

import android.content.Context;
import android.content.Intent;

import symetor.data.ResultXML;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/*
 * OutputStream:
 * Returns an output stream for writing data to this URLConnection. In addition to flushing and closing this stream, the application must 
 * also call close().
 * At this point, the request headers may still be modified. Therefore in the case whether HTTP POST method is used, this call cannot be 
 * replaced by a call to getInputStream.
 * 也就是说，一个HTTP连接，一旦被使用（POST或者GET），其request-headers就已经确定了，不允许（之后）修改request-headers。
 */
public class ThreadHttpRequest extends Thread {
	/**
	 * Request settings, written by setParams before start and read by the thread that run executes
	 * on.
	 */
	private String mUrl;
	private String mCmd;
	private String mData;
	private String mTag;
	/**
	 * Upload-only fields set by setUploadInfo: mTag and mComment are URL-encoded in executeUpload,
	 * while the file path and name feed the multipart body.
	 */
	private String mComment;
	private String mFullFilePath;
	private String mFileName;
	private String mIntentName;
	/**
	 * Download-only fields, set by the nine-argument setParams and handed unchanged to
	 * OnStartDataRecv together with mUseIdAsName.
	 */
	private int mRingID;
	private String mRingName;
	private String mDownloadPath;
	public static final int HTTPTYPE_NORMAL = 0;
	public static final int HTTPTYPE_UPLOAD = 1;
	public static final int HTTPTYPE_DOWNLOAD = 2;
	
	private int mFlagHttpType = HTTPTYPE_NORMAL;
	private Context mContext;
	/**
	 * Extra key under which broadcastErrors stores its message.
	 */
	private String mSenderName = "httpRequestSender";
	int mUseIdAsName=0;

	public String mError;
	public String mDst;

	/**
	 * The notify object is passed back in every callback, and the interface receives them; uploads
	 * and downloads cast it to RingNetIFileDU.
	 */
	RingNetINotify		mN=null;
	RingNetI  mRENetInterface= null;

	public ThreadHttpRequest(RingNetINotify N, Context ctx, RingNetI  rENetInterface){
		mN=N;
		mContext = ctx;
		mRENetInterface   = rENetInterface;
	}
	
	@Override
	public void run() {
		// An unknown type matches no case, so the thread ends without any callback or broadcast.
		switch (mFlagHttpType) {
		case HTTPTYPE_NORMAL:
			executeHttpPost();
			break;
		case HTTPTYPE_UPLOAD:
			executeUpload();
			break;
		case HTTPTYPE_DOWNLOAD:
			executeStreamer();
			break;
		default:
			break;
		}
	}

	public String getSenderName() {
		return this.mSenderName;
	}

	private void executeHttpPost() {
		String message;
		try {
			// Both values are percent-encoded here and form-encoded again by UrlEncodedFormEntity
			// in analysisParams, so changing either step changes what the server receives.
			String sdata = URLEncoder.encode(mData, "utf-8");
			String scmd = URLEncoder.encode(mCmd, "utf-8");
			analysisParams(scmd,sdata);
		} catch (UnsupportedEncodingException e) {
			message = "参数无法被encode";
			broadcastErrors(message);
			return;
		}
	}

	private void executeStreamer() {
		String message;
		try {
			String sdata = URLEncoder.encode(mData, "utf-8");
			String scmd = URLEncoder.encode(mCmd, "utf-8");
			try {
				getStreamerData(scmd,sdata);
			} catch (Exception e) {
				message = "errors:" + "executeStreamer";
				broadcastErrors(message);
				return;
			}
		} catch (UnsupportedEncodingException e) {
			message = "参数无法被encode";
			broadcastErrors(message);
			return;
		}
	}
	
	private void executeUpload() {
		String message;
		try {
			String sdata = URLEncoder.encode(mData, "utf-8");
			String scmd = URLEncoder.encode(mCmd, "utf-8");
			// mTag and mComment are set only by setUploadInfo, so it has to be called before start
			// for an upload.
			String stag = URLEncoder.encode(mTag, "utf-8");
			String scomment= URLEncoder.encode(mComment, "utf-8");
			try {
				sendStreamerData(scmd, sdata, stag, scomment ,mContext);
			} catch (Exception e) {
				message = "errors:" + "executeStreamer";
				broadcastErrors(message);
				return;
			}
		} catch (UnsupportedEncodingException e) {
			message = "参数无法被encode";
			broadcastErrors(message);
			return;
		}
	}
	
	/**
	 * Upload chunk size. OnDataSent follows each chunk, so a 50000-byte file reports 20480, 40960
	 * and then 50000.
	 */
	final int UPLOADBUFFERLEN =20480;//20K
	/**
	 * 上传文件到服务器
	 */
	@SuppressWarnings("resource")
   private void sendStreamerData(String cmd, String data,String tag,String comment ,Context ctx) {
		String BOUNDARY = "---------------------------265001916915724"; // 数据分隔线
		String LINEND = "\r\n"; // 数据结束标志
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "text/plain";

        String pathOfRing = mFullFilePath;
		// cmd, data, tag and comment travel in the query string, and the request body carries only
		// the file part; any exception in this block ends with OnEndDataSent carrying the
		// exception text and -101.
		try {
			/********* 连结服务器 ****************/
			URL url = new URL(mUrl + "?cmd=" + cmd + "&data=" + data + "&tag="
					+ tag + "&comment=" + comment );
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true); // 允许输入流
			con.setDoOutput(true); // 允许输出流
			con.setUseCaches(true); // 允许使用缓存
			// Waits up to 30 seconds to connect and 40 seconds for each read.
			con.setConnectTimeout(30 * 1000);
			con.setReadTimeout(40 * 1000);
			con.setRequestMethod("POST"); // 请求方式
			con.setRequestProperty("connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", CHARSET);
			// This replaces the text/plain value set on the line before, so the request goes out
			// as multipart with the boundary used to separate the parts below.
			con.setRequestProperty("Content-Type",MULTIPART_FROM_DATA + "; boundary=" + BOUNDARY);

			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			FileInputStream fStream = new FileInputStream(pathOfRing);
			File file = new File(pathOfRing);
			// The file length is the total passed to every OnDataSent as the denominator of
			// progress.
			long filelen = file.length();

			/** 得到数据传输 * */
			StringBuffer sb = new StringBuffer();
			// Opens the single form part, named path, with mFileName as the file name and
			// audio/mpeg as its type.
			sb.append("--"+ BOUNDARY + LINEND);
			sb.append("Content-Disposition: form-data; name=\"path\"; filename=\""+ mFileName + "\"" + LINEND);
			sb.append("Content-Type: audio/mpeg" + LINEND);
			sb.append(LINEND);
			dos.write(sb.toString().getBytes());
			
			
			/** 上传得到文件 */
			byte[] buffer = new byte[UPLOADBUFFERLEN];
			int len = 0; // 数据长度
			int sum = 0; // 总长度
			len = fStream.read(buffer, 0, buffer.length);
			((RingNetIFileDU)mRENetInterface).OnStartDataSend(mN);
			
			while (len > 0) {
				dos.write(buffer, 0, len);

				dos.flush();

				sum += len;
				((RingNetIFileDU)mRENetInterface).OnDataSent(mN, sum, filelen);
				
				len = fStream.read(buffer, 0, buffer.length);
			}
						
			// A line break followed by the boundary with a trailing -- closes the multipart body;
			// the reply is read only after the output stream is closed.
			dos.writeBytes(LINEND);
			dos.writeBytes("--" + BOUNDARY + "--");
			dos.flush();
			dos.close();
			
			InputStream is = con.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder response = new StringBuilder();
			String line;
			// Reply lines are joined without their line breaks before parsing.
			while ((line = br.readLine()) != null) {
				response.append(line);
			}
			ResultXML ResultService = new ResultXML();
			StringBuffer strRet = new StringBuffer("");
			
			// One-element buffer that getResult fills with the server's code, used as an output
			// argument.
			IntBuffer serResultCode = IntBuffer.allocate(1);
			InputStream input = new ByteArrayInputStream(response.toString().getBytes());
			/********** 解析服务器返回的结果XML ********/
			try {
				// A parse failure is logged, and OnEndDataSent still fires with an empty string
				// and the code -1.
				ResultService.getResult(input, strRet,serResultCode);
			} catch (Throwable e) {
				e.printStackTrace();
				serResultCode.put(0, -1);
			}
			
			
			((RingNetIFileDU)mRENetInterface).OnEndDataSent(mN, strRet.toString(), serResultCode.get(0));
			
		} catch (Exception e) {
			
			((RingNetIFileDU)mRENetInterface).OnEndDataSent(mN, e.toString(), -101);
		}

	}
	
	/**
	 * Streams a download: the form POST carries cmd and data, and the body is passed on in reads
	 * of up to 30 KB through OnDataReceived, between OnStartDataRecv and OnEndDataRecv.
	 */
	private void getStreamerData(String cmd, String data) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", cmd);
		params.put("data", data);
		HttpClient httpClient = new DefaultHttpClient();
		List<BasicNameValuePair> maps = new ArrayList<BasicNameValuePair>();
		if (params != null) {
			Set<String> keys = params.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				maps.add(new BasicNameValuePair(key, params.get(key)));
			}
		}
		try {
			HttpPost httpPost = new HttpPost(mUrl);
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(maps,
					"utf-8");
			httpPost.setEntity(p_entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream is = httpEntity.getContent();

			((RingNetIFileDU)mRENetInterface).OnStartDataRecv(mN, mRingID, mRingName, mDownloadPath, mUseIdAsName);
			int len = 1024 * 30;
			// The same buffer is reused for every read, so a listener must use or copy the bytes
			// before OnDataReceived returns.
			byte[] buff = new byte[len];
			while (true) {
				int read_len = is.read(buff, 0, len);
				if (read_len == -1) {
					break;
				}

				((RingNetIFileDU)mRENetInterface).OnDataReceived(mN, buff, read_len);

			}
			
			((RingNetIFileDU)mRENetInterface).OnEndDataRecv(mN);
		} catch (Exception e) {
			// On any failure an error is broadcast and OnEndDataRecv still fires, even if
			// OnStartDataRecv never ran, so listeners always receive an end call.
			String message="Http post Errors";
			broadcastErrors(message);
		   ((RingNetIFileDU)mRENetInterface).OnEndDataRecv(mN);
		}
    }

	private void analysisParams(String cmd, String data) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", cmd);
		params.put("data", data);
		HttpClient httpClient = new DefaultHttpClient();
		List<BasicNameValuePair> maps = new ArrayList<BasicNameValuePair>();
		if (params != null) {
			Set<String> keys = params.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				maps.add(new BasicNameValuePair(key, params.get(key)));
			}
		}
		try {
			HttpPost httpPost = new HttpPost(mUrl);
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(maps,
					"utf-8");
			httpPost.setEntity(p_entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream is = httpEntity.getContent();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			// Success and failure both go through OnHttpResult; a failure arrives as the text Http
			// post Errors: followed by the exception.
			mRENetInterface.OnHttpResult(mN, sb.toString());
		} catch (Exception e) {
			mRENetInterface.OnHttpResult(mN, "Http post Errors:"+e.toString());
		}
    }

	private void broadcastResult(String msg) {
	  	Intent it = new Intent(mIntentName);
		it.putExtra(this.getSenderName(), msg);
		mContext.sendBroadcast(it);
	}
	
	private void broadcastErrors(String errMsg) {
		Intent it = new Intent(mIntentName);
		it.putExtra(this.getSenderName(), errMsg);
		mContext.sendBroadcast(it);
	}

	/**
	 * Always resets the request type to HTTPTYPE_NORMAL, so the other overloads set any other type
	 * after this call or instead of it.
	 */
	public void setParams(String url, String cmd, String data,String  intentName){
		mUrl = url;
		mCmd = cmd;
		mData = data;
		mIntentName = intentName;
		mFlagHttpType = HTTPTYPE_NORMAL;
	}

	public void setParams(String url, String cmd, String data, String intentName, int flagHttpType) {
		mUrl = url;
		mCmd = cmd;
		mData = data;
		mIntentName = intentName;
		mFlagHttpType = flagHttpType;
	}
	public void setParams(String url, String cmd, String data, String intentName, int flagHttpType,int ringID, String ringName, String downloadPath,int useIdAsName ) {
		// The type has to be assigned after this call, which would otherwise leave it at
		// HTTPTYPE_NORMAL.
		setParams(url, cmd, data, intentName);
		this.mFlagHttpType = flagHttpType;
		this.mRingID=ringID;
		this.mRingName=ringName;
		this.mDownloadPath=downloadPath;
		this.mUseIdAsName=useIdAsName;
}
	
	public void setUploadInfo(String tag,String comment,String filePath, String name){
		this.mTag=tag;
		this.mComment=comment;
		this.mFullFilePath = filePath;
		this.mFileName = name;
	}
}
