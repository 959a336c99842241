/*
 * Lazily created singleton that keeps a HashSet of MsgListener callbacks; notifyNewMsgListener
 * hands each incoming message to every registered non-null listener. Set semantics mean a listener
 * added twice is called once and removed by a single call, and the order in which listeners are
 * called is not defined.
 */
package com.zalrelin.methods;

import io.rong.imlib.model.Message;

import java.util.HashSet;
import java.util.Iterator;

/**
 *
 * 消息接受监控，
 */
public class MsgListenerManager {

    private static MsgListenerManager manager;

    private HashSet<MsgListener> listenerSet = new HashSet<>();

    public static MsgListenerManager getInstance() {
        if (manager == null) {
            manager = new MsgListenerManager();
        }
        return manager;
    }

    public void addListener(MsgListener listener) {
        listenerSet.add(listener);
    }

    public void removeListener(MsgListener listener) {
        listenerSet.remove(listener);
    }

    public void notifyNewMsgListener(Message newMsg) {
        // An empty set returns at once without creating an iterator.
        if (listenerSet.size() == 0) {
            return;
        }
        Iterator<MsgListener> it = listenerSet.iterator();
        while (it.hasNext()) {
            MsgListener obs = it.next();
            if (obs != null) {
                obs.receiveMsg(newMsg);
            }
        }
    }

    public interface MsgListener {

        void receiveMsg(Message newMsg);
    }
}
