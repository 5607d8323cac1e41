/*
 * Fetches ring lists, and rings by id, from the server in two forms: a blocking form that waits
 * for and parses the response, and a form ending in A that only starts the request and hands the
 * response to the caller's notifier. Requests are XML built by MakeGetRingsListXML or
 * MakeGetTargetsListXML, and paged fetches store the query type, tag and keys so the older, newer
 * and latest helpers repeat the same query. UpdateLatestPageStatus and SetCurPage track the oldest
 * and latest loaded pages and whether the latest is full; the helpers choose pages from that
 * state. In the A flow, the caller parses the response and passes a refetched latest page to
 * CheckCurrentLatestMore.
 */
package symetor.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import symetor.DB.DevInfoSharePreference;
import symetor.data.RI;
import symetor.data.RingItemsXML;
import symetor.pub.NetworkProber;

import java.io.InputStream;
import java.util.List;

public class RingNetIRingList extends RingNetI
{
	static private final boolean _LOG_ = true;
	
	private String mUnitGetRingsList = "<unit>get_rings</unit>";
	private String mUnitTargetRingsList = "<unit>target_rings</unit>";
	/**
	 * -1 means nothing is loaded; otherwise the two give the range of pages seen since the last
	 * reset.
	 */
	protected int mLatestPageIndex = -1;
	protected int mOldestPageIndex = -1;
	/**
	 * The NewerMore helpers expect this to be true and the CurrentLatestMore helpers expect it to
	 * be false.
	 */
	private boolean mLatestPageFinished = false;
	/**
	 * Items held on the latest page, read before a refetch to tell how many of the returned items
	 * are new.
	 */
	private int mLatestGotNum = 0;
	
	private int mQueryType;
	private int mTagID;
	private List<String> mKeys;
	
	public int getCurTag()
	{
		return mTagID;
	}
	public List<String> getCurKeys() 
	{
		return mKeys;
	}
	public boolean GetIsLatestPageFinished()
	{
		return mLatestPageFinished;
	}
	
	public RingNetIRingList(Context context) {
		super(context);
	}
	
	private String MakeGetRingsListXML(String clientid, int page, int pagesize,
			int pagecount, int sortorder, int querytype, int tagid, List<String> keys)
	{
		// Keys are space-separated, e.g. ["a","b"] gives "a b".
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
				+ "<page>" + page + "</page>"
				+ "<page_size>" + pagesize + "</page_size>"
				+ "<query_type>" + querytype + "</query_type>"
				+ "<tag_id>" + tagid + "</tag_id>"
				+ "<keys>" + keys2 + "</keys>"
				+ "<page_count>" + pagecount + "</page_count>"
				+ "<sort_order>" + sortorder + "</sort_order>"
				+ "</xml>";
	}
	
	private String MakeGetTargetsListXML(String clientid, List<Integer> keys)
	{
		// Ring ids are comma-separated, e.g. [12, 7] gives "12,7"; null gives an empty rings
		// element.
		String keys2 = "";
		
		if (keys != null)
		{
			for(int i = 0; i < keys.size(); i++)
			{
				if (i != (keys.size() - 1))
					keys2 += keys.get(i) + ",";
				else
					keys2 += keys.get(i);
			}
		}
		
		return mXmlHeader + mUnitTargetRingsList
				+ "<cligen_id>" + clientid + "</cligen_id>"
				+ "<rings>" + keys2 + "</rings>"
				+ "</xml>";
	}
	
	private void HRGetRingsList(RingNetINotify onoti, int page, int pagecount, int desc,
			int querytype, int tagid, List<String> keys)
	{
		String clientid = DevInfoSharePreference.getClientGenID(ctx);
		int pagesize = PAGESIZE;

		ThreadHttpRequest hr = new ThreadHttpRequest(onoti, ctx, this);
		String content = MakeGetRingsListXML(clientid, page, pagesize, pagecount, desc, querytype, tagid, keys);
		hr.setParams(mUrl, CMD_AC_RINGS, content, this.getIntentName());
		hr.start();
	}
	
	private void HRGetTargetsList(RingNetINotify onoti, List<Integer> keys)
	{
		String clientid = DevInfoSharePreference.getClientGenID(ctx);

		ThreadHttpRequest hr = new ThreadHttpRequest(onoti, ctx, this);
		String content = MakeGetTargetsListXML(clientid, keys);
		// Uses the same command as ring lists; in the body only the unit element and the fields
		// differ.
		hr.setParams(mUrl, CMD_AC_RINGS, content, this.getIntentName());
		hr.start();
	}
	
	//验证GetRingList得到的数据的格式和内容是否正确
	RI.RingItems ParseInputStream(InputStream is)
	{
		RI.RingItems result = null;
		RingItemsXML itemsxml = new RingItemsXML();
		if (_LOG_)
			Log.w("GetRings", "GetRings from CACHE");

		assert(is != null);

		try {
			result = itemsxml.getRingItems(is);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	// eg:0,2,4,6,8,10...
	public void UpdateLatestPageStatus(RI.RingItems result, int operPageCount)
	{
		assert(operPageCount >= 1);
		// a failed fetch gives no result, which changes nothing
		if (result == null)
			return;
		//获得本次操作的页码，有可能本次操作default的页，此时current page == -1
		int currentPage = result.getCurPage();
		
		if (-1 != currentPage)
			assert(currentPage >= 0);
		SetCurPage(currentPage, operPageCount);

		// Only a result whose last page is the latest page updates the finished flag and
		// mLatestGotNum. A page holding 40 items counts as finished, an empty one does not.
		if (mLatestPageIndex == (currentPage + operPageCount - 1))
		{
			int nums = result.getItemCount();
			if (nums % PAGESIZE > 0 || nums == 0)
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
		this.mLatestPageIndex = -1;
		this.mOldestPageIndex = -1;
	}
	
	public RI.RingItems GetRingItemList(int page, int pagecount, int desc,
			int querytype, int tagid, List<String> keys)
	{
		RI.RingItems result = null;

		// An out-of-range query type sends nothing and yields null.
		if (querytype >= 0 && querytype < QUERYTYPE_COUNT)
		{
			RingNetINotify noti = new RingNetINotify();

			try
			{
				HRGetRingsList(noti, page, pagecount, desc, querytype, tagid, keys);
				
				//set query param
				mQueryType = querytype;
				mTagID = tagid;
				mKeys = keys;
				
				// Blocks until the response arrives or TIMEOUT runs out; the Toast below needs a
				// Looper on the calling thread.
				noti.waitForData(TIMEOUT);
				
				//判断数据流是否有获取成功。目前直接判断InputStream如果为空，则直接退出
				InputStream op = noti.getInputStream();
				if (op != null)
				{
					
				}
				else
				{
					Toast.makeText(ctx, "GetRingList服务器异常", Toast.LENGTH_SHORT).show();
					return null;
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}

			//parse xml
			result = ParseInputStream(noti.getInputStream());

			if (result != null)
			{
				//update record latest page indicator
				UpdateLatestPageStatus(result, pagecount);
			}
		}
		else
			assert(false);

		return result;
	}
	
	public RI.RingItems GetRingItemListOlderMore()
	{
		RI.RingItems result = null;
		// Returns null without a request when page 0 is already the oldest; with nothing loaded,
		// -1 steps to -2 and is clamped to page 0.
		int currentPage = mOldestPageIndex;

		if (currentPage == 0)
			return result;
		currentPage--;
		if (currentPage <= -1)
			currentPage = 0;

		result = GetRingItemList(currentPage, 1, SORTORDER_NEW2OLD, mQueryType, mTagID, mKeys);

		// GetRingItemList has already applied this update for a non-null result; a null result
		// returns early inside UpdateLatestPageStatus.
		UpdateLatestPageStatus(result, 1);
		
		return result;
	}
	
	public RI.RingItems GetRingItemListNewerMore()
	{
		RI.RingItems result = null;
		int currentPage = mLatestPageIndex;

		// Called only when the latest page is full, so the next page holds newer items, e.g.
		// latest 4 requests page 5.
		assert(this.GetIsLatestPageFinished() == true);
		currentPage += 1;

		result = GetRingItemList(currentPage, 1, SORTORDER_NEW2OLD,  mQueryType, mTagID, mKeys);
		
		UpdateLatestPageStatus(result, 1);
		
		return result;
	}
	
	//list<ringid>
	public RI.RingItems GetTargetRingList(List<Integer> keys)
	{
		RI.RingItems result = null;
		// Fetches the listed rings by id; the page range and fullness fields are left untouched.
		RingNetINotify noti = new RingNetINotify();

		try
		{
			HRGetTargetsList(noti, keys);
			
			noti.waitForData(TIMEOUT);
			
			//判断数据流是否有获取成功。目前直接判断InputStream如果为空，则直接退出
			InputStream op = noti.getInputStream();
			if (op != null)
			{
				
			}
			else
			{
				Toast.makeText(ctx, "GetRingList服务器异常", Toast.LENGTH_SHORT).show();
				return null;
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		//parse xml
		result = ParseInputStream(noti.getInputStream());

		assert(result != null);

		return result;
	}
	
	//取最新的数据，而页面不想变动
	public RI.RingItems GetRingItemListCurrentLatestMore()
	{
		RI.RingItems result = null;
		int currentPage = mLatestPageIndex;
		// Read before the fetch, because GetRingItemList overwrites mLatestGotNum from the
		// refetched page.
		int gotNum = mLatestGotNum;
		assert(this.GetIsLatestPageFinished() == false);
		
		// GetRingItemList updates the page status from the whole page.
		result = GetRingItemList(currentPage, 1, SORTORDER_NEW2OLD, mQueryType, mTagID, mKeys);

		// a failed fetch gives null
		if (result == null)
			return result;
		int nums = result.getItemCount();

		// E.g. gotNum 3 and nums 5 removes indexes 4, 3 and 2, leaving the 2 new items; an
		// unchanged count returns null, meaning nothing is new.
		if (nums != gotNum)
		{
			// the new items are at the head: remove the ones got before from the end
			for(int i = 0; i < gotNum; i++)
			{
				result.items.remove(nums-i-1);
			}
		}
		else
			result = null;

		return result;
	}

	public RI.RingItems GetRingItemListLatestMore()
	{
		RI.RingItems result = null;

		// REQUEST_LATESTPAGE asks for the newest two pages; the page range is then set from the
		// page number in the reply.
		result = GetRingItemList(REQUEST_LATESTPAGE, 2, SORTORDER_NEW2OLD, mQueryType, mTagID, mKeys);

		UpdateLatestPageStatus(result, 2);

		return result;
	}
	
	/**
	 * Starts the request without waiting; the response arrives through noti and the caller parses
	 * it. Returns -101 with no network, -103 for an invalid query type, and 0 otherwise, since
	 * errors are only printed.
	 */
	public int GetRingItemListA(RingNetINotify noti, int page, int pagecount, int desc,
			int querytype, int tagid, List<String> keys)
	{
		int ret = 0;
		
		if (querytype >= 0 && querytype < QUERYTYPE_COUNT)
		{
			boolean isnetok = NetworkProber.isNetworkAvailable(ctx);
			if (isnetok)
			{
				try
				{
					Log.w("RENOIF", "Start HRGetRingsListA");

					// A random query always asks for the latest two pages and ignores page and
					// pagecount.
					if (querytype == QUERYTYPE_RANDOM)
					{
						HRGetRingsList(noti, REQUEST_LATESTPAGE, 2, desc, querytype, tagid, keys);
					}
					else
						HRGetRingsList(noti, page, pagecount, desc, querytype, tagid, keys);
					
					//set query param
					mQueryType = querytype;
					// Stored so that the older, newer and latest A helpers repeat this query.
					mTagID = tagid;
					mKeys = keys;
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
			else
				ret = -101;
		}
		else
		{
			assert(false);
			ret = -103;
		}

		return ret;
	}
	
	public int GetRingItemListOlderMoreA(RingNetINotify noti)
	{
		int ret = 0;
		int currentPage = mOldestPageIndex;
		
		assert(mOldestPageIndex >= 0);
		// -105 means page 0 is already the oldest and nothing is sent; an unloaded -1 index is
		// clamped to page 0.
		if (currentPage == 0)
			return -105;
		currentPage--;
		if (currentPage <= -1)
			currentPage = 0;
		
		ret = GetRingItemListA(noti, currentPage, 1, SORTORDER_NEW2OLD,  mQueryType, mTagID, mKeys);
		
		return ret;
	}

	public int GetRingItemListNewerMoreA(RingNetINotify noti)
	{
		int ret = 0;
		int currentPage = mLatestPageIndex;
		assert(this.GetIsLatestPageFinished() == true);
		
		int lastpage = 1;
		
		// E.g. latest 4 requests page 5.
		currentPage += lastpage;
		
		ret = GetRingItemListA(noti, currentPage, 1, SORTORDER_NEW2OLD,  mQueryType, mTagID, mKeys);

		return ret;
	}
	
	//取最新的数据，而页面不想变动
	public int GetRingItemListCurrentLatestMoreA(RingNetINotify noti)
	{
		int ret = 0;
		int currentPage = mLatestPageIndex;
		assert(this.GetIsLatestPageFinished() == false);
		
		// Once parsed by the caller, the refetched latest page goes to CheckCurrentLatestMore.
		ret = GetRingItemListA(noti, currentPage, 1, SORTORDER_NEW2OLD, mQueryType, mTagID, mKeys);

		return ret;
	}

	public RI.RingItems CheckCurrentLatestMore(RI.RingItems rings)
	{
		RI.RingItems ret = null;
		
		// rings must not be null. mLatestGotNum is read before UpdateLatestPageStatus overwrites
		// it, e.g. with 3 held, 5 received updates the status and returns the 2 new items, while 3
		// received returns null.
		int nums = rings.getItemCount();
		int gotNum = mLatestGotNum;
		if (nums != gotNum)
		{
			//update page status from the whole page
			UpdateLatestPageStatus(rings, 1);
			// the new items are at the head: remove the ones got before from the end
			for(int i = 0; i < gotNum; i++)
			{
				rings.items.remove(nums-i-1);
			}
			assert(rings.getItemCount() > 0);
			ret = rings;
		}
		
		return ret;
	}
	
	public int GetRingItemListLatestMoreA(RingNetINotify noti)
	{
		int ret = 0;

		// Asks for one latest page, while the blocking GetRingItemListLatestMore asks for two.
		ret = GetRingItemListA(noti, REQUEST_LATESTPAGE, 1, SORTORDER_NEW2OLD, mQueryType, mTagID, mKeys);

		return ret;
	}
}
