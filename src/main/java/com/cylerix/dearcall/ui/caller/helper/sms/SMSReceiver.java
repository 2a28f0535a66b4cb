/*
 * Handles the sent and delivered broadcasts for outgoing SMS by matching the intent action against
 * the two SmsActions constants. Either way only the result code is read, and any other action is
 * ignored.
 */
package com.cylerix.dearcall.ui.caller.helper.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sms.constants.SmsActions;

public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The result code is read but not acted upon
        if (intent.getAction().equals(SmsActions.sendAction)) {
            try {
                getResultCode();
            } catch (Exception e) {

            }
        } else if (intent.getAction().equals(SmsActions.deliveredAction)) {
            getResultCode();
        }
    }
}
