package com.foundation.android.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * A service that can be started while the app is in the background. From Android 8.0, start()
 * uses startForegroundService, and each start then puts the service in the foreground with a quiet
 * notification, as the platform requires within a few seconds.
 */
public class CompatService extends Service {
    private static final String CHANNEL_ID = "service";

    public static void start(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(getClass().hashCode(), buildNotification());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_MIN));
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_sync;
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(label)
                .setOngoing(true)
                .build();
    }
}
