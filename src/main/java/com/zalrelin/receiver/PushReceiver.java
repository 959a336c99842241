/*
 * Handles push SDK broadcasts by switching on the integer "action" extra. For pass-through
 * messages it sends a receipt via sendFeedbackMessage, parses the payload as JSON and raises a
 * system notification. A msg_type of 15 opens CarRentalDetailActivity for order_number and also
 * posts CarRentalPayOverEvent on the default EventBus. Any other type opens MainActivity with the
 * raw JSON. For client-id broadcasts it only logs the id. Notification ids come from one static
 * counter, so each notification gets its own slot.
 */
package com.zalrelin.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.galnero.common.utils.LogUtil;
import com.zalrelin.R;
import com.zalrelin.event.CarRentalPayOverEvent;
import com.zalrelin.ui.activity.CarRentalDetailActivity;
import com.zalrelin.ui.activity.MainActivity;

import de.greenrobot.event.EventBus;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收推送透传消息并弹出通知
 */
@SuppressLint("NewApi")
public class PushReceiver extends WakefulBroadcastReceiver  {
	/**
	 * Starts at 1000 and advances after each notify, so new notifications stack instead of
	 * replacing earlier ones. Being static, it keeps counting for as long as the process lives.
	 */
	private static int NORMAL_NOTIFY_ID = 1000;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		// A missing action extra reads as 0 and falls through to default, which does nothing.
		switch (bundle.getInt("action")) {
			case 10001:        // 获取透传数据
				byte[] payload = bundle.getByteArray("payload");

				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				// 第三方回执调用接口
				boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
				System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

				if (payload != null) {
					// Decoded with the platform default charset.
					String data = new String(payload);

					Log.d("GetuiSdkDemo", "receiver payload : " + data);
					try {
						JSONObject json = new JSONObject(data);
						// optString and optInt return defaults for missing keys (optInt gives 0),
						// so only text that isn't valid JSON reaches the catch.
						String title = json.optString("title");
						String msg = json.optString("msg");
						// Parsed a second time from the same text, so it holds the same content as
						// json.
						JSONObject dataObj = new JSONObject(data);
						int msgType = dataObj.optInt("msg_type");
						/**
						 * 判断是否车贷末期消息
						 */
						if (msgType == 15) {
							String orderNumber = dataObj.optString("order_number");
							showCarRentalFinalMessageNotification(context, title, msg, orderNumber);
						} else {
							showMessageNotification(context, title, msg, data);
						}
					} catch (JSONException e) {
						// For an unparsable payload the stack trace is printed and no notification
						// is shown.
						e.printStackTrace();
					}
				}
				break;
			case 10002:        // 获取clientid

				String cid = bundle.getString("clientid");
				LogUtil.show("receiver" + cid);
				break;

			default:
				break;
		}
	}

	/**
	 * 车贷末期消息弹窗
	 *
	 * @param context
	 * @param title
	 * @param msg
	 * @param orderNumber
	 */
	private void showCarRentalFinalMessageNotification(Context context, String title, String msg, String orderNumber) {
		int icon = R.drawable.ic_launcher;
		Intent msgIntent = new Intent(context, CarRentalDetailActivity.class);// msg_type = 15
		msgIntent.putExtra(CarRentalDetailActivity.KEY_ORDER_NUMBER, orderNumber);
		// The event is posted when the notification is built, not when the user taps it.
		EventBus.getDefault().post(new CarRentalPayOverEvent());//订单完结
		showNotification(context, title, msg, icon, msgIntent);
	}

	public void showMessageNotification(Context context, String title, String msg, String data) {
		int icon = R.drawable.ic_launcher;
		Intent msgIntent = new Intent(context, MainActivity.class);
		// MainActivity receives the normal-notice type marker plus the whole payload JSON under
		// INTENT_KEY_DATA.
		msgIntent.putExtra(MainActivity.INTENT_KEY_TYPE, MainActivity.INTENT_KEY_TYPE_NORMAL_NOTICE);
		msgIntent.putExtra(MainActivity.INTENT_KEY_DATA, data);
		showNotification(context, title, msg, icon, msgIntent);
	}

	/**
	 * 弹窗
	 *
	 * @param context
	 * @param title
	 * @param msg
	 * @param icon
	 * @param intent
	 */
	private void showNotification(Context context, String title, String msg, int icon, Intent intent) {
		// Each PendingIntent gets a random request code. With a fixed code and flags 0, a matching
		// existing PendingIntent would be reused with its old extras, so every notification would
		// open the same order or message.
		PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(), intent, 0);// 必须每次都不同
		android.support.v4.app.NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// setAutoCancel removes the notification once it is tapped; the ticker repeats the title.
		mBuilder.setContentIntent(contentIntent).setSmallIcon(icon).setWhen(System.currentTimeMillis()).setTicker(title)
				.setContentTitle(title).setContentText(msg).setAutoCancel(true);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = mBuilder.getNotification();
		// The post-increment posts with the current id, then moves the counter on for the next
		// notification.
		nm.notify(NORMAL_NOTIFY_ID++, n);
	}

}
