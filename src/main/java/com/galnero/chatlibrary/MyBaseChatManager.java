/*
 * Base for an app-specific chat manager built on RongIMClient; subclasses supply token fetching,
 * the self id, push handling and status display. init stores the context and registers this object
 * for push messages. connect reads the local token from getToken: if it is empty, it posts
 * HANDLER_GET_TOKEN so the handler calls getRongcloudToken; otherwise it connects on a new thread
 * and registers this object for messages and connection status. The connect callbacks and
 * onChanged keep isConnected up to date, onChanged also reports status through
 * notifyConnectionStatus, and received messages go out through MsgListenerManager.
 */
package com.galnero.chatlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

public abstract class MyBaseChatManager implements RongIMClient.ConnectionStatusListener, RongIMClient.OnReceiveMessageListener, RongIMClient.OnReceivePushMessageListener {
	public static final String TAG=MyBaseChatManager.class.getName();
	/**
	 * Static, so every subclass instance shares one client. It is filled by getIMClient and then
	 * replaced by the value that RongIMClient.connect returns.
	 */
	private static volatile RongIMClient mRongIMClient;
	private boolean isConnected=false;
	private Context context;
	public static final int HANDLER_GET_TOKEN = 0;
	public static final int REPLY_NOTIFY_ID = 0x1;
	/**
	 * Built without a Looper argument, so it runs on the thread that created this object; requests
	 * from connect and from onTokenIncorrect call getRongcloudToken there.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case HANDLER_GET_TOKEN:
				getRongcloudToken();
				break;
			}
		};
	};
	
	public void init(Context context){
		this.context=context;
		RongIMClient.setOnReceivePushMessageListener(this);
	}
	public void connect(){
		final String token =getToken();
		if(TextUtils.isEmpty(token)){
			mRongIMClient = getIMClient();
			// With no local token, no connection is attempted here; the only action is to ask the
			// subclass for a token.
			handler.sendEmptyMessage(HANDLER_GET_TOKEN);
			Log.e(TAG,"\ufffd\ufffd\ufffd\ufffdtoken\u03aa\ufffd\ufffd,\ufffd\u07b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		}else{
			mRongIMClient = getIMClient();
			new Thread(){
				@Override
				public void run() {
					// The connect call runs on its own thread, and its return value overwrites the
					// shared client.
					mRongIMClient = RongIMClient.connect(token, new RongIMClient.ConnectCallback() {

						/**
						 * Token 错误
						 */
						@Override
						public void onTokenIncorrect() {
							Log.e(TAG,"--connect--onTokenIncorrect-------");
							setConnect(false);
							// A rejected token clears the flag and requests a new token the same
							// way the empty-token path does.
							handler.sendEmptyMessage(HANDLER_GET_TOKEN);
						}

						/**
						 * 连接融云成功
						 * 
						 * @param userId
						 *            当前用户 id
						 */
						@Override
						public void onSuccess(String userId) {
							Log.e(TAG,"--connect--onSuccess----userId---" + userId);
							setConnect(true);
						}

						/**
						 * 连接融云失败
						 * 
						 * @param errorCode
						 *            错误码
						 */
						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							Log.e(TAG,"--connect--errorCode-------"+errorCode);
							setConnect(false);
						}
					});
				}
			}.start();
			// These listeners are registered only on the token path, right after the thread starts
			// rather than after onSuccess.
			RongIMClient.setOnReceiveMessageListener(this);
			RongIMClient.setConnectionStatusListener(this);
		}
	}
	//abstract 获取融云token
	public abstract void getRongcloudToken();
	//abstract 获取本地的token
	public abstract String getToken();
	public abstract String getSelfId();
	public void reconnect(RongIMClient.ConnectCallback connectCallback){
		// Needs a client from an earlier connect or getIMClient; otherwise it throws a
		// RuntimeException.
		if(mRongIMClient!=null){
			mRongIMClient.reconnect(connectCallback);
		}else{
			throw new RuntimeException("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03b4\ufffd\ufffd\ufffd\ufffd!");
		}
	}
	public void disconnect(){
		if (null != mRongIMClient) {
			mRongIMClient.disconnect();
		}
	}
	public void logout(){
		if(mRongIMClient!=null){
			mRongIMClient.disconnect(false);
		}
	}

	public boolean isConnect(){
		return isConnected;
	}
	public void setConnect(boolean isConnect){
		isConnected=isConnect;
		Log.e(TAG,"setConnect="+isConnect);
	}
	public RongIMClient getIMClient(){
		if(mRongIMClient==null){
			mRongIMClient = RongIMClient.getInstance();
		}
		return mRongIMClient;
	}

	@Override
	public void onChanged(ConnectionStatus connectionStatus) {
		// NETWORK_UNAVAILABLE and CONNECTING are forwarded without touching isConnected; any
		// status not listed is ignored.
		switch (connectionStatus) {
			case NETWORK_UNAVAILABLE:
				notifyConnectionStatus(ConnectionStatus.NETWORK_UNAVAILABLE);
				break;

			case CONNECTED:// 连接成功。
				setConnect(true);
				notifyConnectionStatus(ConnectionStatus.CONNECTED);
				break;

			case DISCONNECTED:// 断开连接。
				setConnect(false);
				notifyConnectionStatus(ConnectionStatus.DISCONNECTED);
				break;

			case CONNECTING:// 连接中。
				notifyConnectionStatus(ConnectionStatus.CONNECTING);
				break;

		}

	}

	@Override
	public abstract boolean onReceivePushMessage(PushNotificationMessage pushMessage);

	public abstract void notifyConnectionStatus(ConnectionStatus status);

	@Override
	public boolean onReceived(io.rong.imlib.model.Message message, int left) {
		// 通知新消息监听者
		MsgListenerManager.getInstance().notifyNewMsgListener(message);
		Log.e(TAG,"onReceived");
		// Returns false once every registered MsgListener has been notified.
		return false;
	}

}
