/*
 * Wraps one MediaPlayer that plays one file path at a time. It remembers the last path started and
 * can post a caller-chosen message code to a Handler when a track finishes.
 */
package symetor.pub;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

public class PlayAudio {
	final MediaPlayer mPlayer;
	Handler mNotify;
	int mNotifyCode;
	public PlayAudio(){
		mPlayer = new MediaPlayer();
		mNotify = null;
	}
	public void setEndNotifier(Handler n, int notifycode){
		mNotify = n;
		mNotifyCode = notifycode;
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mNotify.sendEmptyMessage(mNotifyCode);
			}
		});
	}
	public MediaPlayer GetPlayer() {
		return mPlayer;
	}
	
	// get current position
	public int GetPlayingPos(){
		// Returns 0 whenever the player is paused or stopped.
		if(!mPlayer.isPlaying()){
			return 0;
		}
		return mPlayer.getCurrentPosition(); 
	}
	public int GetDuration() {
		if(!mPlayer.isPlaying()){
			return 0;
		}
		return mPlayer.getDuration();
	}
	public void StopPlay(){
		mPlayer.stop();
		mPlayer.reset();
	}
	
	public void PlayFile(String path) {
	    try {
			if (mPlayer.isPlaying()) {
				mPlayer.reset();
				// The reset above has already stopped playback, so asking for the path that is
				// playing stops it instead of restarting it.
				if(path == mCurPlayingPath || (path != null && path.equals(mCurPlayingPath))){
					return;
				}
			}
			mPlayer.reset();
			mCurPlayingPath = path;
			mPlayer.setDataSource(path);
			// prepare is synchronous and blocks the calling thread until the file is ready.
			mPlayer.prepare();
			mPlayer.start();
		} catch (IllegalStateException e) {
			Log.d("media_item", e.toString());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.d("media_item", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("media_item", e.toString());
		}
	}
	String mCurPlayingPath = "";
}
