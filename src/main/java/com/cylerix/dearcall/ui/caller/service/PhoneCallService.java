package com.cylerix.dearcall.ui.caller.service;

import android.telecom.Call;
import android.telecom.InCallService;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

import app.call.incoming.IncomingCallController;
import app.call.incoming.PhoneCallManager;

/**
 * The in-call service Telecom binds while the app is the default dialer. Each call it hands over is
 * kept in PhoneCallManager under its number and fed to IncomingCallController as the phone states
 * would be: RINGING for an incoming call, a connect for an outgoing one, OFFHOOK when a call is
 * answered and IDLE when a call is gone.
 */
public class PhoneCallService extends InCallService {

    /**
     * Ordinals follow declaration order: CALL_IN 0, CALL_OUT 1, CALL_HOLDING 2.
     */
    public enum CallType {
        CALL_IN, CALL_OUT, CALL_HOLDING
    }

    public final Call.Callback callCallback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            PhoneCallManager.CallEntry entry = PhoneCallManager.getInstance().callMap.get(getNumber(call));
            if (entry == null) {
                return;
            }
            // A call taken off hold goes on as it was; only the answer of a call is OFFHOOK.
            boolean resumed = entry.onHold;
            entry.onHold = state == Call.STATE_HOLDING;
            if (state == Call.STATE_ACTIVE && !resumed) {
                IncomingCallController.getInstance(PhoneCallService.this)
                        .handlePhoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, entry.number, false);
            }
        }
    };

    /**
     * The number of the call's tel: handle, as the call-screening service reads it.
     */
    public static String getNumber(Call call) {
        if (call.getDetails().getHandle() == null) {
            return "";
        }
        return PhoneCallManager.unescapeNumber(call.getDetails().getHandle().toString().substring(4));
    }

    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        PhoneCallManager manager = PhoneCallManager.getInstance();
        PhoneCallManager.CallEntry entry = manager.new CallEntry();
        entry.call = call;
        entry.number = getNumber(call);
        entry.callType = call.getState() == Call.STATE_RINGING ? CallType.CALL_IN : CallType.CALL_OUT;
        manager.callMap.put(entry.number, entry);
        if (manager.activeCall == null) {
            manager.activeCall = entry;
        }
        PhoneCallManager.activeService = this;
        IncomingCallController controller = IncomingCallController.getInstance(this);
        controller.serviceRef = new WeakReference<>(this);
        call.registerCallback(callCallback);
        if (entry.callType == CallType.CALL_IN) {
            controller.handlePhoneState(TelephonyManager.EXTRA_STATE_RINGING, entry.number, false);
        } else {
            controller.onCallConnected(entry.number);
        }
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        call.unregisterCallback(callCallback);
        String number = getNumber(call);
        PhoneCallManager manager = PhoneCallManager.getInstance();
        // The entry stays until IDLE is handled, which reads the call's type and talk time.
        IncomingCallController.getInstance(this).handlePhoneState(TelephonyManager.EXTRA_STATE_IDLE, number, false);
        PhoneCallManager.CallEntry entry = manager.callMap.remove(number);
        if (manager.activeCall == entry) {
            manager.activeCall = manager.callMap.isEmpty() ? null : manager.callMap.values().iterator().next();
        }
    }
}
