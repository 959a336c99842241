// Stand-in for RongCloud's in-process push notification (OnReceivePushMessageListener): a message
// that arrived while the IM connection was down.
package io.rong.notification;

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
