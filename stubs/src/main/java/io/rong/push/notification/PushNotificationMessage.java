// Stand-in for RongCloud push service's notification message, carried by the push broadcast
// (serializable extra "message", see PushMessageReceiver).
package io.rong.push.notification;

import java.io.Serializable;

public class PushNotificationMessage implements Serializable {
    private final String targetId;
    private final String pushContent;

    public PushNotificationMessage(String targetId, String pushContent) {
        this.targetId = targetId;
        this.pushContent = pushContent;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getPushContent() {
        return pushContent;
    }
}
