/*
 * Common contract for the recorder's output formats. init prepares the encoder, and openfile and
 * closefile bracket one output file. Between them the encode overloads take PCM, and uninit
 * releases the encoder.
 */
package symetor.minterface;

/* record -> buf -> encode -> encbuf -> writefile */
public interface RGGEncoder {
	public abstract boolean init(int chn,int samplerate,int rate);
	public abstract void uninit();

	// open/close the output file
	public abstract boolean openfile(String filename);
	public abstract boolean closefile();

	public abstract int encode(byte[] buf, int size);
	public abstract int encode(short[] buf, int size);
	public abstract int encode(byte[] pcmBuf,int pcmSize, byte[] encBuf);
	public abstract int encode(short[] pcmBuf,int pcmSize, byte[] encBuf);
}
