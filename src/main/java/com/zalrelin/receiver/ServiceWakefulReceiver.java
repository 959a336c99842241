/*
 * Relays the location and line-check actions to GPSService through startWakefulService, which
 * holds a wake lock until the service releases it. Null intents and any other action are ignored.
 */
package com.zalrelin.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zalrelin.services.GPSService;

/**
 * 保持CPU唤醒并启动GPSService
 */

public class ServiceWakefulReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (GPSService.ACTION_LOCATION.equals(intent.getAction()) ||
                GPSService.ACTION_CHECK_LINE.equals(intent.getAction())) {
            Intent pushIntent = new Intent(context, GPSService.class);
            pushIntent.setAction(intent.getAction());
            startWakefulService(context, pushIntent);
        }
    }
}
