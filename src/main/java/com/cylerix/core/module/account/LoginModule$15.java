package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

/**
 * On code 0 clears the local user through the reset accessor; the caller always gets the code with
 * null data.
 */
public class LoginModule$15 extends TransferNotRetResponseCallback<JsonObject> {
    public ApiCallback callback;
    public LoginModule loginModule;

    public LoginModule$15() {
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
        // callback must be set; it gets null data whatever the code.
        this.callback.onResult(code, null);
    }
}
