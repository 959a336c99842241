// Stand-in for the Getui push SDK (PushManager): the client registers with initialize(), which
// gives it a client id; the alias is kept in memory. There is no push server: pushMessage() is
// how a pushed pass-through payload arrives. It is handed to the app's GTIntentService subclass
// declared in the manifest, on a worker thread as the push service does.
package com.igexin.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private Context context;
	private String clientId;
	private String alias;
	private int taskSeq;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (app == context) {
			return;
		}
		// a new application (process) registers as a new client
		context = app;
		clientId = UUID.randomUUID().toString().replace("-", "");
		alias = null;
		final String cid = clientId;
		deliver(new Delivery() {
			public void to(GTIntentService s) {
				s.onReceiveServicePid(s, Process.myPid());
				s.onReceiveClientId(s, cid);
				s.onReceiveOnlineState(s, true);
			}
		});
	}

	public synchronized boolean bindAlias(Context ctx, String alias) {
		this.alias = alias;
		return true;
	}

	public synchronized boolean unBindAlias(Context ctx, String alias, boolean isSelf) {
		if (alias == null || !alias.equals(this.alias)) {
			return false;
		}
		this.alias = null;
		return true;
	}

	/** The receipt for a message this client got; there is no server to count it. */
	public synchronized boolean sendFeedbackMessage(Context ctx, String taskId, String messageId, int actionId) {
		return clientId != null && taskId != null && messageId != null;
	}

	public synchronized String getAlias() {
		return alias;
	}

	/** A pass-through message pushed to this client; false when the client is not initialised. */
	public synchronized boolean pushMessage(Context ctx, final byte[] payload) {
		if (clientId == null) {
			return false;
		}
		taskSeq++;
		final GTTransmitMessage msg = new GTTransmitMessage("task-" + taskSeq, UUID.randomUUID().toString(), payload);
		deliver(new Delivery() {
			public void to(GTIntentService s) {
				s.onReceiveMessageData(s, msg);
			}
		});
		return true;
	}

	private interface Delivery {
		void to(GTIntentService service);
	}

	/** Runs d on a worker thread against a new instance of the app's GTIntentService, if any. */
	private void deliver(final Delivery d) {
		final GTIntentService service;
		try {
			ServiceInfo[] services = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			Class<?> found = null;
			for (int i = 0; services != null && i < services.length && found == null; i++) {
				Class<?> c = Class.forName(services[i].name);
				if (GTIntentService.class.isAssignableFrom(c)) {
					found = c;
				}
			}
			if (found == null) {
				return;
			}
			service = (GTIntentService) found.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		service.attach(context);
		service.onCreate();
		new Thread("GTIntentService") {
			public void run() {
				d.to(service);
			}
		}.start();
	}
}
