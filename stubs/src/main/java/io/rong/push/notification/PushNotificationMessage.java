// Stand-in for RongCloud push service's notification message, carried by the push broadcast
// (serializable extra "message", see PushMessageReceiver): the same fields as the IM client's.
package io.rong.push.notification;

public class PushNotificationMessage extends io.rong.notification.PushNotificationMessage {

    public PushNotificationMessage(String targetId, String pushContent) {
        super(targetId, pushContent);
    }
}
