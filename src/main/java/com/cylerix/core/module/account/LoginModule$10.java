package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

/**
 * On code 0 stores value through updateAccount; the caller always gets only the code, with null
 * data.
 */
public class LoginModule$10 extends TransferNotRetResponseCallback<JsonObject> {
    public ApiCallback callback;
    public String value;
    public LoginModule loginModule;

    public LoginModule$10() {
    }

    @Override
    public BaseData<JsonObject> transfer(int code, String msg, int totalSize, BaseData<JsonObject> _data) {
        if (code == 0) {
            LoginModule.getServiceForRegister(this.loginModule).getAccountModule().updateAccount(this.value);
        }
        // Nothing is returned, so onResponse reports only the code.
        return null;
    }

    @Override
    public void onResponse(int code, String msg, int totalSize, BaseData<JsonObject> data) {
        // callback must be set before the response arrives.
        this.callback.onResult(code, null);
    }
}
