/*
 * Fetches ring lists from the server as XML requests carrying a type, page and query, and tracks
 * the range of loaded pages so it can step to newer or older pages. GetRingItemList_Thread runs
 * the blocking GetRingItemList on a new thread and posts the parsed items to a Handler.
 * GetRingItemList builds the request through MakeGetRingsListXML and HRGetRingsList, waits for the
 * response, parses it, and passes it to UpdateLatestPageStatus, which widens the page range
 * through SetCurPage. The newer and older helpers read that range and the stored type and query
 * type, so a first fetch should come before them; ResetCurPage clears the range.
 */
package symetor.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.symetor.common.MRingItemsXML;
import com.symetor.common.MobileRI;

import symetor.DB.DevInfoSharePreference;

import java.io.InputStream;
import java.util.List;

public class RingNetIRBTList extends RingNetI
{
	/**
	 * Message.what value posted when a background fetch ends, whether or not any items were got.
	 */
	public static final int GETFINISH = 100;
	static private final boolean _LOG_ = true;
	
	/**
	 * Values for mType, sent as the request's type element.
	 */
	static public int MOBILE_MM = 0;
	static public int MOBILE_UNICOM = 1;
	static public int MOBILE_TELECOM = 2;
	
	private String mUnitGetRingsList = "<unit>crbt</unit>";
	/**
	 * -1 in either index means no page has been loaded yet; otherwise the two bound the range of
	 * pages seen so far.
	 */
	protected int mLatestPageIndex = -1;
	protected int mOldestPageIndex = -1;
	private boolean mLatestPageFinished = false;
	/**
	 * Items held on the latest page when it is partial, or PAGESIZE when it is full.
	 */
	private int mLatestGotNum = 0;
	int mType = MOBILE_MM;
	
	private int mQueryType;
	private int mTagID;
	private List<String> mKeys;
	
	public RingNetIRBTList(Context context) {
		super(context);
	}
	
	private String MakeGetRingsListXML(String clientid, int type, int page, int pagesize,
			int pagecount, int sortorder, int querytype, int tagid, List<String> keys)
	{
		// Keys are joined with single spaces, e.g. ["a","b"] gives "a b"; null or empty keys give
		// an empty keys element.
		String keys2 = "";
		
		if (keys != null)
		{
			for(int i = 0; i < keys.size(); i++)
			{
				if (i != (keys.size() - 1))
					keys2 += keys.get(i) + " ";
				else
					keys2 += keys.get(i);
			}
		}
		
		assert(SORTORDER_NEW2OLD == sortorder);
		
		return mXmlHeader + mUnitGetRingsList
				+ "<cligen_id>" + clientid + "</cligen_id>"
				+ "<type>" + type + "</type>"
				+ "<page>" + page + "</page>"
				+ "<page_size>" + pagesize + "</page_size>"
				+ "<query_type>" + querytype + "</query_type>"
				+ "<tag_id>" + tagid + "</tag_id>"
				+ "<keys>" + keys2 + "</keys>"
				+"<page_count>" + pagecount + "</page_count>"
				+ "<sort_order>" + sortorder + "</sort_order>"
				+ "</xml>";
	}
	
	private void HRGetRingsList(RingNetINotify onoti, int type, int page, int pagecount,
			int desc, int querytype, int tagid, List<String> keys)
	{
		String clientid = DevInfoSharePreference.getClientGenID(ctx);
		int pagesize = PAGESIZE;

		// The request runs on its own thread and reports the response through onoti, so this
		// method returns before any data arrives.
		ThreadHttpRequest hr = new ThreadHttpRequest(onoti, ctx, this);
		String content = MakeGetRingsListXML(clientid, type, page, pagesize, pagecount, desc, querytype, tagid, keys);
		hr.setParams(mUrl, CMD_AC_RINGS, content, this.getIntentName());
		hr.start();
	}
	
	public MobileRI.RingItems GetRingItemList(int type, int page, int pagecount,
			int desc, int querytype, int tagid, List<String> keys)
	{
		MobileRI.RingItems result = null;

		// An out-of-range query type sends nothing and yields null.
		if (querytype >= 0 && querytype < QUERYTYPE_COUNT)
		{
			RingNetINotify noti = new RingNetINotify();

			try
			{
				HRGetRingsList(noti, type, page, pagecount, desc, querytype, tagid, keys);
				
				//set query param
				mQueryType = querytype;
				mTagID = tagid;
				mKeys = keys;
				
				// Blocks the calling thread until the response arrives or TIMEOUT runs out.
				noti.waitForData(TIMEOUT);
				
				//判断数据流是否有获取成功。目前直接判断InputStream如果为空，则直接退出
				InputStream op = noti.getInputStream();
				if (op != null)
				{
					
				}
				else
				{
					// Toast needs a Looper on the calling thread, which GetRingItemList_Thread
					// prepares.
					Toast.makeText(ctx, "GetRingList服务器异常", Toast.LENGTH_SHORT).show();
					return null;
				}
			}
			catch(Throwable e)
			{
				// Errors are only printed; the code then goes on to parse whatever stream the
				// notifier holds.
				e.printStackTrace();
			}

			//parse xml
			result = ParseInputStream(noti.getInputStream());

			if (result != null)
			{
				//update record latest page indicator
				UpdateLatestPageStatus(result, pagecount);
				
				assert(result != null);
			}
			else
				result = null;
		}
		else
			assert(false);

		return result;
	}
	
	public void GetRingItemList_Thread(final Handler notify,final int type, final int page, 
				final int pagecount, final int desc, final int querytype, final int tagid, final List<String> keys)
	{
		// Stored so that the newer and older helpers request the same type.
		mType = type; 
		new Thread() {  
			public void run() 
            {  
				// Prepared so that Toast.makeText in GetRingItemList can run on this worker
				// thread.
				Looper.prepare();
				
	        	MobileRI.RingItems result = GetRingItemList(type, page, pagecount, desc,  querytype, tagid, keys);
	        
	        	Message _msg = new Message();             
	            _msg.what = GETFINISH; //标志，自定义的常量  
	            
	            Bundle data = new Bundle(); 
	        	// The result is null when the fetch or the parse fails, so the receiver must check
	        	// it.
	        	data.putSerializable("RingItems", result);  
	                 
	            _msg.setData(data);  
	            notify.sendMessage(_msg);  
            }  
		}.start();     
	}
	
	public void GetRingItemListNewer_Thread(final Handler notify)
	{
		// Requests the page after the latest loaded one, e.g. latest 4 gives page 5, with tag 0
		// and no keys.
		int current = mLatestPageIndex;
		current++;
		
		GetRingItemList_Thread(notify, mType, current, 1, SORTORDER_NEW2OLD, mQueryType, 0, null);
	}
	
	public int GetRingItemListOlder_Thread(final Handler notify)
	{
		// Returns -1 without a request when page 0 is already the oldest; otherwise it starts the
		// fetch and returns 0.
		int ret = -1;
		int current = mOldestPageIndex;

		if (current != 0)
		{
			current--;
			// With nothing loaded, mOldestPageIndex is -1 and the decrement gives -2, which is
			// clamped to page 0 too.
			if (current <= -1)
				current = 0;
		}
		else
			return ret;
		
		GetRingItemList_Thread(notify, mType, current, 1, SORTORDER_NEW2OLD, mQueryType, 0, null);

		ret = 0;
		
		return ret;
	}
	
	//验证GetRingList得到的数据的格式和内容是否正确
	MobileRI.RingItems ParseInputStream(InputStream is)
	{
		MobileRI.RingItems result = null;
		MRingItemsXML itemsxml = new MRingItemsXML();
		if (_LOG_)
			Log.w("GetRings", "GetRings from CACHE");

		assert(is != null);

		try {
			// Any parse error is printed and gives null.
			result = itemsxml.getRingItems(is);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	// eg:0,2,4,6,8,10...
	public void UpdateLatestPageStatus(MobileRI.RingItems result, int operPageCount)
	{
		assert(operPageCount >= 1);
		//获得本次操作的页码，有可能本次操作default的页，此时current page == -1
		int currentPage = result.getCurPage();
		
		if (-1 != currentPage)
			assert(currentPage >= 0);
		SetCurPage(currentPage, operPageCount);

		// Only a result that reaches the latest page updates the fullness fields, e.g.
		// 2*PAGESIZE+5 items gives mLatestGotNum 5 and not finished, while an exact multiple of
		// PAGESIZE marks the page finished.
		if (mLatestPageIndex == (currentPage + operPageCount - 1))
		{
			int nums = result.getItemCount();
			if (nums % PAGESIZE > 0)
			{
				mLatestPageFinished = false;
				mLatestGotNum = nums % PAGESIZE;
			}
			else
			{
				mLatestPageFinished = true;
				mLatestGotNum = PAGESIZE;
			}
		}
	}
	
	private void SetCurPage(int page, int pagecount)
	{
		// The first result sets both ends and later ones only widen them, e.g. page 3 with count 2
		// gives 3..4, then page 5 makes latest 5, then page 2 makes oldest 2.
		assert(page >= 0);

		//init current page index
		if (-1 == mLatestPageIndex)
			mLatestPageIndex = page + pagecount - 1;
		if (-1 == mOldestPageIndex)
			mOldestPageIndex = page;

		//extend the latest/oldest page range to include this page
		if (page > mLatestPageIndex)
			mLatestPageIndex = page + pagecount - 1;
		else if (page < mOldestPageIndex)
			mOldestPageIndex = page;
		
		assert(mLatestPageIndex >= mOldestPageIndex);
	}
	
	public int GetLatestPage()
	{
		return mLatestPageIndex;
	}

	public void ResetCurPage()
	{
		// With both ends cleared, the next result starts a new range.
		this.mLatestPageIndex = -1;
		this.mOldestPageIndex = -1;
	}
}
