/*
 * Measures a usage span through a start time kept in ConfigMng under KEY_START_TIME. saveStartTime
 * writes the current time, and onEvent later sends the milliseconds elapsed since then to the
 * Agent as a "using_time" report. onEvent never clears the stored start, so each later onEvent
 * measures from that same start until saveStartTime runs again.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.cylerix.core.utils.ConfigMng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.tracking.agent.Agent;
import app.tracking.agent.BaseReporter;

/**
 * Reports how long the app was used: saveStartTime stores the start, onEvent reports the time
 * since then.
 */
public class UsingTimeEvent extends BaseReporter {
    /**
     * The fully qualified class name prefixes the key, giving
     * com.cylerix.core.agent.UsingTimeEvent_START_TIME.
     */
    public static final String KEY_START_TIME = UsingTimeEvent.class.getName() + "_START_TIME";

    public long usingTime;

    public UsingTimeEvent(long usingTime) {
        this.usingTime = usingTime;
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray array = new JsonArray();
        JsonObject mainObject = new JsonObject();
        mainObject.addProperty("event", "using_time");
        // Milliseconds: a start saved at 1000 and onEvent at 61000 report 60000.
        mainObject.addProperty("duration", usingTime);
        mainObject.addProperty("timestamp", System.currentTimeMillis());
        array.add(mainObject);
        return array;
    }

    public static void saveStartTime() {
        ConfigMng.getInstance().putLong(KEY_START_TIME, System.currentTimeMillis());
        ConfigMng.getInstance().applyChanges();
    }

    public static void onEvent() {
        long startTime = ConfigMng.getInstance().getLong(KEY_START_TIME, 0L);
        // A start that was never saved reads as the default 0, so nothing is reported before
        // saveStartTime has run.
        if (startTime <= 0) {
            return;
        }
        Agent.getInstance().onEvent(new UsingTimeEvent(System.currentTimeMillis() - startTime));
    }

    @Override
    public boolean isReportImmediately(Context context) {
        return true;
    }

    @Override
    public void success(Context context) {
    }

    @Override
    public void failed(Context context, String errorString) {
    }
}
