package symetor.minterface;

import android.os.Handler;

/**
 * Every method succeeds without doing anything: init, openfile and closefile report true, and each
 * encode returns 0 and writes no output.
 */
public class AACEncoder implements RGGEncoder{
	Handler synmutex = new Handler();
	int mEncHandle = 0;

	public AACEncoder()
	{
	}
	@Override
	public boolean init(int chn,int samplerate, int rate) {
		return true;
	}

	@Override
	public void uninit() {
		
	}

	@Override
	public boolean openfile(String filename) {
		return true;
	}

	@Override
	public boolean closefile() {
		return true;
	}

	@Override
	public int encode(byte[] buf, int size) {
		return 0;
	}

	@Override
	public int encode(short[] buf, int size) {
		return 0;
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
