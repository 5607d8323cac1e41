/*
 * Holds one user's account profile in memory: identifiers, names, quota limits, a login counter
 * and three timestamps. Most setters store values directly, while the three time setters parse a
 * "yyyy-MM-dd HH:mm:ss" string and keep both the parsed Date and the original text, and their
 * getters return the text. Length and null checks use assert, so they only run when the JVM has
 * assertions enabled. The nested item classes describe per-user activity records that the activity
 * lists are typed to hold.
 */
package symetor.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseUserInfo {
    /**
     * The client-side and server-side identifiers start as "" and 0 until a caller sets them.
     */
    private String mClientGenID="";
    private int mServerAllocID=0;

    private String mNickName="";
    private String mRegisteredUserName="";
    private String mEmail="";

    private int mDevMarkMaxCount=0;
    private int mUserMarkMaxCount=0;
    private int mMaxUploadFileSize=0;
    private String mFirstLoginTimeStr="";
    private String mLastLoginTimeStr="";
    private String mRegisterTimeStr="";
    /**
     * Parsed forms of the time strings stay null until the matching setter parses a value, and no
     * getter exposes them.
     */
    private Date mFirstLoginTime;
    private Date mLastLoginTime;
    private Date mRegisterTime;
    private int logTimes=0;


    List<String> search_used_keys;

    List<commititem> commititems;
    List<downloaditem> downloaditems;
    List<markitem> markeditems;
    List<likeitem> likeitems;
    List<dislikeitem> dislikeitems;
    List<discussitem> discusseditems;
    List<shareditem> shareditems;


    /**
     * Only the commit list is created here; the other activity lists and search_used_keys stay
     * null until something assigns them.
     */
    public BaseUserInfo(){
        commititems=new ArrayList<commititem>();
    }

    public void setClientGenID(String id){
        mClientGenID=id;
    }
    public String getClientGenID(){return mClientGenID;}
    public void setServerAllocID(int id){
        mServerAllocID=id;
    }
    public int getServerAllocID(){return mServerAllocID;}

    public void setNickName(String nick) {
        // The limit comes from DataPublic; a longer or null name fails the assertion only with
        // assertions enabled, and otherwise it is stored as given.
        assert nick.length()<=DataPublic.MAX_NICKNAME_LEN;
        mNickName=nick;
    }
    public String getNickName(){return mNickName;}

    public void setRegisteredUserName(String name) {
        assert name.length()<=DataPublic.MAX_USERNAME_LEN;
        mRegisteredUserName=name;
    }
    public String getRegisteredUserName(){return mRegisteredUserName;}

    public void setEmail(String email) {
        assert mEmail!=null;
        assert email.length()<=DataPublic.MAX_EMAILNAME_LEN;
        mEmail=email;
    }
    public String getEmail(){assert mEmail!=null; return mEmail;}


    /**
     * An empty string is ignored, and a parse failure only prints the stack trace, so in both
     * cases the previous Date and string are kept; on success both fields change together, so the
     * getter's string always matches the stored Date.
     */
    public void setFirstLoginTime(String t) {
        assert t!=null;
        // A new formatter per call means no SimpleDateFormat instance is shared between calls.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (!t.equals("")) {
            Date d=null;
            try {
                d = sdf.parse(t);
                mFirstLoginTime = d;
                mFirstLoginTimeStr=t;
            } catch (ParseException px) {
                px.printStackTrace();
            }
        }
    }
    public String getFirstLoginTime(){return mFirstLoginTimeStr;}

    /**
     * Follows the same rules as setFirstLoginTime: empty or unparsable input leaves the last
     * accepted value in place.
     */
    public void setLastLoginTime(String t) {
        assert t!=null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (!t.equals("")) {
            Date d=null;
            try {
                d = sdf.parse(t);

                mLastLoginTime=d;
                mLastLoginTimeStr=t;
            } catch (ParseException px) {
                px.printStackTrace();
            }
        }
    }
    public String getLastLoginTime(){return mLastLoginTimeStr;}

    /**
     * Follows the same parse-and-keep rules as the other time setters; getRegisterTime returns the
     * accepted text, not a reformatted Date.
     */
    public void setRegisterTime(String t) {
        assert t!=null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (!t.equals("")) {
            Date d=null;
            try {
                d = sdf.parse(t);
                mRegisterTime=d;
                mRegisterTimeStr=t;
            } catch (ParseException px) {
                px.printStackTrace();
            }
        }
    }
    public String getRegisterTime(){return mRegisterTimeStr;}

    /**
     * Stored as given; nothing keeps the count non-negative.
     */
    public void setLoginTimes(int times){logTimes=times;}
    public int getLoginTimes(){return logTimes;}

    public void setDevMarkMaxCount(int devMarkMaxCount) {
        this.mDevMarkMaxCount = devMarkMaxCount;
    }
    public int getDevMarkMaxCount(){return mDevMarkMaxCount;}

    public void setUserMarkMaxCount(int userMarkMaxCount) {
        this.mUserMarkMaxCount = userMarkMaxCount;
    }
    public int getUserMarkMaxCount(){return mUserMarkMaxCount;}

    public void setMaxUploadFileSize(int maxUploadFileSize) {
        this.mMaxUploadFileSize = maxUploadFileSize;
    }
    public int getMaxUploadFileSize(){return mMaxUploadFileSize;}


    /**
     * Record of one committed item with a status code; the other item classes carry only an id, a
     * name and a time.
     */
    class commititem{
       int currentstatus;
       String itemid;
       String ringitemname;
       Date time;

       void setRingItemName(String riname){
           this.ringitemname=riname;
       }
    }

    class downloaditem{
        String itemid;
        String ringitemname;
        Date time;
    }

    class markitem{
        String itemid;
        String ringitemname;
        Date time;
    }

    class likeitem{
        String itemid;
        String ringitemname;
        Date time;
    }
    class dislikeitem{
        String itemid;
        String ringitemname;
        Date time;
    }
    class discussitem{
        String itemid;
        String ringitemname;
        Date time;
    }
    class shareditem{
        String itemid;
        String ringitemname;
        Date time;
    }

}
