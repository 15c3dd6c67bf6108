/*
 * Bound service that plays music and changes the light colour in step with playback. onCreate
 * copies the bundled light file to external storage and prepares its parser. controlPlay reloads
 * the queue of timed colour commands and starts the player, or stops the player if it is already
 * playing. The player reports progress through MusicHandler, which applies queued commands as
 * their times pass.
 */
package com.bluetooth.light.music;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bluetooth.light.App;
import com.bluetooth.light.utils.MusicPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * 音乐播放服务 用于播放音乐和解析灯光控制文件
 */
public class MusicPlayService extends Service {

	protected static final String TAG = MusicPlayService.class.getSimpleName();

	/**
	 * Entries are {time in ms, r, g, b} and are consumed from the head as playback passes each
	 * time.
	 */
	private Queue<int[]> mQueue;

	private AnalysisLightFile mAnalysisLightFile;

	private MusicPlayer musicPlayer;

	private App mApp;

	private MusicHandler musicHandler = new MusicHandler(this);

	private static class MusicHandler extends Handler {

		private MusicPlayService musicPlayService;

		public MusicHandler(MusicPlayService service) {
			musicPlayService = service;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the head is checked, so at most one command is applied per progress message,
			// and other commands whose time has passed wait for later messages. For example, with
			// a head time of 2000, a report of 2100 sets the colour and drops that entry.
			if (msg.what == MusicPlayer.PLAYER_PROGRESS) {
				if (musicPlayService.mQueue != null
						&& musicPlayService.mQueue.size() > 0) {
					int[] q = musicPlayService.mQueue.element();
					// 队列中当前指令的时间
					long currentTime = q[0];
					// 播放器已经播放的时间
					long playTime = msg.arg1;
					if (playTime > currentTime) {
						// 让灯变化颜色
						musicPlayService.mApp.setLightRgb(q[1], q[2], q[3], 0);
						musicPlayService.mQueue.remove();
					}
				}
			} else if (msg.what == MusicPlayer.PLAYER_FINISH) {
				musicPlayService.musicPlayer.stopPlayer();
			}
		}
	}

	private final IBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public MusicPlayService getService() {
			return MusicPlayService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = (App) getApplication();
		musicPlayer = new MusicPlayer(musicHandler, this);
		String path = copyFileToSdcard();
		mAnalysisLightFile = new AnalysisLightFile(path);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		musicPlayer.stopPlayer();
		stopSelf();
	}

	public void controlPlay() {
		if (!musicPlayer.isPlay()) {
			// The queue is parsed again on every start, so commands removed during the last
			// playback are present again.
			mQueue = mAnalysisLightFile.analysis();
			musicPlayer.playMusic();
		} else {
			musicPlayer.stopPlayer();
		}
	}
	
	public void closePlay(){
		musicPlayer.stopPlayer();
	}

	public String copyFileToSdcard() {
		// 保存RGB灯控制卡内文件的目录
		String saveFilePath = Environment.getExternalStorageDirectory()
				.getPath() + "/.tintin";
		File cacheDirFile = new File(saveFilePath);
		if (!cacheDirFile.exists()) {
			cacheDirFile.mkdirs();
		}
		// 复制到卡内的灯光控制文件
		File saveFile = new File(cacheDirFile, "beautifulsoup.txt");
		// The asset is copied only once, and an existing file is reused as it is.
		if (!saveFile.exists()) {
			try {
				saveFile.createNewFile();
				try (InputStream ins = getAssets().open("beautifulsoup.txt");
						FileOutputStream fos = new FileOutputStream(saveFile)) {
					byte[] buffer = new byte[1024];
					int count = 0;
					while ((count = ins.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// a partial copy would be kept and never copied again
				saveFile.delete();
			}
		}
		// After a failed copy the file is deleted, so analysis finds no file and returns an empty
		// queue.
		return saveFilePath + "/" + "beautifulsoup.txt";
	}
}
