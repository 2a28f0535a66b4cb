/*
 * Gives each PhoneCallService.CallType constant used here a fixed case number, looked up by
 * ordinal: CALL_IN 1, CALL_OUT 2 and CALL_HOLDING 3. Switches then don't depend on declaration
 * order.
 */
package app.call.ui.mark;

import com.cylerix.dearcall.ui.caller.service.PhoneCallService;

public final class CallTypeSwitch {
    public static final int[] $SwitchMap$com$cylerix$dearcall$ui$caller$service$PhoneCallService$CallType = new int[PhoneCallService.CallType.values().length];

    static {
        $SwitchMap$com$cylerix$dearcall$ui$caller$service$PhoneCallService$CallType[PhoneCallService.CallType.CALL_IN.ordinal()] = 1;
        $SwitchMap$com$cylerix$dearcall$ui$caller$service$PhoneCallService$CallType[PhoneCallService.CallType.CALL_OUT.ordinal()] = 2;
        $SwitchMap$com$cylerix$dearcall$ui$caller$service$PhoneCallService$CallType[PhoneCallService.CallType.CALL_HOLDING.ordinal()] = 3;
    }
}
