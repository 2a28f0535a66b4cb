package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

/**
 * Name change: on code 0 writes value through updateNickName; the caller gets the code with null data.
 */
public class LoginModule$7 extends TransferNotRetResponseCallback<JsonObject> {
    public ApiCallback callback;
    public String value;
    public LoginModule loginModule;

    public LoginModule$7() {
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
        // callback must be set before the response; it gets the code even on failure.
        this.callback.onResult(code, null);
    }
}
