/*
 * Static holder for a ring choice and file names, no methods.
 */
package symetor.pubTool;

public class SetRingToneWorker {
    static int mWhich = 0;
	static String mFullfilename = ""; 
	static String mFilename = ""; 
	static String mPurename = ""; 
}
