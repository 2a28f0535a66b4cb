package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

/**
 * On code 0 clears the local user; the caller gets the code either way, with null data.
 */
public class LoginModule$11 extends TransferNotRetResponseCallback<JsonObject> {
    public ApiCallback callback;
    public LoginModule loginModule;

    public LoginModule$11() {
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
        // callback must be non-null; it gets null data even on success.
        this.callback.onResult(code, null);
    }
}
