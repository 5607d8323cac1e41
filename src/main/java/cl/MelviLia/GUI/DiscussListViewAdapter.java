/*
 * Backs a list view of discussion items. getView inflates a row or reuses a recycled one, caches
 * the row's child views in a DiscussItemViewHolder, and fills them from the item at that position.
 * When its praise button is clicked, the holder looks up the row's current item, sends the praise
 * request on a worker thread, and posts the returned count back to update the item and the button.
 * Items are appended with addDiscussItemList and removed with cleanDiscussItemList; neither method
 * notifies the list view itself.
 */
package cl.MelviLia.GUI;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cl.MelviLia.GlobalID;
import cl.MelviLia.R;
import cl.MelviLia.UI.IconButton;

import symetor.DB.UserInfoSharePreference;
import symetor.data.RI;
import symetor.net.RingNetI;
import symetor.net.RingNetIDevInfo;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class DiscussListViewAdapter extends BaseAdapter {
	private  LayoutInflater mInflater = null;
	List<RI.DiscussItem> itemdata;
	private int selectedPosition = -1;	
	DiscussListViewAdapter madapter = this;
	Context ctx;
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	public DiscussListViewAdapter(Context context) {  
		mInflater = LayoutInflater.from(context);
		ctx = context;
		init();
	}
	
	public DiscussListViewAdapter(Context context, List<RI.DiscussItem> list) {  
		mInflater = LayoutInflater.from(context);
		this.itemdata = list;
		ctx = context;
		init();
	}
	void init(){
		
	}
	
	
	/**
	 * A null backing list counts as zero rows, so the view can be attached before any data
	 * arrives.
	 */
	public int getCount() {
		return itemdata == null ? 0 : itemdata.size();
	}
	public Object getItem(int position) {
		return itemdata == null ? null : itemdata.get(position);
	}
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Appends rather than replaces, creating the backing list on first use; returns -1 for null
	 * input and 0 otherwise. When the list came from the constructor, the caller's own list grows
	 * too, because the same reference is kept.
	 */
	public long addDiscussItemList(List<RI.DiscussItem> listdata){
		if(listdata==null)
			return -1;
		if(itemdata==null)
			itemdata = new ArrayList<RI.DiscussItem>();
		itemdata.addAll(listdata);
		return 0;
	}
	public long cleanDiscussItemList(){
		if(itemdata!=null)
			itemdata.clear();
		return 0;
	}
	class DiscussItemViewHolder {
		//头像
		private ImageView PortraitView;
		//包括显示nickname，serallocid， itemid, 测试功能
		public TextView shownicknameView;
		//包括显示item发表时间
		public TextView publishTimeView;
		public TextView discussTextView;
		//包括显示item编号，测试功能
		public TextView showitemposView;
		/**
		 * Rewritten by getView on every bind, so a recycled row's click acts on the item it
		 * currently shows, not the one it was first built for.
		 */
		int pos;
		//点赞按钮
		public IconButton PraiseBtn;
		DiscussItemViewHolder holder = this;
		void setOnClick(){
			PraiseBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final RI.DiscussItem item = itemdata.get(pos);
					// Created inside onClick on the main thread, so the posted Runnable updates
					// the item and button on that thread.
					final Handler ui = new Handler();
					new Thread() {
						public void run() {
							// the request's RingNetINotify needs a Looper on the calling thread
							Looper.prepare();
							// One-slot buffer that the request fills with the new praise count; it
							// is read only when the request returns 0.
							final IntBuffer num = IntBuffer.allocate(1);
							if (new RingNetIDevInfo(ctx).DiscussAttitudeItem(UserInfoSharePreference.getLoginSession(ctx),
									item.getItemID(), RingNetI.DO_PRAISE, num) == 0) {
								// On a non-zero result nothing is posted, and the button keeps its
								// old count and state.
								ui.post(new Runnable() {
									public void run() {
										item.setPraiseNumber(num.get(0));
										PraiseBtn.setText(" " + num.get(0));
										PraiseBtn.setSelected(true);
									}
								});
							}
						}
					}.start();
				}
			});
		}
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DiscussItemViewHolder holder = null;
		// Inflating, icon setup and listener wiring happen once per new row. The listener can be
		// set here because it reads holder.pos at click time.
		if (convertView == null) { 

			holder = new DiscussItemViewHolder(); 
			convertView = mInflater.inflate(R.layout.lv_discuss_media, null);
			//头像
			holder.PortraitView = (ImageView) convertView
					.findViewById(R.id.PortraitView);
			//nickname
			holder.shownicknameView = (TextView)convertView.findViewById(R.id.nickname);
			//发布时间
			holder.publishTimeView = (TextView)convertView.findViewById(R.id.publish_time);
			//讨论的内容
			holder.discussTextView = (TextView)convertView.findViewById(R.id.discuss_text);
			//点赞按钮
			holder.PraiseBtn = (IconButton)convertView.findViewById(R.id.praisebutton);
			//设定点赞按钮图标
			holder.PraiseBtn.setIcon(R.drawable.praise, R.drawable.praise_select, false);
			holder.setOnClick();
			convertView.setTag(holder);
		} 
		else { 
			holder = (DiscussItemViewHolder) convertView.getTag(); 
		}

		int pos = position;
		holder.pos = position;
		int itemid =itemdata.get(pos).getItemID();
		int serallocid = itemdata.get(pos).getSerAllocID();
		String displayname  = itemdata.get(pos).getDisplayName();
		
		//点赞数目
		int praisenum =itemdata.get(pos).getPraiseNumber();


		String publishtime = itemdata.get(pos).getPublishTime();
		String discuss = itemdata.get(pos).getText();
		// Debug builds also show the server allocation ID and item ID next to the name.
		if(!GlobalID.DEBUG)
			holder.shownicknameView.setText("用户: " + displayname);
		else 
		holder.shownicknameView.setText("Nick:" + displayname +" SID:" + serallocid +" iID:("+itemid+")");
		// An empty publish time is shown as placeholder text instead of a bare label.
		if(publishtime.equals(""))
			publishtime = "no publishtime";
		
		// Any display name containing the unregistered marker gets the unregistered portrait;
		// every other name gets the default one.
		if(displayname.indexOf("[未注册]")==-1){
			holder.PortraitView.setImageResource(R.drawable.discussuser1);
		}else {
			holder.PortraitView.setImageResource(R.drawable.discussuser_noreg);
		}
		holder.publishTimeView.setText("发表时间:"+publishtime);
		holder.PraiseBtn.setText(" "+praisenum);
		holder.PraiseBtn.setTextColor(Color.BLACK);
		// Cleared on every bind because a recycled row may still be selected from a praise on a
		// different item.
		holder.PraiseBtn.setSelected(false);
		
		holder.discussTextView.setText(discuss);
		return convertView;
	}
	
}
