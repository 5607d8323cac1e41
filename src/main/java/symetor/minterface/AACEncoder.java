package symetor.minterface;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC (LC) through Android's MediaCodec, written as ADTS frames into the opened file.
 */
public class AACEncoder implements RGGEncoder{
	Handler synmutex = new Handler();
	int mEncHandle = 0;
	static final String MIME = "audio/mp4a-latm";
	static final int[] SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };
	static final long TIMEOUT_US = 10000;
	MediaCodec mCodec = null;
	MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
	FileOutputStream mOut = null;
	int mChn;
	int mSampleRateIndex;
	long mSamples;

	public AACEncoder()
	{
	}
	@Override
	public boolean init(int chn,int samplerate, int rate) {
		mChn = chn;
		mSampleRateIndex = 0;
		while (mSampleRateIndex < SAMPLE_RATES.length - 1 && SAMPLE_RATES[mSampleRateIndex] > samplerate) {
			mSampleRateIndex++;
		}
		try {
			MediaFormat format = MediaFormat.createAudioFormat(MIME, samplerate, chn);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			format.setInteger(MediaFormat.KEY_BIT_RATE, rate * 1000);
			mCodec = MediaCodec.createEncoderByType(MIME);
			mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mCodec.start();
		} catch (Exception e) {
			e.printStackTrace();
			mCodec = null;
			return false;
		}
		mEncHandle = 1;
		return true;
	}

	@Override
	public void uninit() {
		if (mCodec != null) {
			mCodec.stop();
			mCodec.release();
			mCodec = null;
		}
		mEncHandle = 0;
	}

	@Override
	public boolean openfile(String filename) {
		synchronized(synmutex)
		{
			try {
				mOut = new FileOutputStream(filename);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			mSamples = 0;
			return mCodec != null;
		}
	}

	/**
	 * Ends the stream, writes what the codec still holds and closes the file; the codec is then
	 * ready for the next file.
	 */
	@Override
	public boolean closefile() {
		synchronized(synmutex)
		{
			if (mOut == null) {
				return false;
			}
			try {
				if (mCodec != null) {
					queue(null, 0);
					drain(true);
					mCodec.flush();
				}
				mOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mOut = null;
			return true;
		}
	}

	@Override
	public int encode(byte[] buf, int size) {
		return 0;
	}

	/**
	 * Encodes size 16-bit samples; returns the number of AAC bytes written.
	 */
	@Override
	public int encode(short[] buf, int size) {
		synchronized(synmutex)
		{
			if (mCodec == null || mOut == null) {
				return 0;
			}
			try {
				queue(buf, size);
				return drain(false);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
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

	/** Hands the samples (null: the end of the stream) to the codec, as many input buffers as they fill. */
	void queue(short[] buf, int size) {
		int done = 0;
		while (true) {
			int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
			if (index < 0) {
				drain(false);
				continue;
			}
			ByteBuffer in = mCodec.getInputBuffer(index);
			in.clear();
			int n = Math.min(size - done, in.remaining() / 2);
			for (int i = 0; i < n; i++) {
				in.put((byte) (buf[done + i] & 0xff));
				in.put((byte) ((buf[done + i] >> 8) & 0xff));
			}
			long timeUs = mSamples * 1000000L / SAMPLE_RATES[mSampleRateIndex] / mChn;
			mSamples += n;
			done += n;
			mCodec.queueInputBuffer(index, 0, n * 2, timeUs, buf == null ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
			if (done >= size) {
				return;
			}
		}
	}

	/** Writes the frames the codec has ready, each behind its ADTS header; to the end of the stream when asked. */
	int drain(boolean toEnd) {
		int written = 0;
		int waits = 0;
		while (true) {
			int index = mCodec.dequeueOutputBuffer(mInfo, TIMEOUT_US);
			if (index < 0) {
				if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
						|| (toEnd && index == MediaCodec.INFO_TRY_AGAIN_LATER && ++waits < 100)) {
					continue;
				}
				return written;
			}
			ByteBuffer out = mCodec.getOutputBuffer(index);
			if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mInfo.size > 0) {
				byte[] frame = new byte[mInfo.size + 7];
				writeAdtsHeader(frame, frame.length);
				out.position(mInfo.offset);
				out.get(frame, 7, mInfo.size);
				try {
					mOut.write(frame);
				} catch (IOException e) {
					e.printStackTrace();
				}
				written += frame.length;
			}
			boolean end = (mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
			mCodec.releaseOutputBuffer(index, false);
			if (end) {
				return written;
			}
		}
	}

	/** The 7-byte ADTS header of an AAC LC frame of frameLength bytes, header included. */
	void writeAdtsHeader(byte[] frame, int frameLength) {
		int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xF1;
		frame[2] = (byte) (((profile - 1) << 6) + (mSampleRateIndex << 2) + (mChn >> 2));
		frame[3] = (byte) (((mChn & 3) << 6) + (frameLength >> 11));
		frame[4] = (byte) ((frameLength & 0x7FF) >> 3);
		frame[5] = (byte) (((frameLength & 7) << 5) + 0x1F);
		frame[6] = (byte) 0xFC;
	}
}
