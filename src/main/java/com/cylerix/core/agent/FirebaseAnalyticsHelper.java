/*
 * Static helpers that send named events to Firebase Analytics, along with the event-name constants
 * callers pass in. When AppsFlyerConfig.debug is set, onEvent only logs the name to logcat and
 * onFirstEvent returns at once. onFirstEvent sends an event just once per user store: it reads a
 * boolean in ConfigUserMng keyed by this class name plus the event, sends, then sets the flag to
 * false and commits.
 */
package com.cylerix.core.agent;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigUserMng;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.common.util.AppsFlyerConfig;

public class FirebaseAnalyticsHelper {

    public static final String CALL_FULL_WINDOW = "call_fullwindow";
    public static final String CALL_IN_WINDOW = "call_in_window";
    public static final String CALL_OUT_WINDOW = "call_out_window";
    public static final String UNKNOWN_CALL_OUT = "unknow_call_out";
    public static final String UNKNOWN_CALL_IN = "unknow_call_in";
    public static final String UNKNOWN_CALL_TAG = "unknown_call_tag";
    public static final String NEW_WINDOW = "new_call";
    public static final String ALLOW_WINDOW = "allow_window";
    public static final String ADD_TAG = "add_tag";
    public static final String DIAL_OUT = "dial_out";
    public static final String SET_DEFAULT_DIAL = "default_dial";
    public static final String REFRESH_DATABASE = "refresh_database";
    public static final String PHONE_NOT_ADDRESS = "phone_not_address";
    public static final String SET_BLOCK = "set_block";
    public static final String BLOCK_SPAM = "block_spam";
    public static final String CANCEL_BLOCK = "cancel_block";

    public static final String INIT_SUCCESS_USERID0 = "init_success_userid0";
    public static final String INIT_SUCCESS_TOKEN_NULL = "init_success_token_null";
    public static final String INIT_FAIL = "init_fail";
    public static final String INIT_FAIL_NEWUSER = "init_fail_newuser";
    public static final String EVENT_LOADING_FAIL = "loading_guest_fail";


    /**
     * 设置用户id 用于关联用户
     * @param ctx context
     */
    public static void init(Context ctx) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        // The numeric user id is sent as text, so an id of 0 becomes "0".
        firebaseAnalytics.setUserId(String.valueOf(CoreService.getInstance().getAccountModule().getUserId()));
    }

    public static boolean isFirst(String event) {
        // Defaults to true, so an event with no stored flag counts as first; the key is the class
        // name followed by the event, e.g. with "add_tag" appended.
        return ConfigUserMng.getInstance().getBoolean(FirebaseAnalyticsHelper.class.getName() + event, true);
    }

    public static void onEvent(Context ctx, String event) {
        onEvent(ctx, event, new Bundle());
    }

    public static void onFirstEvent(Context ctx, String event) {
        // Debug runs return before the flag is touched, so they never use up an event's first
        // send.
        if (AppsFlyerConfig.debug) {
            return;
        }
        if (!isFirst(event)) {
            return;
        }
        onEvent(ctx, event);
        // The flag is cleared only after onEvent returns, so if the send throws, the event stays
        // marked as first.
        ConfigUserMng.getInstance().putBoolean(FirebaseAnalyticsHelper.class.getName() + event, false);
        ConfigUserMng.getInstance().commitChanges();

    }

    public static void onEvent(Context ctx, String event, Bundle bundle) {
        if (AppsFlyerConfig.debug) {
            Log.d("FirebaseAnalytics", "event:" + event);
            return;
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        firebaseAnalytics.logEvent(event, bundle);
    }
}
