/*
 * Screens each incoming call the system hands over and checks its number against the black
 * repository's ignore rules. A number that doesn't match is allowed with a default response and
 * reported to IncomingCallController as RINGING. A matching number is rejected with no call-log
 * entry and no notification. For a rejected call, any hook UI is dismissed, launch and analytics
 * events are logged, intercept records are allowed and the controller is told the mark changed. If
 * anything throws before a response is sent, the call is allowed.
 */
package com.cylerix.dearcall.ui.caller.service;

import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telephony.TelephonyManager;

import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.agent.LaunchEvent;
import com.cylerix.core.module.CoreService;

import app.tracking.agent.Agent;
import com.cylerix.core.utils.Logger;
import app.call.incoming.IncomingCallController;
import app.call.incoming.PhoneCallManager;
import app.hook.HookDispatcher;

public class PhoneCallScreeningService extends CallScreeningService {
    @Override
    public void onScreenCall(Call.Details callDetails) {
        Logger.debug("PhoneCallScreeningService ");
        Agent.getInstance().onEvent("A60000011");
        if (callDetails == null) {
            return;
        }
        // Set right after respondToCall, so the catch block answers only when no response was
        // sent. A failure after responding never answers twice.
        boolean responded = false;
        try {
            // Drops the first four characters of the handle's string, the "tel:" scheme, so
            // "tel:12345" becomes "12345", which is then unescaped. A null handle throws here and
            // ends in the catch.
            String number = callDetails.getHandle().toString().substring(4);
            number = PhoneCallManager.unescapeNumber(number);

            if (!CoreService.getInstance().getCallModule().getBlackRepository().matchesIgnoreRules(number, true)) {
                // Calls that are not blocked are allowed at once.
                respondToCall(callDetails, new CallResponse.Builder().build());
                responded = true;
                // The true third argument marks this RINGING as coming from screening. The
                // broadcast receiver and the in-call service pass false.
                IncomingCallController.getInstance(this).handlePhoneState(TelephonyManager.EXTRA_STATE_RINGING, number, true);
            } else {
                HookDispatcher.dismiss(this);
                LaunchEvent.onEvent("auto",false, true);
                Agent.getInstance().onEvent("A40000001");
                FirebaseAnalyticsHelper.onEvent(this, "new_call");
                CoreService.getInstance().getCallModule().getBlackRepository().setInterceptRecordAllowed(true);
                CallResponse response = new CallResponse.Builder()
                        .setDisallowCall(true) // Disallow the call.
                        .setRejectCall(true) // Reject the call.
                        .setSkipCallLog(true) // Dont put it in the call log.
                        .setSkipNotification(true) // Dont show a notification.
                        .build();
                respondToCall(callDetails, response);
                responded = true;
                // The controller is told about the mark change only after the reject response has
                // been sent.
                IncomingCallController.getInstance(this).onMarkChanged(number, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!responded) {
                respondToCall(callDetails, new CallResponse.Builder().build());
            }
        }
    }
}
