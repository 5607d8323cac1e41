/*
 * Writes raw 16-bit PCM to a file with no header. openfile replaces any existing file and opens a
 * buffered data stream on it, encode appends each sample little-endian, and closefile closes the
 * stream chain. init and uninit do nothing, so the output carries no sample rate or channel count.
 */
package symetor.minterface;

import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PCMEncoder implements RGGEncoder {
	Handler synmutex = new Handler();
	int mEncHandle = 0;
	File file;
	OutputStream os;
	BufferedOutputStream bos;
	DataOutputStream dos;

	public PCMEncoder()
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
        synchronized(synmutex)
        {
			// An existing file is deleted and recreated; failures here are only logged, since the
			// FileOutputStream below creates the file itself when needed.
			file = new File(filename);
			if(file.exists())        	
				file.delete();
			
			try {
				file.createNewFile();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failure to open the streams leaves dos unset, and openfile returns false.
			try {
				os = new FileOutputStream(file);
				bos = new BufferedOutputStream(os);
				dos = new DataOutputStream(bos);
			}
			catch (Throwable t) {
				return false;
			}
            return true;
        }		
	}

	@Override
	public boolean closefile() {
        synchronized(synmutex)
        {
			try {
				// Closing dos flushes the buffer and closes bos and os beneath it; any failure,
				// including dos never having been opened, is swallowed.
				dos.close();
			}
			catch (Throwable t) {
			}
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
			try {
				// DataOutputStream writes a short high byte first, so reversing each sample yields
				// little-endian bytes: 0x1234 becomes 0x3412, written as 0x34 then 0x12.
				for(int i = 0;i<size;i++)
					dos.writeShort(Short.reverseBytes(buf[i]));
			}
			catch(Throwable t) {
			}
			// Reports size, the sample count given, not the bytes written, which are twice that.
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
