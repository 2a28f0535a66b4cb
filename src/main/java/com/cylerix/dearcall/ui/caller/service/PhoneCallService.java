package com.cylerix.dearcall.ui.caller.service;

import android.telecom.InCallService;

public class PhoneCallService extends InCallService {

    /**
     * Ordinals follow declaration order: CALL_IN 0, CALL_OUT 1, CALL_HOLDING 2.
     */
    public enum CallType {
        CALL_IN, CALL_OUT, CALL_HOLDING
    }

}
