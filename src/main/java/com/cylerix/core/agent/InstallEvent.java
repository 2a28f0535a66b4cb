/*
 * Reports an install event until one send succeeds. isReportImmediately is true while the
 * ConfigMng boolean keyed by this class name is still false, its default; success sets it and
 * saves, which stops later reports, while failed leaves it unset so the next attempt reports
 * again. The body is a one-element JSON array holding the event name and current time.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.cylerix.core.utils.ConfigMng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.common.util.AppsFlyerConfig;
import com.cylerix.core.utils.Logger;
import app.tracking.agent.Agent;
import app.tracking.agent.BaseReporter;

public class InstallEvent extends BaseReporter {

    private JsonArray newBody(Context ctx) {
        JsonArray array = new JsonArray();
        JsonObject mainObject = new JsonObject();
        mainObject.addProperty("event", "install");
        mainObject.addProperty("timestamp", System.currentTimeMillis());
        array.add(mainObject);
        if (AppsFlyerConfig.debug) {
            Logger.log("IGGAgentEvent", "InstallEvent：" + array.toString());
        }
        return array;
    }

    public static void onEvent() {
        Agent.getInstance().onEvent(new InstallEvent());
    }

    @Override
    public JsonArray getBody(Context context) {
        return newBody(context);
    }


    @Override
    public boolean isReportImmediately(Context context) {
        return !ConfigMng.getInstance().getBoolean(InstallEvent.class.getName(), false);
    }

    @Override
    public void success(Context context) {
        ConfigMng.getInstance().putBoolean(InstallEvent.class.getName(), true);
        ConfigMng.getInstance().applyChanges();
    }

    @Override
    public void failed(Context context, String errorString) {

    }
}
