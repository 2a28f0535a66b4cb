package com.cylerix.core.module.calllog;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.module.calllog.data.traceless.TracelessRepository;
import com.cylerix.core.module.calllog.listener.CallLogJniListener;
import com.cylerix.core.module.contact.ContactManager;
import com.cylerix.core.module.contact.data.secret.ContactSecretRepository;
import com.cylerix.core.task.ListenerCallable;
import com.cylerix.core.utils.PhoneNumberFormatter;
import com.github.android.calllog.CallLogInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's call log (CallLog.Calls), read fresh on every call, split into the calls of
 * secret contacts and all others, plus the traceless numbers hidden from the list.
 */
public class CallLogModule extends CoreServiceModule<CallLogJniListener> {

    private TracelessRepository tracelessRepository;

    @Override
    public void onCreate(CoreService service, Context context) {
        super.onCreate(service, context);
        ContactManager.init(context);
    }

    public TracelessRepository getTracelessRepository() {
        if (tracelessRepository == null) {
            tracelessRepository = new TracelessRepository(mContext);
        }
        return tracelessRepository;
    }

    /**
     * Newest first. With isSecret true only the calls of secret contacts, otherwise all others.
     */
    public List<CallLogInfo> getCallLogs(boolean isSecret) {
        ContactSecretRepository secretRepository = getService().getContactModule().getSecretRepository();
        List<CallLogInfo> result = new ArrayList<>();
        for (CallLogInfo info : ContactManager.newCallLogDeleter().queryCallLogs()) {
            boolean secret = !TextUtils.isEmpty(info.getCallNumber())
                    && secretRepository.containsPhoneNumber(PhoneNumberFormatter.formatPhoneNumber(mContext, info.getCallNumber()));
            if (secret == isSecret) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * The calls of one number under any of its spellings, newest first.
     */
    public List<CallLogInfo> getCallLogs(String number) {
        List<String> numbers = PhoneNumberFormatter.getPhoneNumberVariants(mContext, number, true);
        if (!TextUtils.isEmpty(number) && !numbers.contains(number)) {
            numbers.add(number);
        }
        return queryCallLogs(numbers);
    }

    public List<CallLogInfo> queryCallLogs(List<String> numbers) {
        return ContactManager.newCallLogDeleter().queryCallLogs(numbers);
    }

    /**
     * Calls whose number contains one of the keys, newest first. Empty keys match nothing.
     */
    public List<CallLogInfo> searchCallLogInfo(List<String> keys) {
        List<CallLogInfo> result = new ArrayList<>();
        for (CallLogInfo info : ContactManager.newCallLogDeleter().queryCallLogs()) {
            if (TextUtils.isEmpty(info.getCallNumber())) {
                continue;
            }
            for (String key : keys) {
                if (!TextUtils.isEmpty(key) && info.getCallNumber().contains(key)) {
                    result.add(info);
                    break;
                }
            }
        }
        return result;
    }

    public void deleteCallLogs(List<String> numbers) {
        if (ContactManager.newCallLogDeleter().deleteNumbers(numbers) > 0) {
            refreshCallLogs();
        }
    }

    /**
     * Called some seconds after a call ends, once the system has written its entry: listeners
     * hear onCallLogsChanged, and so does the given listener when not null.
     */
    public void updateCallLog(String number, boolean connected, CallLogJniListener listener) {
        refreshCallLogs();
        if (listener != null) {
            listener.onCallLogsChanged();
        }
    }

    public void refreshCallLogs() {
        callbackListener(new ListenerCallable<CallLogJniListener>() {
            @Override
            public void handleListener(CallLogJniListener listener) throws Exception {
                listener.onCallLogsChanged();
            }
        });
    }
}
