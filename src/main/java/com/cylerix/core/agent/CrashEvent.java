/*
 * Reports a saved crash stack trace, at most once per hour of successful sends.
 * isReportImmediately checks the hour window and, once it has passed, reads the temp log file into
 * trace; getBody wraps trace in a one-element JSON array; success deletes the file and stores the
 * send time. isReportImmediately must therefore run before getBody, or the body is null.
 */
package com.cylerix.core.agent;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.cylerix.core.utils.AppInfo;
import app.common.util.AppsFlyerConfig;
import app.common.util.FileOps;
import com.cylerix.core.utils.Logger;
import app.tracking.agent.Agent;
import app.tracking.agent.BaseReporter;

public class CrashEvent extends BaseReporter {
    /**
     * Preference key of the last successful send, e.g.
     * "com.cylerix.core.agent.CrashEvent_TIME".
     */
    public String KEY_TIME = CrashEvent.class.getName() + "_TIME";

    public String trace;

    private JsonArray newBody(Context context) {
        // Null when trace was never loaded or the log file was empty.
        if (TextUtils.isEmpty(trace)) {
            return null;
        }
        JsonArray array = new JsonArray();
        JsonObject mainObject = new JsonObject();
        mainObject.addProperty("event", "clientException");
        mainObject.addProperty("type", "crash");
        mainObject.addProperty("stack_trace", trace);
        mainObject.addProperty("app_version", AppInfo.getVersionCode(context));
        mainObject.addProperty("timestamp", System.currentTimeMillis());
        array.add(mainObject);
        if (AppsFlyerConfig.debug) {
            Logger.log("IGGAgentEvent", "CrashEvent：" + array.toString());
        }
        return array;
    }

    public static void onEvent() {
        CrashEvent reporter = new CrashEvent();
        Agent.getInstance().onEvent(reporter);
    }


    @Override
    public JsonArray getBody(Context context) {
        return newBody(context);
    }

    @Override
    public boolean isReportImmediately(Context context) {
        long config_time = ConfigMng.getInstance().getLong(KEY_TIME, 0);
        // 1000 * 60 * 60 = 3,600,000 ms; with no stored time the default 0 makes the gap huge, so
        // the file is read at once.
        if (System.currentTimeMillis() - config_time > 1000L * 60 * 60) {
            trace = FileUtil.readFile(FileUtil.getTempLogPath(context));
            if (!TextUtils.isEmpty(trace)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void success(Context context) {
        String path = FileUtil.getTempLogPath(context);
        FileOps.deleteFile(path);
        // This timestamp starts the next one-hour wait; failed changes nothing, so the file stays
        // and is tried again next time.
        ConfigMng.getInstance().putLong(KEY_TIME, System.currentTimeMillis());
        ConfigMng.getInstance().applyChanges();
    }

    @Override
    public void failed(Context context, String errorString) {

    }
}
