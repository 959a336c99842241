/*
 * Handles IM push messages by building a system notification that opens MainActivity on the
 * line-message screen for the message's target id. All the work happens on arrival; the click
 * callback returns true and does nothing else.
 */
package com.zalrelin.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.galnero.common.utils.LogUtil;
import com.zalrelin.ui.activity.MainActivity;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.Random;

/**
 * IM推送消息接收机制
 * */
public class IMNotificationReceiver extends PushMessageReceiver {
    public IMNotificationReceiver() {
    }

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
        LogUtil.show("onReceivePushMessage=");
        // Long.valueOf throws on non-numeric text, so the target id has to be a number; it is
        // passed to MainActivity as the lineId extra.
        long lineId = Long.valueOf(message.getTargetId());
        LogUtil.show("onReceivePushMessage --> lineId = "+lineId + ",pushNotificationMessage - >"+message.getPushContent());
        // The application's own launcher icon serves as the small icon.
        int icon = context.getApplicationInfo().icon;
        Intent intent = new Intent(context, MainActivity.class);
        try {
 			intent.putExtra(MainActivity.INTENT_KEY_TYPE, MainActivity.INTENT_KEY_TYPE_LINE_MSG);
 			intent.putExtra("lineId", lineId);
 			intent.putExtra("isPush", true);
 		} catch (Exception e) {
 			e.printStackTrace();
 		}

        // A random request code keeps each PendingIntent distinct, and FLAG_UPDATE_CURRENT lets a
        // matching one take on these extras.
        PendingIntent pend = PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pend).setSmallIcon(icon).setWhen(System.currentTimeMillis()).setTicker(message.getPushContent()).setContentTitle("星河出行").setContentText(message.getPushContent()).setAutoCancel(true);
        NotificationManager man = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.getNotification();
        
        // With the fixed id 1, each new IM notification replaces the one before instead of
        // stacking.
        man.notify(1, notification);
              
        return true;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
 
        return true;
    }
}
