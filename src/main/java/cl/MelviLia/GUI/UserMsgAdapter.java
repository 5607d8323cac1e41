/*
 * Backs a list view of user messages, keeping a parallel list of checkbox states that stays
 * index-aligned with the message list. getView inflates or reuses a row, wires its listeners once
 * through ViewHolder, then fills it for the current position with SetHolderValue. Deletions and
 * read-marking go to the user manager's working message database under the UserMessagesDB.gMsgSync
 * lock, then both in-memory lists are trimmed at the same index before notifyDataSetChanged
 * redraws. After a read, the owning UserMsgLayout refreshes its tab text, and checkbox changes are
 * forwarded to the callback given to SetSelectCallBack.
 */
package cl.MelviLia.GUI;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cl.MelviLia.GlobalID;
import cl.MelviLia.R;
import cl.MelviLia.RGGApp;
import cl.MelviLia.GUI.UserMsgLayout.SelectCallBack;
import cl.MelviLia.UI.MessageDialog;

import symetor.DB.UserMessagesDB;
import symetor.DB.UserMessagesDB.UserMessage;
import symetor.User.UserManager;

import java.util.ArrayList;
import java.util.List;

public class UserMsgAdapter extends BaseAdapter{
	final String TAG = "UMADP";
	
	private LayoutInflater mInflater = null;
	
	List<UserMessage> mMsgs;
	/**
	 * One check state per message at the same index; each removal from mMsgs in this class is
	 * paired with a removal here.
	 */
	List<Boolean> mCheckedList = null;
	
	UserMsgLayout mUserMsgLayout;
	UserManager mUMgr = null;
	UserMessagesDB mDBOper = null;
	
	Context ctx = null;
	/**
	 * When true, clicking a row only recolors it as read; when false (unread-only view), the
	 * clicked row is removed from the list.
	 */
	boolean mDisplayAllFlag = true;
	/**
	 * Set by setAllSelected, cleared by deleteAllSelected or when any single checkbox is
	 * unchecked.
	 */
	boolean mBeSetAllSelectedFlag = false;
	SelectCallBack mCB = null;
	
	/**
	 * Leaves mMsgs and mCheckedList null, so getCount reports 0 until SetMsgsList supplies data.
	 */
	public UserMsgAdapter(Context context, UserMsgLayout userMsgLayout)
	{
		mInflater = LayoutInflater.from(context);
		ctx = context;
		mUMgr = RGGApp.GetUserInfoManager();
		mUserMsgLayout = userMsgLayout;
	}
	
	/**
	 * Every message starts unchecked.
	 */
	public UserMsgAdapter(Context context, List<UserMessage> msgs,
			UserMsgLayout userMsgLayout){
		mInflater = LayoutInflater.from(context);
		
		mMsgs = msgs;
		int n = msgs.size();
		mCheckedList = new ArrayList<Boolean>();
		for(int i=0;i<n;i++)
		{
			mCheckedList.add(false);
		}
		ctx = context;
		mUMgr = RGGApp.GetUserInfoManager();
		mUserMsgLayout = userMsgLayout;
	}
	
	public boolean getIsDisplayAllFlag(){
		return mDisplayAllFlag;
	}
	
	public boolean getIsSetAllSelectedFlag()
	{
		return mBeSetAllSelectedFlag;
	}

	public void setIsDisplayAllFlag(boolean bDisplayAll){
		mDisplayAllFlag = bDisplayAll;
	}

	
	public void setDisplayAllFlag(boolean displayall){
		mDisplayAllFlag = displayall;
	}
	
	
	/**
	 * Rebuilds the check list all unchecked, since old states were indexed against the previous
	 * message list.
	 */
	public void SetMsgsList(List<UserMessage> msgs){
		mMsgs = msgs;
		int n = msgs.size();
		
		mCheckedList = null;
		mCheckedList = new ArrayList<Boolean>();
		for(int i=0;i<n;i++){
			mCheckedList.add(false);
		}
		
		notifyDataSetChanged();
	}
	
	public void setAllSelected(boolean allselected){
		int n = mCheckedList.size();
		for(int i =0;i<n;i++){
			mCheckedList.set(i, allselected);
		}
		mBeSetAllSelectedFlag = allselected;
		notifyDataSetChanged();
	}
	
	/**
	 * Removes every checked message from the database and from both lists, then clears the
	 * all-selected flag.
	 */
	public void deleteAllSelected(){
		int n = mCheckedList.size();
		
		// The lock is held across the whole loop, so all selected deletions run as one locked
		// batch.
		synchronized(UserMessagesDB.gMsgSync){
			mDBOper = mUMgr.GetWorkingMsgDB();
			// The index advances only past kept items, because removal shifts the next item into
			// slot i; for checks [true,false,true]: delete at 0 (n=2), skip at 0, delete at 1
			// (n=1), loop ends at i=1.
			for(int i=0; i!= n;){
				Boolean b = mCheckedList.get(i);
				if(b){
					UserMessage msg = mMsgs.get(i);
					mDBOper.deleteMsg(msg.getMsgType(), msg.getMsgId());
					mMsgs.remove(i);
					mCheckedList.remove(i);
					n--;
				}else{
					i++;
				}
			}
		}
		
		mBeSetAllSelectedFlag = false;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return (mMsgs==null) ? 0:mMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return (mMsgs==null) ? null:mMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	/**
	 * 构造一个Viewholder
	 */
	ViewHolder InitViewHolder(View convertView)
	{
		ViewHolder holder = new ViewHolder();
		holder.baseLayout = (RelativeLayout)convertView.findViewById(R.id.listitem_layout);
		holder.titleboard = (RelativeLayout)convertView.findViewById(R.id.titleboard);
		holder.bornTimeTV = (TextView)convertView.findViewById(R.id.borntime);
		holder.msgTV = (TextView)convertView.findViewById(R.id.msg);
		holder.deleteButton = (Button)convertView.findViewById(R.id.del_button);
		holder.selectCheck = (CheckBox)convertView.findViewById(R.id.select_check);
		
		return holder;
	}
	
	
	/**
	 * Read messages get the read colors and plain time; unread ones get the unread colors and a
	 * (未读) suffix on the time, and debug builds prefix the text with the message id.
	 */
	void SetHolderValue(ViewHolder holder, int position)
	{
		holder.mItemPos = position;
		
		UserMessage msg = mMsgs.get(position);
		boolean beread = msg.getBeRead();
		if(beread)
		{
			holder.bornTimeTV.setTextColor(ctx.getResources().getColor(R.color.MSGVIEW_TITLE_BEREAD));
			holder.bornTimeTV.setText(msg.getBornTime());
			holder.msgTV.setTextColor(ctx.getResources().getColor(R.color.MSGVIEW_TEXT_BEREAD));
			holder.titleboard.setBackgroundColor(ctx.getResources().getColor(R.color.MSGVIEW_TITLEBOARD_BEREAD));
		}else
		{
			holder.bornTimeTV.setTextColor(ctx.getResources().getColor(R.color.MSGVIEW_TITLE_UNREAD));
			holder.bornTimeTV.setText(msg.getBornTime() + "(未读)");
			holder.msgTV.setTextColor(ctx.getResources().getColor(R.color.MSGVIEW_TEXT_UNREAD));
			holder.titleboard.setBackgroundColor(ctx.getResources().getColor(R.color.MSGVIEW_TITLEBOARD_UNREAD));
		}
		
		if(GlobalID.DEBUG){
			holder.msgTV.setText("id=" + msg.getMsgId() + " " + msg.getMsg());
		}else{
			holder.msgTV.setText(msg.getMsg());
		}
		
		Boolean bselect = mCheckedList.get(position);
		// mItemPos was already updated above, so if this change fires the reused row's listener,
		// it writes the same value back into this position's slot.
		holder.selectCheck.setChecked(bselect);
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Listeners are attached only when a row is first inflated; they read mItemPos at click
		// time, so a recycled row acts on whichever position it last displayed.
		if(convertView==null)
		{	
			convertView = mInflater.inflate(R.layout.lv_usermessage, null);
			holder = InitViewHolder(convertView);
			holder.setOnClick();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		SetHolderValue(holder, position);
		
		return convertView;
	}
	
	class ViewHolder
	{
		public RelativeLayout baseLayout;
		public RelativeLayout titleboard;
		public TextView bornTimeTV;          //接收时间
		public TextView msgTV;		//消息文本
		public Button deleteButton; //删除按钮
		public CheckBox selectCheck;
		
		int mItemPos;  //用于将当前item保留，用于对item的操作
		
		void setOnClick()
		{
			deleteButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					MessageDialog dlg = new MessageDialog(ctx, R.style.MyDialog);
					dlg.show();
					dlg.setTitle("提示");
					dlg.setMessage("是否删除这条消息?\n");
					// On confirm, deletes from the database, then removes the same index from both
					// lists so they stay aligned.
					dlg.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							//在这里删除消息
							UserMessage msg = mMsgs.get(ViewHolder.this.mItemPos);
							
							synchronized(UserMessagesDB.gMsgSync){
								mDBOper = mUMgr.GetWorkingMsgDB();
								mDBOper.deleteMsg(msg.getMsgType(), msg.getMsgId());
							}
							
							mMsgs.remove(ViewHolder.this.mItemPos);
							mCheckedList.remove(ViewHolder.this.mItemPos);
							notifyDataSetChanged();
							
							dialog.dismiss();
						}
					});
					
					dlg.setNegativeButton("取消", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			});
			
			// A row click marks the message read in the database and refreshes the tab text before
			// updating the row or the list.
			baseLayout.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					UserMessage msg = mMsgs.get(ViewHolder.this.mItemPos);
					
					synchronized(UserMessagesDB.gMsgSync){
						mDBOper = mUMgr.GetWorkingMsgDB();
						mDBOper.setMsgBeRead(msg.getMsgType(), msg.getMsgId());
					}
					
					//刷新tab页的名字
					mUserMsgLayout.RefreshSubTabText();
					
					if( mDisplayAllFlag){ //显示所有的留言消息
						ViewHolder.this.bornTimeTV.setText(msg.getBornTime());
						ViewHolder.this.bornTimeTV.setTextColor(ctx.getResources().getColor(
								R.color.MSGVIEW_TITLE_BEREAD));
						ViewHolder.this.msgTV.setTextColor(ctx.getResources().getColor(
								R.color.MSGVIEW_TEXT_BEREAD));
						ViewHolder.this.titleboard.setBackgroundColor(ctx.getResources().getColor(
								R.color.MSGVIEW_TITLEBOARD_BEREAD));
					}else{//显示未读消息，点击后移除
						//将消息从消息列表中移除
						mMsgs.remove(ViewHolder.this.mItemPos);
						// Removing from both lists shifts later items down, and
						// notifyDataSetChanged rebinds rows so their mItemPos values match again.
						mCheckedList.remove(ViewHolder.this.mItemPos);
						notifyDataSetChanged();
					}
				}
			});
			
			selectCheck.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Stores the new state for this row's position, drops the all-selected flag on
					// any uncheck, and reports the change through the select callback.
					mCheckedList.set(ViewHolder.this.mItemPos, isChecked);
					if(!isChecked){
						mBeSetAllSelectedFlag = false;
					}
					mCB.notifiyItemBeChecked(ViewHolder.this.mItemPos, isChecked);
				}
			});
		}	
	}
	
	/**
	 * Supplies the callback the checkbox listener calls on every check change.
	 */
	public void SetSelectCallBack(SelectCallBack cb){
		mCB = cb;
	}
}
