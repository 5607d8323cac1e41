/*
 * Adapts the native MP3 encoder to RGGEncoder. init creates a native encoder and keeps its handle.
 * openfile and closefile start and stop output to a file through that handle, and
 * encode(short[],int) passes samples straight through. With a zero handle, openfile and closefile
 * report false and encode reports 0. Calls that touch output are serialized on synmutex.
 */
package symetor.minterface;

import android.os.Handler;

public class Mp3Encoder implements RGGEncoder {
	Handler synmutex = new Handler();
	int mLameHandle = 0;
	LameWrapper wrapper = new LameWrapper();

	/**
	 * MODE and QUALITY are handed unchanged to initEncoderJNI through mMode and mQuality.
	 */
	public static final int MODE = 3;
	public static final int QUALITY = 4;
	int mMode = MODE;
	int mQuality = QUALITY;

	public Mp3Encoder() {
	}
	@Override
	public boolean init(int chn,int samplerate, int rate) {
		mLameHandle = wrapper.initEncoderJNI(chn, samplerate, rate, mMode, mQuality);
		if(mLameHandle == 0)
			return false;
		return true;
	}

	@Override
	public void uninit() {
		if(mLameHandle != 0)
		{
			wrapper.destroyEncoderJNI(mLameHandle);
			// Zeroing the handle makes a second uninit do nothing and keeps later calls away from
			// the destroyed encoder.
			mLameHandle = 0;
		}
	}
	
	public void setEncodeCfg(int mode,int quality)
	{
		
	}

	@Override
	public boolean openfile(String filename) {

		synchronized(synmutex)
		{
	        boolean ret = false;
			if(mLameHandle != 0)
			{
				// Reports true once a handle exists, whatever startEncodeOutputJNI returns.
				wrapper.startEncodeOutputJNI(mLameHandle, filename);
				ret = true;
			}
			else
				ret = false;
			
			return ret;
		}
	}

	@Override
	public boolean closefile() {
		synchronized(synmutex)
		{
	        boolean ret = false;
			if(mLameHandle != 0)
			{
				wrapper.stopEncodeOutputJNI(mLameHandle);
				ret = true;
			}
			else
				ret = false;
			
			return ret;
		}
	}

	@Override
	public int encode(byte[] buf, int size) {
		return 0;
	};
	
	@Override
	public int encode(short[] buf, int size) {
    	int encsize = 0;
        synchronized(synmutex)
        {
    		if(mLameHandle != 0)
    		{
    			// The result is whatever the native call reports, or 0 when no encoder exists.
    			encsize = wrapper.encodeOutputJNI(mLameHandle, buf, size);
    		}
            return encsize;
        } 
	}

	@Override
	public int encode(byte[] pcmBuf, int pcmSize, byte[] encBuf) {
		return 0;
	}

	@Override
	public int encode(short[] pcmBuf, int pcmSize, byte[] encBuf) {
		return 0;
	}

}
