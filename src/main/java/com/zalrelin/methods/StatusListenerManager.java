/*
 * Keeps one shared set of StatusListener callbacks and passes an int tag and a payload to each
 * registered listener. ChatManager uses it to broadcast chat connection changes.
 */
package com.zalrelin.methods;

import java.util.HashSet;
import java.util.Iterator;

public class StatusListenerManager {

    private static StatusListenerManager manager;
    /**
     * A HashSet ignores a second add of the same listener, so each listener gets one call per
     * notify. Calls arrive in no fixed order.
     */
    private HashSet<StatusListener> listenerSet = new HashSet<StatusListener>();

    public static StatusListenerManager getInstance() {
        if (manager == null) {
            manager = new StatusListenerManager();
        }
        return manager;
    }

    public void addListener(StatusListener listener) {
        listenerSet.add(listener);
    }

    public void removeListener(StatusListener listener) {
        listenerSet.remove(listener);
    }

    public void notifyListener(int tag, Object obj) {
        if (listenerSet.size() != 0) {
            Iterator<StatusListener> iterator = listenerSet.iterator();
            while (iterator.hasNext()) {
                StatusListener listener = iterator.next();
                if (listener != null) {
                    listener.changed(tag, obj);
                }
            }
        }
    }

    public interface StatusListener {
        public void changed(int tag, Object obj);
    }

}
