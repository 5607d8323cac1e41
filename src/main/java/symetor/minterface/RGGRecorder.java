/*
 * Records mono 16-bit microphone audio and streams it into one of three encoders. init creates the
 * MP3, AAC and MIDI encoders. initRecorder picks one of them, sizes the shared read buffer and
 * builds an AudioRecord at the matching rate. startRecord starts capture and a writer thread that
 * reads, updates the VU meter and encodes until mIsRecording clears. stopRecord stops capture,
 * waits for the thread and closes the encoder's file. The calls need that order: init,
 * initRecorder, startRecord, stopRecord.
 */
package symetor.minterface;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import symetor.pubUI.VUBar;

public class RGGRecorder {
    public static final int ENC_INVALID = -1;
    public static final int ENC_MID = 0;
    public static final int ENC_MP3 = 1;
    public static final int ENC_AAC = 2;
    
    
    public static final int MIN_BUFFERSIZE = 4096;  
    /**
     * Set by the constructor: 22050 up to API level GINGERBREAD_MR1, 44100 above it; being static,
     * it holds the last constructed instance's choice.
     */
    public static int SAMPLE_RATE = 44100;  
 
    public static final int MSG_AUTOSTOP = 1;
    public static final int MSG_REFRESH_RECORDTIME = 2;
    public static final int NUM_CHANNELS = 1;
    public static final int SAMPLE_COUNT_PERREAD = 4096;

    /**
     * In kbit/s; AACEncoder turns it into 96000 bit/s.
     */
    public static final int BITRATE = 96;
    
    private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    
    private AudioRecord mRecorder;  
    private short[] mBuffer;


    public RGGEncoder mEnc;
    public Mp3Encoder mMp3Enc;
    public AACEncoder mAACEnc;
    public Pitch2MidiEncoder mPitch2MidiEnc;
	
    Context mCtx = null;
    
    int mEncMode = ENC_INVALID;
    
    String TAG = "RGGRecorder";
	public RGGRecorder(Context context)  
    {  
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
			SAMPLE_RATE = 22050;
		else
			SAMPLE_RATE = 44100;		
		// Field initializers run before the constructor body, so this overrides the mSampleRate
		// initializer below with the rate just chosen.
		mSampleRate = SAMPLE_RATE;
        mCtx = context;
    }
	
	private int mSampleRate = SAMPLE_RATE;
	
	protected volatile boolean mIsRecording = false;
	
	Handler synmutex = new Handler();
	public boolean getIsRecording()
	{
		return mIsRecording;
	}
	
	VUBar mVUBar = null;
	Thread mWriteThread;

	int getMinBufferSize() {
        int ret = 0;	
        try {
	        ret = AudioRecord.getMinBufferSize(SAMPLE_RATE, 
	        		channelConfig, audioFormat);
	        Log.i("Record", "getMinBufferSize="+ret);
	        // AudioRecord.getMinBufferSize gives a byte count or a negative error code; both small
	        // values and error codes become 4096, while an IllegalArgumentException leaves 0.
	        if (ret < MIN_BUFFERSIZE)
	        	ret = MIN_BUFFERSIZE;
        }
        catch(IllegalArgumentException e)
        {
        }
        return ret; 
	}
    
    public boolean init(String version,int inittype)
	{
		boolean ret = true;
        // init all encoder
        mMp3Enc = new Mp3Encoder();
        ret = mMp3Enc.init(NUM_CHANNELS, SAMPLE_RATE, BITRATE);
        // Only the MP3 setup can end init early; the result returned is the MIDI setup's.
        if(ret == false)
            return false;
        
        mAACEnc = new AACEncoder();
        mAACEnc.init(NUM_CHANNELS, SAMPLE_RATE, BITRATE);
        
        // init midi encode
        mPitch2MidiEnc = new Pitch2MidiEncoder();
        ret = mPitch2MidiEnc.init(version,inittype);
        mPitch2MidiEnc.setInstrument(1);
        
        mEncMode = ENC_INVALID;
        return ret;
	}
	
	public boolean initRecorder(int encmode)
	{
		if(encmode == ENC_MP3)
		{
			mEnc = mMp3Enc;
			mEncMode = encmode;
			mSampleRate = SAMPLE_RATE;
		}
		else if(encmode == ENC_AAC)
		{
			mEnc = mAACEnc;
			mEncMode = encmode;
			mSampleRate = SAMPLE_RATE;
		}
		else if(encmode == ENC_MID)
		{
			mEnc = mPitch2MidiEnc;
			mEncMode = encmode;
			mSampleRate = Pitch2MidiEncoder.SAMPLERATE;
		}
		else
		{
			// Any unknown mode falls back to MP3, as getSuffix does.
			mEnc = mMp3Enc;
			mEncMode = ENC_MP3;
			mSampleRate = SAMPLE_RATE;
		}
		
		int bufsize = 0;
		if(mEncMode == ENC_MID)
		{
			// For MIDI the buffer holds exactly the eight frames that Pitch2MidiEncoder.encode
			// takes per call.
			bufsize = mPitch2MidiEnc.getFrameLen();
		}
		else
		{
			// The value is a byte count but is used here as the number of samples, so the buffer
			// holds twice the minimum in bytes.
			bufsize = getMinBufferSize();
		}
		mBuffer = new short[bufsize];
        Log.i("Record", "new AudioRecord minbuffersize="+bufsize);
		
        // bufsize × 2 converts samples to bytes for the 16-bit format.
        mRecorder = new AudioRecord(AudioSource.MIC,
                    mSampleRate,
                    channelConfig, audioFormat,
                    bufsize * 2);
        
        boolean ret = true;
        if(mRecorder == null)
            ret = false;
        else
        {
        	// A recorder that did not reach STATE_INITIALIZED is released and nulled, so
        	// startRecord later returns without recording.
        	if(mRecorder.getState() == AudioRecord.STATE_INITIALIZED)
			{
			    Log.i("Recorder","Audio recorder initialised at " + mRecorder.getSampleRate()); 
			}
			else
			{
				if(mRecorder != null)
				{
			        mRecorder.release();
			        mRecorder = null;
			        Log.i("Recorder","Audio recorder failed "); 
					ret = false;
				}
			}
        }
        return ret;
	}
	public void startRecord(String filename)
	{
		try
		{
	        if(mRecorder == null)
	            return ;	
	        
			mRecorder.startRecording();
		}
		catch(IllegalStateException e )
		{
			Toast.makeText(
                    mCtx, 
                    e.getMessage(), 
                    Toast.LENGTH_SHORT
            ).show();
			Log.e("Record", "startRecording " + e.getMessage());  			    
			return;
		}
		// Set only once recording started, and before the write thread starts.
		mIsRecording = true;
		startBufferedWrite(filename);
	}
	
	public void setVUBar( VUBar vubar )
	{
		mVUBar = vubar;
	}
	private void startBufferedWrite(String filename) {  
		
        // The file is opened before the thread starts, so the first encode already has a target.
        mEnc.openfile(filename);
        assert(mIsRecording);
        mWriteThread = new Thread() {  
            public void run() {
            try
            {
                while (mIsRecording) {  
                    // read returns the number of samples filled; only that many are used below, as
                    // the rest of mBuffer can hold older data.
                    int readSize = mRecorder.read(mBuffer, 0, mBuffer.length); 
                    if (readSize > 0) {

                        boolean updatevu = true;

                        short vu[] = new short[NUM_CHANNELS]; 
                        for(int n=0;n<NUM_CHANNELS;n++) vu[n]=0;

                        if ( updatevu ) {
                            // peak level sampled from every third value
                            for(int i=0; i<readSize; i+=3) {
                                for( int n=0; n<NUM_CHANNELS; n++ ) {
                                    vu[n]=(short)Math.max(vu[n], (short)Math.abs(mBuffer[i]));
                                }
                            }

                            if ( mVUBar != null ) {
                                mVUBar.setVU(vu);
                            }
                        }

                        // readSize rather than mBuffer.length is passed, so a short read encodes
                        // only fresh samples; Pitch2MidiEncoder ignores it and takes the whole
                        // block.
                        mEnc.encode(mBuffer,readSize);
                    }
                }
                Log.i(TAG,"Exit record thread");
            }catch(final IllegalStateException e )
            {
            	// Toast needs a Looper thread, so it is shown through the recorder's own handler.
            	synmutex.post(new Runnable() {
            		public void run() {
            			Toast.makeText(mCtx, e.getMessage(), Toast.LENGTH_SHORT).show();
            		}
            	});
            }
            }
        };
        mWriteThread.start();
    }  
	
	public void stopRecord()
	{
		// Clearing the flag ends the read loop; the read under way is encoded before closefile runs.
		mIsRecording = false;
        if(mRecorder!=null)
        {
    		if(mRecorder.getState() == AudioRecord.STATE_INITIALIZED)
			{
				// stop comes first so the thread's pending read can end and join return; release
				// waits until the thread has exited, so no read runs on a released recorder.
				mRecorder.stop();
				try {
					mWriteThread.join();
				} catch (InterruptedException e) {
				}
				mRecorder.release();
			}
            // closefile runs after join, so no encode overlaps the close; it runs even when the
            // recorder never initialised.
            stopBufferedWrite();        	
        }
	}
    private void stopBufferedWrite() 
    {
        if (null != mEnc) {  
        	mEnc.closefile();
        }  
    }  
    public String getSuffix(int encmode)
    {
    	// Unknown modes get mp3, matching initRecorder's fallback.
    	String suffix = "mp3";
    	if(encmode == ENC_MP3)
    		suffix = "mp3";
    	else if(encmode == ENC_AAC)
    		suffix = "aac";
    	else if(encmode == ENC_MID)
    		suffix = "mid";
    	return suffix;
    }
}
