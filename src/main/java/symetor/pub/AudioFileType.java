package symetor.pub;

public class AudioFileType {
	/**
	 * The extension after the last dot, in lower case ("a.MP3" gives "mp3"); "" when there is none.
	 */
	public static String getFileExt(String filename) {
		int dot = filename.lastIndexOf('.');
		// A dot before the last slash belongs to a folder: "a.b/c" gives "". "x." also gives "".
		if (dot < 0 || dot < filename.lastIndexOf('/')) {
			return "";
		}
		return filename.substring(dot + 1).toLowerCase();
	}
}
