/*
 * Notification listener that passes every posted and removed notification to a MissedCallHandler
 * on Android O and later. On Lollipop and later it also cancels the system telecom missed-call
 * notification and replaces it with the app's own. For a matching notification it takes a phone
 * number from the title, the current incoming call, or the first run of digits in the text. It
 * then records that number with IncomingCallController and shows a counted missed-call
 * notification through CallNotificationManager. missedCount is static and shared by all instances,
 * while lastMissedTime belongs to each instance.
 */
package com.cylerix.dearcall.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import app.notify.MissedCallHandler;
import app.call.incoming.IncomingCallController;
import app.call.notification.CallNotificationManager;
import com.cylerix.core.utils.PhoneNumberUtil2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("OverrideAbstract")
public class AppNotificationListenerService extends NotificationListenerService {

    /**
     * Missed calls counted since the process started, passed to showMissedCalls as the count to
     * display. While it is zero, the repeat check is skipped.
     */
    public static int missedCount = 0;

    public MissedCallHandler missedCallHandler;

    /**
     * Time in ms of the last counted missed call, used for the 1.5 s repeat window.
     */
    public long lastMissedTime;

    /**
     * Disables and then re-enables this component without killing the app, so the component ends
     * up enabled. Errors are printed and ignored.
     */
    public static void toggleListenerService(Context context) {
        Log.e("NotificationListener", "toggleNotificationListenerService");
        try {
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(
                    new ComponentName(context, AppNotificationListenerService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(
                    new ComponentName(context, AppNotificationListenerService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Below O the handler stays null, and every callback that checks it skips the handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            missedCallHandler = new MissedCallHandler(this);
            missedCallHandler.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (missedCallHandler != null) {
            missedCallHandler.stop();
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        if (missedCallHandler != null) {
            missedCallHandler.onConnected();
        }
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        if (missedCallHandler != null) {
            missedCallHandler.onDisconnected();
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        if (missedCallHandler != null) {
            missedCallHandler.onPosted(sbn);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d("NotificationListener", sbn.getPackageName() + " sbn.getKey() " + sbn.getKey());
            // Notifications from the telecom service or the missed-call notifier count as missed calls
            if (TextUtils.isEmpty(sbn.getKey())) {
                return;
            }
            if (!sbn.getKey().contains("com.android.server.telecom")
                    && !sbn.getKey().contains("MissedCallNotifier")) {
                return;
            }
            try {
                // The system notification is cancelled before the repeat check, so a repeat inside
                // the window is removed too.
                cancelNotification(sbn.getKey());
                // Ignore repeats arriving within 1.5 seconds of the last one
                if (missedCount != 0 && System.currentTimeMillis() - lastMissedTime < 1.5f * 1000) {
                    return;
                }
                final Bundle extras = sbn.getNotification().extras;
                String notificationTitle = extras.getString(Notification.EXTRA_TITLE);
                String notificationText = extras.getString(Notification.EXTRA_TEXT);
                // parseNumber returning -1 is treated as no usable number, so the number of the
                // current incoming call is used instead.
                if (PhoneNumberUtil2.parseNumber(notificationTitle) == -1) {
                    notificationTitle =
                            IncomingCallController.getInstance(this).getCurrentNumber();
                }
                if (PhoneNumberUtil2.parseNumber(notificationTitle) == -1
                        && !TextUtils.isEmpty(notificationText)) {
                    // Example: the text "Call from 5551234" yields "5551234". If the text has no
                    // digits, group throws, the exception is caught and the title keeps its
                    // previous value.
                    try {
                        Pattern pattern = Pattern.compile("\\d+");
                        Matcher matcher = pattern.matcher(notificationText);
                        matcher.find();
                        notificationTitle = matcher.group();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Count and time are updated even when the chosen title still does not parse as a
                // number.
                missedCount++;
                lastMissedTime = System.currentTimeMillis();
                IncomingCallController.getInstance(this).addMissedCall(notificationTitle);
                Log.d("NotificationListener", notificationTitle + "missedCount:" + missedCount);
                CallNotificationManager.getInstanceWithContext(this)
                        .showMissedCalls(notificationTitle, missedCount);
            } catch (Exception e) {
                Log.e("NotificationListener", "Error getting notification title/text:" + e);
            }
        }
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        if (missedCallHandler != null) {
            missedCallHandler.onRemoved(sbn);
        }
        Log.d("NotificationListener", "onNotification Removed");
    }
}
