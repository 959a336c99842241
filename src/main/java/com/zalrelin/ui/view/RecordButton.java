/*
 * Records voice while pressed and sends the recording to the set conversation as a VoiceMessage
 * when released. Touch-down creates a MediaRecorder writing AMR-NB to a new file under
 * Global.CHAT_PATH and notes the start time. Release or cancel stops and releases the recorder,
 * then either deletes the file or sends it. setConversation must be called first, or pressing only
 * shows a toast.
 */
package com.zalrelin.ui.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zalrelin.Global;
import com.zalrelin.methods.chat.MessageAgent;
import com.zalrelin.utils.ToastUtil;

import java.io.File;

import io.rong.imlib.model.Conversation;
import io.rong.message.VoiceMessage;

/**
 * 按住说话：按下开始录音，松开后把录音作为语音消息发到会话中。
 * A recording shorter than one second, or one ended by a cancelled touch, is thrown away.
 */
public class RecordButton extends TextView {

	/**
	 * Milliseconds; shorter releases are discarded.
	 */
	private static final long MIN_RECORD_TIME = 1000;

	private Conversation conversation;
	private MediaRecorder recorder;
	private File recordFile;
	private long startTime;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setText("按住 说话");
	}

	public void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecord();
				break;
			case MotionEvent.ACTION_UP:
				stopRecord(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopRecord(false);
				break;
		}
		// Returning true for every event keeps the UP or CANCEL for this gesture coming here after
		// DOWN.
		return true;
	}

	private void startRecord() {
		if (conversation == null) {
			ToastUtil.showShort("尚未获取会话对象，请稍后重试");
			return;
		}
		try {
			// Named by the current time in milliseconds, so each recording gets its own file.
			recordFile = new File(Global.CHAT_PATH, System.currentTimeMillis() + ".amr");
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			// elapsedRealtime keeps counting even if the wall clock changes during recording.
			startTime = SystemClock.elapsedRealtime();
			setPressed(true);
			setText("松开 结束");
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a recorder that failed part-way, and leaves recorder null so the coming
			// release or cancel is ignored.
			if (recorder != null) {
				recorder.release();
			}
			recorder = null;
			ToastUtil.showShort("录音失败，请检查录音权限");
		}
	}

	private void stopRecord(boolean send) {
		// Nothing was started, because there was no conversation or start failed.
		if (recorder == null) {
			return;
		}
		setPressed(false);
		setText("按住 说话");
		long duration = SystemClock.elapsedRealtime() - startTime;
		try {
			recorder.stop();
		} catch (Exception e) {
			// stop() fails when nothing was recorded yet
			send = false;
		}
		recorder.release();
		recorder = null;
		// A 700 ms press is rejected with a toast; a cancel, already unsent, shows no toast.
		if (send && duration < MIN_RECORD_TIME) {
			ToastUtil.showShort("录音时间太短");
			send = false;
		}
		if (!send) {
			recordFile.delete();
			return;
		}
		// Duration is sent in whole seconds, truncated: 2700 ms becomes 2.
		VoiceMessage voiceMessage = VoiceMessage.obtain(Uri.fromFile(recordFile), (int) (duration / 1000));
		new MessageAgent(getContext()).sendMessage(conversation.getConversationType(), conversation.getTargetId(),
				voiceMessage, null, null, null);
	}
}
