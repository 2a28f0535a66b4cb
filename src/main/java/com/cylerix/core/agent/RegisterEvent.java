/*
 * Builds the registration report. onEvent hands a new instance to the Agent, and getBody yields a
 * one-element array holding the event name and a timestamp. success and failed ignore the outcome.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.tracking.agent.Agent;
import app.tracking.agent.BaseReporter;

/**
 * The registration report, sent once per registration.
 */
public class RegisterEvent extends BaseReporter {

    @Override
    public JsonArray getBody(Context context) {
        JsonArray array = new JsonArray();
        JsonObject mainObject = new JsonObject();
        mainObject.addProperty("event", "register");
        // The timestamp is taken when the body is built, not when onEvent was called.
        mainObject.addProperty("timestamp", System.currentTimeMillis());
        array.add(mainObject);
        return array;
    }

    public static void onEvent() {
        Agent.getInstance().onEvent(new RegisterEvent());
    }

    @Override
    public boolean isReportImmediately(Context context) {
        // No gating here, unlike LaunchEvent's user-id and two-second checks.
        return true;
    }

    @Override
    public void success(Context context) {
    }

    @Override
    public void failed(Context context, String errorString) {
    }
}
