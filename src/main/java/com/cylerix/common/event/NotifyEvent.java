/*
 * Turns NotifyMessage events posted on EventBus into calls on a NotifyListener, delivered on the
 * main thread. An instance receives nothing until it is registered with an EventBus. A null
 * listener makes every event a no-op.
 */
package com.cylerix.common.event;

import android.text.TextUtils;

import com.cylerix.core.api.core.api.CacheErrorInfo;

import app.util2.DateFormats;
import com.cylerix.core.utils.PhoneNumberUtil2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotifyEvent {

    public interface NotifyListener {

        void onNetChange();

        void onTokenError(String message);
    }

    public NotifyListener listener;

    public static class NotifyMessage {
        public NotifyType type;

        public NotifyMessage(NotifyType type) {
            this.type = type;
        }
    }

    public enum NotifyType {
        NET_CHANGE,
        TOKEN_INVALID,
        TOKEN_LOGOUTED,
        PUSH_NOTIFY
    }

    public NotifyEvent(NotifyListener listener) {
        this.listener = listener;
    }

    /**
     * NET_CHANGE calls onNetChange, and TOKEN_INVALID passes a null message to onTokenError.
     * TOKEN_LOGOUTED passes the time parsed from the cached error text under 221, formatted as
     * yyyy-MM-dd HH:mm, or null when that cache entry is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotifyMessage message) {
        if (message.type == NotifyType.NET_CHANGE) {
            if (listener != null) {
                listener.onNetChange();
            }
        } else if (message.type == NotifyType.TOKEN_INVALID) {
            if (listener != null) {
                listener.onTokenError(null);
            }
        } else if (message.type == NotifyType.TOKEN_LOGOUTED) {
            String date = null;
            String message1 = CacheErrorInfo.getInstance().getErrMessage(221);
            if (!TextUtils.isEmpty(message1)) {
                date = DateFormats.format(PhoneNumberUtil2.parseTime(message1), "yyyy-MM-dd HH:mm");
            }
            if (listener != null) {
                listener.onTokenError(date);
            }
        } else if (message.type == NotifyType.PUSH_NOTIFY) {

        }
    }

}
