/*
 * Receives Firebase messages and token refreshes. A data message with server_push_type 20000
 * uploads a zipped feedback bundle through the tools module. A new token goes both to the backend,
 * via PushHelper, and to AppsFlyer's uninstall tracking.
 */
package com.cylerix.core.push;

import com.appsflyer.AppsFlyerLib;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.utils.FeedBackUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import com.cylerix.core.utils.PhoneNumberUtil2;
import com.cylerix.core.utils.Logger;

import java.util.Map;

public class PushListenerService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages carrying the af-uinstall-tracking key are dropped before any processing,
        // including the superclass handler and the logging.
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            return;
        }
        super.onMessageReceived(remoteMessage);
        Logger.debug("PushListenerService", "From: " + remoteMessage.getFrom());
        Map<String, String> data = remoteMessage.getData();
        Logger.debug("PushListenerService", "Message data payload: " + data);
        if (data.size() > 0) {
            Object type = data.get("server_push_type");
            // The type value is converted with PhoneNumberUtil2.toInt, and only 20000 triggers the
            // log upload; other types are only logged.
            int pushType = PhoneNumberUtil2.toInt(type);
            if (pushType == 20000) {
                ConfigService.getInstance().getToolsModule().uploadLogFile(FeedBackUtils.buildFeedbackZip(this), new ApiCallback<JsonObject>(new DefaultApiRecycler()) {
                    @Override
                    public void onResult(int errorCode, JsonObject data) {
                        // Only errorCode 0 is logged; failures are ignored.
                        if (errorCode == 0) {
                            // 日记提交成功
                            Logger.info("日記提交成功");
                        }
                    }
                });
            }
        }
        if (remoteMessage.getNotification() != null) {
            Logger.debug("PushListenerService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The backend upload goes through uploadToken, so its one-second throttle and login check
        // apply here too.
        PushHelper.getInstance(this).uploadToken(token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }
}
