package com.cylerix.core.module.calllog;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import com.github.android.calllog.CallLogInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and deletes rows of the device's call log (CallLog.Calls). Filters added with addFilter
 * must all hold; a filter matches numbers containing its value.
 */
public class CallLogDeleter {
    private final ContentResolver resolver;
    private final List<String> selections = new ArrayList<>();
    private final List<String> args = new ArrayList<>();

    public CallLogDeleter(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public CallLogDeleter addFilter(CallLogInfo.Field field, String value) {
        selections.add(CallLog.Calls.NUMBER + " LIKE ? ESCAPE '\\'");
        args.add("%" + value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
        return this;
    }

    /**
     * Newest first. Each entry's count is the number of entries in the result with its number.
     * Without the call-log permission the provider refuses the read and the result is empty.
     */
    public List<CallLogInfo> queryCallLogs() {
        List<CallLogInfo> result = new ArrayList<>();
        Cursor cursor;
        try {
            cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE},
                    selection(), args.toArray(new String[0]), CallLog.Calls.DATE + " DESC");
        } catch (SecurityException e) {
            return result;
        }
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                result.add(new CallLogInfo(cursor.getString(0), cursor.getLong(1), cursor.getLong(2),
                        CallLogInfo.Type.fromCallType(cursor.getInt(3))));
            }
        } finally {
            cursor.close();
        }
        Map<String, Integer> counts = new HashMap<>();
        for (CallLogInfo info : result) {
            Integer count = counts.get(info.getCallNumber());
            counts.put(info.getCallNumber(), count == null ? 1 : count + 1);
        }
        for (CallLogInfo info : result) {
            info.count = counts.get(info.getCallNumber());
        }
        return result;
    }

    /**
     * Only entries of the given numbers; an empty list matches nothing.
     */
    public List<CallLogInfo> queryCallLogs(List<String> numbers) {
        if (numbers == null || numbers.isEmpty()) {
            return new ArrayList<>();
        }
        whereNumberIn(numbers);
        return queryCallLogs();
    }

    /**
     * Deletes the number's entries on the local calendar day of date.
     */
    public int deleteNumberOnDay(String number, long date) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        selections.add(CallLog.Calls.NUMBER + " = ?");
        args.add(number);
        selections.add(CallLog.Calls.DATE + " >= ? AND " + CallLog.Calls.DATE + " < ?");
        args.add(String.valueOf(start));
        args.add(String.valueOf(day.getTimeInMillis()));
        return delete();
    }

    public int deleteCallLogsBeforeNow() {
        selections.add(CallLog.Calls.DATE + " < ?");
        args.add(String.valueOf(System.currentTimeMillis()));
        return delete();
    }

    /**
     * Deletes every entry of the given numbers; an empty list deletes nothing.
     */
    public int deleteNumbers(List<String> numbers) {
        if (numbers == null || numbers.isEmpty()) {
            return 0;
        }
        whereNumberIn(numbers);
        return delete();
    }

    private void whereNumberIn(List<String> numbers) {
        StringBuilder builder = new StringBuilder(CallLog.Calls.NUMBER).append(" IN (");
        for (int i = 0; i < numbers.size(); i++) {
            builder.append(i == 0 ? "?" : ",?");
            args.add(numbers.get(i));
        }
        selections.add(builder.append(")").toString());
    }

    private int delete() {
        try {
            return resolver.delete(CallLog.Calls.CONTENT_URI, selection(), args.toArray(new String[0]));
        } catch (SecurityException e) {
            return 0;
        }
    }

    private String selection() {
        return selections.isEmpty() ? null : TextUtils.join(" AND ", selections);
    }
}
