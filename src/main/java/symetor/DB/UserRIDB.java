/*
 * Records which ring items a user has marked, praised, disliked, downloaded or shared, in a
 * per-user SQLite database opened through PublicDB. Constructing with a non-empty name, or calling
 * init, opens the database and creates any missing tables; uninit closes it again. The marked,
 * praised, disliked, downloaded and shared insert paths, and the marked replace and delete paths,
 * first write a full snapshot of the item into opered_items, then change a small (itemid, time)
 * row in the table for that action. Lookups test whether a row with the given id exists. SQL
 * errors are mostly caught and printed, so callers see false, 0 or null instead of an exception.
 */
package symetor.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import symetor.data.RI;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class UserRIDB {
	
	/**
	 * One Handler shared by every instance, created when the class loads; the no-argument Handler
	 * constructor needs a Looper on the loading thread and throws if there is none.
	 */
	public static Handler gLockRIStatus=new Handler();
	
	/**
	 * Stays null until init runs with a non-empty name; most query and write methods then hit a
	 * NullPointerException inside their try block, print it and return their default.
	 */
	SQLiteDatabase mDatabase = null;
	Context mCtx = null;
	
	/**
	 * A null or empty name leaves the database unopened, so init or reinit must be called before
	 * any data method does real work.
	 */
	public UserRIDB(Context ctx, String dbname) {
		mCtx = ctx;
		if (dbname != null && !dbname.equals("")) {
			init(dbname);
		}
	}
	
	/**
	 * Returns true only when the name is non-empty, because InitDB always returns true; the result
	 * says nothing about whether every table was created.
	 */
	public boolean init(String dbname) {
		boolean is_open = false;
		if (dbname != null && !dbname.equals("")) {
			mDatabase = PublicDB.openUserDB(mCtx, dbname);
			assert(mDatabase != null);
			is_open = InitDB();
		}	
		return is_open;
	}
	
	/**
	 * Delegates straight to init, so it opens the named database and creates missing tables in the
	 * same way.
	 */
	public boolean reinit(String dbname) {
		return init(dbname);
	}
	
	/**
	 * Every create method checks tabIsExist first, so running this on an existing database changes
	 * nothing and running it twice is harmless.
	 */
	boolean InitDB() {
		
		
		//ring table
		createCommittedRingItemsTable();
		createOperedItemsTable();
		
		//other tables
		createDiscussedItemsTable();
		createMarkedItemsTable();
		createPraisedItemsTable();
		createDislikedItemsTable();
		createDownloadItemsTable();
		createSharedItemsTable();
		createSearchKeysTable();
		
		return true;
	}
	
	public void uninit() {
		PublicDB.closeUserDB(mDatabase);
	}
	
	/**
	 * Column order here must match the sixteen positional values in insertOperedItem, since
	 * REPLACE ... VALUES fills columns by position. Unlike the other creators this statement has
	 * no try block, so an SQL error escapes through InitDB and init.
	 */
	private boolean createOperedItemsTable() {
		assert(mDatabase != null);
		if (!PublicDB.tabIsExist("opered_items", mDatabase)) {
			mDatabase.execSQL("CREATE TABLE opered_items "
							+ "(itemguid INTEGER PRIMARY KEY, "
							+ "name VARCHAR, "
							+ "singer VARCHAR, "
							+ "album VARCHAR, "
							+ "artist VARCHAR, "
							+ "duration INTEGER, "
							+ "marknum INTEGER, "
							+ "clicknum INTEGER, "
							+ "dlnum INTEGER, "
							+ "discussnum INTEGER,"
							+ "contributor VARCHAR, "
							+ "praisenum INTEGER, "
							+ "dislikenum INTEGER,"
							+ "keys VARCHAR, "
							+ "url VARCHAR, "
							+ "uptime VARCHAR)");
		}
		return true;
	}
	
	/**
	 * Two columns: itemid as primary key and committime as text.
	 */
	private void createCommittedRingItemsTable() {
		assert(mDatabase != null);
		if (!PublicDB.tabIsExist("committed_items", mDatabase)) {
			try {
				mDatabase .execSQL("CREATE TABLE committed_items "
						+ "(itemid INTEGER PRIMARY KEY, "
						+ "committime VARCHAR)");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * The discussed, marked, praised, disliked, downloaded and shared tables all use this schema;
	 * the primary key on itemid lets each id appear once, so a second plain INSERT of the same id
	 * fails inside its try block and the first row stays.
	 */
	private void createDiscussedItemsTable(){
		assert(mDatabase != null);
		if (!PublicDB.tabIsExist("discussed_items", mDatabase)) {
			try {
				mDatabase .execSQL("CREATE TABLE discussed_items "
						+ "(itemid INTEGER PRIMARY KEY, "
						+ "publishtime VARCHAR)");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private void createMarkedItemsTable(){
		assert(mDatabase != null);
		if (!PublicDB.tabIsExist("marked_items", mDatabase)) {
			try {
				mDatabase .execSQL("CREATE TABLE marked_items "
						+ "(itemid INTEGER PRIMARY KEY, "
						+ "publishtime VARCHAR)");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	private void createPraisedItemsTable(){
		assert(mDatabase != null);
		if (!PublicDB.tabIsExist("praised_items", mDatabase)) {
			try {
				mDatabase .execSQL("CREATE TABLE praised_items "
						+ "(itemid INTEGER PRIMARY KEY, "
						+ "publishtime VARCHAR)");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	private void createDislikedItemsTable(){
		assert(mDatabase != null);
		if (!PublicDB.tabIsExist("disliked_items", mDatabase)) {
			try {
				mDatabase .execSQL("CREATE TABLE disliked_items "
						+ "(itemid INTEGER PRIMARY KEY, "
						+ "publishtime VARCHAR)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void createDownloadItemsTable(){
		assert(mDatabase != null);
		if (!PublicDB.tabIsExist("downloaded_items", mDatabase)) {
			try {
				mDatabase .execSQL("CREATE TABLE downloaded_items "
						+ "(itemid INTEGER PRIMARY KEY, "
						+ "publishtime VARCHAR)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void createSharedItemsTable(){
		assert(mDatabase != null);
		if (!PublicDB.tabIsExist("shared_items", mDatabase)) {
			try {
				mDatabase .execSQL("CREATE TABLE shared_items "
						+ "(itemid INTEGER PRIMARY KEY, "
						+ "publishtime VARCHAR)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * A single text column with no key, so repeated values are all kept.
	 */
	private void createSearchKeysTable(){
		assert(mDatabase != null);
		if (!PublicDB.tabIsExist("searchkeys", mDatabase)) {
			try {
				mDatabase .execSQL("CREATE TABLE searchkeys "
						+ "(searchkeys VARCHAR)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//public interface
	public boolean isMarkedItem(int itemid) {	
		return SQL_isMarkedItem(itemid);
	}
	
	/**
	 * Always returns 0, whether or not the insert succeeded.
	 */
	public int insertMarkedItem(RI.RingItem i) {		
		SQL_insertMarkedItem(i);
		return 0;
	}
	
	/**
	 * Always returns 0; the replace overwrites any existing row for the same id.
	 */
	public int replaceMarkedItem(RI.RingItem i) {		
		SQL_replaceMarkedItem(i);
		return 0;
	}
	
	public void cleanMarkedItem() {		
		SQL_cleanMarkedItem();
	}
	
	/**
	 * Returns 0 when the database is not open, when the query fails, or when the cursor has no
	 * row.
	 */
	public int getMarkedItemCount() {
		int count = 0;
		 
		if (mDatabase == null) return 0;
		
		try {
			Cursor c = mDatabase.rawQuery("SELECT count(*) FROM marked_items",
														null);
	
			if (c == null) {
				return 0;
			}
			int cnt = c.getCount();
			if (cnt == 0) {
				c.close();
				return 0;
			}
			c.moveToFirst();
			// count(*) yields one row with one column, so index 0 is the total, for example 3
			// after three different ids were marked.
			count = c.getInt(0); // select count(*) return only one column
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			count =0;
		}
		
		return count;
	}
	
	
	public void deleteMarkedItem(RI.RingItem i) {	
		SQL_deleteMarkedItem(i);
	}
	
	public boolean isRingPraisedItem(int itemid){
		return SQL_isRingPraisedItem(itemid);
	}
	
	public void insertRingPraisedItem(RI.RingItem i){
		SQL_insertRingPraisedItem(i);
	}
	
	public boolean isRingDislikedItem(int itemid){
		return SQL_isRingDislikedItem(itemid);
	}
	
	public void insertRingDislikedItem(RI.RingItem i){
		SQL_insertRingDislikedItem(i);
	}
	
	public boolean isDiscussPraisedItem(int itemid){
 		return SQL_isDiscussPraisedItem(itemid);
	}
	
	public void insertDiscussPraisedItem(RI.RingItem i){
		SQL_insertDiscussPraisedItem(i);
	}
	
	/**
	 * The time stored is the current clock formatted as yyyy-MM-dd HH:mm:ss. If the id is already
	 * marked the INSERT fails on the primary key and the old time stays, but opered_items has
	 * already been refreshed by the first call.
	 */
	private void SQL_insertMarkedItem(RI.RingItem i) {
		insertOperedItem(i);
		
		Timestamp stamp1 = new Timestamp(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
		String publishtime = df.format(stamp1);
 	
		try {
			mDatabase.execSQL(
							"INSERT INTO marked_items VALUES (?, ?)",
							new Object[] { i.getId(), publishtime });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void SQL_replaceMarkedItem(RI.RingItem i) {
		insertOperedItem(i);
		
		Timestamp stamp1 = new Timestamp(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
		// Unlike the insert path, the stored time is the item's own upload time, not the current
		// clock.
		String publishtime = i.getUploadtime();
		
		try {
			mDatabase.execSQL(
							"REPLACE INTO marked_items VALUES (?, ?)",
							new Object[] { i.getId(), publishtime });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads every row and deletes each one by the itemid in column 0, so the table ends up empty
	 * when no error occurs.
	 */
	private void SQL_cleanMarkedItem() {
		assert(mDatabase != null);
		try {
			Cursor c = mDatabase.rawQuery("SELECT * FROM marked_items", null);
			if (c != null) {
				while (c.moveToNext()) {
					int ring_id = c.getInt(0); 
					mDatabase.delete("marked_items",
										"itemid=?", 
										new String[] { Integer.toString(ring_id) });
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void SQL_deleteMarkedItem(RI.RingItem i) {
		
		// The snapshot is refreshed even on delete, so opered_items keeps the item's last known
		// details after it is unmarked.
		insertOperedItem(i);
		
		try {
			mDatabase.delete("marked_items",
								"itemid=?",
								new String[] { Integer.toString(i.getId()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * True when at least one row matches; because itemid is the primary key there is at most one.
	 */
	private boolean SQL_isMarkedItem(int itemid) {
		boolean res = false;
		try {
			Cursor c = mDatabase.rawQuery("SELECT * FROM marked_items WHERE itemid = ?", 
											new String[] { Integer.toString(itemid) });
			if (c != null) {
				if (c.moveToNext()) {
					c.close();
					res = true;
				}
				else
					c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	/**
	 * Same pattern as marking, but against praised_items: snapshot first, then a timestamped row
	 * that the primary key keeps unique per id.
	 */
	private void SQL_insertRingPraisedItem(RI.RingItem i){
		insertOperedItem(i);

		Timestamp stamp1 = new Timestamp(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
		String publishtime = df.format(stamp1);
 	
		try {
			mDatabase.execSQL(
							"INSERT INTO praised_items VALUES (?, ?)",
							new Object[] { i.getId(), publishtime });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SQL_isRingPraisedItem(i.getId());
	}
	
	private boolean SQL_isRingPraisedItem(int itemid){
		boolean res = false;
		try {
			Cursor c = mDatabase.rawQuery("SELECT * FROM praised_items WHERE itemid = ?", 
											new String[] { Integer.toString(itemid) });
			if (c != null) {
				if (c.moveToNext()) {
					c.close();
					res = true;
				}
				else
					c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}

	/**
	 * Same pattern against disliked_items; a repeated dislike of one id fails on the primary key,
	 * is printed, and leaves the first time in place.
	 */
	private void SQL_insertRingDislikedItem(RI.RingItem i){
		insertOperedItem(i);

		Timestamp stamp1 = new Timestamp(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
		String publishtime = df.format(stamp1);
 	
		try {
			mDatabase.execSQL(
							"INSERT INTO disliked_items VALUES (?, ?)",
							new Object[] { i.getId(), publishtime });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only if disliked_items holds a row for this id; errors and a closed database give
	 * false.
	 */
	private boolean SQL_isRingDislikedItem(int itemid){
		boolean res = false;
		try {
			Cursor c = mDatabase.rawQuery("SELECT * FROM disliked_items WHERE itemid = ?", 
											new String[] { Integer.toString(itemid) });
			if (c != null) {
				if (c.moveToNext()) {
					c.close();
					res = true;
				}
				else
					c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	private boolean SQL_isDiscussPraisedItem(int itemid){
		
		return false;
	}
	
	private boolean SQL_insertDiscussPraisedItem(RI.RingItem i){
		
		return false;
	}
	
	/**
	 * Same pattern against downloaded_items, stamping the current clock.
	 */
	private void insertDownloadedItem(RI.RingItem i){
		insertOperedItem(i);

		Timestamp stamp1 = new Timestamp(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
		String publishtime = df.format(stamp1);
 	
		try {
			mDatabase.execSQL(
							"INSERT INTO downloaded_items VALUES (?, ?)",
							new Object[] { i.getId(), publishtime });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern against shared_items, stamping the current clock.
	 */
	private void insertSharedItem(RI.RingItem i){
		insertOperedItem(i);

		Timestamp stamp1 = new Timestamp(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
		String publishtime = df.format(stamp1);
 	
		try {
			mDatabase.execSQL(
							"INSERT INTO shared_items VALUES (?, ?)",
							new Object[] { i.getId(), publishtime });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void insertSearchKeys(RI.RingItem i){
		insertOperedItem(i);

		Timestamp stamp1 = new Timestamp(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
		String publishtime = df.format(stamp1);
 	
		try {
			mDatabase.execSQL(
							"INSERT INTO searchkeys VALUES (?, ?)",
							new Object[] { i.getId(), publishtime });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds a RingItem from the opered_items row with this id, looking columns up by name so
	 * their order does not matter. Returns null when no row matches or the query fails.
	 */
	private RI.RingItem findOperedItem(int itemguid) {
		RI.RingItem i=null;
		try {
			Cursor c = mDatabase.rawQuery("SELECT * FROM opered_items WHERE itemguid = ?", 
											new String[] { Integer.toString(itemguid) });
			if (c != null) {
				// The loop keeps the last row read, but the primary key on itemguid allows at most
				// one row.
				while (c.moveToNext()) {
					i = new RI.RingItem();
					i.setId(c.getInt(c.getColumnIndex("itemguid")));
					i.setName(c.getString(c.getColumnIndex("name")));
					i.setSinger(c.getString(c.getColumnIndex("singer")));
					i.setAlbum(c.getString(c.getColumnIndex("album")));
					i.setArtist(c.getString(c.getColumnIndex("artist")));
					i.setDuration(c.getInt(c.getColumnIndex("duration")));
					i.setMarknum(c.getInt(c.getColumnIndex("marknum")));
					i.setClicknum(c.getInt(c.getColumnIndex("clicknum")));
					i.setDownloadnum(c.getInt(c.getColumnIndex("dlnum")));
					i.setDiscussnum(c.getInt(c.getColumnIndex("discussnum")));
					i.setContributor(c.getString(c.getColumnIndex("contributor")));
					i.setPraisenum(c.getInt(c.getColumnIndex("praisenum")));
					i.setDislikenum(c.getInt(c.getColumnIndex("dislikenum")));
					i.setKeys(c.getString(c.getColumnIndex("keys")));
					i.setUrl(c.getString(c.getColumnIndex("url")));
					i.setUploadtime(c.getString(c.getColumnIndex("uptime")));
				}
				c.close();
				return i;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Keeps the latest copy of every ring the user acted on.
	 */
	private void insertOperedItem(RI.RingItem ti) {
		// REPLACE removes any existing row with the same itemguid before inserting, so calling
		// this twice for id 7 leaves one row holding the second call's values.
		try {
			mDatabase.execSQL("REPLACE INTO opered_items VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { ti.getId(), ti.getName(), ti.getSinger(), ti.getAlbum(), ti.getArtist(),
							ti.getDuration(), ti.getMarknum(), ti.getClicknum(), ti.getDownloadnum(),
							ti.getDiscussnum(), ti.getContributor(), ti.getPraisenum(), ti.getDislikenum(),
							ti.getKeys(), ti.getUrl(), ti.getUploadtime() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
