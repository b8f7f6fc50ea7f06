/*
 * Wraps one Android MediaPlayer that plays a local audio ad file. When playback ends, onCompletion
 * stops the player, resumes the main player through ModMgr and hides the ad through the audio ad
 * manager. playUrl never throws: it returns true only once start() succeeds, and it retries source
 * setup once after a reset.
 */
package cn.zenrevik.mod.mobilead.audioad;

import android.media.MediaPlayer;

import cn.zenrevik.core.modulemgr.ModMgr;

public class AudioAdMediaPlayer implements MediaPlayer.OnCompletionListener {

	private MediaPlayer mediaPlayer;

	public AudioAdMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		// Registering itself here is what links the end of an ad to onCompletion.
		mediaPlayer.setOnCompletionListener(this);
	}

	public void stop(){
		if(this.isPlaying()){
			mediaPlayer.stop();
		}
	}
	
	public boolean playUrl(String url) {
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
		} catch (Exception e) {
			try {
				// A failed setDataSource or prepare leaves the player in a state that rejects a
				// new source, so the retry resets it first.
				reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
		}
		try {
			mediaPlayer.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}

	public boolean isPlaying(){
		boolean isPlaying = false;
		try {
			isPlaying = mediaPlayer.isPlaying();
		} catch (Exception e) {
		}
		return isPlaying;
	}
	
	public void reset(){
		mediaPlayer.reset();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void release() {
		mediaPlayer.release();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
		ModMgr.getPlayControl().continuePlay();
		ModMgr.getAudioAdMgr().hideAd();
	}
}
