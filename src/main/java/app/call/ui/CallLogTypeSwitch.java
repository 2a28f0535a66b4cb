/*
 * Gives each CallLogInfo.Type constant a fixed case number from 1 to 8, indexed by the constant's
 * ordinal, so a switch over the type can branch on these numbers whatever order the enum declares
 * its constants in.
 */
package app.call.ui;

import com.github.android.calllog.CallLogInfo;

public final class CallLogTypeSwitch {
    /**
     * Sized to the enum's value count; any constant not set below keeps the default 0.
     */
    public static final int[] $SwitchMap$com$github$android$calllog$CallLogInfo$Type = new int[CallLogInfo.Type.values().length];

    static {
        $SwitchMap$com$github$android$calllog$CallLogInfo$Type[CallLogInfo.Type.INCOMING.ordinal()] = 1;
        $SwitchMap$com$github$android$calllog$CallLogInfo$Type[CallLogInfo.Type.ANSWERED_EXTERNALLY.ordinal()] = 2;
        $SwitchMap$com$github$android$calllog$CallLogInfo$Type[CallLogInfo.Type.OUTGOING.ordinal()] = 3;
        $SwitchMap$com$github$android$calllog$CallLogInfo$Type[CallLogInfo.Type.MISSED.ordinal()] = 4;
        $SwitchMap$com$github$android$calllog$CallLogInfo$Type[CallLogInfo.Type.VOICEMAIL.ordinal()] = 5;
        $SwitchMap$com$github$android$calllog$CallLogInfo$Type[CallLogInfo.Type.REJECTED.ordinal()] = 6;
        $SwitchMap$com$github$android$calllog$CallLogInfo$Type[CallLogInfo.Type.BLOCKED.ordinal()] = 7;
        $SwitchMap$com$github$android$calllog$CallLogInfo$Type[CallLogInfo.Type.UNKNOWN.ordinal()] = 8;
    }
}
