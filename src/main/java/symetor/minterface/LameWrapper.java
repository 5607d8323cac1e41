/*
 * Declares the JNI entry points of the native library loaded in the static block; initEncoderJNI
 * returns an int handle that the other calls take and destroyEncoderJNI releases.
 */
package symetor.minterface;

public class LameWrapper {

	static {
		System.loadLibrary("mp3lame");
	}

	public native int initEncoderJNI(
		int numChannels,
		int sampleRate,
		int bitRate,
		int mode,
		int quality);
	
	public native void destroyEncoderJNI(int handle);
	
	public native int encodeOutputJNI(int handle, short[] buffer, int size);
	public native int encodeFileJNI(int handle, String inputFile, String outputFile);
	public native int startEncodeOutputJNI(int handle, String outputFile);
	public native int stopEncodeOutputJNI(int handle);
}
