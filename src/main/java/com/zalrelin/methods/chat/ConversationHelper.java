/*
 * Caches chat room info per line id in a static map. Callers check isHasCache or
 * getCacheConversationData first, call getConversationDataOnLine to fetch, and call
 * removeCacheConversationData to drop an entry.
 */
package com.zalrelin.methods.chat;

import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ChatRoomInfoParser;
import com.zalrelin.network.parser.ResultData;

import java.util.HashMap;

/**
 * 线路聊天室（群组）信息，按线路ID缓存
 */
public class ConversationHelper {

	/**
	 * Keyed by line id. Because the map is static, entries are shared by all callers and stay
	 * until they are removed.
	 */
	private static HashMap<Long, ChatRoomInfoParser> cacheMap = new HashMap<>();

	public static boolean isHasCache(long lineId) {
		return cacheMap.get(lineId) != null;
	}

	public static ChatRoomInfoParser getCacheConversationData(long lineId) {
		return cacheMap.get(lineId);
	}

	public static void removeCacheConversationData(long lineId) {
		cacheMap.remove(lineId);
	}

	/**
	 * Asks the server for the line's group; a success replaces the cached entry before the
	 * listener hears of it.
	 */
	public static void getConversationDataOnLine(final long lineId, final OnConversationListener listener) {
		UrlHttpManager.getInstance().getChatRoomInfo(new UrlHttpListener<String>() {
			@Override
			public void onSuccess(ResultData resultData, int taskId, int token) {
				// A reply that arrives but reports no success passes its code and message to the
				// listener and leaves any cached entry in place, as a transport failure does too.
				if (resultData.isSuccess()) {
					ChatRoomInfoParser parser = (ChatRoomInfoParser) resultData.inflater();
					cacheMap.put(lineId, parser);
					listener.onSuccess(parser);
				} else {
					listener.onFailure(resultData.code, resultData.getMsg());
				}
			}

			@Override
			public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
				listener.onFailure(responseCode, errorDesc);
			}
		}, lineId, 0);
	}

	public interface OnConversationListener {
		void onSuccess(ChatRoomInfoParser parser);

		void onFailure(int responseCode, String errorDesc);
	}
}
