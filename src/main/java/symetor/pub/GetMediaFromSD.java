/*
 * Queries the Android media store for audio files under a directory and turns each row into a map
 * with the duration in seconds plus title, info and path strings. Get_Musics_from_SD returns a
 * flat list, sorted either by display name or, on request, newest file first. Get_Musics_InPaths
 * scans the internal directory and then the external one, filling caller-owned parallel lists:
 * groupArray holds folder paths, and childArray at the same index holds that folder's tracks.
 * Folders named in exceptpathArray are skipped.
 */
package symetor.pub;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetMediaFromSD {
	public static final int SORTTYPE_NONE = 0;
	public static final int SORTTYPE_TIME = 1;

	public GetMediaFromSD(Context context) {
	}

	/**
	 * Returns null, not an empty list, when there is no resolver, no cursor or no matching file,
	 * so callers must check for null.
	 */
	public static List<Map<String, Object>> Get_Musics_from_SD(Context context, final String listpath, int sort_type) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return null;
		}
		String[] Media_keys = new String[] { MediaStore.Audio.Media.TITLE, // 歌曲名
				MediaStore.Audio.Media.DURATION, // 长度(毫秒)
				MediaStore.Audio.Media.ARTIST, // 作者
				MediaStore.Audio.Media._ID, // Id
				MediaStore.Audio.Media.DISPLAY_NAME, // 文件实际名称
				MediaStore.Audio.Media.DATA // 文件路径
		};

		String Selection = MediaStore.Audio.Media.DATA + " like ?";
		// The LIKE pattern matches every path that starts with listpath and a slash, so nested
		// subfolders are included too: /sdcard/Music becomes /sdcard/Music/%.
		String[] Args = new String[] { listpath + "/%" };
		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				Media_keys, Selection,
				Args, MediaStore.Audio.Media.DISPLAY_NAME);

		if (cursor == null) {
			return null;
		}
		int path_index = cursor
				.getColumnIndex(MediaStore.Audio.Media.DATA);
		int name_index = cursor
				.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
		int dur_index = cursor
				.getColumnIndex(MediaStore.Audio.Media.DURATION);
		int file_num = cursor.getCount();
		if (file_num <= 0) {
			cursor.close();
			return null;
		}
		Log.d("media_title", "count:" + cursor.getCount());
		cursor.moveToFirst();
		for (int i = 0; i < file_num; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Integer division truncates, so 125999 ms becomes 125 seconds.
			int total_secs = cursor.getInt(dur_index)
					/ (1000);
			try {
				map.put("duration", total_secs);
				map.put("title", cursor.getString(name_index));
				map.put("info", cursor.getString(path_index));
				// info and path both carry the full file path.
				map.put("path", cursor.getString(path_index));
			} catch (Exception ex) {

			}
			items.add(map);
			cursor.moveToNext();
		}
		if (sort_type == SORTTYPE_TIME) {
			items = sortListByTime(items);
		}
		cursor.close();

		return items;
	}

	/**
	 * Sorts the given list in place and returns it, newest modification time first; an empty list
	 * yields null.
	 */
	static List<Map<String, Object>> sortListByTime(
			List<Map<String, Object>> list) {
		if (list.isEmpty())
			return null;
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> object1,
					Map<String, Object> object2) {
				String name1 = (String) object1.get("path");// name1是从你list里面拿出来的一个
				String name2 = (String) object2.get("path");// name2是从你list里面拿出来的第二个name
				// Each comparison reads file times from disk, and a missing file reports 0, so it
				// sorts last.
				File f1 = new File(name1);
				File f2 = new File(name2);
				// Newest file first; files with equal times keep their order.
				return Long.compare(f2.lastModified(), f1.lastModified());
			}
		});
		return list;
	}
	/**
	 * Keeps everything before the last slash, so /sdcard/Music/a.mp3 gives /sdcard/Music; a path
	 * with no slash gives null.
	 */
	public static String getPathFromFileName(String apath) {
		int slash = apath.lastIndexOf("/");
		if (slash != -1) {
			return apath.substring(0, slash);
		} else{
		return null;
		}
	}

	/**
	 * Appends into the caller's lists instead of returning, so successive calls share and extend
	 * the same groups.
	 */
	static void Get_Musics_InPath(Context context, final String listpath,
			List<String> exceptpathArray, List<String> groupArray,List<List<Map<String, Object>>> childArray) {
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return;
		}
		String[] Media_keys = new String[] { MediaStore.Audio.Media.TITLE, // 歌曲名
				MediaStore.Audio.Media.DURATION, // 长度(毫秒)
				MediaStore.Audio.Media.ARTIST, // 作者
				MediaStore.Audio.Media._ID, // Id
				MediaStore.Audio.Media.DISPLAY_NAME, // 文件实际名称
				MediaStore.Audio.Media.DATA // 文件路径
		};

		String Selection = MediaStore.Audio.Media.DATA + " like ?";
		String[] Args = new String[] { listpath + "/%" };
		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				Media_keys, Selection, 
				Args,
				MediaStore.Audio.Media.DATA);

		if (cursor == null) {
			return;
		}
		int path_index = cursor
				.getColumnIndex(MediaStore.Audio.Media.DATA);
		int name_index = cursor
				.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
		int dur_index = cursor
				.getColumnIndex(MediaStore.Audio.Media.DURATION);
		int file_num = cursor.getCount();
		if (file_num <= 0) {
			cursor.close();
			return;
		}
		Log.d("media_title", "count:" + cursor.getCount());
		cursor.moveToFirst();
		String filepath = null;
		List<Map<String, Object>> childList = null;
		for (int i = 0; i < file_num; i++) {
			String path = cursor.getString(path_index);
			String temppath = getPathFromFileName(path);
			// Exclusion is an exact match on the parent folder, so subfolders of an excluded
			// folder are still listed.
			int isexcept = exceptpathArray.indexOf(temppath);
			if(isexcept >= 0){
				cursor.moveToNext();
				continue;
			}
			// filepath caches the current folder so that the group lookup runs only when the
			// folder changes. Because rows are sorted by full path, a subfolder can fall between
			// one folder's files, as in /m/a.mp3, /m/s/b.mp3, /m/z.mp3, so a folder that comes
			// back is found again by indexOf instead of being added twice.
			if(!temppath.equals(filepath)){
				int groupindex = groupArray.indexOf(temppath);
				if(groupindex >= 0){
				    childList = childArray.get(groupindex);
				}else{
					groupArray.add(temppath);
					childList = new ArrayList<Map<String, Object>>();
					childArray.add(childList);
				}
				filepath = temppath;
			} 
			    Map<String, Object> map = new HashMap<String, Object>();
			    int total_secs = cursor.getInt(dur_index)
					/ (1000);
			    map.put("title", cursor.getString(name_index));
			    map.put("duration", total_secs);
			    map.put("info", cursor.getString(path_index));
			    map.put("path", cursor.getString(path_index));
			    map.put("name", cursor.getString(name_index));
			    childList.add(map);
			
			cursor.moveToNext();
		}
		cursor.close();

	}

	public static void Get_Musics_InPaths(Context context, List<String> exceptpathArray, List<String> groupArray,List<List<Map<String, Object>>> childArray) {
		String sdExtDir = PublicFunc.getExtDir(context);
		String sdInteDir = PublicFunc.getInterDir(context);
		Get_Musics_InPath(context,sdInteDir,exceptpathArray,groupArray,childArray);
		// An external path that equals or contains the internal path is treated as covered by the
		// first scan, so the same files are not listed twice.
		if (sdExtDir.equals(sdInteDir) || sdExtDir.contains(sdInteDir))
			return;
		Get_Musics_InPath(context,sdExtDir,exceptpathArray,groupArray,childArray);
	}

}
