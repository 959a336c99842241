// Stand-in for the RongCloud IM client (IMLib 2.x), a remote service replaced by one process-wide
// in-memory store. connect(token) succeeds for a non-empty token; the user id is the token's text
// before the first ':' (the whole token without one). Messages are kept per conversation with
// increasing ids; sending needs a connection (else FAILED), and every callback runs on the main
// thread. A message from another group member enters through the static deliver(...) (for tests and
// starts): it is stored as received, counted unread, and handed to the OnReceiveMessageListener on a
// background thread while connected, else (unless logged out) to the OnReceivePushMessageListener.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {
    private static RongIMClient instance;
    private static OnReceiveMessageListener receiveMessageListener;
    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceivePushMessageListener receivePushMessageListener;

    /** 所有会话的消息, 按id递增 */
    private static final List<Message> store = new ArrayList<Message>();
    private static final Map<String, Integer> unread = new HashMap<String, Integer>();
    /**
     * The store lives only in this process and starts from id 1 on each start, unlike the SDK,
     * which keeps messages in a local database across restarts.
     */
    private static int lastMessageId;

    private String token;
    private String userId;
    private volatile boolean connected;
    private volatile boolean receivePush;

    public static void init(Context context) {
        // The context is ignored and only the shared client is created, whereas the SDK's init
        // sets up its service using the app key.
        getInstance();
    }

    public static synchronized RongIMClient getInstance() {
        if (instance == null) {
            instance = new RongIMClient();
        }
        return instance;
    }

    public static RongIMClient connect(String token, ConnectCallback callback) {
        RongIMClient client = getInstance();
        client.token = token;
        client.reconnect(callback);
        return client;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
        receivePushMessageListener = listener;
    }

    /** 其他成员发来一条群消息 */
    public static Message deliver(final String targetId, String senderUserId, final MessageContent content) {
        final Message message = Message.obtain(targetId, Conversation.ConversationType.GROUP, content);
        save(message, Message.MessageDirection.RECEIVE, senderUserId, Message.SentStatus.RECEIVED);
        synchronized (store) {
            String key = key(Conversation.ConversationType.GROUP, targetId);
            unread.put(key, unread.containsKey(key) ? unread.get(key) + 1 : 1);
        }
        final RongIMClient client = getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (client.connected && receiveMessageListener != null) {
                    // The left count is always 0 here, while the SDK passes how many messages are
                    // still to come in the batch.
                    receiveMessageListener.onReceived(message, 0);
                } else if (!client.connected && client.receivePush && receivePushMessageListener != null) {
                    receivePushMessageListener.onReceivePushMessage(new PushNotificationMessage(targetId, pushContent(content)));
                }
            }
        }).start();
        return message;
    }

    public void reconnect(final ConnectCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                notifyStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
                if (TextUtils.isEmpty(token)) {
                    connected = false;
                    notifyStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                    return;
                }
                userId = token.indexOf(':') < 0 ? token : token.substring(0, token.indexOf(':'));
                connected = true;
                receivePush = true;
                notifyStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }
        });
    }

    public void disconnect() {
        disconnect(true);
    }

    /** @param isReceivePush 断开后是否仍接收推送(false 即注销) */
    public void disconnect(boolean isReceivePush) {
        connected = false;
        receivePush = isReceivePush;
        post(new Runnable() {
            @Override
            public void run() {
                notifyStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            }
        });
    }

    /** 会话中还没有消息时为null */
    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        Conversation conversation = select(type, targetId, Integer.MAX_VALUE, 1).isEmpty() ? null : Conversation.obtain(type, targetId, "");
        succeed(callback, conversation);
    }

    /** 最新的count条, 新的在前 */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        succeed(callback, select(type, targetId, Integer.MAX_VALUE, count));
    }

    /** 比oldestMessageId旧的count条, 新的在前 */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        succeed(callback, select(type, targetId, oldestMessageId < 0 ? Integer.MAX_VALUE : oldestMessageId, count));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (store) {
            unread.remove(key(type, targetId));
        }
        succeed(callback, true);
    }

    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        synchronized (store) {
            Integer count = unread.get(key(type, targetId));
            return count == null ? 0 : count;
        }
    }

    public boolean setMessageReceivedStatus(int messageId, Message.ReceivedStatus status) {
        synchronized (store) {
            for (Message message : store) {
                if (message.getMessageId() == messageId) {
                    message.setReceivedStatus(status);
                    return true;
                }
            }
        }
        return false;
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        synchronized (store) {
            for (Iterator<Message> it = store.iterator(); it.hasNext(); ) {
                int id = it.next().getMessageId();
                for (int messageId : messageIds) {
                    if (id == messageId) {
                        it.remove();
                        break;
                    }
                }
            }
        }
        succeed(callback, true);
    }

    /** @param resultCallback 消息存入本地后回调(可为null) */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                               SendMessageCallback callback, ResultCallback<Message> resultCallback) {
        // pushContent is ignored by every send overload, whereas the SDK uses it as the text of
        // the push notification.
        return send(Message.obtain(targetId, type, content), callback, resultCallback, null);
    }

    public Message sendMessage(Message message, String pushContent, SendMessageCallback callback) {
        return send(message, callback, null, null);
    }

    public Message sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                                    String pushData, SendImageMessageCallback callback) {
        return send(Message.obtain(targetId, type, content), null, null, callback);
    }

    public Message sendImageMessage(Message message, String pushContent, String pushData, SendImageMessageCallback callback) {
        return send(message, null, null, callback);
    }

    // 存为发送中, 再在主线程上报存储/进度/结果; 未连接时发送失败
    private Message send(final Message message, final SendMessageCallback callback, final ResultCallback<Message> resultCallback,
                         final SendImageMessageCallback imageCallback) {
        save(message, Message.MessageDirection.SEND, userId, Message.SentStatus.SENDING);
        // The outcome is fixed by the connection flag at call time; nothing goes over a network,
        // so the SENT or FAILED status always arrives on the next main-thread turn.
        final boolean ok = connected;
        post(new Runnable() {
            @Override
            public void run() {
                if (resultCallback != null) {
                    resultCallback.onSuccess(message);
                }
                if (imageCallback != null) {
                    imageCallback.onAttached(message);
                }
                message.setSentStatus(ok ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
                if (ok && message.getContent() instanceof ImageMessage) {
                    ImageMessage image = (ImageMessage) message.getContent();
                    // Nothing is uploaded, so on success the remote uri is just the local uri and
                    // progress jumps straight to 100, unlike the SDK's real upload with
                    // step-by-step progress.
                    image.setRemoteUri(image.getLocalUri());
                }
                if (imageCallback != null && ok) {
                    imageCallback.onProgress(message, 100);
                    imageCallback.onSuccess(message);
                } else if (imageCallback != null) {
                    imageCallback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
                }
                if (callback != null && ok) {
                    callback.onSuccess(message.getMessageId());
                } else if (callback != null) {
                    callback.onError(message.getMessageId(), ErrorCode.RC_NET_UNAVAILABLE);
                }
            }
        });
        return message;
    }

    private static void save(Message message, Message.MessageDirection direction, String senderUserId, Message.SentStatus status) {
        message.setMessageDirection(direction);
        message.setSenderUserId(senderUserId);
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(status);
        synchronized (store) {
            message.setMessageId(++lastMessageId);
            store.add(message);
        }
    }

    private static List<Message> select(Conversation.ConversationType type, String targetId, int beforeId, int count) {
        List<Message> result = new ArrayList<Message>();
        synchronized (store) {
            for (int i = store.size() - 1; i >= 0 && result.size() < count; i--) {
                Message message = store.get(i);
                if (message.getConversationType() == type && message.getTargetId().equals(targetId) && message.getMessageId() < beforeId) {
                    result.add(message);
                }
            }
        }
        return result;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    private static String pushContent(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        return content instanceof ImageMessage ? "[图片]" : content instanceof VoiceMessage ? "[语音]"
                : content instanceof LocationMessage ? "[位置]" : "";
    }

    private static <T> void succeed(final ResultCallback<T> callback, final T result) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private void notifyStatus(ConnectionStatusListener.ConnectionStatus status) {
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(status);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Only one code exists here, and every send failure reports it; the SDK's ErrorCode has many
     * codes.
     */
    public enum ErrorCode {
        RC_NET_UNAVAILABLE
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        /**
         * Only these four states exist, and NETWORK_UNAVAILABLE is never reported; the SDK also
         * reports states such as being kicked offline or an incorrect token.
         */
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED
        }
    }
}
