package com.cylerix.dearcall.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cylerix.common.event.NotifyEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the app when the network connection changes, as a NET_CHANGE NotifyMessage on EventBus.
 * From API 24 on, a receiver declared in the manifest no longer hears connectivity changes, so this
 * one is registered at runtime for the life of the process.
 */
public class NetConnectChange extends BroadcastReceiver {

    public static void register(Application app) {
        app.registerReceiver(new NetConnectChange(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registering tells the state, not a change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        EventBus.getDefault().post(new NotifyEvent.NotifyMessage(NotifyEvent.NotifyType.NET_CHANGE));
    }
}
