/*
 * A ListView adapter that draws ring items from the list passed to its constructor and then
 * changes that same list. getView inflates each new row into a LinearLayout wrapper and keeps its
 * child views in an LvViewHolder stored as the row's tag. Recycled rows are rebound from that
 * holder. The add methods insert items at the head or the tail. The update methods find items by
 * content id and rewrite their billing or stream fields, and getStreamUrl reads back the stored
 * play URL.
 */
package com.symetor.crbt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.MelviLia.R;
import cl.MelviLia.UI.CircleProgress;
import cl.MelviLia.UI.IconButton;

import com.symetor.common.LvAdapter;
import com.symetor.common.MobileRI;

import java.util.List;

public class LvTelcomAdapter extends LvAdapter 
{
	private Context context;
	private List<MobileRI.RingItem> rilist;
	int mLayoutId;

	/**
	 * resourceId is the row layout inflated in getView; textViewResourceId is only passed on to
	 * LvAdapter.
	 */
	public LvTelcomAdapter(Context context, int resourceId,
			int textViewResourceId, List<MobileRI.RingItem> ringlist) {
		super(context, resourceId, textViewResourceId, ringlist);
		this.rilist = ringlist;
		this.context = context;
		this.mLayoutId = resourceId;
	}

	@Override
	public int getCount() {
		return rilist == null ? 0 : rilist.size();
	}

	@Override
	public MobileRI.RingItem getItem(int position) {
		// A position past the end gives null, but a negative one still throws from List.get.
		return rilist == null ? null : (position < rilist.size() ? rilist
				.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so inserting at the head shifts the id of every item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row holds this class's holder, which LvAdapter can't read: it gets none.
		super.getView(position, null, parent);
		View view;
		LinearLayout userListItem;
		LvViewHolder holder;
		// inflate with attachToRoot true returns the root, so view is userListItem. The tag
		// therefore lands on the wrapper, which is where the recycled branch reads it.
		if (convertView == null) {
			userListItem = new LinearLayout(getContext());
			holder = new LvViewHolder();
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(mLayoutId, userListItem, true);
			holder.InitHolder(userListItem);
			view.setTag(holder);
		} else {
			holder = (LvViewHolder) convertView.getTag();
			// A recycled row is expected to be a wrapper built by the branch above, carrying its
			// holder.
			userListItem = (LinearLayout) convertView;
		}

		TextView tvringname = holder.mTvRingName;
		MobileRI.RingItem ri = rilist.get(position);
		String s = ri.getRingNickName();
		// The title joins nickname, id, content id and product id with spaces, e.g. "Rain a1 12
		// 34".
		s+=" "+ri.getId();
		s+=" "+ri.getContentId();
		s+=" "+ri.getProductId();
		tvringname.setText(s);
		TextView info = holder.mInfo;
		s = "歌手: " + rilist.get(position).getSinger();
		info.setText(s);
		int dur = ri.getDuration();
		// The duration view is looked up on each call instead of being cached in the holder.
		if (dur >= 0) {
			TextView tv = (TextView) userListItem.findViewById(R.id.duration);
			String time = String.format("%02d:%02d", dur/60, dur%60);
			tv.setText(time);
			holder.mPlayBtn.SetDuration(dur);
		}
		if (ri.getPlayingPosition() >= 0)
			holder.mPlayBtn.SetPlayingPos(ri.getPlayingPosition());
		return userListItem;
	}

	@Override
	public void addItem(MobileRI.RingItem ri) {
		this.rilist.add(ri);
	}

	@Override
	public void addItemHead(MobileRI.RingItem ri) {
		this.rilist.add(0, ri);
	}

	@Override
	public void addItemsHead(MobileRI.RingItems ris) {
		// The whole page goes in at index 0 and keeps its own order.
		this.rilist.addAll(0, ris.items);
	}

	@Override
	public void addItems(MobileRI.RingItems ris) {
		this.rilist.addAll(ris.items);
	}

	/**
	 * Inside LvViewHolder, fields with the same name hide these ones, except mBuyRingBtn.
	 */
	IconButton mBuyRingBtn;
	CircleProgress mPlayBtn;
	IconButton mPraiseBtn;
	IconButton mShareBtn;

	/**
	 * One holder is made per inflated row; getView reads mTvRingName, mInfo and mPlayBtn from it.
	 */
	class LvViewHolder {
		public LinearLayout netlayout;
		public TextView tvringname;
		public TextView infoV;
		private TextView mTvRingName;
		private TextView mInfo;

		public IconButton mSetRingBtn;
		public IconButton mPraiseBtn;
		public IconButton mShareBtn;
		private CircleProgress mPlayBtn;

		void InitHolder(LinearLayout ll) {
			mTvRingName = (TextView) ll.findViewById(R.id.netaudio_title);
			mInfo = (TextView) ll.findViewById(R.id.netaudio_info);
			mPlayBtn = (CircleProgress) ll.findViewById(R.id.playbutton);
			mPlayBtn.SetFirstBackground(getContext().getResources()
					.getDrawable(R.drawable.playbutton));
			mPlayBtn.SetSecondBackground(getContext().getResources()
					.getDrawable(R.drawable.pausebutton));

			// This assigns the adapter's field, so it holds the button of the row inflated most
			// recently.
			mBuyRingBtn = (IconButton) ll.findViewById(R.id.buyringbutton);
			mBuyRingBtn.setIcon(R.drawable.setringbutton,
					R.drawable.setringbutton, false);

			mShareBtn = (IconButton) ll.findViewById(R.id.sharebutton);
			mShareBtn.setIcon(R.drawable.share, R.drawable.share, false);
		}
	}

	class RIStatus {

	}

	public void setPlayStatus(int list_index, int duration) {
		// An index at or past the end, or a negative duration, is ignored; a negative index
		// throws. Other items keep their status.
		if (list_index < this.rilist.size() && duration >= 0) {
			MobileRI.RingItem ri = this.rilist.get(list_index);
			ri.setPlayStatus(MobileRI.OPER_PLAYING);
			ri.setDuration(duration);
		}
	}

	public void setDuration(int n) {

	}

	@Override
	public void updateByContentID(int content_id, int resource_id, int price,
			long product_id, String invalid_time, int member_type) {
		// Every item with a matching content id is updated, not only the first; set writes the
		// same object back.
		for (int i = 0; i < this.rilist.size(); i++) {
			MobileRI.RingItem ri = this.rilist.get(i);
			if (ri.getContentId() == content_id) {
				ri.setProductId(product_id);
				ri.setResourceId(resource_id);
				ri.setPrice(price);
				ri.setInvalidTime(invalid_time);
				ri.setMemberType(member_type);
				this.rilist.set(i, ri);
			}
		}
	}

	@Override
	public void updateUrlByContentID(int content_id, String file_address,
			int bit_rate, String format, int play_time) {
		for (int i = 0; i < this.rilist.size(); i++) {
			MobileRI.RingItem ri = this.rilist.get(i);
			if (ri.getContentId() == content_id) {
				ri.setPlayurl(file_address);
				ri.setDuration(play_time);
				this.rilist.set(i, ri);
			}
		}
	}

	public int findPostionByContentID(int content_id) {
		return 0;
	}

	@Override
	public String getStreamUrl(int pos) {
		// pos is not range-checked here, unlike in getItem.
		return this.rilist.get(pos).getPlayurl();
	}

}
