/*
 * Keeps one shared set of new-message listeners, reached through a lazily created instance.
 * Callers add or remove listeners, and notifyNewMsgListener passes each incoming Message to every
 * non-null listener in the set.
 */
package com.galnero.chatlibrary;

import io.rong.imlib.model.Message;

import java.util.HashSet;
import java.util.Iterator;

/**
 * 监听收到新消息的单例类
 */
public class MsgListenerManager {

	/**
	 * A set, so adding the same listener twice registers it once, and the order listeners are
	 * called in is unspecified.
	 */
	private HashSet<MsgListener> listenerSet = new HashSet<MsgListener>();
	private static MsgListenerManager manager;

	public static MsgListenerManager getInstance() {
		if (manager == null) {
			manager = new MsgListenerManager();
		}
		return manager;
	}

	public interface MsgListener {
		public void receiveMsg(Message newMsg);
	}

	public void addListener(MsgListener listener) {
		listenerSet.add(listener);
	}

	public void removeListener(MsgListener listener) {
		listenerSet.remove(listener);
	}
	public void notifyNewMsgListener(Message newMsg) {
		if (listenerSet.size() == 0) {
			return;
		}
		Iterator<MsgListener> it = listenerSet.iterator();
		while (it.hasNext()) {
			MsgListener listener = it.next();
			if(listener!=null){
				listener.receiveMsg(newMsg);
			}
		}
	}
}
