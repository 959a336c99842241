/*
 * A single MediaPlayer is created on the first play and reused after a reset. Its completion
 * listener is the path that runs the callback when a clip ends normally.
 */
package com.zalrelin.methods.chat;

import android.media.MediaPlayer;
import android.net.Uri;

import com.zalrelin.GApp;

import java.io.IOException;

/**
 * 语音播放（单例），同一时间只播放一条语音。
 * The finish callback of a playback runs once: when it completes, or when tryRunFinishCallback is
 * called after a stop, or when another playback replaces it.
 */
public class AudioHelper {

	private static AudioHelper instance;
	private MediaPlayer mediaPlayer;
	private Uri audioPath;
	private Runnable finishCallback;

	private AudioHelper() {
	}

	public static AudioHelper getInstance() {
		if (instance == null) {
			instance = new AudioHelper();
		}
		return instance;
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/** 当前(或最后)播放的语音 */
	public Uri getAudioPath() {
		return audioPath;
	}

	public void playAudio(Uri uri, Runnable onDone) throws IOException {
		// 正在播放的语音先停止，并通知其按钮恢复
		pausePlayer();
		tryRunFinishCallback();
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					tryRunFinishCallback();
				}
			});
		}
		// reset returns the reused player to idle, which setDataSource needs. prepare blocks until
		// the player is ready; if it or setDataSource throws, the new uri and callback are already
		// stored.
		mediaPlayer.reset();
		audioPath = uri;
		finishCallback = onDone;
		mediaPlayer.setDataSource(GApp.instance(), uri);
		mediaPlayer.prepare();
		mediaPlayer.start();
	}

	public void pausePlayer() {
		// Pausing on its own does not run the callback.
		if (isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void tryRunFinishCallback() {
		Runnable callback = finishCallback;
		// The callback is cleared before it runs, so a callback that plays another clip or calls
		// back here cannot run twice.
		finishCallback = null;
		if (callback != null) {
			callback.run();
		}
	}
}
