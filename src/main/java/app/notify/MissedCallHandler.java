package app.notify;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

/**
 * Keeps what the system's missed-call notifications say for the notification listener: how many
 * were posted while it runs and the title of the latest one. A missed-call notification is one
 * whose key holds the telecom service or its MissedCallNotifier, the notifications that
 * AppNotificationListenerService cancels.
 */
public class MissedCallHandler {
    public final NotificationListenerService service;
    /** Between start and stop. */
    public boolean running;
    /** Missed-call notifications posted (or updated) while running, one per missed call. */
    public int missedCount;
    /** Title of the latest missed-call notification. */
    public String title;
    /** Key of the latest missed-call notification while it is still showing, else null. */
    public String shownKey;

    public MissedCallHandler(NotificationListenerService service) {
        this.service = service;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
        shownKey = null;
    }

    /**
     * The listener is bound: a missed-call notification already showing gives the title, but is
     * not counted, since it may have been counted before the listener was last unbound.
     */
    public void onConnected() {
        if (!running) {
            return;
        }
        try {
            StatusBarNotification[] active = service.getActiveNotifications();
            if (active == null) {
                return;
            }
            for (StatusBarNotification sbn : active) {
                if (isMissedCall(sbn)) {
                    keepTitle(sbn);
                }
            }
        } catch (Exception e) {
            // Thrown when notification access was withdrawn meanwhile.
            e.printStackTrace();
        }
    }

    /**
     * Unbound, the listener no longer hears removals, so nothing is known to be showing.
     */
    public void onDisconnected() {
        shownKey = null;
    }

    public void onPosted(StatusBarNotification sbn) {
        if (!running || !isMissedCall(sbn)) {
            return;
        }
        missedCount++;
        keepTitle(sbn);
    }

    public void onRemoved(StatusBarNotification sbn) {
        if (sbn != null && sbn.getKey() != null && sbn.getKey().equals(shownKey)) {
            shownKey = null;
        }
    }

    private void keepTitle(StatusBarNotification sbn) {
        shownKey = sbn.getKey();
        Bundle extras = sbn.getNotification().extras;
        CharSequence text = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TITLE);
        if (!TextUtils.isEmpty(text)) {
            title = text.toString();
        }
    }

    private static boolean isMissedCall(StatusBarNotification sbn) {
        if (sbn == null || TextUtils.isEmpty(sbn.getKey())) {
            return false;
        }
        return sbn.getKey().contains("com.android.server.telecom")
                || sbn.getKey().contains("MissedCallNotifier");
    }
}
