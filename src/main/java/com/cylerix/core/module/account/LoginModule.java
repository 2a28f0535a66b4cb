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

/**
 * 登录、注销
 */
public class LoginModule extends CoreServiceModule<LoginJniListener> {

    /**
     * Has no outer ApiCallback, so results are not forwarded; code 0 also calls markAimapCancelled.
     * (Was the file LoginModule$1, whose class file clashed with this class's anonymous class.)
     */
    public static class LoginCallback extends DefaultResponseCallback<LoginEntities> {
        protected LoginCallback() {
            super((ApiCallback) null);
        }

        @Override
        public LoginEntities transfer(int code, String msg, int totalSize, BaseData<LoginEntities> _data) {
            if (code == 0) {
                // Runs before the default transfer, so the flag is set first.
                ConfigMng.getInstance().markAimapCancelled();
            }
            return super.transfer(code, msg, totalSize, _data);
        }
    }

    // 供回调类访问 service 与 context
    public static CoreService getServiceForLogin(LoginModule module) {
        // Callback classes in this package reach the service through these accessors; each one
        // only returns getService().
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
     * Gives callbacks the module's app context, which LoginModule$12 uses to get the PushHelper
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
     * Passes hasLogin as false; the result depends only on the current login state.
     */
    public void login(ApiCallback<LoginEntities> callback) {
        loginWithTestUser(false, callback);
    }

    /**
     * 判断登录状态
     */
    public boolean isLoggedIn() {
        // Logged in means AccountModule holds login info; no token check is made here.
        return getService().getAccountModule().getAccountInfo() != null;
    }

    /**
     * 标识token有效性
     */
    public void markTokenInvalid(boolean isNeedLogin) {
        // The key is this class's full name plus a suffix, so it cannot clash with keys built from
        // other class names.
        ConfigUserMng.getInstance().putBoolean(LoginModule.class.getName() + "_token_invalid", isNeedLogin);
        ConfigUserMng.getInstance().commitChanges();
    }

    public void loginWithTestUser(boolean hasLogin, ApiCallback<LoginEntities> callback) {
        // Already logged in: reports code 0 with an empty LoginEntities, not the stored login
        // info.
        if (isLoggedIn()) {
            if (callback != null) {
                callback.onResult(0, new LoginEntities());
            }
            return;
        }
        // Otherwise returns a fixed local user (id 1000, nickname "test"); no request is sent and
        // nothing is stored.
        LoginEntities loginEntities = new LoginEntities();
        loginEntities.userId = 1000;
        loginEntities.userInfo = new UserInfoEntities();
        loginEntities.userInfo.userId = 1000L;
        loginEntities.userInfo.nickName = "test";

        if (callback != null) {
            callback.onResult(0, loginEntities);
        }
    }

    /**
     * Runs after a successful login: analytics, config update, push registration, then the
     * listeners' onLogin.
     */
    public void onLoginSuccess(final ConfigEntities configEntities, boolean loadServerData) {
        LoginModule loginModule = CoreService.getInstance().getLoginModule();

        loginModule.markTokenInvalid(false);

        if (getService().getAccountModule().getAccountInfo() != null) {
            UsingTimeEvent.onEvent();
        }

        // Read before initAccount, which may change the user id; a stored id of 0 marks a device
        // with no known user.
        boolean isNewDevice = (getService().getAccountModule().getUserId() == 0);
        getService().getAccountModule().initAccount(configEntities);
        // Bound after initAccount so the tracking agent receives the updated user id.
        Agent.getInstance().bindUserId(String.valueOf(CoreService.getInstance().getAccountModule().getUserId()));
        // Counts as new only when the server flag is exactly 1.
        boolean isNewUser = (configEntities.user != null && configEntities.user.isNewUser == 1) ? true : false;
        if (isNewUser) {
            // Records the app version code at which this user was first seen as new.
            ConfigMng.getInstance().putLong("key_new_user_version", (long) AppInfo.getVersionCode(getAppContext()));
            ConfigMng.getInstance().putBoolean("key_is_new_user", true);
            ConfigMng.getInstance().commitChanges();
        }

        // 新用户或新设备
        if (configEntities != null && isNewUser || isNewDevice) {
            if (configEntities.user != null && configEntities.user.id == 0) {
                // 注册异常，userId为0
                FirebaseAnalyticsHelper.onEvent(getAppContext(), "init_success_userid0");
            }

            //注册量
            if (configEntities != null && configEntities.user != null) {
                // Times are in seconds; multiplying by 1000L gives long milliseconds, so
                // 1700000000 becomes 1700000000000 without int overflow.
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
            Agent.getInstance().onEvent(InteractLaunchEvent.create(getAppContext()));
        } else if (loadServerData) {
            //统计日活
            LaunchEvent.onEvent("auto");
            // Returning users log launch events only when server data is loaded; otherwise no
            // launch event is sent.
            InteractLaunchEvent.onEvent("auto");
        }

        // Saved on every successful login, after the onEvent call above.
        UsingTimeEvent.saveStartTime();

        //注册推送
        PushHelper.getInstance(getAppContext()).registerPush();

        // Listeners are told last, after config, analytics and push registration are done.
        this.callbackListener(new ListenerCallable<LoginJniListener>() {
            @Override
            public void handleListener(LoginJniListener listener) throws Exception {
                listener.onLogin();
            }
        });
    }
}
