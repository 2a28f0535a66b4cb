package com.cylerix.core.module.calllog;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.cylerix.core.AppCore;
import com.cylerix.core.module.CoreService;
import com.cylerix.standin.provider.ContactsCallLogStandInProvider;
import com.github.android.calllog.CallLogInfo;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CallLogModule reads and deletes the call log of the stand-in call-log provider. */
@RunWith(RobolectricTestRunner.class)
public class CallLogModuleTest {
    private Context context;
    private CallLogModule callLogs;

    @Before
    public void startApp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(ContactsCallLogStandInProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(ContactsCallLogStandInProvider.class).create(CallLog.AUTHORITY);
        AppCore.getInstance().init(context);
        AppCore.getInstance().start();
        // The core outlives one test: modules loaded by an earlier test are dropped.
        CoreService.getInstance().getContactModule().reset();
        // The call-log module is reset along with the contact module, so getCallLogModule returns
        // a module that has not cached an earlier test's calls.
        CoreService.getInstance().getCallLogModule().reset();
        callLogs = CoreService.getInstance().getCallLogModule();
    }

    /**
     * Dates 3000, 2000 and 1000 must come back in that order, one entry per call. The two calls of
     * 5553001 remain separate entries, and each carries the count 2 for its number, while 5553002
     * has a count of 1.
     */
    @Test
    public void callLogIsReadNewestFirstWithCallsCountedPerNumber() {
        addCall("5553001", 1000L, 0L, CallLog.Calls.MISSED_TYPE);
        addCall("5553002", 3000L, 75L, CallLog.Calls.OUTGOING_TYPE);
        addCall("5553001", 2000L, 12L, CallLog.Calls.INCOMING_TYPE);

        // false asks for the calls that are not hidden as secret, and with no secret contacts that
        // is all three.
        List<CallLogInfo> all = callLogs.getCallLogs(false);

        assertEquals(3, all.size());
        assertEquals("5553002", all.get(0).getCallNumber());
        assertEquals(CallLogInfo.Type.OUTGOING, all.get(0).getType());
        assertEquals(75L, all.get(0).getDuration());
        assertEquals(1, all.get(0).count);
        assertEquals(2000L, all.get(1).getDate());
        assertEquals(CallLogInfo.Type.INCOMING, all.get(1).getType());
        assertEquals(2, all.get(1).count);
        assertEquals(CallLogInfo.Type.MISSED, all.get(2).getType());
    }

    @Test
    public void deletingANumbersCallsLeavesTheOthers() {
        addCall("5554001", 1000L, 10L, CallLog.Calls.INCOMING_TYPE);
        addCall("5554002", 2000L, 10L, CallLog.Calls.INCOMING_TYPE);
        addCall("5554001", 3000L, 10L, CallLog.Calls.OUTGOING_TYPE);

        // Deleting by number removes both calls of 5554001, the incoming one and the outgoing one.
        callLogs.deleteCallLogs(Collections.singletonList("5554001"));

        List<CallLogInfo> left = callLogs.getCallLogs(false);
        assertEquals(1, left.size());
        assertEquals("5554002", left.get(0).getCallNumber());
        // queryCallLogs finds nothing for the deleted number, not just getCallLogs.
        assertEquals(0, callLogs.queryCallLogs(Collections.singletonList("5554001")).size());
    }

    private void addCall(String number, long date, long duration, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, type);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }
}
