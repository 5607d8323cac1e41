/*
 * Converts between 16-bit PCM amplitudes and whole decibels from -90 to 0 using the ascending
 * db_value table, where index j stands for j-90 dB. It also scales 16-bit samples down to 8 bits.
 */
package symetor.pub;

import android.util.Log;

public class PCMDB {   
	
	final static public int MAXDB = 90;
	static final int MAXDB_NUM = (MAXDB+1);
	static int db_value[] = {
	0,
	1,1,1,1,1,2,2,2,3,3,
	3,4,5,5,6,7,7,8,9,10,
	12,13,15,16,18,20,23,26,29,32,
	36,40,45,51,57,64,71,80,90,100,
	113,126,142,159,178,200,224,252,282,317,
	355,399,447,502,563,631,708,795,892,1000,
	1123,1259,1413,1585,1779,1996,2239,2512,2819,3163,
	3549,3982,4467,5012,5624,6310,7080,7944,8913,10000,
	11221,12590,14126,15849,17783,19953,22388,25119,28184,31623
	};
	// @return db range[-90,0]
			static public int pcm2db(short i){
		int pcm = Math.abs(i);
		int j = 0;
		for(j=0;j<MAXDB_NUM;j++){
			if(pcm == db_value[j]){
				return (j-MAXDB);
			}else if(j==MAXDB && pcm > db_value[j]){
				return 0;
			}else if(pcm < db_value[j]){
				assert(j>=1);
				// Values between two entries round down, so 14 gives -68.
				return (j-1-MAXDB);                
			}
		}      
		return (-MAXDB);
	}
	static public short db2pcm(int i){
		if(i < -MAXDB || i > 0)
			Log.d("PCMDB","bad db=" + i + "\n");
		assert(i >= -MAXDB && i <= 0);
		i += MAXDB;
		assert(i >= 0);
		return (short)db_value[i];
	}
	static public byte pcm16to8(short pcm) {
		// Integer math truncates toward zero, so 32767 gives 127, -32768 gives -128 and 255 gives
		// 0.
		return (byte)(pcm * 128 / 32768);
	}
}
