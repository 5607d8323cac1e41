/*
 * Exercises local audio handling against a media-store provider registered before each test. Files
 * are created on disk and also inserted as media rows, so the listing code sees both paths and
 * metadata. The tests cover listing, sorting and grouping by folder, playback through the shadowed
 * media player, the app's folder and cache helpers, and copying a bundled asset out to storage.
 */
package symetor.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testsupport.TableProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Local audio: the media store's files, playing, and the app's folders and cache. */
@RunWith(RobolectricTestRunner.class)
public class LocalAudioTest {
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void mediaStore() {
		// Each test gets the table-backed provider under the "media" authority, where the
		// media-store queries below are answered.
		Robolectric.setupContentProvider(TableProvider.Media.class, "media");
	}

	/**
	 * Creates an empty file, sets its modified time, and inserts a row with its path, display name
	 * and duration in milliseconds. The file must exist for anything that checks the disk.
	 */
	String addMedia(String path, int durationMs, long modified) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		new FileOutputStream(f).close();
		f.setLastModified(modified);
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Audio.Media.DATA, path);
		cv.put(MediaStore.Audio.Media.DISPLAY_NAME, f.getName());
		cv.put(MediaStore.Audio.Media.DURATION, durationMs);
		ctx.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
		return path;
	}

	@Test
	public void listsAndGroupsTheMediaStoreFiles() throws Exception {
		String sd = PublicFunc.getExtDir(ctx);
		// The durations and modified times are chosen so that name order, time order and duration
		// rounding each give a distinct answer.
		addMedia(sd + "/music/b.mp3", 125999, 1000000);
		addMedia(sd + "/music/a.mp3", 3000, 3000000);
		addMedia(sd + "/ring/c.mid", 5000, 2000000);
		addMedia(sd + "/skip/d.mp3", 5000, 2000000);

		List<Map<String, Object>> music = GetMediaFromSD.Get_Musics_from_SD(ctx, sd + "/music", GetMediaFromSD.SORTTYPE_NONE);
		// With SORTTYPE_NONE the files still come back in name order, so a.mp3 precedes b.mp3.
		assertEquals("a.mp3", music.get(0).get("title"));
		// 125999 ms is reported as 125, a duration in whole seconds rounded down rather than to
		// 126.
		assertEquals(125, music.get(1).get("duration"));
		List<Map<String, Object>> byTime = GetMediaFromSD.Get_Musics_from_SD(ctx, sd, GetMediaFromSD.SORTTYPE_TIME);
		// Time order is newest first: a.mp3 at 3000000 leads, and b.mp3 at 1000000 comes last at
		// index 3.
		assertEquals(sd + "/music/a.mp3", byTime.get(0).get("path"));
		// equal times keep their order by name
		assertEquals(sd + "/ring/c.mid", byTime.get(1).get("path"));
		assertEquals(sd + "/music/b.mp3", byTime.get(3).get("path"));
		// A folder with no media gives null, not an empty list.
		assertNull(GetMediaFromSD.Get_Musics_from_SD(ctx, sd + "/none", GetMediaFromSD.SORTTYPE_NONE));

		// a folder's files sort before and after its subfolder
		addMedia(sd + "/music/旧的/回声.aac", 5000, 2000000);
		addMedia(sd + "/music/雨声.mp3", 5000, 2000000);
		List<String> groups = new ArrayList<String>();
		List<List<Map<String, Object>>> children = new ArrayList<List<Map<String, Object>>>();
		// The list names folders to skip, so nothing from /skip shows up.
		GetMediaFromSD.Get_Musics_InPaths(ctx, Arrays.asList(sd + "/skip"), groups, children);
		// Groups are the parent folders of the files, sorted, with the subfolder placed right
		// after /music.
		assertEquals(Arrays.asList(sd + "/music", sd + "/music/旧的", sd + "/ring"), groups);
		assertEquals(3, children.get(0).size());
		// /music holds a.mp3, b.mp3 and the new file, and the new file sorts last at index 2.
		assertEquals("雨声.mp3", children.get(0).get(2).get("name"));
		assertEquals("回声.aac", children.get(1).get(0).get("name"));
		assertEquals("c.mid", children.get(2).get(0).get("name"));
	}

	@Test
	public void playsTogglesOffAndStops() {
		// The shadowed player needs registered media info per path. These give the durations 8000
		// and 5000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp3"), new ShadowMediaPlayer.MediaInfo(8000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/b.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		PlayAudio player = new PlayAudio();
		player.PlayFile("/sdcard/a.mp3");
		assertTrue(player.GetPlayer().isPlaying());
		assertEquals(8000, player.GetDuration());
		// Starting another file while one plays switches to it, as the new duration shows.
		player.PlayFile("/sdcard/b.mp3");
		assertEquals(5000, player.GetDuration());
		// the same file again stops it
		player.PlayFile("/sdcard/b.mp3");
		assertFalse(player.GetPlayer().isPlaying());
		// Stopping by replaying the same file leaves the position at 0.
		assertEquals(0, player.GetPlayingPos());
		player.PlayFile("/sdcard/a.mp3");
		player.StopPlay();
		assertFalse(player.GetPlayer().isPlaying());
	}

	@Test
	public void foldersNamesAndCache() throws Exception {
		// The cache name is built from the ring id and the lowercased extension, so "a.MP3" with
		// 42 becomes 42.mp3.
		assertEquals(PublicFunc.getTEMPCACHE_PATH(ctx) + "/42.mp3", PublicFunc.getFileNameInCache(ctx, "a.MP3", 42));
		assertEquals(PublicFunc.getDOWNLOAD_PATH(ctx) + "/b.mid", PublicFunc.getFileNameInDownload(ctx, "b.mid"));
		// An empty name gives an empty path in both helpers.
		assertEquals("", PublicFunc.getFileNameInCache(ctx, "", 1));
		assertEquals("", PublicFunc.getFileNameInDownload(ctx, ""));
		assertTrue(PublicFunc.getRGGFILES_PATH(ctx).endsWith("/MelviLia/files"));

		File sub = new File(PublicFunc.getTEMPCACHE_PATH(ctx), "sub");
		sub.mkdirs();
		Files.write(new File(sub, "x.mp3").toPath(), new byte[300]);
		Files.write(new File(PublicFunc.getTEMPCACHE_PATH(ctx), "y.mp3").toPath(), new byte[200]);
		Files.write(new File(PublicFunc.getPAGECACHE_PATH(ctx), "page_s40_0.xml").toPath(), new byte[10]);
		// The size counts the temp cache recursively: 300 + 200 = 500. The 10-byte page-cache file
		// is not included.
		assertEquals(500, PublicFunc.getCacheFolderSize(ctx));
		PublicFunc.removeCacheFiles(ctx);
		assertEquals(0, PublicFunc.getCacheFolderSize(ctx));
		// Removing the cache also empties the page cache folder.
		assertEquals(0, new File(PublicFunc.getPAGECACHE_PATH(ctx)).list().length);
		// The temp cache folder itself is kept for later use.
		assertTrue(new File(PublicFunc.getTEMPCACHE_PATH(ctx)).isDirectory());
	}

	@Test
	public void copiesFromTheAppsAssets() throws Exception {
		File out = new File(PublicFunc.getRGGFILES_PATH(ctx), "version.xml");
		// Without force, the asset is copied only when the target is missing or its size differs.
		PublicFunc.copyBigDataToSD(ctx, "version.xml", out.getPath(), false);
		byte[] asset = Files.readAllBytes(new File("src/main/assets/version.xml").toPath());
		assertTrue(Arrays.equals(asset, Files.readAllBytes(out.toPath())));
		// a file of another size is copied again, one of the same size is kept unless asked
		Files.write(out.toPath(), new byte[3]);
		PublicFunc.copyBigDataToSD(ctx, "version.xml", out.getPath(), false);
		assertEquals(asset.length, out.length());
		byte[] same = new byte[asset.length];
		Files.write(out.toPath(), same);
		PublicFunc.copyBigDataToSD(ctx, "version.xml", out.getPath(), false);
		assertTrue(Arrays.equals(same, Files.readAllBytes(out.toPath())));
		// With force true the copy happens even though the sizes match.
		PublicFunc.copyBigDataToSD(ctx, "version.xml", out.getPath(), true);
		assertTrue(Arrays.equals(asset, Files.readAllBytes(out.toPath())));
	}
}
