package com.zalrelin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.methods.chat.AudioHelper;
import com.zalrelin.methods.chat.ChatManager;
import com.zalrelin.network.UrlHttpUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

import java.io.File;

public class PlayButton extends FrameLayout implements View.OnClickListener {
	private boolean leftSide;// 是否设置在消息的左侧
	private int defaultPlayRes = 0;
	private int playAnimRes = 0;
	private int contentBgRes = 0;
	private String url;

	private View contentLayout;
	private ImageView imageView;
	private TextView lengthTextView;
	private View progressBar;
	private View redView;
	private View rootView;
	private UrlHttpUtils<File> httpUtil;
	private Message msg;
	private VoiceMessage voiceMsg;
	private AudioHelper audioHelper;

	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes must be read before inflating, because leftSide picks which layout is used.
		setAttrs(context, attrs);

		if (leftSide) {
			rootView = LayoutInflater.from(context).inflate(
					R.layout.view_left_audio_play, null);
		} else {
			rootView = LayoutInflater.from(context).inflate(
					R.layout.view_right_audio_play, null);
		}
		contentLayout = rootView.findViewById(R.id.contentLayout);
		imageView = (ImageView) rootView.findViewById(R.id.imageView);
		lengthTextView = (TextView) rootView.findViewById(R.id.lengthTextView);
		redView = rootView.findViewById(R.id.redView);
		progressBar = rootView.findViewById(R.id.progressBar);

		addView(rootView);
		if (contentBgRes > 0)
			contentLayout.setBackgroundResource(contentBgRes);

		rootView.setOnClickListener(this);
		httpUtil = new UrlHttpUtils<>();
		
		audioHelper = AudioHelper.getInstance();

		setProgressView(false);
		// Runs after the views are found, so the idle icon for the chosen side is set at once.
		setLeftSide(leftSide);
	}

	/**
	 * 设置是否在左侧
	 * 
	 * @param leftSide
	 */
	private void setLeftSide(boolean leftSide) {
		this.leftSide = leftSide;
		this.stopPlayAnimation();
	}

	/**
	 * attr设置
	 * 
	 * @param context
	 * @param attrs
	 */
	private void setAttrs(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ChatPlayBtn);
		// Only attributes set in XML are visited, so unset ones keep their field defaults:
		// leftSide false and resource ids 0.
		for (int i = 0; i < typedArray.getIndexCount(); i++) {
			int attr = typedArray.getIndex(i);
			if (attr == R.styleable.ChatPlayBtn_leftSide) {
				this.leftSide = typedArray.getBoolean(attr, true);
			} else if (attr == R.styleable.ChatPlayBtn_defaultPlayRes) {
				this.defaultPlayRes = typedArray.getResourceId(attr, 0);
			} else if (attr == R.styleable.ChatPlayBtn_playAnimRes) {
				this.playAnimRes = typedArray.getResourceId(attr, 0);
			} else if (attr == R.styleable.ChatPlayBtn_contentBgRes) {
				this.contentBgRes = typedArray.getResourceId(attr, 0);
			}
		}
		typedArray.recycle();
	}

	/**
	 * 设置路径
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 设置消息参数
	 * 
	 * @param msg
	 */
	public void setMsgInfo(Message msg) {
		this.msg = msg;
		// The message content must be a VoiceMessage. setMsgInfo must be called before any click,
		// or voiceMsg and msg are null.
		this.voiceMsg = (VoiceMessage) msg.getContent();
	}

	/**
	 * 设置是否已读
	 */
	public void setReadStatus(boolean isRead) {
		redView.setVisibility(isRead ? View.GONE : View.VISIBLE);
	}

	/**
	 * 设置播放前和播放后的动画
	 * 
	 * @param defRes
	 * @param playRes
	 */
	public void setPlayDrawable(int defRes, int playRes) {
		this.defaultPlayRes = defRes;
		this.playAnimRes = playRes;
		this.stopPlayAnimation();
	}

	/**
	 * 设置语音长度
	 * 
	 * @param length
	 */
	public void setAudioLength(int length) {
		lengthTextView.setText(length + "''");
		// The cast holds because the constructor added rootView to this FrameLayout, which gives
		// it FrameLayout layout params.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView
				.getLayoutParams();
		// Width grows linearly with length from 25% of the screen width at 0 seconds to 70% at 60
		// seconds; with a 1080 px screen, 30 seconds gives 270 + 0.5 * 486 = 513 px.
		int maxW = (int) (Global.screenWidth * 0.7);
		int minW = (int) (Global.screenWidth * 0.25);
		int width = (int) (minW + ((length / 60.0) * (maxW - minW)));
		lp.width = width;
		rootView.setLayoutParams(lp);
	}

	/**
	 * 设置是否进度条
	 * 
	 * @param isShow
	 */
	private void setProgressView(boolean isShow) {
		if (isShow) {
			progressBar.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击播放或停止语音
	 */
	@Override
	public void onClick(View v) {
		if (audioHelper == null) {
			throw new NullPointerException();
		}

		handlePlayEvent(voiceMsg.getUri());
	}

	private void handlePlayEvent(Uri uri) {

		// Marks the message listened locally, and stores that status through the IM client only
		// when a client exists.
		setReadStatus(true);

		Message.ReceivedStatus status = msg.getReceivedStatus();
		status.setListened();

		RongIMClient imClient = ChatManager.getInstance().getIMClient();
		
		if (imClient != null) {
			imClient.setMessageReceivedStatus(msg.getMessageId(), status);
		}
		
		try {
			// A tap while this same Uri instance is playing stops it; any other tap starts
			// playback of this message.
			if (audioHelper.isPlaying() &&  audioHelper.getAudioPath() == uri) {
				stopAudio();
			} else {
				if (stateListener != null) {
					stateListener.onStateChanged(OnStateChangedListener.AUDIO_START_PLAY);
				}
				// On completion the listener hears the stop and the idle icon returns.
				audioHelper.playAudio(uri, new Runnable() {
					
					@Override
					public void run() {
						if (stateListener != null) {
							stateListener.onStateChanged(OnStateChangedListener.AUDIO_STOP_PLAY);
						}
						stopPlayAnimation();
					}
				});
				startPlayAnimation();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			stopAudio();
		}
	}


	/**
	 * 停止播放
	 */
	public void stopAudio() {
		try {
			if (audioHelper != null && audioHelper.isPlaying()) {
				audioHelper.pausePlayer();
				// Runs the pending finish callback after pausing.
				AudioHelper.getInstance().tryRunFinishCallback();
			}

			if (stateListener != null) {
				stateListener.onStateChanged(OnStateChangedListener.AUDIO_STOP_PLAY);
			}
			stopPlayAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否在播放
	 */
	public boolean isPlaying() {
		return audioHelper != null && audioHelper.isPlaying();
	}

	private AnimationDrawable anim;

	/**
	 * 开始播放动画
	 */
	private void startPlayAnimation() {
		if (playAnimRes > 0) {
			imageView.setImageResource(playAnimRes);
		} else if (leftSide) {
			imageView.setImageResource(R.drawable.chat_anim_voice_left);
		} else {
			imageView.setImageResource(R.drawable.chat_anim_voice_right);
		}

		// playAnimRes must name an animation-list drawable, or this cast fails.
		anim = (AnimationDrawable) imageView.getDrawable();
		anim.start();
	}

	/**
	 * 停止播放动画
	 */
	private void stopPlayAnimation() {
		// Zero or less falls back to the built-in idle icon for the side.
		if (defaultPlayRes > 0) {
			imageView.setImageResource(defaultPlayRes);
		} else if (leftSide) {
			imageView.setImageResource(R.drawable.icon_voice_left_grey3);
		} else {
			imageView.setImageResource(R.drawable.chat_voice_right3);
		}

		if (anim != null)
			anim.stop();
	}

	/**
	 * 播放状态监听
	 */
	public interface OnStateChangedListener {
		public static final int AUDIO_DOWNLOADING = 0;
		public static final int AUDIO_START_PLAY = 1;
		public static final int AUDIO_STOP_PLAY = 2;

		public void onStateChanged(int state);
	}

	private OnStateChangedListener stateListener;

	public void setOnStateChangedListener(OnStateChangedListener stateListener) {
		this.stateListener = stateListener;
	}
}
