package com.cylerix.core.agent;

import android.content.Context;

import com.cylerix.core.module.CoreService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.tracking.agent.Agent;
import app.tracking.agent.BaseReporter;

/**
 * The launch report, the sibling of InteractLaunchEvent: held back while the user id is 0 unless
 * an empty id is allowed, and at most one every two seconds.
 */
public class LaunchEvent extends BaseReporter {

    public String launchType;

    public boolean isUseIdEmpty;

    public static long lastReportTime;

    public LaunchEvent(String launchType, boolean isUseEmpty) {
        this.launchType = launchType;
        this.isUseIdEmpty = isUseEmpty;
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray array = new JsonArray();
        JsonObject mainObject = new JsonObject();
        mainObject.addProperty("event", "launch");
        mainObject.addProperty("timestamp", System.currentTimeMillis());
        array.add(mainObject);
        return array;
    }

    /** The launch that the start counts (daily actives), held back while the user id is 0. */
    public static void onEvent(String launchType) {
        Agent.getInstance().onEvent(new LaunchEvent(launchType, false));
    }

    /** The launch report that the heartbeat sends on its own. */
    public static LaunchEvent create(Context context) {
        return new LaunchEvent("auto", false);
    }

    public static void onEvent(String launchType, boolean isHaveId, boolean isInstall) {
        if (!isInstall) {
            return;
        }
        Agent.getInstance().onEvent(new LaunchEvent(launchType, isHaveId));
    }

    public static void onEventForNowPost(String launchType, boolean isHaveId) {
        Agent.getInstance().onEvent(new LaunchEvent(launchType, isHaveId));
    }

    @Override
    public boolean isReportImmediately(Context context) {
        if (CoreService.getInstance().getAccountModule().getUserId() == 0 && !isUseIdEmpty) {
            return false;
        }
        if (System.currentTimeMillis() - lastReportTime < 1000 * 2) {
            return false;
        }
        lastReportTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public void success(Context context) {
    }

    @Override
    public void failed(Context context, String errorString) {
    }
}
