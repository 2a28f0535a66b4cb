/*
 * Builds the argument bundle for the floating incoming-call window and sends it to
 * IncomingCallWindow through StandOutWindow.sendData, in three variants: a plain caller window,
 * one filled from a number lookup and mark data, and one for numbers with no known location. Each
 * variant looks the number up in contacts, asks for a third-party name when no contact is found,
 * and sets bundle_number_version from 0 to 3 depending on what it found. The windowShown flag is
 * shared by the show, hide and close calls. Two timestamps throttle analytics, so shows that
 * follow each other within 5 or 10 seconds do not log events again.
 */
package com.cylerix.dearcall.ui.caller.service.control;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cylerix.core.R;
import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.dao.model.CallNameInfo;
import com.cylerix.core.dao.model.MarkInfo;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.Resource;
import com.cylerix.dearcall.App;
import com.cylerix.dearcall.ui.caller.PhoneEndCallActivity;
import com.cylerix.dearcall.ui.caller.service.IncomingCallWindow;
import com.cylerix.dearcall.ui.caller.service.PhoneCallService;
import com.github.android.calllog.CallLogInfo;
import com.github.android.contacts.Contact;

import app.ui.base.AppManager;
import app.call.incoming.PhoneCallManager;
import app.util.BundleUtils;
import app.util2.DateFormats;
import app.tracking.agent.Agent;
import com.cylerix.core.utils.Logger;

import java.util.List;

import org.xdty.phone.number.model.INumber;

import wei.mark.standout.StandOutWindow;

public final class IncomingCallWindowControl {

    public static final String TAG = IncomingCallWindowControl.class.getSimpleName();
    /**
     * Set by every show method and cleared by hideWindow and closeWindow; it is only this object's
     * record, not a query of the real window.
     */
    public boolean windowShown = false;
    /**
     * Written at the end of showCallWindow and read there to skip the unknown-call events when the
     * previous call window was shown under 5 seconds ago.
     */
    public long lastCallShowTime;
    /**
     * Written only by showNumberWindow and read there to skip the mark events within 10 seconds of
     * the previous mark window.
     */
    public long lastMarkShowTime;
    public Context context;

    /**
     * The value of each type is passed to sendData as the target id, so the types use ids 1000 to
     * 1003.
     */
    public enum Type {
        CALLER(1000),
        POSITION(1001),
        SETTING(1002),
        SEARCH(1003);

        Type(int type) {
            mType = type;
        }

        public final int mType;

        public int value() {
            return mType;
        }
    }

    public IncomingCallWindowControl() {
        // The application context is used for strings, number formatting and every StandOut call.
        context = App.getApp();
    }

    public void showCallWindow(
            String number,
            Type showType,
            PhoneCallService.CallType callType) {
        // PhoneEndCallActivity is finished before anything else, so this happens even when the
        // known-contact check below returns early.
        AppManager.getInstance().finishActivityByClass(PhoneEndCallActivity.class);

        int showTypeValue = showType.value();

        final Bundle args = new Bundle();
        // A bundle_type of 0 marks this caller variant; the other two show methods put 1.
        args.putInt("bundle_type", 0);

        Contact contact = CoreService.getInstance().getContactModule().findContactByNumber(number);

        // With the ignore-known-contacts setting on, a saved contact gets no window, and no flag
        // or timestamp changes.
        if (contact != null && ConfigService.getInstance().getSettingModule().isIgnoreKnownContact()) {
            return;
        }

        int numberVersion = 0;
        if (contact == null) {
            // Example: a previous show 3000 ms ago gives an interval of 3000, so the events are
            // skipped. On the first call lastCallShowTime is 0, the interval is the whole epoch
            // time, and the events fire.
            long interval = System.currentTimeMillis() - lastCallShowTime;
            if (interval > 5000L) {
                if (PhoneCallService.CallType.CALL_IN == callType) {
                    FirebaseAnalyticsHelper.onEvent(context, "unknow_call_in");
                    Agent.getInstance().onEvent("A40000004");
                } else {
                    FirebaseAnalyticsHelper.onEvent(context, "unknow_call_out");
                }
            }
            // Only for strangers, a third-party name lookup runs; a hit puts the name in the
            // bundle and raises numberVersion from 0 to 1.
            CallNameInfo callNameInfo = CoreService.getInstance().getCallModule().getMarkRepository().queryCallName2(number, PhoneCallService.CallType.CALL_IN == callType, null);
            if (callNameInfo != null) {
                args.putString("bundle_third_party_name", callNameInfo.getName());
                numberVersion = 1;
            }
        }
        String number2 = PhoneCallManager.getFormatNumber(context, number);
        // An empty display name is sent as null, the same as no contact; a contact id of -1 stands
        // for no contact.
        args.putString("bundle_name", contact == null || TextUtils.isEmpty(contact.getDisplayName()) ? null : contact.getDisplayName());
        args.putLong("bundle_contact_id", contact == null ? -1L : contact.getId());
        args.putString("bundle_avatar", contact == null ? null : contact.getPhotoUri());
        args.putBoolean("bundle_call_in", PhoneCallService.CallType.CALL_IN == callType);
        // Address and mark are null in this variant; showNumberWindow fills them.
        args.putString("bundle_address", null);
        args.putString("bundle_mark", null);
        args.putString("bundle_number", number2);

        // 版本控制
        args.putInt("bundle_number_version", numberVersion);
        List<CallLogInfo> callLogs = CoreService.getInstance().getCallLogModule().getCallLogs(number);
        // 最近电话数据
        if (callLogs != null && callLogs.size() > 0) {
            // Only the first entry returned by getCallLogs is treated as the most recent call.
            CallLogInfo callLogInfo = callLogs.get(0);
            long date = callLogInfo.getDate();
            long endTime = System.currentTimeMillis();
            // When the last call is under a minute old, the end time is pushed a minute forward,
            // so formatTimeAgo gets a gap of at least 60 s: a call 20 s ago is formatted as 80 s
            // ago.
            if (endTime - date < 60 * 1000L) {
                endTime += 60 * 1000L;
            }
            String time = DateFormats.formatTimeAgo(date, endTime);
            // The call type is sent as its enum ordinal, so the receiver depends on the order of
            // that enum.
            args.putInt("bundle_recent_state", callLogInfo.getType().ordinal());
            args.putString("bundle_recent_time", context.getString(R.string.call_txt_lastcall) + " " + time);
        }

        // windowShown is set before sendData, so here the first argument is always true, unlike in
        // the other two show methods.
        windowShown = true;
        Logger.log(TAG, "showWindow: " + BundleUtils.bundleToString(args));
        StandOutWindow.sendData(windowShown, true, context, IncomingCallWindow.class,
                showTypeValue, 0, args, IncomingCallWindow.class, 0);
        lastCallShowTime = System.currentTimeMillis();
    }

    public void showNumberWindow(
            INumber number,
            MarkInfo markInfo,
            Type showType,
            PhoneCallService.CallType callType) {

        // Unlike in showCallWindow, the known-contact check runs before PhoneEndCallActivity is
        // finished, so an ignored contact leaves that activity open.
        Contact contact = CoreService.getInstance().getContactModule().findContactByNumber(number.getNumber());
        if (contact != null && ConfigService.getInstance().getSettingModule().isIgnoreKnownContact()) {
            return;
        }

        AppManager.getInstance().finishActivityByClass(PhoneEndCallActivity.class);
        int showTypeValue = showType.value();

        final Bundle args = new Bundle();

        int numberVersion = 0;

        if (contact == null) {
            CallNameInfo callNameInfo = CoreService.getInstance().getCallModule().getMarkRepository().queryCallName2(number.getNumber(),PhoneCallService.CallType.CALL_IN == callType, null);
            if (callNameInfo != null) {
                args.putString("bundle_third_party_name", callNameInfo.getName());
                numberVersion = 1;
            }
        }
        args.putLong("bundle_contact_id", contact == null ? -1L : contact.getId());
        args.putInt("bundle_type", 1);
        args.putString("bundle_number", PhoneCallManager.getFormatNumber(context, number.getNumber()));
        // Province, city and provider are joined with spaces; the event below fires only when both
        // province and city are empty.
        args.putString("bundle_address", String.format("%s %s %s", number.getProvince(), number.getCity(), number.getProvider()));
        if (TextUtils.isEmpty(number.getProvince()) && TextUtils.isEmpty(number.getCity())) {
            FirebaseAnalyticsHelper.onEvent(context, "phone_not_address");
        }
        // 本地号码库数据
        if (markInfo != null) {
            // The mark events below need an incoming call, a non-empty mark text and 10 s since
            // the last mark window.
            String markShow = markInfo.getMarkShowContent();

            if (!TextUtils.isEmpty(markShow)) {
                if (PhoneCallService.CallType.CALL_IN == callType) {
                    if (System.currentTimeMillis() - lastMarkShowTime > 10000L) {

                        if (!TextUtils.isEmpty(markInfo.areYouMarkName)) {
                            Agent.getInstance().onEvent("A40000031");
                        }
                        FirebaseAnalyticsHelper.onEvent(CoreService.getInstance().getContext(), "unknown_call_tag");
                        if (markInfo.isShowSuspected) {
                            Agent.getInstance().onEvent("A40000006");
                        } else {
                            Agent.getInstance().onEvent("A40000005");
                        }
                    }
                }
            }

            // For a stranger with a non-empty mark, this overrides a third-party version of 1: it
            // becomes 2 for a suspected mark and 3 otherwise.
            if (!TextUtils.isEmpty(markShow) && contact == null) {
                numberVersion = markInfo.isShowSuspected ? 2 : 3;
            }
            // The mark text is put even when it is empty.
            args.putString("bundle_mark", markShow);

        } else {
            // With no local mark, the name and report count from the lookup decide the mark text,
            // against two thresholds from remote config.
            if (!TextUtils.isEmpty(number.getName())) {
                int reportMin = ConfigService.getInstance().getToolsModule().getConfig().showMarkMinCount;
                int showSuspectTagMinCount = ConfigService.getInstance().getToolsModule().getConfig().showSuspectTagMinCount;
                Resources resources = Resource.getInstance().getResources();
                if (resources == null) {
                    resources = CoreService.getInstance().getContext().getResources();
                }
                if (PhoneCallService.CallType.CALL_IN == callType) {
                    if (System.currentTimeMillis() - lastMarkShowTime > 10000L) {
                        Agent.getInstance().onEvent("A40000005");
                        FirebaseAnalyticsHelper.onEvent(CoreService.getInstance().getContext(), "unknown_call_tag");
                    }
                }
                // reportMin is checked first. Example with reportMin 10 and showSuspectTagMinCount
                // 3: a count of 12 gives version 3 and the detail string, a count of 5 gives
                // version 2 and the suspect string, and a count of 1 gives just the name and
                // leaves the version unchanged.
                if (number.getCount() >= reportMin) {
                    if (contact == null) {
                        numberVersion = 3;
                    }
                    args.putString("bundle_mark", resources.getString(com.cylerix.android.dearcall.R.string.tag_txt_tagdetail,  String.valueOf(number.getCount()), number.getName()));
                } else if (number.getCount() >= showSuspectTagMinCount) { // 疑似标签
                    if (contact == null) {
                        numberVersion = 2;
                    }
                    args.putString("bundle_mark", resources.getString(com.cylerix.android.dearcall.R.string.call_txt_yssssssss, number.getName()));
                } else {
                    args.putString("bundle_mark", number.getName());
                }
            }
        }

        args.putInt("bundle_number_version",  numberVersion);

        Logger.log(TAG, "showWindow: " + BundleUtils.bundleToString(args));
        // !windowShown is true only when no show has been recorded yet; the flag is then set, and
        // the mark timestamp is updated even when no event was logged.
        StandOutWindow.sendData(!windowShown, true, context, IncomingCallWindow.class,
                showTypeValue, 0, args, IncomingCallWindow.class, 0);
        if (!windowShown) windowShown = true;
        lastMarkShowTime = System.currentTimeMillis();
    }

    /**
     * For numbers with an unknown location, the address is a fixed unknown-location string and no
     * mark is sent. This method skips the known-contact setting, does not finish
     * PhoneEndCallActivity and changes neither timestamp.
     */
    public void showUnknownNumberWindow(Type showType, String number, PhoneCallService.CallType callType) {
        int showTypeValue = showType.value();
        final Bundle args = new Bundle();

        int numberVersion = 0;
        Contact contact = CoreService.getInstance().getContactModule().findContactByNumber(number);
        if (contact == null) {

            CallNameInfo callNameInfo = CoreService.getInstance().getCallModule().getMarkRepository().queryCallName2(number,PhoneCallService.CallType.CALL_IN == callType, null);
            if (callNameInfo != null) {
                args.putString("bundle_third_party_name", callNameInfo.getName());
                numberVersion = 1;
            }
        }
        args.putString("bundle_number", PhoneCallManager.getFormatNumber(context, number));
        args.putInt("bundle_type", 1);
        args.putString("bundle_address", context.getString(R.string.call_txt_unknowbelong));
        args.putString("bundle_mark", null);
        args.putInt("bundle_number_version", numberVersion);
        Logger.log(TAG, "showWindow: " + BundleUtils.bundleToString(args));
        // The second argument comes from the setting module's isAvailable here, where the other
        // two show methods pass true.
        StandOutWindow.sendData(!windowShown, ConfigService.getInstance().getSettingModule().isAvailable(), context, IncomingCallWindow.class,
                showTypeValue, 0, args, IncomingCallWindow.class, 0);
        if (!windowShown) windowShown = true;
    }

    public void hideWindow() {
        Log.d(TAG, "hideWindow");
        // The window is hidden only when a show was recorded and the IncomingCallWindow service is
        // still running; only the CALLER id 1000 is hidden.
        if (windowShown && BundleUtils.isServiceRunning(context, IncomingCallWindow.class.getName())) {
            windowShown = false;
            StandOutWindow.hide(context, IncomingCallWindow.class, Type.CALLER.value());
        }
    }

    public void closeWindow() {
        Log.d(TAG, "closeWindow");
        if (windowShown) {
            windowShown = false;
            // closeAll closes every IncomingCallWindow id, not just CALLER.
            StandOutWindow.closeAll(context, IncomingCallWindow.class);
        }
    }

    public boolean isWindowShowing() {
        return windowShown;
    }
}
