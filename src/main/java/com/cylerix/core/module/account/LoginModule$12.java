package com.cylerix.core.module.account;

import com.cylerix.core.api.ServiceAddress;
import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.push.PushHelper;
import com.google.gson.JsonObject;

/**
 * Runs whatever the code: clears the user, unbinds push, may switch the service address, then logs
 * in again.
 */
public class LoginModule$12 extends TransferNotRetResponseCallback<JsonObject> {
    public Boolean enabled;
    public ApiCallback callback;
    public LoginModule loginModule;

    public LoginModule$12() {
    }

    @Override
    public BaseData<JsonObject> transfer(int code, String msg, int totalSize, BaseData<JsonObject> _data) {
        LoginModule.getServiceForPassword(this.loginModule).getAccountModule().clearUser();
        PushHelper.getInstance(LoginModule.getAppContextOf(this.loginModule)).unbindPush();
        // A null enabled keeps the current address; true selects out, false selects dev.
        if (this.enabled != null) {
            if (this.enabled.booleanValue()) {
                ServiceAddress.switchToOutService();
            } else {
                ServiceAddress.switchToDevService();
            }
        }
        // Runs last so the new login uses the address chosen above.
        this.loginModule.loginWithTestUser(true, this.callback);
        return null;
    }
}
