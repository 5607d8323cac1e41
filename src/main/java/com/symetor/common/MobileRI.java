/*
 * A data model for ring items. RingItem is a mutable bean holding one track's text metadata,
 * counters, billing fields and playback state, and RingItems carries one page of them with its
 * paging counters. OPER_PLAYING and OPER_IDLE are the values kept in a RingItem's play status.
 * Most string fields start as "" so readers get text rather than null; id and invalid_time start
 * null.
 */
package com.symetor.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MobileRI 
{
	/**
	 * LvTelcomAdapter.setPlayStatus writes OPER_PLAYING into an item; every new RingItem starts at
	 * OPER_IDLE.
	 */
	public static final int OPER_PLAYING = 1;
	public static final int OPER_IDLE = 2;

	/**
	 * Every field is private except isexpend, and each one is reached through a plain getter and
	 * setter with no derived values.
	 */
	public static class RingItem {
		private String id;
		private String ringnickname = "";
		private String comment = "";
		private String md5 = "";
		private String singer = "";
		private int singerid = 0;
		private String album = "";
		private int albumid = 0;
		private String lrc = "";
		private String pic = "";
		private int playstatus = OPER_IDLE;

		public int getPlayStatus() {
			return playstatus;
		}

		public void setPlayStatus(int playstatus) {
			this.playstatus = playstatus;
		}

		/**
		 * LvTelcomAdapter.getView passes this to the row's play button only when it is >= 0, so
		 * the default 0 is always passed.
		 */
		private int playposition = 0;

		public int getPlayingPosition() {
			return playposition;
		}

		public void setPlayingPosition(int pos) {
			this.playposition = pos;
		}

		private String playurl = "";
		/**
		 * The adapter shows this as minutes and seconds, so it is read as seconds: 125 becomes
		 * "02:05".
		 */
		private int duration = 0;
		private int clicknum;
		private int praisenum;
		private int dislikenum;
		private int marknum;
		private int setringnum;
		private int shareringnum;
		private int downloadnum;
		private int discussnum;
		private int filesize;
		private int bitrate;
		private int samplerate;
		private int chn;
		/**
		 * The adapter's update methods find items by this value. Items never given a content id
		 * all share 0, so an update for content id 0 changes every one of them.
		 */
		private int contentid = 0;
		private int resourceid = 0;
		/**
		 * The only id held as a long; the adapter's updateByContentID writes a long product id
		 * into it.
		 */
		private long productid = 0;
		private int price;
		/**
		 * This starts as null, unlike the text fields above, and setInvalidTime accepts null as
		 * well.
		 */
		private String invalid_time;
		private int member_type = 0;

		/**
		 * 是否展开
		 */
		public boolean isexpend = false;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getRingNickName() {
			// Asserts run only when assertions are enabled. Then the setters refuse null, so this
			// getter returns "" or a set value; without them, null can pass through.
			assert ringnickname != null;
			return ringnickname;
		}

		public void setRingNickName(String ringname) {
			assert ringname != null;
			this.ringnickname = ringname;
		}

		public String getComment() {
			assert comment != null;
			return comment;
		}

		public void setComment(String comment) {
			assert comment != null;
			this.comment = comment;
		}

		public String getMD5() {
			assert md5 != null;
			return md5;
		}

		public void setMD5(String md5) {
			assert md5 != null;
			this.md5 = md5;
		}

		public String getSinger() {
			assert singer != null;
			return singer;
		}

		public void setSinger(String singer) {
			assert singer != null;
			this.singer = singer;
		}

		public String getAlbum() {
			assert album != null;
			return album;
		}

		public void setAlbum(String album) {
			assert album != null;
			this.album = album;
		}

		public int getAlbumId() {
			return this.albumid;
		}

		public void setAlbumId(int albumid) {
			this.albumid = albumid;
		}

		public int getSingerId() {
			return this.singerid;
		}

		public void setSingerId(int singerid) {
			this.singerid = singerid;
		}

		/**
		 * lrc, pic and playurl have no null asserts, so their setters can store null over the ""
		 * default.
		 */
		public String getLrc() {
			return lrc;
		}

		public void setLrc(String lrc) {
			this.lrc = lrc;
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getPlayurl() {
			return playurl;
		}

		public void setPlayurl(String playurl) {
			this.playurl = playurl;
		}

		/**
		 * Reads and writes the same albumid field as getAlbumId and setAlbumId, so either pair may
		 * be used.
		 */
		public int getalbumid() {
			return this.albumid;
		}

		public void setalbumid(int albumid) {
			this.albumid = albumid;
		}

		public int getDuration() {
			return duration;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public void setFileSize(int filesize) {
			this.filesize = filesize;
		}

		public int getFileSize() {
			return filesize;
		}

		public int getMarknum() {
			return marknum;
		}

		public void setMarknum(int marknum) {
			this.marknum = marknum;
		}

		public int getClicknum() {
			return clicknum;
		}

		public void setClicknum(int clicknum) {
			this.clicknum = clicknum;
		}

		public int getDownloadnum() {
			return downloadnum;
		}

		public void setDownloadnum(int downloadnum) {
			this.downloadnum = downloadnum;
		}

		public int getPraisenum() {
			return praisenum;
		}

		public void setPraisenum(int praisenum) {
			this.praisenum = praisenum;
		}

		public int getDislikenum() {
			return dislikenum;
		}

		public void setDislikenum(int dislikenum) {
			this.dislikenum = dislikenum;
		}

		public void setSetRingnum(int setringnum) {
			this.setringnum = setringnum;
		}

		public int getSetRingNum() {
			return setringnum;
		}

		public void setShareRingnum(int shareringnum) {
			this.shareringnum = shareringnum;
		}

		public int getShareRingnum() {
			return shareringnum;
		}

		public int getDiscussnum() {
			return discussnum;
		}

		public void setDiscussnum(int discussnum) {
			this.discussnum = discussnum;
		}

		public int getBitrate() {
			return bitrate;
		}

		public void setBitrate(int bitrate) {
			this.bitrate = bitrate;
		}

		/**
		 * Returns the value stored by setSamplerate.
		 */
		public int getSamplerat() {
			return samplerate;
		}

		public void setSamplerate(int fre) {
			this.samplerate = fre;
		}

		public int getChn() {
			return chn;
		}

		public void setChn(int chn) {
			this.chn = chn;
		}

		public int getContentId() {
			return contentid;
		}

		public void setContentId(int contentid) {
			this.contentid = contentid;
		}

		public int getResourceId() {
			return resourceid;
		}

		public void setResourceId(int resid) {
			this.resourceid = resid;
		}

		public long getProductId() {
			return productid;
		}

		public void setProductId(long productid) {
			this.productid = productid;
		}

		public int getPrice() {
			return price;
		}

		public void setPrice(int price) {
			this.price = price;
		}

		public String getInvalidTime() {
			return invalid_time;
		}

		public void setInvalidTime(String itime) {
			this.invalid_time = itime;
		}

		public int getMemberType() {
			return this.member_type;
		}

		public void setMemberType(int mmtype) {
			this.member_type = mmtype;
		}

		public boolean getIsexpend() {
			return isexpend;
		}

		public void setIsexpend(boolean isexpend) {
			this.isexpend = isexpend;
		}

		@Override
		public String toString() {
			return "Person [id=" + id + ", name=" + ringnickname + "]";
		}
	}

	/**
	 * The paging counters are set by the caller and never derived from items. getItemCount counts
	 * only the entries actually held, which may differ from total_count.
	 */
	public static class RingItems implements Serializable {
		private static final long serialVersionUID = 1L;
		private int total_pages = 0;
		private int cur_page = 0;
		private int total_count = 0;
		/**
		 * The list is public and starts empty, not null. The adapter's addItems and addItemsHead
		 * read it directly and copy its elements into their own list.
		 */
		public List<RingItem> items = new ArrayList<RingItem>();

		public int getTotalPages() {
			return total_pages;
		}

		public int getCurPage() {
			return cur_page;
		}

		public int getTotalCount() {
			return total_count;
		}

		public void setTotalPages(int n) {
			total_pages = n;
		}

		public void setCurPage(int n) {
			cur_page = n;
		}

		public void setTotalCount(int n) {
			total_count = n;
		}

		public int getItemCount() {
			return items.size();
		}
	}
}
