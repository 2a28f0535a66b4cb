package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

/**
 * Reports only the code; nothing is stored and no data is passed on, whatever the response holds.
 */
public class LoginModule$6 extends TransferNotRetResponseCallback<JsonObject> {
    public ApiCallback callback;

    public LoginModule$6() {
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
