/*
 * Connects the app to the RongIMClient chat SDK through one lazily created shared instance.
 * connect reads the saved chat token. When there is none, or the SDK rejects it, a Handler message
 * asks UrlHttpManager for a new one; success saves the token and expiry and calls connect again,
 * while an empty token or a transport failure retries after 15 seconds. Once connected, it keeps
 * isConnected in step with SDK status, broadcasts changes through StatusListenerManager and
 * forwards new messages to MsgListenerManager. Push messages for lines not muted in
 * ChatRoomActivity become a notification that opens MainActivity.
 */
package com.zalrelin.methods.chat;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galnero.common.utils.LogUtil;
import com.zalrelin.GApp;
import com.zalrelin.Global;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.methods.MsgListenerManager;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.GetChatTokenParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.activity.ChatRoomActivity;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;

import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

import java.util.Random;

@SuppressLint("NewApi")
public class ChatManager implements RongIMClient.ConnectionStatusListener,
        RongIMClient.OnReceiveMessageListener, RongIMClient.OnReceivePushMessageListener{

    private static ChatManager instance;
    private ChatManager() {
    }
    public static ChatManager getInstance() {
        if(instance == null){
            instance = new ChatManager();
        }
        return instance;
    }

    private static final String TAG = "ChatManager";
    /**
     * Stays null until connect or getIMClient runs, and reconnect, disconnect and logout throw
     * while it is null.
     */
    private RongIMClient mRongIMClient;
    /**
     * Set true by a connect success or a CONNECTED status, and false by a rejected token, a
     * connect error or a DISCONNECTED status. Other statuses leave it unchanged.
     */
    private boolean isConnected = false;
    private static final int HANDLER_GET_TOKEN = 0;
    private Context context;
    /**
     * Every push notification is posted under this one id, so a new push replaces the previous one
     * in the tray instead of stacking.
     */
    private static final int REPLY_NOTIFY_ID = 1;

    private MsgListenerManager msgManager = MsgListenerManager.getInstance();
    private UrlHttpListener<String> urlHttpListener = new UrlHttpListener<String>() {

        @Override
        public void onSuccess(ResultData resultData, int taskId, int token) {
            if (resultData.isSuccess()) {
                GetChatTokenParser p = (GetChatTokenParser) resultData.inflater();
                // An accepted reply with an empty token is treated like a transport failure and
                // retried after 15 seconds.
                if (!StringUtil.isEmptyString(p.token)) {
                    UserPrefManager.setPrefString("pref_key_rongcloud_token", p.token);
                    UserPrefManager.setPrefString("pref_key_rongcloud_expire_time", p.expireTime);
                    connect();
                } else {
                    handler.sendEmptyMessageDelayed(HANDLER_GET_TOKEN, 15000);
                }
            } else {
                // Rejections with codes 8001 and 8002 stay silent, and others show the server
                // message and code in a toast. Neither path schedules another fetch.
                if (resultData.code != 8001
                        && resultData.code != 8002) {
                    ToastUtil.showShort(resultData.getMsg() + "，错误码[" + resultData.code + "]");

                }
            }
        }

        @Override
        public void onFailure(int statusCode, String errMsg, int taskId, int token) {
            handler.sendEmptyMessageDelayed(HANDLER_GET_TOKEN, 15000);
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance. That
     * thread needs a Looper, and token fetches start on it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_GET_TOKEN:
                    // With no driver info the message is consumed and nothing is rescheduled, so
                    // fetching waits until another HANDLER_GET_TOKEN is sent.
                    if (GApp.instance().getDriverInfo() != null) {
                        // Clearing the queued retries first turns several pending messages into a
                        // single token request.
                        handler.removeMessages(HANDLER_GET_TOKEN);
                        UrlHttpManager.getInstance().getRongcloudToken(urlHttpListener, 0);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Stores the Context later used to build notifications and registers for push messages. It
     * must run before a push can arrive, since context is null until then.
     */
    public void init(Context context) {
        this.context = context;
        RongIMClient.setOnReceivePushMessageListener(this);
    }


    public void connect() {
        String token = UserPrefManager.getPrefString("pref_key_rongcloud_token", null);
        if (StringUtil.isEmptyString(token)) {
            // Setting the client here keeps it non-null, so getIMClient does not call connect
            // again while the token is fetched, and reconnect or disconnect do not throw.
            mRongIMClient = RongIMClient.getInstance();
            handler.sendEmptyMessage(HANDLER_GET_TOKEN);
            LogUtil.show("融云token为空,无法正常连接");
        } else {
			/* 
			 * 本回调也反映token是否正确，token错误时重新获取token。
			 */
            mRongIMClient = RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.e(TAG, "--connect--onTokenIncorrect-------");

                    // A rejected token starts a fresh fetch at once, and when that fetch succeeds
                    // the reply handler calls connect again with the new token.
                    setConnect(false);
                    handler.sendEmptyMessage(HANDLER_GET_TOKEN);
                }

                @Override
                public void onSuccess(String userId) {
                    Log.e(TAG, "--connect--onSuccess----userId---" + userId);

                    setConnect(true);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.e(TAG, "--connect--errorCode-------" + errorCode);

                    // A connect error only clears the flag; unlike a rejected token, it starts no
                    // new token fetch.
                    setConnect(false);
                }
            });

            // The message and status listeners are registered only once a token exists, so nothing
            // is forwarded on the empty-token path.
            RongIMClient.setOnReceiveMessageListener(this);
            RongIMClient.setConnectionStatusListener(this);

        }
    }


    /**
     * 重连。
     *
     * @param callback 连接的回调。
     */
    public void reconnect(RongIMClient.ConnectCallback callback) {
        if (mRongIMClient == null) {
            throw new RuntimeException("服务尚未连接!");
        }
        mRongIMClient.reconnect(callback);
    }

    /**
     * 断开连接。
     */
    public void disconnect() {
        if (mRongIMClient == null) {
            throw new RuntimeException("服务尚未连接!");
        }
        if (mRongIMClient != null) {
            mRongIMClient.disconnect();
        }
    }

    /**
     * 断开连接。
     */
    public void logout() {
        if (mRongIMClient == null) {
            throw new RuntimeException("服务尚未连接!");
        }
        if (mRongIMClient != null) {
            mRongIMClient.disconnect(false);
        }
    }

    public boolean isConnect() {
        return isConnected;
    }

    public void setConnect(boolean isConnect) {
        this.isConnected = isConnect;
        LogUtil.show("setConnect=" + isConnect);
    }

    public String getSelfId() {
        DriverInfo info = GApp.instance().getDriverInfo();
        // Returns the driver id as a string, or null while GApp holds no driver info.
        return info != null ? GApp.instance().getDriverInfo().driverId + "" : null;
    }

    public RongIMClient getIMClient() {
        // The first call with no client triggers connect. With an empty token the client then
        // comes from RongIMClient.getInstance while a token is fetched in the background.
        if (this.mRongIMClient == null) {
            connect();
        }

        return this.mRongIMClient;
    }

    /*
     * 连接状态监听。
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            // Each handled status is broadcast with the same tag and the status as payload, and
            // only CONNECTED and DISCONNECTED also change isConnected.
            case NETWORK_UNAVAILABLE:
                StatusListenerManager.getInstance().notifyListener(Global.STATUS_CHAT_CONNECTION_CHANGED,
                        RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                break;

            case CONNECTED:
                setConnect(true);
                StatusListenerManager.getInstance().notifyListener(Global.STATUS_CHAT_CONNECTION_CHANGED,
                        RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
                break;
            case DISCONNECTED:
                setConnect(false);
                StatusListenerManager.getInstance().notifyListener(Global.STATUS_CHAT_CONNECTION_CHANGED,
                        RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                break;
            case CONNECTING:
                StatusListenerManager.getInstance().notifyListener(Global.STATUS_CHAT_CONNECTION_CHANGED,
                        RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING);
                break;

            default:
                break;
        }
    }

    /*
     * 收到新消息时通知监听者。
     */
    @Override
    public boolean onReceived(io.rong.imlib.model.Message message, int i) {
        // Every incoming message goes to the MsgListenerManager listeners, whatever the second
        // argument holds.
        msgManager.notifyNewMsgListener(message);
        LogUtil.show("onReceived");
        return false;
    }

    /**
     * 接收到服务器推送的消息，弹出通知。
     *
     * @param pushNotificationMessage 收到的Push消息。
     * @return 是否拦截
     */
    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {

        LogUtil.show("onReceivePushMessage=");
        // 免打扰的线路不弹通知
        if (!ChatRoomActivity.isNotice(pushNotificationMessage.getTargetId())) {
            // Returning true for a muted line ends handling without posting any notification.
            return true;
        }

        // The target id must be numeric, since a non-numeric id makes Long.valueOf throw
        // NumberFormatException before any notification is built.
        long lineId = Long.valueOf(pushNotificationMessage.getTargetId());
        LogUtil.show("onReceivePushMessage --> lineId = " + lineId + ",pushNotificationMessage - >" + pushNotificationMessage.getPushContent());

        // The small icon is the application icon, read from the Context passed to init.
        int smallIcon = context.getApplicationInfo().icon;
        Intent intent = new Intent(context, MainActivity.class);
        try {
            intent.putExtra(MainActivity.INTENT_KEY_TYPE, MainActivity.INTENT_KEY_TYPE_LINE_MSG);
            intent.putExtra("lineId", lineId);
            intent.putExtra("isPush", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A random request code gives each push its own PendingIntent instead of updating one
        // shared intent's lineId.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon).setWhen(System.currentTimeMillis())
                .setTicker(pushNotificationMessage.getPushContent())
                .setContentTitle("嗒嗒巴士")
                .setContentText(pushNotificationMessage.getPushContent())
                .setAutoCancel(true);

        /**
         * 发送手机通知
         */
        NotificationManager man = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.getNotification();
        man.notify(REPLY_NOTIFY_ID, notification);

        return true;

    }

}
