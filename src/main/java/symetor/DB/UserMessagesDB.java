/*
 * Stores server-delivered broadcast and private messages in two SQLite tables of a per-user
 * database opened through PublicDB. A third, single-row table holds the highest broadcast message
 * id recorded locally. Constructing with a non-empty name, or calling init, opens the database and
 * creates any missing tables; reinit closes it and opens another name. replaceNewMsgs upserts
 * incoming messages by messageid as unread, and the other public methods count, list, mark read or
 * delete rows by type and read state. When no database is open, most methods return 0, null, false
 * or -103, and SQL errors are printed rather than thrown.
 */
package symetor.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import symetor.data.RI;

import java.util.ArrayList;
import java.util.List;

public class UserMessagesDB {
	/**
	 * Type codes written to the messagetype column; they also decide whether a method works on
	 * broadcastmsgs or privatemsgs.
	 */
	public static final int MSGTYPE_BROADCAST = 1;
	public static final int MSGTYPE_PRIVATE = 2;
		
	//beread
	public static final int MSG_ALL = 0;
	/**
	 * Read-state filters for getMsgsCount and getMsgs: MSG_ALL (0) applies no filter, 1 selects
	 * rows with beread = 1, and 2 selects rows with beread = 0.
	 */
	public static final int MSG_HASBEEN_READ = 1;
	public static final int MSG_HASNOTBEEN_READ = 2;
	/**
	 * Has the same value 0 as MSG_ALL, so passing it also means no read-state filter.
	 */
	public static final int MSG_READ_ALL = 0;
	
	Context mCtx = null;
	/**
	 * If this name changes, createMsgInfoTable builds a new table and seeds it with 0, so the
	 * stored max broadcast id starts again from 0.
	 */
	String MSGINFOTABLE = "msginfotable3";  
	public static Handler gMsgSync = new Handler();
	/**
	 * Stays null until init succeeds; the public query and update methods test it before touching
	 * SQL.
	 */
	SQLiteDatabase mDatabase = null;
	
	/**
	 * In-memory copy of the info row's type and maxbrdmsgid columns.
	 */
	public static class MsgInfo {
		public int type;
		public int maxid;
	}
	
	/**
	 * Mirrors one row of a message table; it is a non-static inner class, so instances can only be
	 * created through a UserMessagesDB.
	 */
	public class UserMessage {
		int mType;
		int mMsgId;
		String mMsg;
		boolean mBeRead;
		String mBornTime;
		int mSubType;
		
		public String getMsg() {
			return mMsg;
		}
		public int getMsgId() {
			return mMsgId;
		}
		public boolean getBeRead() {
			return mBeRead;
		}
		public int getMsgType() {
			return mType;
		}
		public String getBornTime() {
			return mBornTime;
		}
	}
	
	/**
	 * getMsgArray returns the internal list itself, so a caller's edits change this result object.
	 */
	public class UserMessages {	
		List<UserMessage> mMsgs = new ArrayList<UserMessage>();

		public List<UserMessage> getMsgArray() {
			return mMsgs;
		}
		
		public int getcount() {
			return mMsgs.size();
		}
	}
	
	/**
	 * A null or empty dbname leaves mDatabase null, so queries return their empty results until
	 * init is called with a real name.
	 */
	public UserMessagesDB(Context ctx, String dbname) {
		mCtx = ctx;
		if (dbname != null && !dbname.equals("")) {
			init(dbname);
		}
	}
	
	/**
	 * The info table is created first; if that fails, which happens only when mDatabase is null,
	 * the message tables are not attempted and false is returned.
	 */
	boolean InitDB() {
		assert (mDatabase != null);
		
		if (!createMsgInfoTable())
			return false;
		
		createBroadcastMsgDBTable();
		createPrivateMsgDBTable();
		
		return true;
	}
	
	public boolean init(String dbname) {
		if (dbname == null || dbname.equals(""))
			return false;
		
		// The assert only runs with assertions enabled; without them a null database makes
		// createMsgInfoTable return false.
		mDatabase = PublicDB.openUserDB(mCtx, dbname);
		assert (mDatabase != null);
		
		return InitDB();
	}
	
	/**
	 * The current database is closed before init runs, so an empty name closes the old one and
	 * then returns false.
	 */
	public boolean reinit(String dbname) {
		uninit();
		return init(dbname);
	}
	
	public void uninit() {
		if (mDatabase != null) {
			PublicDB.closeUserDB(mDatabase);
		}
	}
	
	private boolean createMsgInfoTable() {
		assert (mDatabase != null);
		if(mDatabase == null)
			return false;
		
		// Tables are created only when absent, so existing rows and columns survive every reopen.
		if (!PublicDB.tabIsExist(MSGINFOTABLE, mDatabase)) {
			mDatabase.execSQL("CREATE TABLE " +
							  MSGINFOTABLE + 
							  " (id INTEGER PRIMARY KEY, type INTEGER, maxbrdmsgid INTEGER)");
			// Seeding runs only right after the table is created, giving the row id 0, type 0,
			// maxbrdmsgid 0.
			initLocalMaxBroadMsgID();	
		}
		
		return true;
	}
	
	private void createBroadcastMsgDBTable() {
		assert (mDatabase != null);
		if (!PublicDB.tabIsExist("broadcastmsgs", mDatabase)) {
			// messageid is the primary key, so REPLACE overwrites a message with the same id. The
			// six columns are in the order that the insert and replace statements fill.
			mDatabase.execSQL("CREATE TABLE broadcastmsgs (messagetype INTEGER, messageid INTEGER PRIMARY KEY, message VARCHAR, beread INTEGER, borntime VARCHAR, subtype INTEGER)");
		}
	}
	
	private void createPrivateMsgDBTable() {
		assert (mDatabase != null);
		if (!PublicDB.tabIsExist("privatemsgs", mDatabase)) {
			mDatabase.execSQL("CREATE TABLE privatemsgs (messagetype INTEGER, messageid INTEGER PRIMARY KEY, message VARCHAR, beread INTEGER, borntime VARCHAR, subtype INTEGER)");
		}
	}
	
	/**
	 * Reads the stored max broadcast id, or returns 0 when there is no row or no open database.
	 */
	public int getLocalMaxBrdMsgID() {
		MsgInfo mi = SQL_getMsgInfo(0);
		return (mi != null) ? mi.maxid : 0;
	}
	
	/**
	 * Overwrites the single info row (id 0), which also resets its type column to 0.
	 */
	public void putLocalMaxBrdMsgID(int id) {
		SQL_updateMaxId(id);
	}
	
	/**
	 * Each message is stored with beread = 0, so re-delivering a message that was already read
	 * marks it unread again. Broadcasts with subtype RI.MSGSUBTYPE_SHOWNOTIFICATION are skipped,
	 * and types other than the two known ones are not stored anywhere. The method returns true
	 * whenever a database is open, even if a row failed, because SQL_replaceNewMsg prints its
	 * errors instead of throwing.
	 */
	public boolean replaceNewMsgs(RI.ServerMessages msglst, int msg_brdprv_type) {
		boolean bRet = false;
		if (mDatabase == null) {
			return bRet;
		}
		
		int count = msglst.messages.size();
		for (int i = 0; i < count; i++) {
			UserMessage um = new UserMessage();
			RI.ServerMessages.ServerMessage sm = msglst.messages.get(i);
			
			um.mBeRead = false;
			um.mMsg = sm.getMsg();
			um.mMsgId = sm.getMsgId();
			um.mSubType = sm.getMsgSubType();
			um.mBornTime = sm.getBornTime();
			um.mType = msg_brdprv_type;
			if (msg_brdprv_type == UserMessagesDB.MSGTYPE_BROADCAST) {
				// notification broadcast messages are not stored
				if(sm.getMsgSubType() != RI.MSGSUBTYPE_SHOWNOTIFICATION) {
					SQL_replaceNewMsg(um);
				}
			}
			if (msg_brdprv_type == UserMessagesDB.MSGTYPE_PRIVATE) {
				SQL_replaceNewMsg(um);
			}
		}
		
		return true;
	}
	
	//beread = 1, else = 2
	public int getMsgsCount(int msg_brdprv_type, int beread) {
		// Any type other than broadcast is counted in privatemsgs. When beread is not MSG_ALL, it
		// maps to iread: 1 gives 1, while 2 or any other value gives 0. Example: beread 2 counts
		// rows with beread = 0, the unread ones.
		assert (MSGTYPE_BROADCAST == msg_brdprv_type || MSGTYPE_PRIVATE == msg_brdprv_type);
		if (mDatabase == null) {
			return 0;
		}
		
		int count = 0;
		try {
			Cursor cursor = null;
			if (beread == MSG_ALL) {
				if (MSGTYPE_BROADCAST == msg_brdprv_type) {
					cursor = mDatabase.rawQuery("SELECT count(*) FROM broadcastmsgs WHERE " + "messagetype" + " = ?", 
												new String[]{String.valueOf(msg_brdprv_type)});
				} else {
					cursor = mDatabase.rawQuery("SELECT count(*) FROM privatemsgs WHERE " + "messagetype" + " = ?", 
												new String[]{String.valueOf(msg_brdprv_type)});
				}
			} else {
				int iread = 0;
				if (beread == MSG_HASBEEN_READ)
					iread = 1;
				if (beread == MSG_HASNOTBEEN_READ)
					iread = 0;

				if (MSGTYPE_BROADCAST == msg_brdprv_type) {
					cursor = mDatabase.rawQuery("SELECT count(*) FROM broadcastmsgs WHERE " + "messagetype" + " = ? and " + "beread" + " = ?", 
												new String[]{String.valueOf(msg_brdprv_type), String.valueOf(iread)});
				} else {
					cursor = mDatabase.rawQuery("SELECT count(*) FROM privatemsgs WHERE " + "messagetype" + " = ? and " + "beread" + " = ?", 
												new String[]{String.valueOf(msg_brdprv_type), String.valueOf(iread)});
				}
			}
				
			// A count(*) query yields one row, so the value comes from the first column of that
			// row; the empty-cursor branch returns 0.
			if (cursor == null) {
				count = 0;
			} else if (cursor.getCount() == 0) {
				count = 0;
				cursor.close();
			} else {
			    cursor.moveToFirst();
			    //rawQuery(sql,args)  sql中包含count函数，用cursor.getInt(0)取值
			    count = cursor.getInt(0);
			    cursor.close();
			}
		} 
		catch (Exception ex) {
			// On an exception count keeps its starting value, so the method returns 0.
			ex.printStackTrace();
		}
		
		return count;
	}
	
	/**
	 * Returns null when no row has the type or an error occurs, but returns an empty UserMessages
	 * when rows exist and none pass the read filter. Filtering is done in Java on each row, not in
	 * SQL.
	 */
	public UserMessages getMsgs(int msg_brdprv_type, int beread) {	
		assert (MSGTYPE_BROADCAST == msg_brdprv_type || MSGTYPE_PRIVATE == msg_brdprv_type);
		if (mDatabase == null) {
			return null;
		}
		
		try {
			Cursor cursor = null;
			if (MSGTYPE_BROADCAST == msg_brdprv_type) {
				cursor = mDatabase.rawQuery("SELECT * FROM broadcastmsgs WHERE " + "messagetype" + " = ?", 
											new String[]{String.valueOf(msg_brdprv_type)});
			} else {
				cursor = mDatabase.rawQuery("SELECT * FROM privatemsgs WHERE " + "messagetype" + " = ?", 
											new String[]{String.valueOf(msg_brdprv_type)});
			}
	
			if (cursor == null) {
				return null;
			}
		    	    
			int count = cursor.getCount();
			if (count == 0) {
				cursor.close();
				return null;
			}
			cursor.moveToFirst();
			
			UserMessages msgs = new UserMessages();
			
			// The first row is tested on its own because moveToFirst has already placed the cursor
			// there, and the loop below only calls moveToNext.
			int msgberead = cursor.getInt(cursor.getColumnIndex("beread"));
			if (beread == MSG_ALL ||
				(beread == MSG_HASBEEN_READ && msgberead == 1) ||
				(beread == MSG_HASNOTBEEN_READ && msgberead == 0)) {
				UserMessage newmsg = SQL_newMessage(cursor);
				msgs.mMsgs.add(newmsg);
			}
			
			while (cursor.moveToNext()) {
				int iread = cursor.getInt(cursor.getColumnIndex("beread"));
				
				if (beread != MSG_ALL &&
					!(beread == MSG_HASBEEN_READ && iread == 1) &&
					!(beread == MSG_HASNOTBEEN_READ && iread == 0)) {
					continue;
				}
				
				UserMessage newmsg = SQL_newMessage(cursor);
				msgs.mMsgs.add(newmsg);
			}
			cursor.close();
			
			return msgs;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the number of rows updated: 0 when the id is not found or the type is unknown, and
	 * -103 when no database is open.
	 */
	public int setMsgBeRead(int msg_brdprv_type, int msgId) {
		if (mDatabase == null) {
			return -103;
		}
	
		int rescount = 0;
		ContentValues values = new ContentValues();
		values.put("beread", 1);
		
		// Matches on messageid, the primary key, so at most one row per table changes.
		String where = "messageid=?";
		String[] whereValue ={ String.valueOf(msgId)};
		
		try {
			if (MSGTYPE_BROADCAST == msg_brdprv_type) {
				rescount = mDatabase.update("broadcastmsgs", values, where, whereValue);
			}
			else if (MSGTYPE_PRIVATE == msg_brdprv_type) {
				rescount = mDatabase.update("privatemsgs", values, where, whereValue);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return rescount;
	}
	
	/**
	 * Returns the number of rows deleted, with the same 0 and -103 results as setMsgBeRead.
	 */
	public int deleteMsg(int msg_brdprv_type, int msgId) {
		if (mDatabase == null) {
			return -103;
		}
		
		int rescount = 0;
		try {
			if (MSGTYPE_BROADCAST == msg_brdprv_type) {
				rescount = mDatabase.delete("broadcastmsgs", 
											"messageid" + " = ?", 
											new String[]{String.valueOf(msgId)});
			} else if (MSGTYPE_PRIVATE == msg_brdprv_type) {
				rescount = mDatabase.delete("privatemsgs", 
											"messageid" + " = ?", 
											new String[]{String.valueOf(msgId)});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return rescount;
	}
	
	///////////////////////////////private code///////////////////////////////
	private UserMessage SQL_newMessage(Cursor c) {		
		if (c == null) {
			return null;
		}
		
		// Fills the fields from the cursor's current row by column name. If a column read throws,
		// the fields after it keep their defaults and the partly filled object is still returned.
		// mSubType is not read here and stays 0.
		UserMessage um = new UserMessage();
		try {
			um.mMsg = c.getString(c.getColumnIndex("message"));
			um.mMsgId = c.getInt(c.getColumnIndex("messageid"));
			int beread = c.getInt(c.getColumnIndex("beread"));
			if (beread != 0) {
				um.mBeRead = true;
			}
			else  {
				um.mBeRead = false;
			}
			um.mType = c.getInt(c.getColumnIndex("messagetype"));
			um.mBornTime = c.getString(c.getColumnIndex("borntime"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return um;
	}
	
	/**
	 * A plain INSERT throws on a messageid that already exists; the exception is caught and
	 * printed, and the row is left unchanged.
	 */
	private void SQL_insertNewMsg(UserMessage m) {
		assert (MSGTYPE_BROADCAST == m.mType || MSGTYPE_PRIVATE == m.mType);
		try {
			String tabname = "broadcastmsgs";
			String sqlcmd = "INSERT INTO " + tabname + " VALUES (?, ?, ?, ?, ?, ?)";
			if (MSGTYPE_BROADCAST == m.mType) {
				mDatabase.execSQL(sqlcmd, new Object[]{m.mType, m.mMsgId, m.mMsg, m.mBeRead?1:0, m.mBornTime, m.mSubType});
			} else  {
				sqlcmd = "INSERT INTO privatemsgs VALUES (?, ?, ?, ?, ?, ?)";
				mDatabase.execSQL(sqlcmd, new Object[]{m.mType, m.mMsgId, m.mMsg, m.mBeRead?1:0, m.mBornTime, m.mSubType});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * REPLACE removes any row with the same messageid and inserts the new one, so all six columns
	 * take the new values.
	 */
	private void SQL_replaceNewMsg(UserMessage m) {
		assert (MSGTYPE_BROADCAST == m.mType || MSGTYPE_PRIVATE == m.mType);
		try {
			String sqlcmd = "";
			if (MSGTYPE_BROADCAST == m.mType) {			
				sqlcmd = "REPLACE INTO broadcastmsgs VALUES (?, ?, ?, ?, ?, ?)";
			} else if (MSGTYPE_PRIVATE == m.mType) {
				sqlcmd = "REPLACE INTO privatemsgs VALUES (?, ?, ?, ?, ?, ?)";
			}
			mDatabase.execSQL(sqlcmd, new Object[]{m.mType, m.mMsgId, m.mMsg, m.mBeRead?1:0, m.mBornTime, m.mSubType});

	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Inserts the seed row only when the info table has no rows, so calling it on a filled table
	 * changes nothing.
	 */
	private void initLocalMaxBroadMsgID() {
		Cursor c;
		
		try {
			c = mDatabase.rawQuery("SELECT * FROM " + MSGINFOTABLE, null);
			if (c == null) {
				return;
			}
			
			int count = c.getCount();
			if (count == 0) {
				mDatabase.execSQL("INSERT INTO " +
								  MSGINFOTABLE + 
								  " VALUES (?, ?, ?)",
								  new Object[]{0, 0, 0});		
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	

	/**
	 * Always writes row id 0 with type 0, replacing the seeded row instead of adding a new one.
	 */
	private void SQL_updateMaxId(int id) {
		assert (mDatabase != null);
		if(mDatabase == null)
			return;
		
		try {
			mDatabase.execSQL("REPLACE INTO " + MSGINFOTABLE +" VALUES (?, ?, ?)",
							  new Object[]{0, 0, id});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the first row of the info table, looking up columns by name; returns null when there
	 * is no database, no row or an error.
	 */
	private MsgInfo SQL_getMsgInfo(int type) {
		assert (mDatabase != null);
		if(mDatabase == null) {
			return null;
		}
		try{
			Cursor c = mDatabase.rawQuery("SELECT * FROM " + MSGINFOTABLE, null);
			if (c == null) {
				return null;
			}
			
			c.moveToFirst();
	    	 
			if (c.getCount() == 0) {
				return null;
			}
			
			int bid = c.getColumnIndex("maxbrdmsgid");
	
			MsgInfo msgInfo = new MsgInfo();
			msgInfo.type = c.getInt(c.getColumnIndex("type"));
			msgInfo.maxid = c.getInt(bid);
		
			c.close();
		
			return msgInfo;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
