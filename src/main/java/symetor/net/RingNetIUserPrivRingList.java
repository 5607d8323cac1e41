/*
 * Fetches, in pages, one of seven per-user ring lists: marked, discussed, praised and disliked
 * rings, plus uploads that passed, failed or are still under review. Each request body is built as
 * XML and sent on a ThreadHttpRequest thread, which passes the reply to this object's OnHttpResult
 * together with the notify object. GetUserPrivRingItemList blocks on that notify object and parses
 * the stream it then holds, while the methods ending in A only start the request and return a
 * status code. mUserPrivType remembers the last requested type, so the older-page methods ask for
 * the same list again.
 */
package symetor.net;

import android.content.Context;
import android.widget.Toast;

import symetor.DB.DevInfoSharePreference;
import symetor.data.RI;
import symetor.data.RingItemsXML;
import symetor.pub.NetworkProber;

public class  RingNetIUserPrivRingList extends RingNetIRingList {

	//用户私有列表类型
	//0.标记铃音列表
	//1.讨论过的列表
	//2.赞过的列表
	//3.不喜欢的列表
	//4.通过审核的上传铃音
	//5.未通过
	//6.审核中

	private String mUnitGetMarkedRingsList = "<unit>get_marked_rings</unit>";
	private String mUnitGetDislikedRingsList = "<unit>get_disliked_rings</unit>";
	private String mUnitGetPraisedRingsList = "<unit>get_praised_rings</unit>";
	private String mUnitGetDiscussedRingsList = "<unit>get_discussed_rings</unit>";
	private String mUnitGetUploadedPassRingsList = "<unit>get_passed_rings</unit>";
	private String mUnitGetUploadedNopassRingsList = "<unit>get_nopassed_rings</unit>";
	private String mUnitGetUploadedCheckingRingsList = "<unit>get_checking_rings</unit>";
		
	public RingNetIUserPrivRingList(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Type of the most recent request, set before each send; the older-page methods reuse it so
	 * paging stays on the same list.
	 */
	int mUserPrivType=0; 
	/**
	 * Picks the unit tag whose USERPRIV_ constant equals userpriv_type, then appends cligen_id,
	 * page, page_size, page_count and order as elements after mXmlHeader and closes with </xml>;
	 * for example, page 2 with size 20 gives <page>2</page><page_size>20</page_size>.
	 */
	String MakeGetUserPrivRingsListXML(String cli_gen_id, int page, int page_size, int page_count, int order, int userpriv_type)
	{
		String UnitGetRingsList = null;
		if (userpriv_type==USERPRIV_IMARKED)
			UnitGetRingsList = mUnitGetMarkedRingsList;
		else if (userpriv_type==USERPRIV_IDISCUSSED)
			UnitGetRingsList = mUnitGetDiscussedRingsList;
		else if (userpriv_type==USERPRIV_IPRAISED)
			UnitGetRingsList = mUnitGetPraisedRingsList;
		else if (userpriv_type==USERPRIV_IDISLIKED)
			UnitGetRingsList = mUnitGetDislikedRingsList;
		else if (userpriv_type==USERPRIV_IUPLOADED_PASS)
			UnitGetRingsList = mUnitGetUploadedPassRingsList;
		else if (userpriv_type==USERPRIV_IUPLOADED_NOPASS)
			UnitGetRingsList = mUnitGetUploadedNopassRingsList;
		else if (userpriv_type==USERPRIV_IUPLOADED_CHECKING)
			UnitGetRingsList = mUnitGetUploadedCheckingRingsList;
		else 
			assert false;
		
		return	mXmlHeader
				+UnitGetRingsList
				+"<cligen_id>"
				+ cli_gen_id
				+ "</cligen_id>"

				+ "<page>"
				+ page
				+ "</page>"
				+

				"<page_size>"
				+ page_size
				+ "</page_size>"
				+

				"<page_count>"
				+ page_count
				+ "</page_count>"
				+ "<order>"
				+ order + "</order>"
				+ "</xml>";
	}
	/**
	 * Sends the request without waiting. The client id comes from shared preferences, the page
	 * size is always PAGESIZE, and the four-argument setParams makes this a plain form POST whose
	 * reply goes to this object's OnHttpResult with N.
	 */
	private void HRGetUserPrivRingsList(RingNetINotify N, int page,
			int page_count, int order, int userpriv_type) {
		assert userpriv_type == 0
				|| userpriv_type == 1
				|| userpriv_type == 2
				|| userpriv_type == 3
				|| userpriv_type == 4
				|| userpriv_type == 5
				|| userpriv_type == 6;

		String cliGenId = DevInfoSharePreference.getClientGenID(ctx);
		int page_size = PAGESIZE;

		ThreadHttpRequest httpRequest = new ThreadHttpRequest(N, ctx, this);
		String intentname = getIntentName();

		String postData = MakeGetUserPrivRingsListXML(cliGenId, page, page_size,
				page_count, order, userpriv_type);

		httpRequest.setParams(mUrl, CMD_AC_CLIENT, postData, intentname);
		httpRequest.start();
	}

	public RI.RingItems GetUserPrivRingItemList(int page, int page_count, int order, int userpriv_type) {
		// Returns null at once when there is no network, when no reply stream is present after
		// waiting up to TIMEOUT (after showing a toast), or when the reply does not parse into
		// items; otherwise the page status is updated before returning.
		boolean isnetok=NetworkProber.isNetworkAvailable(ctx);
		if(!isnetok)
		{
			return null;
		}else{
		RingItemsXML ringItemService = new RingItemsXML();		
		RI.RingItems items=null;
		RingNetINotify n=new RingNetINotify();
		
        assert userpriv_type==0||userpriv_type==1||userpriv_type==2||userpriv_type==3
					||userpriv_type==4||userpriv_type==5
					||userpriv_type==6;
		try {
	        mUserPrivType = userpriv_type;
			HRGetUserPrivRingsList(n, page, page_count, order, userpriv_type);			
		    // The request thread runs on its own, so this waits on the notify object's monitor for
		    // at most 15 seconds, unless the reply has already arrived.
		    n.waitForData(TIMEOUT); // 释放CPU，进入等待,15秒超时时间
		    if(n.getInputStream()==null){
		    	Toast.makeText(ctx, "HRGetUserPrivRingsList服务器异常", Toast.LENGTH_SHORT) .show();
		    	return null;
		    }
		    items=  ringItemService.getRingItems(n.getInputStream());

			if (items==null){
				return null;
				}
			 UpdateLatestPageStatus(items, page_count);		
		} catch (Throwable e) {
			// A thrown error is only printed, and the method falls through to return whatever
			// items held by then.
			e.printStackTrace();
		}
		
		assert items!=null;
		return items;
		}
	}
	
	// 更多
	public RI.RingItems GetUserPrivRingItemListOldMore() {
		final int page_count = 1;
		// Page index 0 means there is no older page, so null is returned without a request;
		// otherwise the page just before mOldestPageIndex is fetched, newest first, e.g. 3 gives
		// page 2.
		if (mOldestPageIndex==0) return null;
		int page = mOldestPageIndex-1;
		if(page<=-1) page=0;
	    RI.RingItems items= GetUserPrivRingItemList(page,  page_count, SORTORDER_NEW2OLD,  mUserPrivType);
	    UpdateLatestPageStatus(items, page_count);
	    return items;
	}
	

	
	/**
	 * Asynchronous form of GetUserPrivRingItemList: returns -101 without sending when the network
	 * is unavailable, otherwise 0 once the request thread is started, even if starting it threw;
	 * the reply is not parsed here.
	 */
	public int  GetUserPrivRingItemListA(RingNetINotify N, int page, int page_count, int order, int userpriv_type)
    {		
		assert userpriv_type==0||userpriv_type==1||userpriv_type==2||userpriv_type==3
		||userpriv_type==4||userpriv_type==5
		||userpriv_type==6||userpriv_type==7;
		
		 boolean isnetok=NetworkProber.isNetworkAvailable(ctx);
		 if(!isnetok)
		 {
			 return -101;
		 }
        try {
            mUserPrivType = userpriv_type;
            HRGetUserPrivRingsList(N, page, page_count, order, userpriv_type);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return  0;       
    }		
	
	public int  GetUserPrivRingItemListOldMoreA(RingNetINotify N) {
		final int page_count = 1;
		// Returns -105 when there is no older page; unlike GetUserPrivRingItemListOldMore, no page
		// status is updated here.
		if (mOldestPageIndex==0) return -105;
		int page = mOldestPageIndex-1;
		if(page<=-1) page=0;
	    return GetUserPrivRingItemListA(N, page,  page_count, SORTORDER_NEW2OLD,  mUserPrivType);
	}
	
}
