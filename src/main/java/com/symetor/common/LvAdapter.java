/*
 * Binds a list of MobileRI.RingItem objects to rows that show a title, a singer line, a time text,
 * a CircleProgress play button and an expand image. Per-item state such as play status, duration,
 * playing position and expansion is stored on each RingItem, and getView redraws a row from that
 * state every time. The add and set methods change the same list the superclass was given. None of
 * them calls notifyDataSetChanged, so callers must refresh the list view themselves.
 */
package com.symetor.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.MelviLia.R;
import cl.MelviLia.UI.CircleProgress;
import cl.MelviLia.UI.IconButton;

import java.util.List;

public class LvAdapter extends ArrayAdapter<MobileRI.RingItem> {
	CircleProgress mPlayBtn;
	IconButton mPraiseBtn;
	IconButton mSetRingBtn;
	IconButton mShareBtn;
	/**
	 * The same list object handed to the superclass. When it is null, getCount reports zero rows.
	 */
	private List<MobileRI.RingItem> rilist = null;
	private Context context;
	int mLayoutId;
	
	public LvAdapter(Context context, int layoutId, int textViewResourceId, List<MobileRI.RingItem> target) {
		super(context, layoutId, textViewResourceId, target);
		rilist = target;
		this.context = context;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return (null == rilist) ? 0 : rilist.size();
	}

	@Override
	public MobileRI.RingItem getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		return (null == rilist || position >= rilist.size()) ? null : rilist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids shift whenever items are inserted at the head.
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        super.getView(position, convertView, parent);

        View view;
        LvViewHolder holder;
        LinearLayout userListItem;
        if (convertView == null)
        {
        	userListItem = new LinearLayout(getContext());
        	holder = new LvViewHolder();
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot true, inflate returns the root, so view is the LinearLayout
            // wrapper itself. That is why a recycled convertView can be cast to LinearLayout and
            // still carries the holder tag.
            view = vi.inflate(mLayoutId, userListItem, true);

	        holder.InitHolder(userListItem);	            
	        view.setTag(holder);
        	
        } else {
            view = convertView;
            holder = (LvViewHolder) view.getTag();
            userListItem = (LinearLayout)convertView;
            holder.InitHolder(userListItem);	            
        }

        MobileRI.RingItem ri = rilist.get(position);
        setRingName(ri, holder);
        setSingerName(ri, holder);
        
    	// Fills in the total duration and progress first. The status branches below then override
    	// the time text and the button state.
    	showPlayStatus(ri, holder);
    	int dur = ri.getDuration();
        // Any status other than playing or idle hides the play button.
        holder.mPlayBtn.setVisibility(View.VISIBLE);
        if (ri.getPlayStatus() == MobileRI.OPER_PLAYING) {
        	holder.mPlayBtn.SetPlayingStatus();
        	holder.mPlayBtn.SetDuration(dur);
        	if (ri.getPlayingPosition() > 0)
        		holder.mPlayBtn.SetPlayingPos(ri.getPlayingPosition());
        	holder.mDurTv.setVisibility(View.VISIBLE);
    		int playposition = ri.getPlayingPosition();
    		// While playing, the time text shows the elapsed position instead of the duration. For
    		// example, a position of 75 gives 75/60 = 1 and 75%60 = 15, which reads "01:15".
    		String time = String.format("%02d:%02d", playposition / 60,  playposition % 60);
    		holder.mDurTv.setText(time);
        }else if (ri.getPlayStatus() == MobileRI.OPER_IDLE) {
        	// Idle resets the item's stored position to 0 as well as the button, and hides the
        	// time text.
        	ri.setPlayingPosition(0);
        	holder.mPlayBtn.SetPlayingPos(0);
        	holder.mPlayBtn.SetIdleStatus();
        	holder.mDurTv.setVisibility(View.INVISIBLE);
        } else {
        	holder.mPlayBtn.setVisibility(View.INVISIBLE);
        }
        
        if (ri.getIsexpend()) {
        	holder.mExpendImg.setBackgroundResource(R.drawable.expendimg_true);
        } else {
        	holder.mExpendImg.setBackgroundResource(R.drawable.expendimg_false);
        }

        return userListItem;
    }

    void setRingName(MobileRI.RingItem ri, LvViewHolder holder) {
    	TextView tvringname = holder.mTvRingName;
    	String s = ri.getRingNickName();
    	tvringname.setText(s);
    }
    void setSingerName(MobileRI.RingItem ri, LvViewHolder holder) {
    	TextView info = holder.mInfo;
    	String s = "歌手: "+ri.getSinger();
    	info.setText(s);
    }
    
    void showPlayStatus(MobileRI.RingItem ri, LvViewHolder holder) {
    	int dur = ri.getDuration();
    	// A negative duration, such as the -1 that MRingItemsXML stores when the dur attribute is
    	// absent, leaves the text and progress as they were. For example, a duration of 185 shows
    	// "03:05".
    	if (dur >= 0) {
    		
    		TextView tv = holder.mDurTv;
    		String time = String.format("%02d:%02d", dur / 60,  dur % 60);
    		tv.setText(time);
    		CircleProgress playbtn = holder.mPlayBtn;
    		playbtn.SetDuration(dur);
    		if (ri.getPlayingPosition() >= 0)
    			playbtn.SetPlayingPos(ri.getPlayingPosition());
    	}
    }
    
    public void addItem(MobileRI.RingItem ri) {
    	rilist.add(ri);
    }
    
    public void addItemHead(MobileRI.RingItem ri) {
    	rilist.add(0, ri);
    }
    
    //将ris集合里的item全部加入到rilist适配器加入头部
    public void addItemsHead(MobileRI.RingItems ris) {
    	// addAll at index 0 puts the whole batch ahead of the existing items, keeping the batch's
    	// own order.
    	rilist.addAll(0, ris.items);
    }
    
    //将ris集合里的item全部加入到rilist尾部
    public void addItems(MobileRI.RingItems ris) {
    	rilist.addAll(ris.items);
    }
    
    /**
     * An out-of-range index is ignored without any error. The same holds for the status, duration
     * and position setters below.
     */
    public void setIsExpend(int list_index, boolean isexpend) {
    	if (list_index < rilist.size() && list_index >= 0) {
    		MobileRI.RingItem ri = rilist.get(list_index);
    		ri.setIsexpend(isexpend);
    	}
    }
    
    /**
     * Only this item is marked as playing, and no other item's status is reset here.
     */
    public void setPlayStatus(int list_index) {
    	if (list_index < rilist.size() && list_index >= 0) {
    		MobileRI.RingItem ri = rilist.get(list_index);
    		ri.setPlayStatus(MobileRI.OPER_PLAYING);
    	}
    }
    public void setIdleStatus(int list_index) {
    	if (list_index < rilist.size() && list_index >= 0) {
    		MobileRI.RingItem ri = rilist.get(list_index);
    		ri.setPlayStatus(MobileRI.OPER_IDLE);
    	}
    }
    /**
     * A negative duration is ignored, so a stored value can only be replaced by one of zero or
     * more.
     */
    public void setDuration(int list_index, int duration) {
    	if (list_index < rilist.size() && list_index >= 0 && duration >= 0) {
    		MobileRI.RingItem ri = rilist.get(list_index);
    		ri.setDuration(duration);
    	}
    }
    
    public void setPlayingPosition(int list_index, int playingposition) {
    	if (list_index < rilist.size() && list_index >= 0 && playingposition >= 0) {
    		MobileRI.RingItem ri = rilist.get(list_index);
    		ri.setPlayingPosition(playingposition);
    	}
    }
    
    /**
     * Every item whose content id matches is updated, not just the first one found. set(i, ri)
     * stores the same object back in place.
     */
    public void updateByContentID(int content_id, int resource_id, int price, long product_id, String invalid_time, int member_type) {
    	for (int i=0; i < rilist.size(); i++) {
    		MobileRI.RingItem ri = rilist.get(i);
    		if (ri.getContentId() == content_id) {
    			ri.setProductId(product_id);
    			ri.setResourceId(resource_id);
    			ri.setPrice(price);
    			ri.setInvalidTime(invalid_time);
    			ri.setMemberType(member_type);
    			rilist.set(i, ri);
    		}
    	}
    }
    public void updateUrlByContentID(int content_id, String file_address, int bit_rate, String format, int play_time) {
    	for (int i=0; i < rilist.size(); i++) {
    		MobileRI.RingItem ri = rilist.get(i);
    		if (ri.getContentId() == content_id) {
    			ri.setPlayurl(file_address);
    			ri.setDuration(play_time);
    			rilist.set(i, ri);
    		}
    	}
    }
    
    /**
     * Unlike the setters, this method does no bounds check, so an invalid position throws.
     */
    public String getStreamUrl(int position) {
    	return rilist.get(position).getPlayurl();
    }
       
    /**
     * Caches a row's child views by id. InitHolder must run before any field is read, and it also
     * gives the play button its play and pause drawables.
     */
    class LvViewHolder {
    	public TextView infoV;
    	public LinearLayout netlayout;
    	public TextView tvringname;
    	private CircleProgress mPlayBtn;
    	
    	private TextView mTvRingName;
    	private TextView mInfo;
    	public TextView mDurTv;
    	public ImageView mExpendImg;
    	public Button mPraiseBtn;
    	public Button mSetRingBtn;
    	public Button mShareBtn;
    	void InitHolder(LinearLayout userListItem) {
	    	mTvRingName = (TextView)userListItem.findViewById(R.id.netaudio_title);  
	        mInfo = (TextView)userListItem.findViewById(R.id.netaudio_info);
	        mPlayBtn = (CircleProgress)userListItem.findViewById(R.id.playbutton);
	        mPlayBtn.SetFirstBackground(getContext().getResources().getDrawable(R.drawable.playbutton));
	        mPlayBtn.SetSecondBackground(getContext().getResources().getDrawable(R.drawable.pausebutton));
		    mPraiseBtn = (Button)userListItem.findViewById(R.id.praisebutton);
		    mSetRingBtn = (Button)userListItem.findViewById(R.id.buyringbutton);
		    mShareBtn = (Button)userListItem.findViewById(R.id.sharebutton);
	    	mDurTv = (TextView)userListItem.findViewById(R.id.duration);
	    	mExpendImg = (ImageView)userListItem.findViewById(R.id.expendimg);

    	}
    }
}
