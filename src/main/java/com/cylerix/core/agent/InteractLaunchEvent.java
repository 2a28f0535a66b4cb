/*
 * Reports an interactive launch through the tracking Agent once two checks in isReportImmediately
 * pass: a nonzero user id unless isUseIdEmpty allows zero, and at least two seconds since the last
 * accepted report. The body carries only the event name and the time; launchType and the id flag
 * are not put in it.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.cylerix.core.module.CoreService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.tracking.agent.Agent;
import app.tracking.agent.BaseReporter;

public class InteractLaunchEvent extends BaseReporter {

    public String launchType;

    public boolean isUseIdEmpty; // 是否客户融合Id为空

    public InteractLaunchEvent(String launchType, boolean isUseEmpty) {
        this.isUseIdEmpty = isUseEmpty;
        this.launchType = launchType;
    }

    public InteractLaunchEvent(String launchType) {
        this.launchType = launchType;
    }

    /** The interactive-launch report that the agent sends on its own. */
    public static InteractLaunchEvent create(Context context) {
        // Uses the one-argument constructor, so isUseIdEmpty is false and the report waits for a
        // nonzero user id.
        return new InteractLaunchEvent("auto");
    }

    private JsonArray newBody(Context ctx) {
        JsonArray array = new JsonArray();
        JsonObject mainObject = new JsonObject();
        mainObject.addProperty("event", "interact_launch");
        mainObject.addProperty("timestamp", System.currentTimeMillis());
        array.add(mainObject);
        return array;
    }

    @Override
    public JsonArray getBody(Context context) {
        return newBody(context);
    }


    /**
     * Shared by all instances and kept only in memory; it is set when a report passes the checks,
     * not when it is sent.
     */
    public static long lastReportTime;

    public static void onEvent(String launchType) {
    }

    public static void onEvent(String launchType, boolean useId) {
        onEvent(launchType, useId, false);
    }

    /**
     * Only isInstall true creates a report; the two-argument overload passes false, so it and the
     * one-argument overload send nothing.
     */
    public static void onEvent(String launchType, boolean isHaveId, boolean isInstall) {
        if (!isInstall) {
            return;
        }
        InteractLaunchEvent reporter = new InteractLaunchEvent(launchType,  isHaveId);
        Agent.getInstance().onEvent(reporter);
    }

    @Override
    public boolean isReportImmediately(Context context) {
        // 用户Id为0且不允许空Id时不上报
        if (CoreService.getInstance().getAccountModule().getUserId() == 0 && !isUseIdEmpty) {
            return false;
        }
        // 间隔太近，过滤掉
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
