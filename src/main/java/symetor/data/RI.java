/*
 * Groups the plain data types exchanged with the server: tag lists, server messages, latest-ring
 * info, paged ring and discussion lists, and keywords. DiscussItemsXML fills DiscussItems and
 * KeysXML fills KEYS.KEY; the other types are filled through their setters or public fields.
 * Several list fields are public and are not created by the class that owns them, so whoever
 * builds such an object must assign the list before using it. Most getters and setters copy values
 * directly; RingItem adds null assertions and date conversion.
 */
package symetor.data;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class RI {

    /**
     * Values for ServerMessage's subtype field, which getMsgSubType reads back.
     */
    public static final int MSGSUBTYPE_NORMAL=0;
    public static final int MSGSUBTYPE_SHOWNOTIFICATION=1;//弹出notification
    public static final int MSGSUBTYPE_SHOWDIALOG=2;//弹出对话框

    /**
     * This class never creates the tags list, so it must be assigned before getTags or addTag are
     * used; addTag otherwise throws NullPointerException.
     */
    public static class TAGS{
        public List<TAG> tags;
        public static class TAG {
        	/**
        	 * These fields are package-private and have no setters, so only code in this package
        	 * can fill them.
        	 */
        	String cn;
        	String en;
        	int tagid;
        	int index;
        	/**
        	 * A null value is caught only when assertions are enabled; otherwise null is returned.
        	 */
        	public String getCN() {
				assert cn!=null;
				return cn;
				
        	}
        	public String getEN() {
        		assert en!=null;
				return en;
        	}
        	public int getID() {
				return tagid;
        	}
        	public int getIndex() {
				return index;
        	}
        }
        /**
         * Returns the live list, so changes the caller makes show up in this object.
         */
        public List<TAG> getTags(){
        	return tags;
        }
        public void addTag(TAG tag){
        	tags.add(tag);
        }
        
    }
    
    public static class ServerMessages {
        public static class ServerMessage implements Serializable {
            /**
             * The creation time is kept as the raw string the caller supplies; nothing here parses
             * it.
             */
            String bornTime;
            int msgid;
            int type;
            int subtype;
            String str;

            public String getMsg(){return str;}
            public int    getMsgId(){return msgid;}
            public int    getMsgSubType(){return subtype;}
            public String getBornTime(){return bornTime;}

            public void setMsg(String msg){
                this.str=msg;
            }

            public void setMsgId(int id){
                this.msgid=id;
            }

            public void setMsgType(int t){
                this.type=t;
            }

            public void setMsgSubType(int t){
                this.subtype=t;
            }

            public void setBornTime(String bornt){
                this.bornTime=bornt;
            }

        }

        public List<ServerMessage> messages;
        /**
         * Starts with an empty, mutable list so callers can add messages to it directly.
         */
        public ServerMessages(){
            messages=new ArrayList<ServerMessage>();
        }


    }

    public static class ServerLatestInfo{
        /**
         * Both fields start at -1 and stay there until a caller assigns them.
         */
        public int ServerLatestRingId=-1;
        public int IncreNumber=-1;

        public ServerLatestInfo(){
        }
    }

    /**
     * The paging counters start at 0; items is not created here, so getItemCount throws
     * NullPointerException until a list is assigned.
     */
    public static class RingItems {
        private int total_pages=0;
        private int cur_page=0;
        private int total_count=0;
        public List<RingItem> items;

        public int getTotalPages() {
            return total_pages;
        }

        public int getCurPage() {
            return cur_page;
        }
        public int getTotalCount() {
            return total_count;
        }

        /**
         * Setters accept any value; nothing keeps cur_page within total_pages or the counts
         * non-negative.
         */
        public void setTotalPages(int n) {
            total_pages=n;
        }
        public void setCurPage(int n) {
            cur_page=n;
        }
        public void setTotalCount(int n) {
            total_count=n;
        }
        /**
         * Counts only the items held in this page's list, which can differ from total_count across
         * all pages.
         */
        public int getItemCount(){
            return items.size();
        }
    }

    /**
     * Describes one ring with its metadata and usage counters. Every string field starts as "" and
     * its setter asserts a non-null argument, so with assertions enabled the string getters never
     * return null; numeric counters default to 0.
     */
    public static class RingItem {
        // id
        private int id;
        // 名称
        private String name="";
        private String ringnickname="";
        // 歌手
        private String singer="";
        // 艺人
        private String artist="";
        // 专辑
        private String album="";
        //贡献者
        private String contributor="";
        //服务器分配的自增标识
        private int serallocid;
        // 关键字
        private String keys="";
        // 来源URL
        private String url="";

        //评论
        private String comment="";

        //文件md5
        private String md5="";

        // 上线时间
        private Date uploadtime=new Date();
        // 时长
        private int duration;
        // 铃声文件大小(单位为b)
        private int filesize;
        // 被标记次数
        private int marknum;
        // 被点击次数
        private int clicknum;
        // 被下载次数
        private int downloadnum;
        // 好评次数
        private int praisenum;
        // 差评次数
        private int dislikenum;
        // 被设置次数
        private int setringnum;
        // 分享次数
        private int shareringnum;
        // 讨论区评论次数
        private int discussnum;

        // 比特率
        private int bitrate;
        // 采样率
        private int samplerate;
        // 通道数,Audio channels
        private int chn;

        public int getId(){return id;}
        public void setId(int id){this.id=id;}

        public String getName(){
            assert this.name!=null;
            return name;
        }
        public void setName(String name){
            assert name!=null;
            this.name=name;
        }

        public String getMD5(){
            assert this.md5!=null;
            return md5;
        }
        public void setMD5(String md5){
            assert md5!=null;
            this.md5=md5;
        }

        public String getRingNickName(){
            assert this.ringnickname!=null;
            return ringnickname;
        }
        public void setRingNickName(String ringnickname){
            assert ringnickname!=null;
            this.ringnickname=ringnickname;
        }

        public String getSinger(){
            assert this.singer!=null;
            return singer;
        }
        public void setSinger(String singer){
            assert singer!=null;
            this.singer=singer;
        }

        public String getComment(){
            assert this.comment!=null;
            return comment;
        }
        public void setComment(String comment){
            assert comment!=null;
            this.comment=comment;
        }

        public String getArtist(){
            assert this.artist!=null;
            return artist;
        }
        public void setArtist(String artist){
            assert artist!=null;
            this.artist=artist;
        }

        public String getAlbum(){
            assert this.album!=null;
            return album;
        }
        public void setAlbum(String album){
            assert album!=null;
            this.album=album;
        }

        public String getContributor(){
            assert this.contributor!=null;
            return contributor;
        }
        public void setContributor(String contributor){
            assert contributor!=null;
            this.contributor=contributor;
        }

        public int getSerAllocID(){
            return serallocid;
        }
        public void setSerAllocID(int serallocid){
            this.serallocid=serallocid;
        }

        /**
         * The keys are held as one string, not split into a list.
         */
        public String getKeys(){
            assert keys!=null;
            return keys;
        }
        public void setKeys(String querykeys){
            assert querykeys!=null;
            keys=querykeys;
        }

        public String getUrl(){
            assert url!=null;
            return url;
        }
        public void setUrl(String url){
            assert url!=null;
            this.url =url;
        }

        /**
         * Formats with a two-digit year and without seconds, so the text differs from the
         * "yyyy-MM-dd HH:mm:ss" form that setUploadtime accepts; until a set succeeds it shows the
         * time this object was created, and it returns "" if formatting throws.
         */
        public String getUploadtime(){
            assert uploadtime!=null;
            SimpleDateFormat df=new SimpleDateFormat("yy-MM-dd HH:mm");
            String timestr="";
            try {
                timestr=df.format(uploadtime);
            }catch (Exception e){
                e.printStackTrace();
            }
            return timestr;
        }
        /**
         * A string that does not parse leaves the previous time in place and only prints the stack
         * trace; parsing starts at the beginning of the string, so text after the seconds is
         * ignored.
         */
        public void setUploadtime(String uploadtimestr){
            assert  uploadtimestr!=null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d=null;
            try {
                d = sdf.parse(uploadtimestr);
                this.uploadtime=d;
            } catch (ParseException px) {
                px.printStackTrace();
            }
        }

        public int getDuration(){
            return duration;
        }
        public void setDuration(int duration){
            this.duration=duration;
        }

        /**
         * The size is held in an int, so the largest value it can hold is 2^31-1 bytes.
         */
        public void setFileSize(int bytes){
            this.filesize=bytes;
        }
        public int getFileSize(){
            return this.filesize;
        }

        public int getMarknum(){
            return marknum;
        }
        public void setMarknum(int marknum){
            this.marknum=marknum;
        }

        public int getClicknum(){
            return clicknum;
        }
        public void setClicknum(int clicknum){
            this.clicknum=clicknum;
        }

        public int getDownloadnum(){
            return downloadnum;
        }
        public void setDownloadnum(int downloadnum){
            this.downloadnum=downloadnum;
        }

        public int getPraisenum(){
            return praisenum;
        }
        public void setPraisenum(int praisenum){
            this.praisenum=praisenum;
        }

        public int getDislikenum(){
            return dislikenum;
        }
        public void setDislikenum(int dislikenum){
            this.dislikenum=dislikenum;
        }

        public void setSetRingnum(int setringnum){
            this.setringnum=setringnum;
        }
        public int getSetRingNum(){
            return this.setringnum;
        }

        public void setShareRingnum(int shareringnum){
            this.shareringnum=shareringnum;
        }
        public int getShareRingnum(){
            return this.shareringnum;
        }

        public int getDiscussnum(){
            return discussnum;
        }
        public void setDiscussnum(int discussnum){
            this.discussnum=discussnum;
        }

        public int getBitrate(){
            return bitrate;
        }
        public void setBitrate(int bitrate){
            this.bitrate=bitrate;
        }

        public int getSamplerat(){
            return samplerate;
        }
        public void setSamplerate(int samplerate){
            this.samplerate=samplerate;
        }

        public int getChn(){
            return chn;
        }
        public void setChn(int chn){
            this.chn=chn;
        }

        /**
         * Shows only the id, name and contributor.
         */
        @Override
        public String toString() {
            return "Person [id=" + id + ", name=" + name + ", contributor=" + contributor + "]";
        }
    }


    /**
     * DiscussItemsXML fills this class: its startDocument assigns items, and its characters
     * handler sets the three counters from element text.
     */
    public static class DiscussItems implements Serializable {
        private int total_pages=0;
        private int cur_page=0;
        private int total_count=0;
        public List<DiscussItem> items;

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
            total_pages=n;
        }
        public void setCurPage(int n) {
            cur_page=n;
        }
        public void setTotalCount(int n) {
            total_count=n;
        }
    }

    /**
     * One discussion entry. text starts null, and DiscussItemsXML relies on that to begin
     * appending; the other strings also start null, unlike RingItem's empty defaults.
     */
    public static class DiscussItem {
        String text;//评论内容
        String DisplayName;//用户昵称
        String CliGenID;//客户端随机生成的全球唯一ID
        int SerAllocID;//服务器分配的序列号
        private int ringitemid;//铃声ID
        String PublishTime;//评论发布时间
        int PraiseNumber;//好评
        int DislikeNumber;//差评
        /**
         * Index, PraiseNumber and DislikeNumber stay 0 when the XML has no matching attribute.
         */
        int Index=0;

        public void setText(String t){
            this.text=t;
        }

        public String getText(){
            return this.text;
        }

        public void setDisplayName(String displayname){
            this.DisplayName=displayname;
        }

        public String getDisplayName(){
            return this.DisplayName;
        }

        public void setCliGenID(String cligenid){
            this.CliGenID=cligenid;
        }
        /**
         * Package-private, so only code in this package can read the client ID.
         */
        String getCliGenID(){
            return this.CliGenID;
        }

        public void setSerAllocID(int id){
            this.SerAllocID= id;
        }
        public int getSerAllocID(){
            return SerAllocID;
        }

        /**
         * DiscussItemsXML sets this from the item's id attribute, which gives -1 when the
         * attribute is absent and 0 when it is not numeric.
         */
        public void setItemID(int id){
            this.ringitemid= id;
        }
        public int getItemID(){
            return ringitemid;
        }

        public void setPublishTime(String publishtime){
            this.PublishTime=publishtime;
        }
        public  String getPublishTime(){
            return PublishTime;
        }

        public void setPraiseNumber(int praisen){
            this.PraiseNumber= praisen;
        }
        public int getPraiseNumber(){
            return PraiseNumber;
        }

        public void setDislikeNumber(int disliken){
            this.DislikeNumber= disliken;
        }
        public int getDislikeNumber(){
            return this.DislikeNumber;
        }

        public void setIndex(int index){
            this.Index =index;
        }
        //获得该评论在列表里面的序号
        public int getIndex(){
            return this.Index;
        }

    }


    /**
     * Keyword entries whose public fields KeysXML sets directly; keyid stays 0 and name stays null
     * when the attributes are missing.
     */
    public static class KEYS {
        public static class KEY {
            public int keyid;
            public String name;
        }
    }
}
