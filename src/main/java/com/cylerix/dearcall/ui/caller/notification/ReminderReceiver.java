/*
 * Turns taps on the call notification's buttons into call actions. The intent carries an int code
 * under "call_action" and the number under "call_number", and each code runs one PhoneCallManager
 * call. The notification is then redrawn with a code for the new state. The speaker and mute
 * toggles also post that code on the default EventBus, wrapped in a GlobalEvent, so other
 * subscribers follow the state. A missing extra reads as -1, which, like any unlisted code,
 * matches no case and does nothing.
 */
package com.cylerix.dearcall.ui.caller.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.event.bean.PhoneCallEventBean;

import org.greenrobot.eventbus.EventBus;

import app.call.incoming.PhoneCallManager;
import app.call.notification.CallNotificationManager;
import app.ui.statusbar.StatusBarUtil;

public class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int action = intent.getIntExtra("call_action", -1);
        String number = intent.getStringExtra("call_number");
        Log.i("ReminderReceiver", "action :" + action);
        switch (action) {
            case 5:
                // Answering and ending a call both collapse the status bar panels. Only answering
                // redraws the notification, with code 5.
                PhoneCallManager.getInstance().answerCall(number, context);
                StatusBarUtil.collapsePanels(context);
                CallNotificationManager.getInstance().showCallNotification(5);
                break;
            case 4:
                PhoneCallManager.getInstance().endCall(number, context);
                StatusBarUtil.collapsePanels(context);
                break;
            case 2:
                boolean isSpeaker = PhoneCallManager.getInstance().toggleSpeaker(context);
                // The toggle's result picks the code: speaker on gives 6 and off gives 2. Mute
                // works the same way below, with 7 for on and 3 for off.
                CallNotificationManager.getInstance().showCallNotification(isSpeaker ? 6 : 2);
                EventBus.getDefault().post(GlobalEvent.wrap(new PhoneCallEventBean(isSpeaker ? 6 : 2)));
                break;
            case 3:
                boolean isMuted = PhoneCallManager.getInstance().toggleMute();
                CallNotificationManager.getInstance().showCallNotification(isMuted ? 7 : 3);
                EventBus.getDefault().post(GlobalEvent.wrap(new PhoneCallEventBean(isMuted ? 7 : 3)));
                break;
        }
    }
}
