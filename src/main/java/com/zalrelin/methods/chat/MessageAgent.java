/*
 * Wraps the IM client's send calls so that MsgListenerManager listeners hear of a sent message,
 * and then forwards each result to the caller's callback. SendCallback serves text sends and
 * SendImageCallback serves image sends; both set the message's sent status before notifying. The
 * client is fetched from ChatManager on every call.
 */
package com.zalrelin.methods.chat;

import android.content.Context;

import com.zalrelin.methods.MsgListenerManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * 发送消息代理：通过ChatManager的IM客户端发送，并把自己发出的消息交给MsgListenerManager，
 * so an open chat room shows a sent message at once (as sending) and again when its result is
 * known (sent or failed). The callers' callbacks are called after that.
 */
public class MessageAgent {

	public MessageAgent(Context context) {
	}

	private RongIMClient getClient() {
		return ChatManager.getInstance().getIMClient();
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
			RongIMClient.SendMessageCallback callback, RongIMClient.ResultCallback<Message> resultCallback) {
		// every caller passes a null resultCallback
		final SendCallback sendCallback = new SendCallback(null, callback);
		// The client reports the stored message through the second callback. Its onSuccess hands
		// that message to sendCallback, so a result arriving after it can mark the message SENT or
		// FAILED. Until then sendCallback holds null and only forwards the result.
		getClient().sendMessage(type, targetId, content, pushContent, sendCallback, new RongIMClient.ResultCallback<Message>() {
			@Override
			public void onSuccess(Message message) {
				sendCallback.message = message;
				showMessage(message);
			}

			// A failed store shows nothing, and sendCallback then has no message to update.
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
	}

	/** 重发 */
	public void sendMessage(Message message, String pushContent, RongIMClient.SendMessageCallback callback) {
		// A resend already has its Message, so SendCallback gets it at once, and the message is
		// shown right after the send is handed over.
		getClient().sendMessage(message, pushContent, new SendCallback(message, callback));
		showMessage(message);
	}

	public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
			String pushData, RongIMClient.SendImageMessageCallback callback) {
		// Image sends have no separate store callback; onAttached is where the message first
		// appears.
		getClient().sendImageMessage(type, targetId, content, pushContent, pushData, new SendImageCallback(callback));
	}

	/** 重发 */
	public void sendImageMessage(Message message, String pushContent, String pushData, RongIMClient.SendImageMessageCallback callback) {
		getClient().sendImageMessage(message, pushContent, pushData, new SendImageCallback(callback));
	}

	/**
	 * Passes straight through, and deleted messages are not reported to listeners.
	 */
	public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
		getClient().deleteMessages(messageIds, callback);
	}

	/**
	 * A null message is skipped, so a callback without one notifies nobody.
	 */
	private static void showMessage(Message message) {
		if (message != null) {
			MsgListenerManager.getInstance().notifyNewMsgListener(message);
		}
	}

	private static class SendCallback extends RongIMClient.SendMessageCallback {
		private Message message;
		private RongIMClient.SendMessageCallback callback;

		SendCallback(Message message, RongIMClient.SendMessageCallback callback) {
			this.message = message;
			this.callback = callback;
		}

		@Override
		public void onSuccess(Integer messageId) {
			// message stays null for a first send whose store callback never succeeded; in that
			// case only the caller hears the result.
			if (message != null) {
				message.setSentStatus(Message.SentStatus.SENT);
				showMessage(message);
			}
			if (callback != null) {
				callback.onSuccess(messageId);
			}
		}

		@Override
		public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
			if (message != null) {
				message.setSentStatus(Message.SentStatus.FAILED);
				showMessage(message);
			}
			if (callback != null) {
				callback.onError(messageId, errorCode);
			}
		}
	}

	private static class SendImageCallback extends RongIMClient.SendImageMessageCallback {
		private RongIMClient.SendImageMessageCallback callback;

		SendImageCallback(RongIMClient.SendImageMessageCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onAttached(Message message) {
			showMessage(message);
			if (callback != null) {
				callback.onAttached(message);
			}
		}

		@Override
		public void onError(Message message, RongIMClient.ErrorCode errorCode) {
			// Here the message arrives with each callback, so its status is set on it directly.
			message.setSentStatus(Message.SentStatus.FAILED);
			showMessage(message);
			if (callback != null) {
				callback.onError(message, errorCode);
			}
		}

		@Override
		public void onSuccess(Message message) {
			message.setSentStatus(Message.SentStatus.SENT);
			showMessage(message);
			if (callback != null) {
				callback.onSuccess(message);
			}
		}

		@Override
		public void onProgress(Message message, int progress) {
			// Progress goes only to the caller; listeners see the message when it is attached and
			// when it ends.
			if (callback != null) {
				callback.onProgress(message, progress);
			}
		}
	}
}
