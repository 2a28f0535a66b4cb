/*
 * Registers this device for Firebase Cloud Messaging and reports the token to the backend while a
 * user is logged in. registerPush checks Play services and the stored token, registerFirebase
 * fetches a token asynchronously, and uploadToken posts it. Only a successful post stores the
 * token under gcm_registration_id; a failed post sets a persisted fail flag instead.
 * retryTokenUpload reads that flag and runs registration again. unbindPush clears the stored token
 * and deletes the Firebase instance ID. State is shared through the singleton's fields and
 * ConfigMng.
 */
package com.cylerix.core.push;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.ConfigUtil;
import com.cylerix.core.utils.MLogHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import com.cylerix.core.utils.AppInfo;
import com.cylerix.core.utils.Logger;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;

public class PushHelper {
    public Context context;
    public static PushHelper instance;
    /**
     * Null until retryTokenUpload loads it from config; true after a failed post.
     */
    public Boolean tokenPostFailed;
    /**
     * Time of the last accepted uploadToken call, in milliseconds. It starts at 0, so the first
     * call always passes the throttle.
     */
    public long lastTokenTime;

    public PushHelper(Context context) {
        this.context = AppInfo.getContext(context);
    }

    public static PushHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PushHelper.class) {
                if (instance == null) {
                    instance = new PushHelper(context);
                }
            }
        } else {
            // Later calls replace the stored context with the application context of the one
            // passed in.
            instance.context = AppInfo.getContext(context);
        }
        return instance;
    }

    public void registerPush() {
        Logger.debug("PushHelper", "registerPush");
        if (isGoogleServiceAvailable(context)) {
            String gcm = ConfigMng.getInstance().getString("gcm_registration_id", "");
            // A token is stored only after a successful upload, so a stored one means the backend
            // already has it and no new registration starts.
            if (TextUtils.isEmpty(gcm)) {
                registerFirebase();
            } else {
                Logger.debug("PushHelper", "firebase fcm token: " + gcm);
            }
        } else {
            Logger.debug("PushHelper", "not google service");
        }
    }

    public void unbindPush() {
        Logger.debug("PushHelper", "unBindPush");
        try {
            ConfigUtil configMng = ConfigMng.getInstance();
            configMng.remove("gcm_registration_id");
            configMng.applyChanges();
            // Deletes the Firebase instance ID, which invalidates the old token; this call can
            // throw IOException, caught below.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            Logger.error("PushHelper", MLogHelper.getStackTraceString(e));
        }
    }

    public void uploadToken(final String token) {
        // Drops calls within one second of the last accepted one: a call at t=1500 after one at
        // t=1000 is ignored. The timestamp is set before the other checks, so a call rejected
        // later still starts a new window.
        if (System.currentTimeMillis() - lastTokenTime < 1000) {
            return;
        }
        lastTokenTime = System.currentTimeMillis();
        if (isGoogleServiceAvailable(context)) {
            if (CoreService.getInstance().getLoginModule().isLoggedIn()) {
                Logger.debug("PushHelper", "firebase token " + token);
                ConfigUtil configMng = ConfigMng.getInstance();
                // The stored token is cleared before posting, so if the post fails, registerPush
                // registers again on its next run. An empty token still clears the stored one but
                // posts nothing.
                configMng.remove("gcm_registration_id");
                configMng.applyChanges();
                if (!TextUtils.isEmpty(token)) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("token", token);
                    ApiClient.getDataService().pushToken(CoreService.getInstance().getAccountModule().getRequestHead(), params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe(new TransferNotRetResponseCallback<JsonObject>() {
                                @Override
                                public BaseData<JsonObject> transfer(int code, String msg, int requestCode, BaseData<JsonObject> jsonObjectBaseData) {
                                    // Code 0 marks success, which stores the token and clears the
                                    // fail flag. Any other code persists the fail flag for
                                    // retryTokenUpload.
                                    if (code == 0) {
                                        tokenPostFailed = false;
                                        ConfigUtil configMng = ConfigMng.getInstance();
                                        configMng.putString("gcm_registration_id", token);
                                        configMng.putBoolean("gcm_registration_id_post_fail", false);
                                        configMng.applyChanges();
                                    } else {
                                        tokenPostFailed = true;
                                        ConfigUtil configMng = ConfigMng.getInstance();
                                        configMng.putBoolean("gcm_registration_id_post_fail", true);
                                        configMng.applyChanges();
                                    }
                                    return null;
                                }
                            });
                }
            }
        }
    }

    public final void registerFirebase() {
        try {
            Logger.debug("PushHelper", "firebase start register");
            // The token arrives later on the success listener; the try covers only exceptions
            // thrown while starting the request.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
                Logger.debug("PushHelper", "firebase instanceIdResult");
                if (instanceIdResult != null) {
                    String token = instanceIdResult.getToken();
                    Logger.debug("PushHelper", "firebase instanceIdResult " + token);
                    if (token != null && !TextUtils.isEmpty(token)) {
                        uploadToken(token);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error("PushHelper", MLogHelper.getStackTraceString(e));
        }
    }

    public void retryTokenUpload() {
        if (!CoreService.getInstance().getLoginModule().isLoggedIn()) {
            return;
        }
        if (tokenPostFailed == null) {
            // Loaded from config once per process and then kept in memory.
            tokenPostFailed = ConfigMng.getInstance().getBoolean("gcm_registration_id_post_fail", false);
        }
        if (tokenPostFailed) {
            // Cleared before registering again, so repeated calls start no further registration
            // until a new failure is recorded.
            tokenPostFailed = false;
            registerFirebase();
        }
    }

    public static boolean isGoogleServiceAvailable(Context context) {
        try {
            // Any status other than SUCCESS counts as unavailable.
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            Logger.error("PushHelper", MLogHelper.getStackTraceString(e));
            return false;
        }
    }
}
