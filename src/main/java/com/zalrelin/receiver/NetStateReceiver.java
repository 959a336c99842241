/*
 * Forwards every network-change broadcast to the shared StatusListenerManager as
 * STATUS_NET_STATUS_CHANGED, carrying whether NetworkUtil currently reports the network as
 * available.
 */
package com.zalrelin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrelin.Global;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.utils.NetworkUtil;

/**
 * 网络状态广播. 主要用来实时监听网络变化，已经连上没连上网络
 */
public class NetStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		StatusListenerManager.getInstance().notifyListener(Global.STATUS_NET_STATUS_CHANGED, NetworkUtil.isNetworkAvailable(context));
	}

}
