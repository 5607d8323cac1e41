/*
 * Feeds recorded audio to the native pitch analyser, which produces a MIDI file. init(String...)
 * prepares the analyser and sizes a byte buffer for one frame. openfile opens a native session for
 * the file at 11025 Hz with the chosen instrument. encode turns a block of eight frames into
 * little-endian bytes and analyses each frame, and closefile generates the MIDI output and ends
 * the session. mEncHandle holds the session handle, and zero means no session.
 */
package symetor.minterface;

import android.os.Handler;

import melrarex.audio.Pitch2Midi;

public class Pitch2MidiEncoder implements RGGEncoder {
	Handler synmutex = new Handler();
	int mEncHandle = 0;

	Pitch2Midi mPitch2Midi = new Pitch2Midi();
	public static final int SAMPLERATE = 11025;
	int mInstrument = 1;

	int mFrameLen;
	int mFrameCnt;
	byte[]mSampleBuf;

	static {
		System.loadLibrary("pitch2midi");
	}

	public Pitch2MidiEncoder()
	{
	}
	@Override
	public boolean init(int chn,int samplerate, int rate) {
		// The generic init always reports failure; this encoder is set up through the
		// version-taking overloads instead.
		return false;
	}
	public boolean init(String version) {
		mEncHandle = 0;
		// Same as init(version, 168).
		mPitch2Midi.getFrameOK(version, 168);
		mFrameLen = mPitch2Midi.getFrameLen(SAMPLERATE);
		// Two bytes per sample, since encode splits each 16-bit sample into a byte pair.
		mSampleBuf = new byte[mFrameLen * 2];
		mFrameCnt = 8;
		mInstrument = 1;
		return true;
	}
	public boolean init(String version,int progIndex) {
		mEncHandle = 0;
		mPitch2Midi.getFrameOK(version, progIndex);
		mFrameLen = mPitch2Midi.getFrameLen(SAMPLERATE);
		mSampleBuf = new byte[mFrameLen * 2];
		mFrameCnt = 8;
		mInstrument = 1;
		return true;
	}	

	@Override
	public void uninit() {
		if(mEncHandle != 0)
			mPitch2Midi.uninit(mEncHandle);
		mEncHandle = 0;
	}
	
	public int getFrameLen()
	{
		// Samples consumed by one encode call; with an mFrameLen of 512 this is 8 × 512 = 4096,
		// and the recorder sizes its read buffer to it.
		return mFrameLen * mFrameCnt;
	}
	
	public void setInstrument(int instrument)
	{
		 // Values outside 1..128 are ignored; the instrument takes effect only at the next
		 // openfile, which passes it to init.
		 if(instrument >=1 && instrument <=128)
		 {
			 mInstrument = instrument;
		 }
	}

	@Override
	public boolean openfile(String filename) {
        synchronized(synmutex)
        {
        	// With a session already open, openfile keeps it and reports success, so the filename
        	// is unused then.
        	if(mEncHandle == 0)
        	{
    			mEncHandle = mPitch2Midi.init(SAMPLERATE, filename,mInstrument);
    			if(mEncHandle != 0)
    				return true;
    			return false;
	        }
	        return true;
        }
	}

	@Override
	public boolean closefile() {
        synchronized(synmutex)
        {
			if(mEncHandle != 0)
			{
				// MIDI is generated from the session before it is released; the handle is dropped
				// right after.
				mPitch2Midi.genmidi(mEncHandle);
				mPitch2Midi.uninit(mEncHandle);
				mEncHandle = 0;
			}
			else
				return false;
			
	        return true;
        }
	}

	@Override
	public int encode(byte[] buf, int size) {
		return 0;
	}

	@Override
	public int encode(short[] buf, int size) {
        synchronized(synmutex)
        {
    		// size is not consulted, so buf must hold at least mFrameLen × mFrameCnt samples,
    		// frame k starting at sample mFrameLen × k; without a session the bytes are converted
    		// but not analysed.
    		for(int k = 0;k<mFrameCnt;k++)
    		{
    			// split each sample into little-endian bytes
    			for(int i = 0;i<mFrameLen;i++)
    			{
    				mSampleBuf[i*2] = (byte)((buf[mFrameLen*k + i]) & 0xff);
    				mSampleBuf[i*2 + 1] = (byte)(((buf[mFrameLen*k + i])&0xff00) >> 8);
    			}
    			if(mEncHandle != 0)
    			{
    				mPitch2Midi.analysis(mEncHandle, mSampleBuf);
    			}
    		}
			// Returns size as given, whether or not a session analysed the samples.
			return size;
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
