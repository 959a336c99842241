/*
 * Receives pass-through push payloads, acknowledges each one, and routes it by msg_type. Type 15
 * posts a CarRentalPayOverEvent and shows a notification that opens the rental detail for the
 * order number. Type 14 shows a grab-offer dialog over the current activity when the app is in the
 * foreground, and a normal notification otherwise. Every other type gets a normal notification
 * that carries the raw payload to MainActivity.
 */
package com.zalrelin.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.galnero.common.utils.Utils;
import com.zalrelin.R;
import com.zalrelin.entity.GrabOfferInfo;
import com.zalrelin.event.CarRentalPayOverEvent;
import com.zalrelin.network.AppManager;
import com.zalrelin.network.parser.GrabOfferParser;
import com.zalrelin.tinker.util.ApplicationContext;
import com.zalrelin.ui.activity.CarRentalDetailActivity;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.ui.dialog.GrabOfferDialog;

import de.greenrobot.event.EventBus;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushIntentService extends GTIntentService {
	
	/**
	 * Static counter starting at 1000 and shared by all instances in the process; each
	 * notification takes the next value, so earlier ones stay visible.
	 */
	private static int NORMAL_NOTIFY_ID = 1000;

	public PushIntentService() {

	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		// 透传消息的处理
		byte[] payload = msg.getPayload();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		// Feedback is sent before the payload is checked, so even an empty message is
		// acknowledged.
		PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

		if (payload != null) {
			// Decodes the bytes with the platform default charset.
			String data = new String(payload);

			Log.d("GetuiSdkDemo", "receiver payload : " + data);
			try {
				// Malformed JSON jumps to the catch below, and nothing is shown for that message.
				JSONObject json = new JSONObject(data);
				String title = json.optString("title");
				String pushMsg = json.optString("msg");
				JSONObject dataJson = new JSONObject(data);
				int msgType = dataJson.optInt("msg_type");
				if (msgType == 15) {
					String orderNum = dataJson.optString("order_number");
					showCarRentalFinalMessageNotification(context, title, pushMsg, orderNum);
				} else if (msgType == 14) { // 通知有抢单
					// The foreground check uses the application-wide context rather than the
					// callback's context.
					if (Utils.isAppOnForeground(ApplicationContext.context)) { // 在栈中最顶层
						JSONObject customJson = dataJson.optJSONObject("custom");
						// Only the custom object reaches the dialog; GrabOfferParser returns null
						// when custom is absent.
						showGrabOfferDialog(customJson);
					} else {
						showMessageNotification(context, title, pushMsg, data);
					}
				} else {
					showMessageNotification(context, title, pushMsg, data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}

	private void showGrabOfferDialog(final JSONObject customJson) {
		// The work is posted to the main looper so the dialog is created and shown on the UI
		// thread; parsing also runs there, inside the try.
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					GrabOfferInfo grabOfferInfo = GrabOfferParser.parser(customJson);
					// The dialog attaches to whichever activity AppManager reports as current.
					GrabOfferDialog dialog = new GrabOfferDialog(AppManager.getAppManager().currentActivity(), grabOfferInfo);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showCarRentalFinalMessageNotification(Context context, String title, String content, String orderNum) {
		int icon = R.drawable.ic_launcher;
		Intent intent = new Intent(context, CarRentalDetailActivity.class);
		intent.putExtra(CarRentalDetailActivity.KEY_ORDER_NUMBER, orderNum);
		// The event is posted as soon as the push arrives, before the notification appears,
		// whether or not the user later opens it.
		EventBus.getDefault().post(new CarRentalPayOverEvent());
		showNotification(context, title, content, icon, intent);
	}

	public void showMessageNotification(Context context, String title, String content, String intentKeyData) {
		int icon = R.drawable.ic_launcher;
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(MainActivity.INTENT_KEY_TYPE, MainActivity.INTENT_KEY_TYPE_NORMAL_NOTICE);
		// The data extra holds the full raw payload string.
		intent.putExtra(MainActivity.INTENT_KEY_DATA, intentKeyData);
		showNotification(context, title, content, icon, intent);
	}

	private void showNotification(Context context, String title, String content, int icon, Intent intent) {
		// A random request code keeps pending intents apart; with flag 0, a matching PendingIntent
		// that already exists keeps its old extras.
		PendingIntent pend = PendingIntent.getActivity(context, new Random().nextInt(), intent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(pend)
				.setSmallIcon(icon)
				.setWhen(System.currentTimeMillis())
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(content)
				.setAutoCancel(true);
		NotificationManager man = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.getNotification();
		// The post-increment uses the current id and then advances the counter.
		man.notify(NORMAL_NOTIFY_ID++, notification);
	}

}
