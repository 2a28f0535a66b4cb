/*
 * Handles login-state bookkeeping for the core service: checking whether an account is loaded,
 * flagging token validity in per-user config, producing a login result, and running the post-login
 * sequence. onLoginSuccess initializes the account from ConfigEntities, binds the tracking user
 * id, records new-user markers, fires registration and launch events, registers push and finally
 * notifies LoginJniListener listeners. The nested response callbacks are static holders whose
 * public fields must be set before a response arrives; several apply one account change on code 0
 * and report only the code. The static getServiceFor* accessors give those callbacks the module's
 * service.
 */
package com.cylerix.core.module.account;

import android.content.Context;

import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.agent.InteractLaunchEvent;
import com.cylerix.core.agent.LaunchEvent;
import com.cylerix.core.agent.RegisterEvent;
import com.cylerix.core.agent.UsingTimeEvent;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.ConfigEntities;
import com.cylerix.core.api.entities.LoginEntities;
import com.cylerix.core.api.entities.UserInfoEntities;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.module.listener.LoginJniListener;
import com.cylerix.core.push.PushHelper;
import com.cylerix.core.task.ListenerCallable;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.ConfigUserMng;

import app.util2.DateFormats;
import com.cylerix.core.utils.AppInfo;
import app.tracking.agent.Agent;
import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.google.gson.JsonObject;
import com.cylerix.core.api.ServiceAddress;

/**
 * 登录、注销
 */
public class LoginModule extends CoreServiceModule<LoginJniListener> {

    /**
     * Base login response callback built with no ApiCallback; on success it only marks the config
     * flag and otherwise defers entirely to DefaultResponseCallback.
     */
    public static class LoginCallback extends DefaultResponseCallback<LoginEntities> {
        protected LoginCallback() {
            super((ApiCallback) null);
        }

        @Override
        public LoginEntities transfer(int code, String msg, int totalSize, BaseData<LoginEntities> _data) {
            if (code == 0) {
                // Runs only on code 0, so a failed login leaves the flag untouched.
                ConfigMng.getInstance().markAimapCancelled();
            }
            return super.transfer(code, msg, totalSize, _data);
        }
    }

    // 供回调类访问 service 与 context
    public static CoreService getServiceForLogin(LoginModule module) {
        // Every getServiceFor* accessor returns the same getService() result; they differ only in
        // which callback calls them.
        return module.getService();
    }

    public static CoreService getServiceForBind(LoginModule module) {
        return module.getService();
    }

    public static CoreService getServiceForLogout(LoginModule module) {
        return module.getService();
    }

    public static CoreService getServiceForRegister(LoginModule module) {
        return module.getService();
    }

    public static CoreService getServiceForSync(LoginModule module) {
        return module.getService();
    }

    public static CoreService getServiceForPassword(LoginModule module) {
        return module.getService();
    }

    /**
     * Gives callbacks the module's app context, which ReloginCallback uses to get the PushHelper
     * instance.
     */
    public static Context getAppContextOf(LoginModule module) {
        return module.getAppContext();
    }

    public static CoreService getServiceForVerify(LoginModule module) {
        return module.getService();
    }

    public static CoreService getServiceForReset(LoginModule module) {
        return module.getService();
    }

    public static CoreService getServiceForSocial(LoginModule module) {
        return module.getService();
    }

    /**
     * Delegates with hasLogin false, so callers get the same result as loginWithTestUser.
     */
    public void login(ApiCallback<LoginEntities> callback) {
        loginWithTestUser(false, callback);
    }

    /**
     * 判断登录状态
     */
    public boolean isLoggedIn() {
        // Logged in means the account module currently holds account info; any non-null value
        // counts.
        return getService().getAccountModule().getAccountInfo() != null;
    }

    /**
     * 标识token有效性
     */
    public void markTokenInvalid(boolean isNeedLogin) {
        // The key is the fully qualified class name plus "_token_invalid", stored per user; true
        // means the user must log in again.
        ConfigUserMng.getInstance().putBoolean(LoginModule.class.getName() + "_token_invalid", isNeedLogin);
        // Without commitChanges the flag would not be persisted.
        ConfigUserMng.getInstance().commitChanges();
    }

    /**
     * Never contacts a server: both branches report code 0 synchronously to a possibly null
     * callback.
     */
    public void loginWithTestUser(boolean hasLogin, ApiCallback<LoginEntities> callback) {
        if (isLoggedIn()) {
            if (callback != null) {
                // An already loaded account yields an empty LoginEntities, not the current user's
                // data.
                callback.onResult(0, new LoginEntities());
            }
            return;
        }
        // Otherwise the result is a fixed user with id 1000 and nickname "test", set on both the
        // entity and its userInfo.
        LoginEntities loginEntities = new LoginEntities();
        loginEntities.userId = 1000;
        loginEntities.userInfo = new UserInfoEntities();
        loginEntities.userInfo.userId = 1000L;
        loginEntities.userInfo.nickName = "test";

        if (callback != null) {
            callback.onResult(0, loginEntities);
        }
    }

    public void onLoginSuccess(final ConfigEntities configEntities, boolean loadServerData) {
        // Clears the invalid-token flag through the service's singleton login module.
        LoginModule loginModule = CoreService.getInstance().getLoginModule();

        loginModule.markTokenInvalid(false);

        // Counted only when an account was loaded before initAccount runs; saveStartTime near the
        // end then records a new start time.
        if (getService().getAccountModule().getAccountInfo() != null) {
            UsingTimeEvent.onEvent();
        }

        // Read before initAccount, which may change the user id; a stored id of 0 marks a device
        // with no known user.
        boolean isNewDevice = (getService().getAccountModule().getUserId() == 0);
        // Replaces the account from configEntities; the new-device check above must be read before
        // this call.
        getService().getAccountModule().initAccount(configEntities);
        // Bound after initAccount so the tracking agent receives the updated user id.
        Agent.getInstance().bindUserId(String.valueOf(CoreService.getInstance().getAccountModule().getUserId()));
        // True only when user is present and isNewUser equals 1; any other value, or a null user,
        // counts as not new.
        boolean isNewUser = (configEntities.user != null && configEntities.user.isNewUser == 1) ? true : false;
        if (isNewUser) {
            // Records the app version code at which the user became new, together with the flag,
            // in one commit.
            ConfigMng.getInstance().putLong("key_new_user_version", (long) AppInfo.getVersionCode(getAppContext()));
            ConfigMng.getInstance().putBoolean("key_is_new_user", true);
            ConfigMng.getInstance().commitChanges();
        }

        // 新用户或新设备
        if (configEntities != null && isNewUser || isNewDevice) {
            // A server user id of 0 is reported as a separate analytics event before the
            // registration checks.
            if (configEntities.user != null && configEntities.user.id == 0) {
                // 注册异常，userId为0
                FirebaseAnalyticsHelper.onEvent(getAppContext(), "init_success_userid0");
            }

            //注册量
            if (configEntities != null && configEntities.user != null) {
                // The registration event fires when the server says new user and initAccount left
                // a non-zero id; otherwise it fires when syncTime and joinTime fall on the same
                // day, e.g. isNewUser 1 with user id 0 still counts if both times share a day.
                if (configEntities.user.isNewUser == 1 && CoreService.getInstance().getAccountModule().getUserId() != 0) {
                    //注册成功
                    RegisterEvent.onEvent();
                } else if (DateFormats.daysBetween(configEntities.user.syncTime * 1000L, configEntities.user.joinTime * 1000L) == 0) {
                    //当天注册
                    RegisterEvent.onEvent();
                }
            }

            //log统计
            LaunchEvent.onEvent("auto");
            // New users and devices send the interaction launch event through the tracking agent
            // with a context.
            Agent.getInstance().onEvent(InteractLaunchEvent.create(getAppContext()));
        } else if (loadServerData) {
            //统计日活
            LaunchEvent.onEvent("auto");
            // Returning users are counted as active only when loadServerData is true; otherwise no
            // launch event is sent.
            InteractLaunchEvent.onEvent("auto");
        }

        // Resets the usage-time start after any event for the earlier account has fired.
        UsingTimeEvent.saveStartTime();

        //注册推送
        PushHelper.getInstance(getAppContext()).registerPush();

        // Listeners are notified last, after the account, analytics and push steps have finished.
        this.callbackListener(new ListenerCallable<LoginJniListener>() {
            @Override
            public void handleListener(LoginJniListener listener) throws Exception {
                listener.onLogin();
            }
        });
    }

    /**
     * Extracts the integer "result" field from the response; callback must be set before the
     * response arrives.
     */
    public static class ResultFieldCallback extends TransferNotRetResponseCallback<JsonObject> {
        public ApiCallback callback;

        public ResultFieldCallback() {
        }

        @Override
        public BaseData<JsonObject> transfer(int code, String msg, int totalSize, BaseData<JsonObject> _data) {
            // Passes the data through unchanged so onResponse can read it.
            return _data;
        }

        @Override
        public void onResponse(int code, String msg, int totalSize, BaseData<JsonObject> data) {
            int result = 0;
            if (code == 0) {
                // On a non-zero code the field is not read, and the caller receives 0 alongside
                // the error code.
                result = ((JsonObject) data.getDatasets()).get("result").getAsInt();
            }
            this.callback.onResult(code, Integer.valueOf(result));
        }
    }

    /**
     * Reports only the response code, always with null data.
     */
    public static class CodeOnlyCallback extends TransferNotRetResponseCallback<JsonObject> {
        public ApiCallback callback;

        public CodeOnlyCallback() {
        }

        @Override
        public BaseData<JsonObject> transfer(int code, String msg, int totalSize, BaseData<JsonObject> _data) {
            return null;
        }

        @Override
        public void onResponse(int code, String msg, int totalSize, BaseData<JsonObject> data) {
            this.callback.onResult(code, null);
        }
    }

    /**
     * Name change: on code 0 writes value through updateNickName; the caller gets the code with null data.
     */
    public static class NickNameCallback extends TransferNotRetResponseCallback<JsonObject> {
        /**
         * callback, value and loginModule must all be assigned before a response arrives; value is
         * the nickname written on success.
         */
        public ApiCallback callback;
        public String value;
        public LoginModule loginModule;

        public NickNameCallback() {
        }

        @Override
        public BaseData<JsonObject> transfer(int code, String msg, int totalSize, BaseData<JsonObject> _data) {
            if (code == 0) {
                LoginModule.getServiceForLogin(this.loginModule).getAccountModule().updateNickName(this.value);
            }
            return null;
        }

        @Override
        public void onResponse(int code, String msg, int totalSize, BaseData<JsonObject> data) {
            this.callback.onResult(code, null);
        }
    }

    /**
     * Binding change: on code 0 writes value through bindEmail; the caller gets the code with null
     * data.
     */
    public static class BindEmailCallback extends TransferNotRetResponseCallback<JsonObject> {
        /**
         * value is the email written on success; loginModule supplies the service.
         */
        public ApiCallback callback;
        public String value;
        public LoginModule loginModule;

        public BindEmailCallback() {
        }

        @Override
        public BaseData<JsonObject> transfer(int code, String msg, int totalSize, BaseData<JsonObject> _data) {
            if (code == 0) {
                LoginModule.getServiceForBind(this.loginModule).getAccountModule().bindEmail(this.value);
            }
            return null;
        }

        @Override
        public void onResponse(int code, String msg, int totalSize, BaseData<JsonObject> data) {
            this.callback.onResult(code, null);
        }
    }

    /**
     * On code 0 clears the stored user; the caller gets the code with null data whatever it is.
     */
    public static class LogoutCallback extends TransferNotRetResponseCallback<JsonObject> {
        public ApiCallback callback;
        public LoginModule loginModule;

        public LogoutCallback() {
        }

        @Override
        public BaseData<JsonObject> transfer(int code, String msg, int totalSize, BaseData<JsonObject> _data) {
            if (code == 0) {
                LoginModule.getServiceForLogout(this.loginModule).getAccountModule().clearUser();
            }
            return null;
        }

        @Override
        public void onResponse(int code, String msg, int totalSize, BaseData<JsonObject> data) {
            this.callback.onResult(code, null);
        }
    }

    /**
     * On code 0 writes value through updateAccount; the caller gets the code with null data.
     */
    public static class UpdateAccountCallback extends TransferNotRetResponseCallback<JsonObject> {
        public ApiCallback callback;
        public String value;
        public LoginModule loginModule;

        public UpdateAccountCallback() {
        }

        @Override
        public BaseData<JsonObject> transfer(int code, String msg, int totalSize, BaseData<JsonObject> _data) {
            if (code == 0) {
                LoginModule.getServiceForRegister(this.loginModule).getAccountModule().updateAccount(this.value);
            }
            return null;
        }

        @Override
        public void onResponse(int code, String msg, int totalSize, BaseData<JsonObject> data) {
            this.callback.onResult(code, null);
        }
    }

    /**
     * Same shape as LogoutCallback: clears the user only on code 0 and reports the code.
     */
    public static class SyncClearUserCallback extends TransferNotRetResponseCallback<JsonObject> {
        public ApiCallback callback;
        public LoginModule loginModule;

        public SyncClearUserCallback() {
        }

        @Override
        public BaseData<JsonObject> transfer(int code, String msg, int totalSize, BaseData<JsonObject> _data) {
            if (code == 0) {
                LoginModule.getServiceForSync(this.loginModule).getAccountModule().clearUser();
            }
            return null;
        }

        @Override
        public void onResponse(int code, String msg, int totalSize, BaseData<JsonObject> data) {
            this.callback.onResult(code, null);
        }
    }

    /**
     * Unlike the other callbacks, clears the user and unbinds push whatever the response code is,
     * then hands callback to loginWithTestUser instead of reporting from onResponse.
     */
    public static class ReloginCallback extends TransferNotRetResponseCallback<JsonObject> {
        /**
         * null leaves the service address unchanged; true selects the out service and false the
         * dev service.
         */
        public Boolean enabled;
        public ApiCallback callback;
        public LoginModule loginModule;

        public ReloginCallback() {
        }

        @Override
        public BaseData<JsonObject> transfer(int code, String msg, int totalSize, BaseData<JsonObject> _data) {
            LoginModule.getServiceForPassword(this.loginModule).getAccountModule().clearUser();
            PushHelper.getInstance(LoginModule.getAppContextOf(this.loginModule)).unbindPush();
            if (this.enabled != null) {
                if (this.enabled.booleanValue()) {
                    ServiceAddress.switchToOutService();
                } else {
                    ServiceAddress.switchToDevService();
                }
            }
            // Runs after the address switch so the next login step sees the chosen service.
            this.loginModule.loginWithTestUser(true, this.callback);
            return null;
        }
    }

    /**
     * loginType selects an extra step on success; value 2 clears the stored user.
     */
    public static class LoginResultCallback extends TransferNotRetResponseCallback<LoginEntities> {
        public int loginType;
        public ApiCallback callback;
        public LoginModule loginModule;

        public LoginResultCallback() {
        }

        @Override
        public BaseData<LoginEntities> transfer(int code, String msg, int totalSize, BaseData<LoginEntities> _data) {
            if (code == 0) {
                // Reads isNewRegist only on code 0; a new registration marks the same config flag
                // as LoginCallback.
                if (((LoginEntities) _data.getDatasets()).isNewRegist) {
                    ConfigMng.getInstance().markAimapCancelled();
                }
                switch (this.loginType) {
                    case 2:
                        LoginModule.getServiceForVerify(this.loginModule).getAccountModule().clearUser();
                        break;
                }
            }
            // Returns the data unchanged so onResponse can forward its datasets.
            return _data;
        }

        @Override
        public void onResponse(int code, String msg, int totalSize, BaseData<LoginEntities> data) {
            // The superclass response handling runs before the caller is notified.
            super.onResponse(code, msg, totalSize, data);
            // A null response body yields null data, so callers must handle null even on code 0.
            this.callback.onResult(code, data != null ? data.getDatasets() : null);
        }
    }

    /**
     * Clears the stored user only on code 0; the code is always reported with null data.
     */
    public static class ResetClearUserCallback extends TransferNotRetResponseCallback<JsonObject> {
        public ApiCallback callback;
        public LoginModule loginModule;

        public ResetClearUserCallback() {
        }

        @Override
        public BaseData<JsonObject> transfer(int code, String msg, int totalSize, BaseData<JsonObject> _data) {
            if (code == 0) {
                LoginModule.getServiceForReset(this.loginModule).getAccountModule().clearUser();
            }
            return null;
        }

        @Override
        public void onResponse(int code, String msg, int totalSize, BaseData<JsonObject> data) {
            this.callback.onResult(code, null);
        }
    }

    /**
     * Same pattern through the social service accessor: clears the user on code 0 and reports the
     * code.
     */
    public static class SocialClearUserCallback extends TransferNotRetResponseCallback<JsonObject> {
        public ApiCallback callback;
        public LoginModule loginModule;

        public SocialClearUserCallback() {
        }

        @Override
        public BaseData<JsonObject> transfer(int code, String msg, int totalSize, BaseData<JsonObject> _data) {
            if (code == 0) {
                LoginModule.getServiceForSocial(this.loginModule).getAccountModule().clearUser();
            }
            return null;
        }

        @Override
        public void onResponse(int code, String msg, int totalSize, BaseData<JsonObject> data) {
            this.callback.onResult(code, null);
        }
    }
}
