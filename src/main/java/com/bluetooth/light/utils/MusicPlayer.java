package com.bluetooth.light.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.bluetooth.light.R;

/**
 * 播放音乐
 * 停止音乐 播放音乐 异步 加载播放 线程是不会自动销毁的,播放时用thread的话
 */
public class MusicPlayer {
	private volatile boolean isPlay = false;
	private Handler mHandler;
	private Context mContext;
	private CurrentPlay    threadPlay;
	private MediaPlayer mMediaPlayer;
	//播放进度
	public static int PLAYER_PROGRESS = 0x1001;
	public static int PLAYER_FINISH = 0x1002;
	
	/**
	 * Returns -1 when there is no player. getDuration returns 0 when nothing is playing.
	 */
	public int getTotalPos(){
		if(mMediaPlayer!=null){
			return mMediaPlayer.getDuration();
		} else {
			return -1;
		}
	}

	public MusicPlayer(Handler handler,Context context){
		mHandler = handler;
		mContext = context;
	}

	/**
	 * Each call restarts the track from the beginning and starts a fresh progress thread.
	 */
	public void playMusic(){
		if(mMediaPlayer!=null){
			stopPlayer();
		}
		mMediaPlayer = MediaPlayer.create(mContext, R.raw.beautifulsoup);
		mMediaPlayer.start();
		// Set only now: stopPlayer above clears it, and the progress thread reads the new player.
		setPlay(true);
		if(threadPlay!=null){
			// Tells the old progress thread to exit before it is replaced.
			threadPlay.setInterrupt();
			threadPlay=null;
		}
		threadPlay = new CurrentPlay(); 
		threadPlay.start();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mHandler.sendEmptyMessage(PLAYER_FINISH);
				// Clearing isPlay also ends the progress thread's loop.
				setPlay(false);
			}
		});
	
	}

	/**
	 * 是否正在播放
	 * @return
	 */
	public boolean isPlay() {
		return isPlay;
	}

	/**
	 * 设置是否在播放
	 */
	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}
	/**
	 * Also releases a player whose track has ended. Synchronized with the progress thread's read
	 * of the position, so that it never reads a released player.
	 */
	public synchronized void stopPlayer(){
		if(mMediaPlayer!=null){
			setPlay(false);
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	public int getDuration() {
		if (mMediaPlayer!=null&&mMediaPlayer.isPlaying()) {
			return mMediaPlayer.getDuration();
		}
		return 0;
	}

	private class CurrentPlay extends Thread {
		private volatile boolean  isInterrupt = false;
		@Override
		public void run() {
			// While playing, sends PLAYER_PROGRESS about every 100 ms, with the position in ms in
			// arg1.
			while(isPlay) {
				if(!isInterrupt) {
					Message msg = new Message();
					msg.what = PLAYER_PROGRESS;
					synchronized (MusicPlayer.this) {
						if (!isPlay) {
							break;
						}
						msg.arg1 = mMediaPlayer.getCurrentPosition();
					}
					mHandler.sendMessage(msg);
					try {
						Thread.sleep(100);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				} else {
					interrupt();
					break;
				}
			}
		}
		
		public void setInterrupt() {
			isInterrupt =  true;
		}
	}
}
