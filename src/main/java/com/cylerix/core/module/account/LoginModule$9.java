package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

/**
 * Logout: on code 0 clears the local user; on any other code the user stays, and the caller gets
 * the code.
 */
public class LoginModule$9 extends TransferNotRetResponseCallback<JsonObject> {
    public ApiCallback callback;
    public LoginModule loginModule;

    public LoginModule$9() {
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
        // callback must be non-null; data is always null here.
        this.callback.onResult(code, null);
    }
}
