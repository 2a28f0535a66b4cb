/*
 * Reacts to headset plug and phone-state broadcasts by switching the speaker and feeding call
 * states to IncomingCallController. It returns before logging anything when the app is the default
 * dialer, calling contact info is shown and WRITE_CALL_LOG is granted; all three must hold. Each
 * phone state passes its number through PhoneCallManager.unescapeNumber. The static ringing flag
 * lets a later broadcast see whether the current call rang first.
 */
package com.cylerix.dearcall.ui.caller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cylerix.core.module.ConfigService;

import com.cylerix.core.utils.Logger;
import app.call.incoming.IncomingCallController;
import app.call.incoming.PhoneCallManager;
import app.telephony.PhoneCallUtils;
import app.util.BundleUtils;
import app.permission2.PermissionManager;

/**
 * 来电广播接受器
 *
 */
public class IncomingCall extends BroadcastReceiver {
    public static final String simpleName = IncomingCall.class.getSimpleName();

    // Static: Android makes the manifest's receiver anew for each broadcast, so an OFFHOOK after
    // RINGING reads what the earlier instance set.
    public static boolean ringing;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PhoneCallUtils.isDefaultDialer(context)
                && ConfigService.getInstance().getSettingModule().isShowCallingContactInfo()
                && PermissionManager.getInstance().isPermissionGranted(context, "android.permission.WRITE_CALL_LOG"))
            return;

        String logInfo = "onReceive: " + intent.toString() + " " + BundleUtils.toDebugString(intent.getExtras());

        Logger.info(simpleName, logInfo);
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_HEADSET_PLUG:
                // A missing state extra reads as 0, so it takes the unplugged path and turns the
                // speaker on. Values other than 0 and 1 do nothing.
                switch (intent.getIntExtra("state", 0)) {
                    case 0://拔出
                        PhoneCallUtils.setSpeakerOn(context);
                        break;
                    case 1://插入
                        PhoneCallUtils.setSpeakerOff(context);
                        break;
                }
                break;
            case Intent.ACTION_NEW_OUTGOING_CALL:
                // Only logged above; nothing else is done for this action.
                break;
            case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                if (intent.getExtras() != null) {
                    String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                    Logger.info(simpleName, "state :" + state);
                    String incomingNumber = PhoneCallManager.unescapeNumber(intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER));
                    if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                        // RINGING and IDLE only update the flag here, then go on to
                        // handlePhoneState below.
                        ringing = true;
                    } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                        ringing = false;
                    } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && !ringing) {
                        IncomingCallController.getInstance(context).onCallConnected(incomingNumber);
                        return;
                    }
                    // The third argument is false here, while the call-screening service passes
                    // true with its RINGING.
                    IncomingCallController.getInstance(context).handlePhoneState(state, incomingNumber, false);
                }
                break;
        }

    }
}
