/*
 * Declares JNI-bound native instance methods; calling any throws UnsatisfiedLinkError unless its
 * native library has been loaded.
 */
package melrarex.audio;

public class Pitch2Midi
{
	public native int init(int mode, String wavfile, int beat);
	public native int analysis(int start, byte[] beat);
	public native int getFrameLen(int mode);
	public native int getFrameOK(String midifile, int channel);
	public native int genmidi(int finish);
	public native void uninit(int channel);

}
