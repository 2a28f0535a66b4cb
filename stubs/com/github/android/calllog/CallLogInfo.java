package com.github.android.calllog;

import android.provider.CallLog;

/**
 * Stand-in for the call-log library's entry: one row of CallLog.Calls. count is the number of
 * calls with the same number in the list the entry was read with.
 */
public class CallLogInfo {

    public enum Type {
        INCOMING, OUTGOING, MISSED, VOICEMAIL, REJECTED, BLOCKED, ANSWERED_EXTERNALLY, UNKNOWN;

        public static Type fromCallType(int callType) {
            switch (callType) {
                case CallLog.Calls.INCOMING_TYPE: return INCOMING;
                case CallLog.Calls.OUTGOING_TYPE: return OUTGOING;
                case CallLog.Calls.MISSED_TYPE: return MISSED;
                case CallLog.Calls.VOICEMAIL_TYPE: return VOICEMAIL;
                case CallLog.Calls.REJECTED_TYPE: return REJECTED;
                case CallLog.Calls.BLOCKED_TYPE: return BLOCKED;
                case CallLog.Calls.ANSWERED_EXTERNALLY_TYPE: return ANSWERED_EXTERNALLY;
                default: return UNKNOWN;
            }
        }
    }

    /** Groups of types the call-log screen filters by. */
    public enum BigType {
        ALL, INCOMING, OUTGOING, MISSED
    }

    /** Fields a call-log query can filter on. */
    public enum Field {
        CallNumber
    }

    private final String callNumber;
    private final long date;
    private final long duration;
    private final Type type;
    public int count = 1;

    public CallLogInfo(String callNumber, long date, long duration, Type type) {
        this.callNumber = callNumber;
        this.date = date;
        this.duration = duration;
        this.type = type;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public long getDate() {
        return date;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }

    public Type getType() {
        return type;
    }
}
