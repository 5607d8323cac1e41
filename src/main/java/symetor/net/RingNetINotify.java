/*
 * Hands one request's outcome from the request thread to its caller: the reply stream, a lock
 * object used to wait for it, and an optional handler for status messages.
 */
package symetor.net;

import android.os.Handler;
import android.util.Log;

import java.io.InputStream;

public class RingNetINotify{
	Handler mNotifyHandle=null;
	Handler mH=null;//monitor used to wait for and signal the http result
	private InputStream mIS=null;
	
	public RingNetINotify(){
		// new Handler() needs a Looper on the constructing thread. In the shown code mH is used
		// only as a lock for wait and notify.
		mH = new Handler();
	}
	
	public void setOutHandler(Handler h){
		mNotifyHandle=h;
	}
	
	public InputStream getInputStream(){
		return mIS;
	}
	
	public void setInputStream(InputStream is){
		synchronized( mH ) {
			mIS=is;
		}
	}
	
	/**
	 * Returns at once if a stream is already set. Otherwise it waits up to time milliseconds for
	 * notify, and the stream can still be null after a timeout or an interrupt.
	 */
	void waitForData(int time){
		synchronized( mH ) {
			try {
				if (mIS==null){			
					mH.wait(time);
				}
			} catch (InterruptedException e1) {
				Log.w("","Get HRGetServTagList exception");
				e1.printStackTrace();
			}					
		}
	}

}
