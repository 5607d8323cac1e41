/*
 * Saves server page XML to files named by page size and page number under the page-cache
 * directory, reads them back, and steps to neighbouring pages. ReloadPage records the size and
 * number it opened in static fields, and the older and newer variants step one page from that
 * record, so a successful ReloadPage must come first.
 */
package symetor.net;

import android.content.Context;

import symetor.pub.PublicFunc;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class RingPageCache{
	
	static int  mPageSize = 0;
	static int  mPage    = -1;
	/**
	 * Copies the stream in 4 KB chunks to a file such as page_s20_3.xml for size 20 and page 3,
	 * overwriting any earlier copy; failures are printed, not thrown, and inputstream is left open
	 * for the caller.
	 */
	public static void StorePage(Context ctx, InputStream inputstream, int pagesize, int page)
	{
		int bytesum = 0;
		int byteread = 0;
		String path = PublicFunc.getPAGECACHE_PATH(ctx);
		String fullfilename = path+"/page"+"_s"+pagesize+"_"+page+".xml";
		FileOutputStream fs;
		try {
			fs = new FileOutputStream(fullfilename);
	        byte[] buffer = new byte[1024 * 4];
	        while ((byteread = inputstream.read(buffer)) != -1) {
	            bytesum += byteread;
	            System.out.println(bytesum);
	            fs.write(buffer, 0, byteread);
	        }
	        fs.close();
	        return;
		} catch (FileNotFoundException e) {		
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("存储pagecache 失败");
			e.printStackTrace();			
		}

	}
	
	static int  FindLatestPageIndex(){
		return -1;
	}
	
	public static InputStream  ReloadPage(Context ctx,  int pagesize, int page)
	{
		InputStream  input;
		String path = PublicFunc.getPAGECACHE_PATH(ctx);
		String fullfilename = path+"/page"+"_s"+pagesize+"_"+page+".xml";
		try {
			input = new FileInputStream(fullfilename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();			
			return null;
		}		
		// The position is recorded only after the file has opened, so a missing neighbour leaves
		// it unchanged.
		mPageSize  = pagesize;
		mPage      =  page;
		return input;	
	}
	
	public static InputStream  ReloadPageOlderMore(Context ctx)
	{
		assert mPageSize>0;
		int page = mPage;
		// Stepping below page 0 returns null, as when the recorded page is 0.
		if (--page<0)
			return null;
		return RingPageCache.ReloadPage( ctx, mPageSize, page);
	}
	
	public static InputStream  ReloadPageNewerMore(Context ctx)
	{
		assert mPageSize>0;
		int page = mPage;
		if (++page<0)
			return null;
		return RingPageCache.ReloadPage( ctx, mPageSize, page);
	}
	
}
