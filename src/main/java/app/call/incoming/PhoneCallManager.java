/*
 * Tracks in-progress telecom calls: callMap keys them by number and activeCall is the one in
 * focus. It forwards answer, hang-up, mute, speaker and DTMF actions to their android.telecom Call
 * objects or to the static activeService. Below API 23 most operations fall back to PhoneCallUtils
 * helpers or return defaults such as -1, 0 or false. This class reads callMap, activeCall and
 * activeService but never fills them; they are public and assigned from outside. Static helpers
 * also format numbers with libphonenumber and keep a debug test number in ConfigMng.
 */
package app.call.incoming;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.VideoProfile;
import android.text.TextUtils;

import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.dearcall.ui.caller.PhoneCallActivity;
import com.cylerix.dearcall.ui.caller.service.PhoneCallService;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import com.cylerix.core.utils.Logger;
import app.telephony.PhoneCallUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xdty.phone.number.model.INumber;
import org.xdty.phone.number.model.google.CountryDetector;

public class PhoneCallManager {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    public static PhoneCallManager instance;

    public static PhoneCallManager getInstance() {

        if (instance == null) {
            instance = new PhoneCallManager();
        }

        return instance;
    }

    /**
     * Saved and committed at once; IncomingCallController.normalizeNumber swaps it in for every
     * call in debug builds.
     */
    public static void setTestNumber(String number) {
        ConfigMng.getInstance().putString("getInCallTestNumber", number);
        ConfigMng.getInstance().commitChanges();
    }

    /**
     * Per-call state; an inner class, so each entry belongs to a PhoneCallManager instance.
     */
    public class CallEntry {
        public Call call;
        public String number;
        public boolean muted;
        public boolean onHold;
        /**
         * Stays 0 until setConnectTime runs, and getConnectTime also returns 0 for unknown
         * numbers.
         */
        public long connectTime;
        public INumber numberInfo;
        public PhoneCallService.CallType callType;
    }

    /**
     * A ConcurrentHashMap rejects null keys, so get(null) throws; answerCall handles a null number
     * before any lookup.
     */
    public Map<String, CallEntry> callMap = new ConcurrentHashMap<>();
    public CallEntry activeCall;
    public static PhoneCallService activeService;

    /**
     * Returns 1 when the map is null or holds exactly one entry, even if that entry has no Call.
     * Otherwise it counts entries with a Call, so an empty map gives 0 and three entries with two
     * Calls give 2.
     */
    public int getActiveCallCount() {
        if (callMap == null || callMap.size() == 1) {
            return 1;
        }

        int count = 0;
        for (Iterator<Map.Entry<String, CallEntry>> iterator = callMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, CallEntry> entry = iterator.next();
            CallEntry c = entry.getValue();
            if (c != null && c.call != null) {
                count++;
            }
        }

        return count;
    }

    /**
     * The number is not read; -1 means no active Call or an API below 23.
     */
    public int getCallState(String number) {
        if (activeCall != null && activeCall.call != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return -1;
            }
            return activeCall.call.getState();
        }

        return -1;
    }

    /**
     * With a null number it answers the active call, or falls back to the helper. With a number, a
     * different active call is put on hold first when more than one call is tracked. The target is
     * then answered and becomes activeCall, e.g. B is answered while A is put on hold.
     */
    public void answerCall(String number, Context context) {
        CallEntry callEntry = null;
        if (number == null) {
            if (activeCall != null && activeCall.call != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return;
                }
                activeCall.call.answer(VideoProfile.STATE_AUDIO_ONLY);
            } else {
                PhoneCallUtils.answerRingingCall2(context);
            }

            return;
        }

        callEntry = callMap.get(number);

        if (activeCall != null && activeCall.call != null && callEntry != null && !callEntry.number.equals
                (activeCall.number) && callMap.size() > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.log("PhoneCallManager", activeCall.number + ":hold");
            activeCall.call.hold();
        }

        if (callEntry != null && callEntry.call != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            Logger.log("PhoneCallManager", number + ":answer");
            callEntry.call.answer(VideoProfile.STATE_AUDIO_ONLY);
            activeCall = callEntry;
        } else {
            PhoneCallUtils.answerRingingCall2(context);
        }
    }

    public void setNumberInfo(String number, INumber numberInfo) {
        CallEntry callEntry = callMap.get(number);
        if (callEntry != null) {
            callEntry.numberInfo = numberInfo;
        }
    }

    /**
     * Hangs up with no reason, so a ringing call is rejected without a message and any other call
     * is disconnected.
     */
    public void endCall(String number, Context context) {
        hangUp(number, context, null);
    }

    /**
     * The active call is checked before the map; number must not be null because equals is called
     * on it.
     */
    public void setConnectTime(String number, long connectTime) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (activeCall != null && number.equals(activeCall.number)) {
            activeCall.connectTime = connectTime;
        } else {
            CallEntry entry = callMap.get(number);
            if (entry != null) {
                entry.connectTime = connectTime;
            }
        }
    }

    public long getConnectTime(String number) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }

        if (activeCall != null && number.equals(activeCall.number)) {
            return activeCall.connectTime;
        }

        CallEntry entry = callMap.get(number);
        if (entry != null) {
            return entry.connectTime;
        }

        return 0L;
    }

    /**
     * The active call wins over the map entry for the same number, and an unknown number or
     * missing Call falls back to the helper. From API 23, a call with no reason that is not
     * ringing is disconnected, and anything else is rejected. For example, a ringing call with
     * reason null gets reject(false, null).
     */
    public void hangUp(String number, Context context, String reason) {
        CallEntry callEntry = null;
        if (activeCall != null && activeCall.call != null && number.equals(activeCall.number)) {
            callEntry = activeCall;
        } else {
            callEntry = callMap.get(number);
        }

        if (callEntry == null || callEntry.call == null) {
            PhoneCallUtils.endCall2(context);
            return;
        }

        try {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                PhoneCallUtils.endCall2(context);
            } else {
                if (TextUtils.isEmpty(reason) && callEntry.call.getState() != Call.STATE_RINGING) {
                    callEntry.call.disconnect();
                } else {
                    callEntry.call.reject(!TextUtils.isEmpty(reason), reason);
                }
            }
        } catch (Exception e) {
            // Failures while ending the call are ignored
        }
    }

    /**
     * True only when the activity was launched, which requires an active Call and API 26 or later.
     */
    public boolean showActiveCall(Context context) {
        if (activeCall != null && activeCall.call != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return false;
            }
            PhoneCallActivity.launch(context, activeCall.number, activeCall.callType);
            return true;
        }

        return false;
    }

    /**
     * Removes encoded spaces and decodes the plus sign, e.g. "%2B1%20555" becomes "+1555"; empty
     * or null input is returned as is.
     */
    public static String unescapeNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        return number.replaceAll("%20", "").replace("%2B", "+");
    }

    /**
     * Parses through the call module, formats internationally unless the national number is -1,
     * then compares against the current country's calling code. For example, with code 44, input
     * "02079460000" parsed to national 2079460000 and formatted "+44 20 7946 0000", the first
     * branch keeps the one leading character "0" and returns "020 7946 0000".
     */
    public static String getFormatNumber(Context context, String fullNumber) {
        if (TextUtils.isEmpty(fullNumber)) {
            return null;
        }
        Phonenumber.PhoneNumber phoneNumber = CoreService.getInstance().getCallModule().parsePhoneNumber(fullNumber);
        PhoneNumberUtil mPhoneNumberUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        Logger.log("getFormatNumber code", phoneNumber.getCountryCode() + "");
        String formattedNumber = fullNumber;
        if (phoneNumber.getNationalNumber() != -1) {
            formattedNumber = mPhoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat
                    .INTERNATIONAL);
        }
        Logger.log("getFormatNumber1", formattedNumber);
        Phonenumber.PhoneNumber companyNumber = mPhoneNumberUtil.getExampleNumber(CountryDetector.getInstance(context)
                .getCurrentCountryIso());
        // With no example number for the country, phoneCode stays 0 and the prefix checked is
        // "+0".
        int phoneCode = 0;
        if (companyNumber != null) {
            phoneCode = companyNumber.getCountryCode();
        }
        if (formattedNumber.startsWith("+" + phoneCode) && fullNumber.startsWith("0")) {
            formattedNumber = fullNumber.substring(0, fullNumber.length() - (phoneNumber.getNationalNumber() + "").length()) +
                    formattedNumber
                            .replace("+" + phoneCode + " ", "");
            Logger.log("getFormatNumber2", formattedNumber);
            return formattedNumber;
        } else {
            // For a same-country number only the "+code " prefix is removed, e.g. "+1
            // 650-253-0000" becomes "650-253-0000". For code 86 the listed prefixes get "+" put
            // back.
            if (phoneNumber.getCountryCode() == phoneCode) {
                formattedNumber = formattedNumber
                        .replace("+" + phoneCode + " ", "");
                if (phoneNumber.getCountryCode() == 86) {
                    if (formattedNumber.startsWith("852") ||
                            formattedNumber.startsWith("853") ||
                            formattedNumber.startsWith("886")) {
                        formattedNumber = String.format("+%s", formattedNumber);
                    }
                }
            }
        }
        Logger.log("getFormatNumber3", formattedNumber);
        return formattedNumber;
    }

    public static String formatNumber(Context context, String fullNumber) {
        return getFormatNumber(context, fullNumber);
    }

    public INumber getNumberInfo(String number) {
        CallEntry callEntry = callMap.get(number);
        if (callEntry != null) {
            return callEntry.numberInfo;
        }

        return null;
    }

    /**
     * Flips the stored flag and returns the new state, even below API 23 where the service is not
     * told. Without a service or active call it returns false.
     */
    public boolean toggleMute() {
        if (activeService != null && activeCall != null) {
            activeCall.muted = !activeCall.muted;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activeService.setMuted(activeCall.muted);
            }
            return activeCall.muted;
        }

        return false;
    }

    public boolean isIncomingCall() {
        return activeCall != null && activeCall.callType != null &&
                activeCall.callType == PhoneCallService.CallType.CALL_IN;
    }

    public boolean isOnHold(String number) {
        CallEntry callEntry = callMap.get(number);
        if (callEntry != null) {
            return callEntry.onHold;
        }

        return false;
    }

    /**
     * True in every case except when the app is default dialer with an active Call whose number
     * differs; then number must not be null.
     */
    public boolean isActiveNumber(String number) {
        if (PhoneCallUtils.isDefaultDialer(CoreService.getInstance().getContext())) {
            if (activeCall != null && activeCall.call != null) {
                return number.equals(activeCall.number);
            }
        }

        return true;
    }

    public void playDtmfTone(Context context, char num) {
        if (activeCall != null && activeCall.call != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activeCall.call.playDtmfTone(num);
        }
    }

    /**
     * Returns true only after switching to speaker. Turning speaker off routes to a wired headset
     * if one is plugged in, otherwise to the earpiece, and returns false. Below API 23, or with no
     * service, it delegates to PhoneCallUtils.
     */
    public boolean toggleSpeaker(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activeService != null) {
            if (!am.isSpeakerphoneOn()) {
                activeService.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
                return true;
            } else {
                am.setSpeakerphoneOn(false);
                if (am.isWiredHeadsetOn() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activeService !=
                        null) {
                    activeService.setAudioRoute(CallAudioState.ROUTE_WIRED_HEADSET);
                } else {
                    activeService.setAudioRoute(CallAudioState.ROUTE_EARPIECE);
                }
            }

            return false;
        } else {
            return PhoneCallUtils.toggleSpeaker(context);
        }
    }

    public boolean isSpeakerOn() {
        return activeService != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                activeService.getCallAudioState().getRoute() == CallAudioState.ROUTE_SPEAKER;
    }

    /**
     * Empty string when no test number was saved.
     */
    public static String getTestNumber() {
        return ConfigMng.getInstance().getString("getInCallTestNumber", "");
    }
}
