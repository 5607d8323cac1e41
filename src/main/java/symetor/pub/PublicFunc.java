/*
 * Static helpers for an Android app that build folder paths on external storage and clean them up,
 * copy assets to files, and register audio files in MediaStore so they can become default or
 * per-contact ringtones. They also read back current ringtone paths and provide small formatting,
 * MD5, manifest meta-data and phone-prefix utilities. Every path getter joins getExtDir,
 * mProgramName and a subfolder, so setInitProgramName should run before any of them. The ringtone
 * setters first call updateTheMediaInfoPriv to get a content Uri for the file, then write that Uri
 * to system settings or the contacts provider, and then request a media scan. getPathFromUri does
 * the reverse, turning a content Uri back into a file path.
 */
package symetor.pub;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublicFunc {
	/**
	 * Shared by every path getter and set only through setInitProgramName. Until then it is empty,
	 * so paths come out as root + "//cache" and so on.
	 */
	static String mProgramName = "";

	/**
	 * Returns 0 when the package is not installed; the NameNotFoundException is printed and not
	 * rethrown.
	 */
	public static int getVersionCode(Context context, String packagename){
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(packagename, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static void setInitProgramName(String programname){
		mProgramName = programname;
	}
	
	/**
	 * The context is not used; the result is always the primary external storage root.
	 */
	public static String getInterDir(Context ctx){
    	return Environment.getExternalStorageDirectory().toString();
	} 
	
   /**
    * Starts from the primary root. Above API 15 it calls getVolumePaths on StorageManager by
    * reflection and keeps a writable volume that differs from the primary root. If no volume
    * qualifies, or reflection throws one of the caught exceptions, the primary root is returned.
    * Example: volumes {"/storage/emulated/0", "/storage/sdcard1"} with sdcard1 writable gives
    * "/storage/sdcard1". The lookup runs again on every call, so mounting or unmounting a volume
    * changes all later paths.
    */
   public static String getExtDir(Context ctx){
   	String sdDir = Environment.getExternalStorageDirectory().toString();
   	String extSdCard = sdDir;
   	 if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
		 // pick a writable volume other than the primary external storage
		 StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
		 try {
		    String[] paths = (String[]) sm.getClass().getMethod("getVolumePaths", null).invoke(sm, null);
			   // The loop does not stop at the first match, so a later writable volume replaces an
			   // earlier one; the last qualifying entry wins.
			   for (int i = 0; i < paths.length; i++) {
				    if(!paths[i].equals(sdDir)){
				    	File sdFile = new File(paths[i]);
				    	if(sdFile.canWrite()){
				    		extSdCard = paths[i];
				    	}
				    }	    
			   }
		 } catch (IllegalArgumentException e) {
		    e.printStackTrace();
		 } catch (SecurityException e) {
		    e.printStackTrace();
		 } catch (IllegalAccessException e) {
		    e.printStackTrace();
		 } catch (InvocationTargetException e) {
		    e.printStackTrace();
		 } catch (NoSuchMethodException e) {
		    e.printStackTrace();
		 }

		 sdDir = extSdCard;
   	 }	

   	 return sdDir;
   } 
   
   /**
    * Holder that getContactRingPath fills by assigning its package-private fields directly;
    * callers read it through the getters. ringpath is null when the contact's ringtone Uri is
    * neither a file: nor a content: Uri.
    */
   public static class ContactRings{
	   String contactID;
	   String displayName;
	   String ringpath;
	   public String getContactID(){
		   return contactID;
	   }
	   
	   public String getDisplayName(){
		   return displayName;
	   }
	   
	   public String getRingPath(){
		   return ringpath;
	   }
   }
   
   /**
    * Return codes of checkPhoneNumber. Values 1 to 3 each stand for one list of three-digit
    * prefixes; NOTPHONE covers a wrong length or an unlisted prefix.
    */
   public static final int NOTPHONE = 4;
   public static final int PHONE_UNICOM = 1;
   public static final int PHONE_MM = 2;
   public static final int PHONE_TELECOM = 3;
   
   /**
    * No trailing slash is added and the directory is not created here. For example, program "abc"
    * on "/storage/sdcard1" gives "/storage/sdcard1/abc/files".
    */
   public static String getRGGFILES_PATH(Context ctx) {
		return getExtDir(ctx) + "/" + mProgramName + "/files" ;
   	}
   
   public static String getDOWNLOAD_PATH(Context ctx) {
		return getExtDir(ctx) + "/" + mProgramName + "/download" ;
  	}
   
 
   public static String getTEMPCACHE_PATH(Context ctx) {
		return getExtDir(ctx) + "/" + mProgramName + "/cache";
	}
   
   public static String getRECORD_PATH(Context ctx) {
		return getExtDir(ctx) + "/" + mProgramName + "/record";
	}
   
   public static String getRECORDTEMP_PATH(Context ctx) {
		return getExtDir(ctx) + "/" + mProgramName + "/recordtemp";
	}
   public static String getPAGECACHE_PATH(Context ctx) {
		return getExtDir(ctx) + "/" + mProgramName + "/ringpagecache";
   }
   
   /**
    * Clears the contents of three folders but keeps the folders, because deleteAllFiles never
    * deletes its root. Each file is dropped from MediaStore before it is deleted.
    */
   public static void removeCacheFiles(Context ctx) {
		 deleteAllFiles(ctx, new File(getTEMPCACHE_PATH(ctx)));
		 deleteAllFiles(ctx, new File(getPAGECACHE_PATH(ctx)));
		 deleteAllFiles(ctx, new File(getRECORDTEMP_PATH(ctx)));
	}
   
	/**
	 * Counts only the temp cache folder, not the page cache or record temp folders that
	 * removeCacheFiles also clears. Any exception yields 0.
	 */
	public static long getCacheFolderSize(final Context context) {
		 long size = 0;
		 try {
			 size = getFolderSize(new File(getTEMPCACHE_PATH(context)));
		 } catch (Exception e) {
		     e.printStackTrace();
		 }
		
		 return size;
	}

	// 将AssetManager里面的数据读到文件中，这个是复制大数据文件从资源到文件
	public static void copyBigDataToSD(Context ctx, String assetsFileName,
			String strOutFileName, boolean bOverWrite) throws IOException {
		// When the target exists and bOverWrite is false, the copy is skipped if available() on
		// the freshly opened asset stream equals the file length. Example: a 5000-byte asset with
		// a 5000-byte file returns at once, while a 4000-byte file is rewritten.
		File file = new File(strOutFileName);
		InputStream myInput = ctx.getAssets().open(assetsFileName);
		if (file.exists() && bOverWrite == false) {
			int inpputlen = myInput.available();
			long outlen = file.length();
			if (outlen == inpputlen) {
				Log.v("PublicFunc", strOutFileName + " is existed");
				myInput.close();

				return;
			}
		}
		// FileOutputStream truncates any existing file. The parent folder must already exist, or
		// the exception goes to the caller. The copy runs in 10 KB chunks until read returns -1.
		OutputStream myOutput = new FileOutputStream(strOutFileName);

		byte[] buffer = new byte[10240];
		int nLen = myInput.read(buffer);
		while (nLen > 0) {
			myOutput.write(buffer, 0, nLen);
			nLen = myInput.read(buffer);
		}
		myOutput.flush();

		myInput.close();
		myOutput.close();
		Log.v("PublicFunc", "Copy " + assetsFileName + "done");

	}
	
	/**
	 * Recursive and depth-first, so every subfolder is already empty when its own delete() runs;
	 * root itself is never deleted. Each regular file is first removed from MediaStore; if that
	 * throws, the file is still deleted. A null listing, from a missing root or a plain file, does
	 * nothing.
	 */
	public static void deleteAllFiles(Context ctx, File root) {
	          File files[] = root.listFiles();
	          if (files != null) {
	                  for (File f : files) {
	                          if (f.isDirectory()) { // 判断是否为文件夹
	                                  deleteAllFiles(ctx, f);
	                                  try {
	                                          f.delete();
	                                  } catch (Exception e) {
	                                  }
	                          } else {
	                                  if (f.exists()) { // 判断是否存在
	                                          try {
	                                        	  cleanTheMediaInfo(ctx, f.getAbsolutePath());
	                                        	  f.delete();
	                                          } catch (Exception e) {
	                                        	  f.delete();
	                                          }
	
	                                  }
	                          }
	                  }
	          }
	  }
	
	/**
	 * Only a path that is not a directory is deleted. The boolean result of delete() is discarded,
	 * so a missing file passes silently.
	 */
	public static void deleteFile(String filename){
		assert(filename != null);	
		File file = new File(filename);
        if (!file.isDirectory()){
            try{
                file.delete();
            } catch (Exception e) {
            }

        }
	}
	
	/**
	 * Adds the lengths of all regular files at any depth; directory entries add nothing
	 * themselves. A missing path or a plain file returns 0.
	 */
	public static long getFolderSize(File file) throws Exception {
		 long size = 0;
		 File[] fileList = file.listFiles();
		 if(fileList != null){
			 for (int i = 0; i < fileList.length; i++) {
			     if (fileList[i].isDirectory()) {
			         size = size + getFolderSize(fileList[i]);
			     } else {
			         size = size + fileList[i].length();
			     }
			 }
			 
			 return size;
		 }else {
			return 0; 
		 }
		 
	}
	
	/**
	 * Returns false and changes nothing if the file cannot be registered in MediaStore. Otherwise
	 * the Uri becomes the default for the matching RingtoneManager type. Any other ringtype sets
	 * nothing but still scans and returns true. A failed notification broadcast returns false even
	 * though the default has already been set.
	 */
	public static boolean setRingertone(Context ctx, int ringtype,
			String localringtone) {
		assert(localringtone != null);	
		boolean bres = false;
		
		Uri newUri = updateTheMediaInfoPriv(ctx, localringtone);
		if (newUri != null) {
			if (ringtype == RingtoneManager.TYPE_RINGTONE) {
				RingtoneManager.setActualDefaultRingtoneUri(ctx,
						RingtoneManager.TYPE_RINGTONE, newUri);
			} else if (ringtype == RingtoneManager.TYPE_NOTIFICATION) {
				RingtoneManager.setActualDefaultRingtoneUri(ctx,
						RingtoneManager.TYPE_NOTIFICATION, newUri);
				
				try {
					// Besides the system default, notification changes are announced with this
					// action, carrying the Uri string as the "newUri" extra.
					Intent i = new Intent("com.android.mms.change.ring");
				    if (i != null){
				        i.putExtra("newUri", newUri.toString());
				    	ctx.sendBroadcast(i);
				    }
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				
			} else if (ringtype == RingtoneManager.TYPE_ALARM) {
				RingtoneManager.setActualDefaultRingtoneUri(ctx,
						RingtoneManager.TYPE_ALARM, newUri);
			} else if (ringtype == RingtoneManager.TYPE_ALL) {
				RingtoneManager.setActualDefaultRingtoneUri(ctx,
						RingtoneManager.TYPE_ALL, newUri);
			}
			
			// The scan runs only after a successful registration; it is asynchronous, so the
			// method returns before the scan finishes.
			startScanFileMediaInfo(ctx, localringtone);

			bres = true;
		}

		return bres;
	}
	
	/**
	 * An empty path makes setContactRing write a null CUSTOM_RINGTONE, which removes the contact's
	 * own ringtone.
	 */
	public static int cleanContactRing(Context context, String id){
		return setContactRing(context, "", id);
	}
	
	// 设置联系人的铃声
	public static int setContactRing(Context context, String path,
			String id) {
		// Sends a batch of one update to the contact row whose _ID equals id. Returns 0 on success
		// and -1 if applyBatch throws; the scan runs only after success.
		assert(path != null);	
		
		Uri uri = null;
		
		if (path != null && !path.equals("")) {
			uri = updateTheMediaInfoPriv(context, path);
		}
		String where = ContactsContract.Contacts._ID + " = ?";
		String[] params = new String[] { id };
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A registration failure also leaves uri null, so the contact's ringtone is cleared rather
		// than left as it was.
		if (uri != null) {
			ops.add(ContentProviderOperation
					.newUpdate(ContactsContract.Contacts.CONTENT_URI)
					.withSelection(where, params)
					.withValue(ContactsContract.Contacts.CUSTOM_RINGTONE,
							uri.toString()).build());
		} else {
			ops.add(ContentProviderOperation
					.newUpdate(ContactsContract.Contacts.CONTENT_URI)
					.withSelection(where, params)
					.withValue(ContactsContract.Contacts.CUSTOM_RINGTONE, null)
					.build());
		}

		try {
			ContentResolver resolver = context.getContentResolver();
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			return -1;
		}
		
		startScanFileMediaInfo(context, path);
		
		return 0;
	}    
	/**
	 * Reads the DATA column of the first row for the Uri. Below Honeycomb it queries the
	 * ContentResolver directly; otherwise loadInBackground is called directly, so the query runs
	 * on the calling thread. A null resolver, null cursor, no rows or any exception gives "".
	 */
	private static String getPathFromUri(Context ctx, Uri uri) {
		String[] proj = {MediaStore.Audio.Media.DATA};  
        CursorLoader cursorLoader = null;
        Cursor cursor = null;
		try {
			// android < 3.0
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ContentResolver cr = ctx.getContentResolver();
	        	if (cr == null) {
	        		return "";
	        	}
				cursor = cr.query(uri, proj, null, null, null);
        	// android 3.0 and above
			} else {
				cursorLoader = new CursorLoader(ctx, uri, proj, null, null, null);
		        
		        cursor = cursorLoader.loadInBackground();
		        
			}
	        if (cursor == null) {
	        	return "";
	        }
	        int actual_column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);  
	        //将光标移至开头 ，这个很重要，不小心很容易引起越界  
	        if (cursor.moveToFirst() && cursor.getCount()>0) {     
	        	String ringtonePath_id=cursor.getString(actual_column_index);
	    		//close the cursor  
	        	if (!cursor.isClosed()) {
					cursor.close();           
				}
	        	return ringtonePath_id ;
	        }
	        if (!cursor.isClosed()) {
				cursor.close();           
			}
		} catch (Exception e) {
			return "";
		}
        
        return "";
	}
	/**
	 * Maps the four RingtoneManager types to their current default Uri; any other value passes a
	 * null Uri on. The result is a file path, or "" when none can be resolved.
	 */
	public static String getRingtonePath(Context ctx, int ringtype) {
		String ringtonePath = null;
        
		Uri uri = null;
		if(ringtype == RingtoneManager.TYPE_RINGTONE){
			 uri = RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE);
		} else if(ringtype == RingtoneManager.TYPE_NOTIFICATION){
			 uri = RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_NOTIFICATION);
		}else if(ringtype == RingtoneManager.TYPE_ALARM){
			 uri = RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_ALARM);
		}else if(ringtype == RingtoneManager.TYPE_ALL){
			uri = RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_ALL);
		}
			ringtonePath = getPathFromUri(ctx, uri);
	        
		return ringtonePath;
	}
	/**
	 * Lists contacts that have a custom ringtone. Entries equal to the system default ringtone
	 * setting are skipped. file: Uris are kept verbatim with their scheme, and content: Uris are
	 * resolved through getPathFromUri. Returns null only when the resolver is null on the old-API
	 * path. An exception in the loop returns the entries gathered so far.
	 */
	public static List<ContactRings> getContactRingPath(Context ctx) {
		List<ContactRings> lst = new ArrayList<ContactRings>();
		CursorLoader cursorLoader = null;  
		Cursor c = null;
		
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ContentResolver cr = ctx.getContentResolver();
	        	if (cr == null) {
	        		return null;
	        	}
	        	c = cr.query(ContactsContract.Contacts.CONTENT_URI, null, "custom_ringtone is not null", null, null);
			} else {
		        cursorLoader = new CursorLoader(ctx,   
		        		ContactsContract.Contacts.CONTENT_URI,   
		                null,   
		                "custom_ringtone is not null",    
		                null,null);   
		        c = cursorLoader.loadInBackground();  
			}
	        
	        if (c != null) { 
	        	while (c.moveToNext()) {   
	        		int cid = c.getColumnIndex(ContactsContract.Contacts._ID) ;
	        		int displaynameid = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
	        		int customringid = c.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE);
	        		String contactId = c.getString(cid);
	        		String displayname = c.getString(displaynameid);
	        		String customuri = c.getString(customringid);
	        		if(customuri.equals("content://settings/system/ringtone")){
	        			continue;
	        		}
	        		String path = null;
	        		if (customuri.startsWith("file:")) {
						path = customuri;
					} else if(customuri.startsWith("content:")){
						Uri uri = Uri.parse(customuri);
						path = getPathFromUri(ctx, uri);
					}
	        		ContactRings crings = new ContactRings();
	        		crings.displayName = displayname;
	        		crings.ringpath = path;
	        		crings.contactID = contactId;
	        		lst.add(crings);
				}
	        	
				if (!c.isClosed()) {
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	        
		return lst;
	}
	
	/**
	 * Splits seconds into whole minutes and a two-digit remainder: 125 gives "2 : 05". Negative
	 * input keeps Java's signed division, so -65 gives "-1 : -5".
	 */
	public static String getMinFormat(int second) {
		int minutes = second / 60;
        int seconds = second%60;
        
		return String.format("%d : %02d", minutes, seconds);
	}

	/**
	 * Names the cache file by id and keeps only the extension returned by
	 * AudioFileType.getFileExt. If that extension is mp3 and id is 42, the result is the cache
	 * folder + "/42.mp3". An empty filename returns "" without touching storage.
	 */
	public static String getFileNameInCache(Context context, String filename, int id) {
		assert(filename != null);	
		if (filename.equals("")) {
			return "";
		}
		
		String destDir = PublicFunc.getTEMPCACHE_PATH(context);
		String extname = AudioFileType.getFileExt(filename);
		assert( extname.equals("mp3") || extname.equals("mid")  || extname.equals("aac") || extname.equals("amr") );
		String cachefilename = String.valueOf(id) + "." + extname;
		return destDir + "/" + cachefilename;
	}

	/**
	 * Unlike getFileNameInCache, this keeps the original file name under the download folder.
	 */
	public static String getFileNameInDownload(Context context, String filename) {
		assert(filename != null);	
		if (filename.equals("")) {
			return "";
		}
		
		String destDir = PublicFunc.getDOWNLOAD_PATH(context);
		String extname = AudioFileType.getFileExt(filename);
		assert( extname.equals("mp3") || extname.equals("mid") || extname.equals("aac") || extname.equals("amr") );
		return destDir + "/" + filename;
	}

	/**
	 * Asks the scanner to index one path asynchronously; the callback only logs the scanned path
	 * and Uri. Exceptions are printed and ignored.
	 */
	public static void startScanFileMediaInfo(Context ctx, String filename) {
		try {
			File file = new File(filename);
			MediaScannerConnection.scanFile(
					ctx,  // Context context,
					new String[] {file.toString()},  //String[] paths,
					null,  // String[] mimeTypes, 
					new MediaScannerConnection.OnScanCompletedListener() {  //OnScanCompletedListener callback)
		    		  public void onScanCompleted(String path, Uri uri) {   
		    		    Log.i("ExternalStorage", "Scanned " + path + ":");   
		    		    Log.i("ExternalStorage", "-> uri=" + uri);   
		    		  }   
		    		});  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the audio rows whose DATA equals the path, in the collection chosen for that path.
	 * It then broadcasts a scan request for the collection Uri. Exceptions from the resolver reach
	 * the caller, which deleteAllFiles relies on to still delete the file.
	 */
	public static void cleanTheMediaInfo(Context ctx, String filename) {
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(filename);
		if(uri != null){
			ctx.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{filename});
			ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		}
	}
	
	/**
	 * Finds or creates the audio row for the path and marks it as ringtone, notification, alarm
	 * and music. An existing row is updated in place, and its Uri is built from the collection Uri
	 * and its id. A missing row is inserted with DATA and the four flags, and insert supplies the
	 * Uri. A null or empty path, null context, null resolver or any exception returns null.
	 */
	public static Uri updateTheMediaInfoPriv(Context ctx, String filename) {
		Uri newUri = null;
		ContentValues cv = new ContentValues();
		
		if (filename == null || filename.equals("")) {
			return newUri;
		}

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(filename);

		if(uri != null && ctx != null){
			try {
				ContentResolver cr = ctx.getContentResolver();
				if (cr == null) {
					return newUri;
				}

				Cursor cursor = cr.query(uri, null, MediaStore.MediaColumns.DATA+"=?", new String[]{filename}, null);
				if(cursor != null && cursor.moveToFirst() && cursor.getCount()>0){
					// With a null projection, column 0 is taken as the row id and parsed by
					// Long.valueOf. A non-numeric value throws, which makes the method return
					// null.
					String _id = cursor.getString(0);
					cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					cv.put(MediaStore.Audio.Media.IS_ALARM, true);
					cv.put(MediaStore.Audio.Media.IS_MUSIC, true);

					ctx.getContentResolver().update(uri, cv,MediaStore.MediaColumns.DATA + "=?", new String[] {filename});
					newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
				}else {
					cv.put(MediaStore.MediaColumns.DATA, filename);
					cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					cv.put(MediaStore.Audio.Media.IS_ALARM, true);
					cv.put(MediaStore.Audio.Media.IS_MUSIC, true);
					newUri = ctx.getContentResolver().insert(uri, cv);
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("", "The update file is " + filename);	
				newUri = null;
			}
		}
		
		return newUri;
	}
	
	/**
	 * Same result as updateTheMediaInfoPriv, followed by a media scan request. The scan starts
	 * even when registration returned null.
	 */
	public static Uri updateTheMediaInfo(Context ctx, String filename) {

		Uri newUri = null;
		if (filename == null || filename.equals("")) {
			return newUri;
		}

		newUri = updateTheMediaInfoPriv( ctx,  filename);
		startScanFileMediaInfo(ctx, filename);
		
		return newUri;
	}
	/**
	 * Maps the whole file read-only and hashes it with MD5. Signum 1 keeps the BigInteger
	 * positive, and %032x pads with leading zeros to 32 lowercase hex digits. Any failure, such as
	 * a missing file, returns "".
	 */
	public static String getMd5ByFile(File file) { 
        String value = ""; 
       FileInputStream in = null; 
       try { 
           in = new FileInputStream(file); 
           MappedByteBuffer byteBuffer = in.getChannel().map( 
                   FileChannel.MapMode.READ_ONLY, 0, file.length()); 
           MessageDigest md5 = MessageDigest.getInstance("MD5"); 
           md5.update(byteBuffer); 
           BigInteger bi = new BigInteger(1, md5.digest()); 
           value = String.format("%032x", bi); 
       } catch (Exception e) { 
           e.printStackTrace(); 
       } finally {
       	if(in != null){
       		try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
       	}
       }
       return value; 
    }
	public static String replaceStringEnter(String str){
		if(str != null && !"".equals(str)){
			// The regex matches a literal backslash followed by n, so the two characters \ and n
			// become one newline. A null or empty input is returned unchanged.
			Pattern p = Pattern.compile("\\\\n");
			Matcher m = p.matcher(str);
			str = m.replaceAll("\n");
		}
		return str;
	}
	
	public static String getCurrentTimeString(){
		// Uses 24-hour local time; a new formatter is built on each call, so no formatter state is
		// shared between threads.
		SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");      
		Date   curDate   =   new   Date();   
		String   timeString   =   sdf.format(curDate);
		return timeString ;
	}
	
	public static String getCurrentTimeShortString(){
		SimpleDateFormat   sdf   =   new   SimpleDateFormat("HH:mm:ss");      
		Date   curDate   =   new   Date();   
		String   timeString   =   sdf.format(curDate);
		return timeString ;
	}
	
	/**
	 * Returns def when the name is absent or unreadable, because the private overload reports both
	 * cases by throwing. Non-string values go through toString; for example, an integer 5 gives
	 * "5".
	 */
	public static String getMetaDataValue(Context ctx, String name, String def) {
		try {
		    String value = getMetaDataValue(ctx, name);
		    if (value != null) return value;
		}
		catch (Exception e){ }
		return def;
    }

	private static String getMetaDataValue(Context ctx, String name) {
		Object value = null;
		PackageManager packageManager = ctx.getPackageManager();
		try {
		    // GET_META_DATA is required; without it metaData would not be filled in.
		    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
		    if (applicationInfo != null && applicationInfo.metaData != null) {
		        value = applicationInfo.metaData.get(name);
		    }
		} catch (PackageManager.NameNotFoundException e) {
		    throw new RuntimeException("Could not read the name in the manifest file.", e);
		}
		if (value == null) {
		    throw new RuntimeException("The name '" + name + "' is not defined in the manifest file's meta data.");
		} 
		return value.toString();
	}
	
	// 按号码前三位判断运营商
	public static int checkPhoneNumber(String phonenum){//方法检测
		// Only the length and the first three characters are checked, not whether they are digits.
		// For example, "13812345678" has prefix "138" and gives PHONE_MM, while a 10-character
		// number gives NOTPHONE. A null input throws NullPointerException.
		if(phonenum.length() != 11){
			return NOTPHONE;
		}
		String h = phonenum.substring(0, 3);
		if(h.equals("130") || h.equals("131") || h.equals("132") 
				|| h.equals("155") || h.equals("156") || h.equals("186") 
				|| h.equals("185") || h.equals("145")){
			return  PHONE_UNICOM;
		}
		if (h.equals("134") || h.equals("135") || h.equals("136") || h.equals("137")
				 || h.equals("138") ||  h.equals("139") || h.equals("150") 
				 || h.equals("151") || h.equals("152") || h.equals("157") 
				 || h.equals("158") || h.equals("159") || h.equals("182") 
				 || h.equals("183") || h.equals("188") || h.equals("187")) {
			return PHONE_MM;
		}
		if(h.equals("133") || h.equals("153") || h.equals("180") || h.equals("181") || h.equals("189")){
			return PHONE_TELECOM;
		}
		return NOTPHONE;
	}
	
}
