package com.zallelin.nologin.dfu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Firmware transfer through the Nordic DFU library. The library reports on androidx's
 * LocalBroadcastManager; OtaActivity listens on the support one, so progress and errors are handed on.
 */
public class DddService extends DfuBaseService {

    private final BroadcastReceiver forward = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(BROADCAST_PROGRESS);
        filter.addAction(BROADCAST_ERROR);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(forward, filter);
    }

    /** The library never broadcasts its first state, -1 (connecting): its last progress starts at -1. */
    @Override
    protected void onHandleIntent(Intent intent) {
        forward.onReceive(this, new Intent(BROADCAST_PROGRESS).putExtra(EXTRA_DATA, PROGRESS_CONNECTING));
        super.onHandleIntent(intent);
    }

    @Override
    public void onDestroy() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(forward);
        super.onDestroy();
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
